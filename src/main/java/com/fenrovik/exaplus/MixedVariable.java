/*
 * Holds a variable in one of two states. In the predefined state, predefined points to one of the
 * subclass's named choices and value mirrors that choice's value. In the custom state, predefined
 * is null and value is free. setPredefined and setValue switch between the states, and prettyPrint
 * shows either the identifier or the quoted, escaped custom value.
 */
package com.fenrovik.exaplus;

import java.util.List;

/**
 * Mixed variable represents properties which have predefined values represented by string and also can have custom value represented by object.
 * For example predefined value AUTO plus allows integer values.
 */
public abstract class MixedVariable<OWNER extends SetVariableHolder,T> implements SetVariable<OWNER>{
	public static class Predefined<T>{
		public Predefined(String identifier,T value){
			this.identifier=identifier;
			this.value=value;
		}
		
		final String identifier;
		
		final T value;

		public String getIdentifier() {
			return identifier;
		}

		public T getValue() {
			return value;
		}
		
		@Override
		public String toString() {
			return identifier;
		}
	}
	
	static final String CUSTOM="Custom";
	
	/**
	 * This is a raw type; null means the current value is custom.
	 */
	Predefined predefined=null;
	
	T value=null;
	
	abstract public List<Predefined<T>> getPredefined();
	
	final String name;
	final int minimalLength;
	protected OWNER owner;

	public MixedVariable(
			OWNER owner,
			String name,
			int minimalLength
		){
		this.owner=owner;
		this.name=name;
		this.minimalLength=minimalLength;
		// getDefault is called during construction, before subclass fields are initialised; it
		// must not return null, because setPredefined dereferences its argument.
		setPredefined(getDefault());
	}
	
	@Override
	public OWNER getOwner() {
		return owner;
	}

	@Override
	public int getMinimalLength() {
		return minimalLength;
	}
	
	abstract protected Predefined getDefault();

	public void setPredefined(Predefined<T> predefined) {
		this.predefined=predefined;
		this.value=predefined.getValue();
	}
	
	public void setValue(T value) {
		this.predefined=null;
	    this.value = value;
    }

	public T getValue() {
	    return value;
    }
	
	abstract protected MixedVariableValueEditor<T> getValueEditor();

	@Override
	public String getName() {
		return name;
	}
	
	@Override
	public String prettyPrint() {
		// In the custom state, value must be non-null; a value abc prints as "abc" after escaping.
		if(predefined!=null)
			return predefined.getIdentifier();
		else
			return "\"" + Utils.escape(value.toString()) + "\"";
	}

	@Override
	public boolean isHidden() {
		return false;
	}
}

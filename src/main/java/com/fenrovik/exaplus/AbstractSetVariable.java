package com.fenrovik.exaplus;

import com.fenrovik.common.SyntaxError;
import com.fenrovik.common.commands.parser.ParameterDefinition;

import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

/**
 * Abstract implementation of a settable variable.
 */
public abstract class AbstractSetVariable<OWNER extends SetVariableHolder, T> implements SetVariable<OWNER> {
	/**
	 * The name of the session variable
	 */
	protected String name;
	protected int minimalLength;
	private T value;
	private T defaultValue;

	protected T[] proposedValues;

	protected OWNER owner;
	List<ActionListener> changedListeners = new ArrayList<ActionListener>();

	public AbstractSetVariable(OWNER owner, String name, int minimalLength) {
		this.owner = owner;
		this.name = name;
		this.minimalLength = minimalLength;
		this.proposedValues = null;
	}

	/**
	 * Add listener for this session variable. If the value gets changed, all
	 * added listeners will be informed.
	 */
	public void addChangedListener(ActionListener listener) {
		changedListeners.add(listener);
	}

	public void removeChangedListener(ActionListener listener) {
		changedListeners.remove(listener);
	}

	/**
	 * Get the owner of this variable.
	 */
	public OWNER getOwner() {
		return owner;
	}

	@Override
	public String toString() {
		// Throws NullPointerException while the value is null.
		return this.value.toString();
	}

	/**
	 * Abstract implementation of fromObject method. Implementations must also
	 * override the printVariable() method
	 */
	public abstract void fromObject(Object newObject) throws SyntaxError;

	protected abstract String printVariable();

	public void setDefaultValue(T defaultValue) {
		this.defaultValue = defaultValue;
	}

	public T getDefaultValue() {
		return defaultValue;
	}

	public String getName() {
		return name;
	}

	public int getMinimalLength() {
		return minimalLength;
	}

	public final void setValue(T value) {
		// Listeners fire only on a real change. A null on either side always counts as a change,
		// so setting null twice notifies twice.
		if (this.value == null || value == null || !this.value.equals(value)) {
			this.value = value;
			for (ActionListener al : changedListeners) {
				try {
					// Listeners get a null event. An exception from one is printed and the
					// remaining listeners are still called.
					al.actionPerformed(null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public final T getValue() {
		return this.value;
	}

	/**
	 * Does nothing unless a subclass overrides it.
	 */
	public void initializeValue(Object value) {

	}

	/**
	 * Wraps the printVariable text in double quotes, so ON prints as "ON" with the quotes.
	 */
	public String prettyPrint() {
		return "\"" + this.printVariable() + "\"";
	}

	public boolean isHidden() {
		return false;
	}
	public ParameterDefinition getParameterDefinition() {
		return null;
	}
}

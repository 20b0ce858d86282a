/*
 * Generic immutable record of one named configuration value changing from an old to a new value of
 * type T, tagged with its source and a single event kind.
 */
package com.fenrovik.exaplus.configuration.listener;

import com.fenrovik.exaplus.configuration.OtherConfiguration;

public class OtherConfigurationEvent<T>
{
	final OtherConfiguration source;
	final OtherConfigurationEventType type;
	final T oldValue;
	final T newValue;
	final String valueName;

    public static enum OtherConfigurationEventType {VALUE_CHANGED}; 

	/**
	 * The value name comes before the old and new values here, unlike the order the fields are
	 * declared in.
	 */
	public OtherConfigurationEvent (OtherConfiguration source, OtherConfigurationEventType type, String valueName, T oldValue, T newValue)
	{		
		this.source = source;
		this.type = type;
		this.valueName = valueName;
		this.oldValue = oldValue;
		this.newValue = newValue;
	}
	
	public OtherConfiguration getSource ()
	{
		return source;
	}

	public OtherConfigurationEventType getType ()
	{
		return type;
	}

	public T getNewValue ()
	{
		return newValue;
	}

	public T getOldValue ()
	{
		return oldValue;
	}

	public String getValueName ()
	{
		return valueName;
	}
}

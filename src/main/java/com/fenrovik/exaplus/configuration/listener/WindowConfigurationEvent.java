/*
 * Immutable record of a window configuration change. It is either a named value moving from old to
 * new, or a recent-files change that carries no value data.
 */
package com.fenrovik.exaplus.configuration.listener;

import com.fenrovik.exaplus.configuration.WindowConfiguration;

public class WindowConfigurationEvent<T>
{
	final WindowConfiguration source;
	final WindowConfigurationEventType type;
	final T oldValue;
	final T newValue;
	final String valueName;

	public static enum WindowConfigurationEventType {VALUE_CHANGED, RECENT_FILES_CHANGES}; 

	/**
	 * Value-less form, as for recent-files changes: name, old and new values are all null, so
	 * their getters return null.
	 */
	public WindowConfigurationEvent (WindowConfiguration source, WindowConfigurationEventType type)
	{		
		this.source = source;
		this.type = type;
		
		this.valueName = null;
		this.oldValue = null;
		this.newValue = null;
	}
	
	
	/**
	 * Named value change; the value name precedes the old and new values.
	 */
	public WindowConfigurationEvent (WindowConfiguration source, WindowConfigurationEventType type, String valueName, T oldValue, T newValue)
	{		
		this.source = source;
		this.type = type;
		this.valueName = valueName;
		this.oldValue = oldValue;
		this.newValue = newValue;
	}
	
	public WindowConfiguration getSource ()
	{
		return source;
	}

	public WindowConfigurationEventType getType ()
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

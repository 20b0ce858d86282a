/*
 * Single callback for named value changes; the raw event type yields the values as Object.
 */
package com.fenrovik.exaplus.configuration.listener;

public interface OtherConfigurationListener
{
	public void valueChanged (OtherConfigurationEvent event);
	
}

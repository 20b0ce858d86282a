/*
 * Receives events from LocalizationConfiguration, one method for each event type.
 */
package com.fenrovik.exaplus.configuration;

/**
 * Interface for characterWidthChanged and languageChanged 
 * 
 */
public interface LocalizationConfigurationListener {

	public void characterWidthChanged(LocalizationConfigurationEvent event);
		
	public void languageChanged(LocalizationConfigurationEvent event);
}

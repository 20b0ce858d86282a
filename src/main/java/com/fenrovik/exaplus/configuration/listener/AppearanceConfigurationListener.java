/*
 * Callback contract for appearance changes, one method per change kind, each receiving an
 * AppearanceConfigurationEvent.
 */
package com.fenrovik.exaplus.configuration.listener;

public interface AppearanceConfigurationListener
{
	public void fontSizeChanged (AppearanceConfigurationEvent event);
	
	public void tabWidthChanged (AppearanceConfigurationEvent event);
	
	public void syntaxSchemeChanged (AppearanceConfigurationEvent event);
	
	public void antiAliasingChanged (AppearanceConfigurationEvent event);
	
}

/*
 * Two callbacks matching the two event kinds: named value changes and recent-files list changes.
 */
package com.fenrovik.exaplus.configuration.listener;

public interface WindowConfigurationListener
{
	public void valueChanged (WindowConfigurationEvent event);
	
	public void recentFilesChanged (WindowConfigurationEvent event);
}

package com.fenrovik.configurationserver;

import java.util.EventListener;

/**
 * Told when sub-configurations are added or removed and when a view should select or deselect one.
 */
public interface ConfigurationListener extends EventListener {

	void subConfigurationAdded(ConfigurationEvent e);

	void subConfigurationRemoved(ConfigurationEvent e);

	/**
	 * Asks a view to select that sub-configuration; releaseFocus asks it to deselect it.
	 */
	void giveFocusTo(ConfigurationEvent e);

	void releaseFocus(ConfigurationEvent e);
}

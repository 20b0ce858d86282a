package com.fenrovik.configurationserver;

import java.util.List;

import javax.swing.JButton;
import javax.swing.JList;

/**
 * A named set of settings kept by a ConfigurationServer; it may own sub-configurations.
 * toString() is its display name.
 */
public interface Configuration {

	/**
	 * Listeners are told of sub-configurations added or removed and of focus requests.
	 */
	void addConfigurationListener(ConfigurationListener configurationListener);

	void removeConfigurationListener(ConfigurationListener configurationListener);

	/**
	 * A deep copy attached to the same server.
	 */
	Configuration copy();

	/**
	 * Copies this configuration's values into target, which is of the same class.
	 */
	void copyTo(Configuration target);

	/**
	 * The order defines the index in events and the order of pages in the preferences dialog.
	 */
	List<? extends Configuration> subConfigurations();

	/**
	 * The page of this configuration in the preferences dialog, or null for none.
	 */
	ConfigurationPanel getConfigurationPanel();

	/**
	 * May be null.
	 */
	ConfigurationServer getConfigurationServer();

	/**
	 * May be null.
	 */
	IconProvider getIcon();

	/**
	 * True when the configuration has its own page or entry.
	 */
	boolean isConfigurationShown();

	/**
	 * Extra buttons for a list view of the sub-configurations, or null.
	 */
	JButton[] getButtonsForList(JList list);

	/**
	 * Resets the values to their defaults; does nothing unless overridden.
	 */
	default void clear() {
	}
}

package com.fenrovik.configurationserver;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JList;

/**
 * Keeps the configuration listeners (copy-on-write, so a running fire loop keeps its old list) and
 * fires the configuration events.
 */
public abstract class AbstractConfiguration implements Configuration {

	/**
	 * Replaced on every change, never modified in place; a listener added or removed during a fire
	 * takes effect from the next event.
	 */
	private List<ConfigurationListener> configurationListeners = new ArrayList<ConfigurationListener>();

	public void addConfigurationListener(ConfigurationListener l) {
		List<ConfigurationListener> newListeners = new ArrayList<ConfigurationListener>(configurationListeners);
		newListeners.add(l);
		configurationListeners = newListeners;
	}

	public void removeConfigurationListener(ConfigurationListener l) {
		List<ConfigurationListener> newListeners = new ArrayList<ConfigurationListener>(configurationListeners);
		// Removes only the first equal entry, so a listener added twice has to be removed twice.
		newListeners.remove(l);
		configurationListeners = newListeners;
	}

	public JButton[] getButtonsForList(JList list) {
		// No extra buttons unless a subclass provides them.
		return null;
	}

	/**
	 * The number of sub-configurations with isConfigurationShown().
	 */
	public int getNumberOfShownSubConfigurations() {
		int count = 0;
		for (Configuration c : subConfigurations()) {
			if (c.isConfigurationShown()) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Call after sub was inserted at index.
	 */
	protected void fireSubConfigurationAdded(Configuration sub, int index) {
		ConfigurationEvent e = new ConfigurationEvent(this, sub, index);
		// Listeners are called in the order they were added; an exception thrown by one stops the
		// rest.
		for (ConfigurationListener l : configurationListeners) {
			l.subConfigurationAdded(e);
		}
	}

	/**
	 * Call after sub was removed from its former index.
	 */
	protected void fireSubConfigurationRemoved(Configuration sub, int index) {
		ConfigurationEvent e = new ConfigurationEvent(this, sub, index);
		for (ConfigurationListener l : configurationListeners) {
			l.subConfigurationRemoved(e);
		}
	}
}

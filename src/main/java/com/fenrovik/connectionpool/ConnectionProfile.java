package com.fenrovik.connectionpool;

import com.fenrovik.configurationserver.AbstractConfiguration;
import com.fenrovik.configurationserver.Configuration;
import com.fenrovik.configurationserver.ConfigurationPanel;
import com.fenrovik.configurationserver.ConfigurationServer;
import com.fenrovik.configurationserver.IconProvider;
import com.fenrovik.connectionpool.configuration.ConnectionPoolConfiguration;

import java.util.Collections;
import java.util.List;

/**
 * A stored connection: the driver and its connection configuration. It is shown (in menus and
 * lists) unless the configuration is hidden; its name is the configuration's name.
 */
public class ConnectionProfile extends AbstractConfiguration {

	private final DriverWrapper driverWrapper;
	private final ConnectionConfiguration connectionConfiguration;
	/**
	 * Not final; setParent can move the profile, and the duplicate-name check in the edit dialog
	 * uses the parent.
	 */
	private ConnectionPoolConfiguration parent;

	/**
	 * @param parent the profiles this one belongs to; may be null
	 */
	public ConnectionProfile(DriverWrapper driverWrapper, ConnectionConfiguration connectionConfiguration, ConnectionPoolConfiguration parent) {
		this.driverWrapper = driverWrapper;
		this.connectionConfiguration = connectionConfiguration;
		this.parent = parent;
	}

	public DriverWrapper getDriverWrapper() {
		return driverWrapper;
	}

	public ConnectionConfiguration getConnectionConfiguration() {
		return connectionConfiguration;
	}

	public ConnectionPoolConfiguration getParent() {
		return parent;
	}

	public void setParent(ConnectionPoolConfiguration parent) {
		this.parent = parent;
	}

	/**
	 * A profile of the same driver and parent with a copy of the configuration.
	 */
	public Configuration copy() {
		// The copy shares the driver wrapper and the parent object with this profile.
		return new ConnectionProfile(driverWrapper, connectionConfiguration.copy(), parent);
	}

	public void copyTo(Configuration target) {
		// The target must be a ConnectionProfile. Only the configuration is copied; the target
		// keeps its own driver and parent.
		connectionConfiguration.copyTo(((ConnectionProfile) target).connectionConfiguration);
	}

	public List<? extends Configuration> subConfigurations() {
		// A profile is a leaf, so this returns an immutable empty list.
		return Collections.emptyList();
	}

	public ConfigurationPanel getConfigurationPanel() {
		// A profile has no configuration panel of its own.
		return null;
	}

	public ConfigurationServer getConfigurationServer() {
		return connectionConfiguration.getConfigurationServer();
	}

	public IconProvider getIcon() {
		return connectionConfiguration.getIcon();
	}

	/**
	 * False for the hidden profile (the last custom login) and for a profile without a name.
	 */
	public boolean isConfigurationShown() {
		return connectionConfiguration.isConfigurationShown();
	}

	@Override
	public String toString() {
		// The renderer shows configuration.toString() instead, which may differ from this.
		return connectionConfiguration.getName();
	}
}

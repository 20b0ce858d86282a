package com.fenrovik.connectionpool;

import com.fenrovik.configurationserver.ConfigurationServer;

/**
 * One kind of database driver: makes its accesses and configurations. toString() is the display
 * name of the driver.
 */
public interface DriverWrapper<A extends ExtDBAccess, CC extends ConnectionConfiguration> {

	/**
	 * ProfilePanel hands it a configuration and reads the edited one back.
	 */
	LoginVisualisation getLoginVisualisation();

	/**
	 * Name of the database kind, e.g. in "Connected to database {0}".
	 */
	String getDBName();

	/**
	 * This configuration is of the driver's own configuration type CC.
	 */
	CC getDefaultConfiguration(ConfigurationServer configurationServer);

	/**
	 * A new, not connected access with the configuration for the owner.
	 */
	A createAccess(CC configuration, AccessOwner owner);
}

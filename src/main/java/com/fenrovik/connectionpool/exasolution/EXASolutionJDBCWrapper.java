/*
 * Makes the database's connection configurations, login visualisations and accesses. One shared
 * instance exists, reached through getEXASolutionDriverWrapper because the constructor is private.
 */
package com.fenrovik.connectionpool.exasolution;

import com.fenrovik.configurationserver.ConfigurationServer;
import com.fenrovik.connectionpool.AccessOwner;
import com.fenrovik.connectionpool.DriverWrapper;
import com.fenrovik.connectionpool.LoginVisualisation;

/**
 * The EXASolution driver (com.fenrovik.jdbc.EXADriver): makes EXASolution accesses and
 * configurations.
 */
public class EXASolutionJDBCWrapper implements DriverWrapper<ExtEXAAccess, EXASolutionConnectionConfiguration> {

	public static final String DRIVER_CLASS = "com.fenrovik.jdbc.EXADriver";

	private static final EXASolutionJDBCWrapper driverWrapper = new EXASolutionJDBCWrapper();

	private EXASolutionJDBCWrapper() {
	}

	public static DriverWrapper getEXASolutionDriverWrapper() {
		return driverWrapper;
	}

	public LoginVisualisation getLoginVisualisation() {
		// A new visualisation on every call, so each login panel has its own state.
		return new EXASolutionLoginVisualisation();
	}

	public String getDBName() {
		return "EXASolution";
	}

	public EXASolutionConnectionConfiguration getDefaultConfiguration(ConfigurationServer configurationServer) {
		return new EXASolutionConnectionConfiguration(configurationServer);
	}

	public ExtEXAAccess createAccess(EXASolutionConnectionConfiguration configuration, AccessOwner owner) {
		// The access gets this wrapper with its configuration and owner.
		return new ExtEXAAccess(this, configuration, owner);
	}

	@Override
	public String toString() {
		// Stored profiles record the driver by this text and are matched back by it when loaded,
		// so changing getDBName makes existing profiles fail to load as an unknown driver.
		return getDBName();
	}
}

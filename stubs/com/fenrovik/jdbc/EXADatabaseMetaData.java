/*
 * Stand-in for the database server's JDBC driver, written for this project: it hands on to H2.
 */
package com.fenrovik.jdbc;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;

import lombok.experimental.Delegate;

/** H2's metadata, reporting the stand-in's own name and version. */
public class EXADatabaseMetaData implements DatabaseMetaData {

	@Delegate(types = DatabaseMetaData.class)
	private final DatabaseMetaData metaData;

	private final EXAConnection connection;

	EXADatabaseMetaData(EXAConnection connection, DatabaseMetaData metaData) {
		this.connection = connection;
		this.metaData = metaData;
	}

	/** The name of the H2 database standing for the host and port. */
	public String getDatabaseName() throws SQLException {
		return connection.getCatalog();
	}

	@Override
	public Connection getConnection() {
		return connection;
	}

	@Override
	public String getDatabaseProductName() {
		return "H2 stand-in";
	}

	@Override
	public String getDatabaseProductVersion() throws SQLException {
		return EXADriver.MAJOR_VERSION + "." + EXADriver.MINOR_VERSION + " (H2 " + metaData.getDatabaseProductVersion()
				+ ")";
	}

	@Override
	public int getDatabaseMajorVersion() {
		return EXADriver.MAJOR_VERSION;
	}

	@Override
	public int getDatabaseMinorVersion() {
		return EXADriver.MINOR_VERSION;
	}
}

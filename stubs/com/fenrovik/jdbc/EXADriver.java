/*
 * Stand-in for the database server's JDBC driver, written for this project: it hands on to H2.
 * One H2 file database stands for each host and port; no server is dialled.
 */
package com.fenrovik.jdbc;

import java.io.File;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Driver for URLs jdbc:exa:&lt;host&gt;:&lt;port&gt;[;key=value...]. Each host and port has its own H2 file
 * database in the folder named by the system property com.fenrovik.jdbc.standin.dir (default: a folder under
 * java.io.tmpdir). It is opened with AUTO_SERVER=TRUE, so that several program instances share it. The first
 * login creates it with the given user and password. Of the keys only schema (the schema opened at login) is
 * used; the others are accepted and ignored.
 */
public class EXADriver implements Driver {

	static final String PREFIX = "jdbc:exa:";

	/** Major and minor version of the driver and of the database it reports. */
	static final int MAJOR_VERSION = 6;
	static final int MINOR_VERSION = 0;

	static {
		// H2's AUTO_SERVER listens on all interfaces unless told otherwise; keep it on loopback.
		if (System.getProperty("h2.bindAddress") == null) {
			System.setProperty("h2.bindAddress", "127.0.0.1");
		}
		try {
			DriverManager.registerDriver(new EXADriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public static int getProtocolVersion() {
		return 1;
	}

	public static String getVersionInfo() {
		return MAJOR_VERSION + "." + MINOR_VERSION + " (stand-in on H2 " + org.h2.engine.Constants.VERSION + ")";
	}

	public static String getCompilationInfo() {
		return "stand-in for the server's driver, backed by H2 " + org.h2.engine.Constants.FULL_VERSION;
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		String[] parts = url.substring(PREFIX.length()).split(";");
		Properties login = new Properties();
		login.setProperty("user", info.getProperty("user", ""));
		login.setProperty("password", info.getProperty("password", ""));
		Connection h2;
		try {
			h2 = org.h2.Driver.load().connect(h2Url(parts[0].trim()), login);
		} catch (SQLException e) {
			ConnectionException refused = e.getSQLState() != null && e.getSQLState().startsWith("28")
					? new LoginRefused(e.getMessage()) : new ConnectionException(e.getMessage());
			refused.initCause(e);
			throw refused;
		}
		StandInSetup.prepare(h2);
		for (int i = 1; i < parts.length; i++) {
			int eq = parts[i].indexOf('=');
			if (eq > 0 && parts[i].substring(0, eq).trim().equalsIgnoreCase("schema")) {
				h2.setSchema(SQLTranslator.identifier(parts[i].substring(eq + 1).trim()));
			}
		}
		return new EXAConnection(h2);
	}

	/** The H2 URL of the database standing for host:port. */
	private static String h2Url(String hostAndPort) {
		File dir = new File(System.getProperty("com.fenrovik.jdbc.standin.dir",
				new File(System.getProperty("java.io.tmpdir"), "fenrovik-jdbc-standin").getPath()));
		String name = hostAndPort.replace(':', '_').replaceAll("[^A-Za-z0-9._-]", "_");
		return "jdbc:h2:file:" + new File(dir, name).getAbsolutePath() + ";AUTO_SERVER=TRUE";
	}

	@Override
	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX);
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	@Override
	public int getMajorVersion() {
		return MAJOR_VERSION;
	}

	@Override
	public int getMinorVersion() {
		return MINOR_VERSION;
	}

	@Override
	public boolean jdbcCompliant() {
		return false;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}

/*
 * Stand-in for the database server's JDBC driver, written for this project: it hands on to H2.
 */
package com.fenrovik.jdbc;

import java.sql.SQLException;

/** The connection to the database could not be made or is no longer usable. */
public class ConnectionException extends SQLException {

	private static final long serialVersionUID = 1L;

	public ConnectionException(String message) {
		super(message);
	}
}

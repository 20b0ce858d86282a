/*
 * Stand-in for the database server's JDBC driver, written for this project: it hands on to H2.
 */
package com.fenrovik.jdbc;

import java.sql.SQLException;

import org.h2.tools.SimpleResultSet;

/** An empty result that stands for the error of one statement among several. */
public class EXASQLException extends EXAResultSet {

	private final SQLException exception;

	public EXASQLException(SQLException exception) throws SQLException {
		super(null, new SimpleResultSet(), 0);
		this.exception = exception;
	}

	public SQLException getSQLException() {
		return exception;
	}
}

/*
 * Stand-in for the database server's JDBC driver, written for this project: it hands on to H2.
 */
package com.fenrovik.jdbc;

/** The database refused the user name or the password. */
public class LoginRefused extends ConnectionException {

	private static final long serialVersionUID = 1L;

	public LoginRefused(String message) {
		super(message);
	}
}

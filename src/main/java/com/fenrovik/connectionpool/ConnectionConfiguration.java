package com.fenrovik.connectionpool;

import com.fenrovik.configurationserver.Configuration;

import java.io.PrintStream;

/**
 * The settings of one connection (one profile) of some driver.
 */
public interface ConnectionConfiguration extends Configuration {

	/**
	 * Logins and the hidden profile work on copies, so that editing a copy leaves the profile it
	 * came from as it is.
	 */
	ConnectionConfiguration copy();

	/**
	 * The profile name, null for none.
	 */
	String getName();

	void setName(String name);

	String getUser();

	String getPassword();

	/**
	 * The user as the database knows it: upper case unless quoted.
	 */
	String getUserToUpperCase();

	/**
	 * True when the login needs nothing more from the user (e.g. a user and a password are set).
	 */
	boolean isLoginDataComplete();

	/**
	 * Writes the settings, one a line (the password hidden).
	 */
	void prettyPrint(PrintStream out);
}

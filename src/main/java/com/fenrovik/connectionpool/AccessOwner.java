package com.fenrovik.connectionpool;

import com.fenrovik.configurationserver.util.questions.ConfigurationQuestion;

/**
 * The holder of accesses of the connection pool (a window or the console).
 */
public interface AccessOwner {

	/**
	 * The client name announced to the server at login.
	 */
	String getOwnerName();

	/**
	 * The client version announced to the server at login.
	 */
	String getOwnerVersion();

	/**
	 * How the given access of this owner logs out when it is closed.
	 */
	ConnectionCloseCallback getConnectionCloseCallback(ExtDBAccess connection);

	/**
	 * Whether the old connections of this owner are closed when it gets a new one.
	 */
	ConfigurationQuestion getCloseOldConnection();

	/**
	 * Set by the pool when the user answers "Always" or "Never" to the close-old-connection
	 * question, so later logins stop asking.
	 */
	void setCloseOldConnection(ConfigurationQuestion question);
}

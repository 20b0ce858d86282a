package com.fenrovik.connectionpool;

/**
 * Waits for the commit on exit.
 */
public class DefaultConnectionCloseCallback implements ConnectionCloseCallback {

	public LogoutType getLogoutType() {
		// The same value is always returned, whatever the connection.
		return LogoutType.WAIT_FOR_COMMIT_ON_EXIT;
	}
}

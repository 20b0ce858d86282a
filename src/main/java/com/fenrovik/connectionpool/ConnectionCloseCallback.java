package com.fenrovik.connectionpool;

/**
 * Tells an access how its owner wants it to log out when it is closed.
 */
public interface ConnectionCloseCallback {

	public enum LogoutType {
		/** Close without waiting for the server. */
		WAIT_FOR_NOTHING,
		/** Commit first when the autocommit mode is EXIT, and return only when the logout is done. */
		WAIT_FOR_COMMIT_ON_EXIT
	}

	/**
	 * Chosen per access, since the owner hands out a callback for each access separately.
	 */
	LogoutType getLogoutType();
}

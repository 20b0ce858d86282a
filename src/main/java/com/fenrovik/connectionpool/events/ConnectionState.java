package com.fenrovik.connectionpool.events;

/**
 * State of the connection of an access. CLOSED also follows a lost connection.
 */
public enum ConnectionState {
	/**
	 * Events carry both the previous and the new value of these.
	 */
	OPEN, CLOSED
}

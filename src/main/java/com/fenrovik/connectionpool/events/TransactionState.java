package com.fenrovik.connectionpool.events;

/**
 * NONE: nothing to commit. STARTED_OFF: statements ran since the last commit or rollback while
 * autocommit was off (OFF or EXIT).
 */
public enum TransactionState {
	/**
	 * A commit or rollback returns the state to NONE.
	 */
	NONE, STARTED_OFF
}

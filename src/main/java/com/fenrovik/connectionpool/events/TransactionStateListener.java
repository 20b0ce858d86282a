package com.fenrovik.connectionpool.events;

import java.util.EventListener;

/**
 * Told when the transaction state or the autocommit mode of an access changes.
 */
public interface TransactionStateListener extends EventListener {

	/**
	 * Gets the access as source. Comparing the states tells a transaction change from an
	 * autocommit change.
	 */
	void stateChanged(TransactionStateEvent event);
}

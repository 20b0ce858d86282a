package com.fenrovik.connectionpool;

import java.util.EventListener;

/**
 * Told when an access of the owner it was registered for is added to or removed from the pool.
 * The owner's list is already updated when it is called.
 */
public interface ConnectionPoolListener extends EventListener {

	/**
	 * Called outside the pool's lock, so it may call the pool back.
	 */
	void extDBAccessAdded(ConnectionPoolEvent event);

	void extDBAccessRemoved(ConnectionPoolEvent event);
}

/*
 * Receives the connection state changes of an access as events.
 */
package com.fenrovik.connectionpool.events;

import java.util.EventListener;

public interface ConnectionStateListener extends EventListener {

	void stateChanged(ConnectionStateEvent event);
}

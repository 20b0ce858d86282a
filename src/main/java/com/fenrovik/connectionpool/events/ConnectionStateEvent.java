/*
 * Carries the old and new connection state of an access; getSource narrows the EventObject source
 * to the ExtDBAccess the constructor requires, so listeners need no cast.
 */
package com.fenrovik.connectionpool.events;

import com.fenrovik.connectionpool.ExtDBAccess;

import java.util.EventObject;

public class ConnectionStateEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final ConnectionState oldState;
	private final ConnectionState newState;

	public ConnectionStateEvent(ExtDBAccess source, ConnectionState oldState, ConnectionState newState) {
		super(source);
		this.oldState = oldState;
		this.newState = newState;
	}

	@Override
	public ExtDBAccess getSource() {
		return (ExtDBAccess) super.getSource();
	}

	public ConnectionState getOldState() {
		return oldState;
	}

	public ConnectionState getNewState() {
		return newState;
	}
}

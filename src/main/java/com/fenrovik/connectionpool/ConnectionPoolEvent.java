package com.fenrovik.connectionpool;

import java.util.EventObject;

/**
 * getIndex() is the index of the access in its owner's list after an add, the former index after a
 * removal.
 */
public class ConnectionPoolEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	/**
	 * transient: the access is not serialized and is null in a deserialized event.
	 */
	private final transient ExtDBAccess access;
	private final int index;

	public ConnectionPoolEvent(ConnectionPool source, ExtDBAccess access, int index) {
		super(source);
		this.access = access;
		this.index = index;
	}

	@Override
	public ConnectionPool getSource() {
		return (ConnectionPool) super.getSource();
	}

	public ExtDBAccess getAccess() {
		return access;
	}

	public int getIndex() {
		return index;
	}
}

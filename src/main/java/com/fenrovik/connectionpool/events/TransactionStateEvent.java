package com.fenrovik.connectionpool.events;

import com.fenrovik.connectionpool.ExtDBAccess;

import java.util.EventObject;

/**
 * Fired on a change of the transaction state or of the autocommit mode (then old and new state may
 * be equal).
 */
public class TransactionStateEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final TransactionState oldState;
	private final TransactionState newState;

	/**
	 * The source must not be null, since EventObject throws IllegalArgumentException for it.
	 */
	public TransactionStateEvent(ExtDBAccess source, TransactionState oldState, TransactionState newState) {
		super(source);
		this.oldState = oldState;
		this.newState = newState;
	}

	@Override
	public ExtDBAccess getSource() {
		return (ExtDBAccess) super.getSource();
	}

	public TransactionState getOldState() {
		return oldState;
	}

	public TransactionState getNewState() {
		return newState;
	}
}

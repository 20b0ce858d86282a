package com.fenrovik.connectionpool;

import com.fenrovik.connectionpool.events.ConnectionState;
import com.fenrovik.connectionpool.events.ConnectionStateEvent;
import com.fenrovik.connectionpool.events.ConnectionStateListener;
import com.fenrovik.connectionpool.events.TransactionState;
import com.fenrovik.connectionpool.events.TransactionStateEvent;
import com.fenrovik.connectionpool.events.TransactionStateListener;

import java.sql.Connection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the driver, the connection, the autocommit mode and the connection and transaction state of
 * an access, and fires the state events. A new access is CLOSED.
 */
public abstract class AbstExtDBAccess<C extends Connection, D extends DriverWrapper> implements ExtDBAccess<C, D> {

	protected final D driverWrapper;

	/** The JDBC connection, null while not connected. */
	protected C connection;

	protected AutocommitMode autocommitMode;

	private ConnectionState connectionState = ConnectionState.CLOSED;
	private TransactionState transactionState = TransactionState.NONE;

	// copy-on-write: listeners may (un)register while an event is fired
	private final List<ConnectionStateListener> connectionStateListeners = new CopyOnWriteArrayList<ConnectionStateListener>();
	private final List<TransactionStateListener> transactionStateListeners = new CopyOnWriteArrayList<TransactionStateListener>();

	protected AbstExtDBAccess(D driverWrapper, AutocommitMode initialMode) {
		this.driverWrapper = driverWrapper;
		this.autocommitMode = initialMode;
	}

	public boolean isConnected() {
		// Only OPEN counts as connected.
		return connectionState == ConnectionState.OPEN;
	}

	public C getConnection() {
		return connection;
	}

	public D getDriverWrapper() {
		return driverWrapper;
	}

	public ConnectionState getConnectionState() {
		return connectionState;
	}

	public TransactionState getTransactionState() {
		return transactionState;
	}

	public void addConnectionStateListener(ConnectionStateListener listener) {
		connectionStateListeners.add(listener);
	}

	public void removeConnectionStateListener(ConnectionStateListener listener) {
		connectionStateListeners.remove(listener);
	}

	public void addTransactionStateListener(TransactionStateListener listener) {
		transactionStateListeners.add(listener);
	}

	public void removeTransactionStateListener(TransactionStateListener listener) {
		transactionStateListeners.remove(listener);
	}

	/**
	 * Sets the state and, if it changed, tells the listeners.
	 */
	protected void setConnectionState(ConnectionState newState) {
		ConnectionState oldState;
		// The compare and set happen under the lock, so two callers cannot both act on the same
		// old state. Listeners are told outside the lock, so a callback does not hold this
		// object's monitor.
		synchronized (this) {
			oldState = connectionState;
			if (oldState == newState) {
				return;
			}
			connectionState = newState;
		}
		// Listeners run on the calling thread in registration order. An exception from one stops
		// the rest.
		ConnectionStateEvent event = new ConnectionStateEvent(this, oldState, newState);
		for (ConnectionStateListener l : connectionStateListeners) {
			l.stateChanged(event);
		}
	}

	/**
	 * Sets the state and, if it changed, tells the listeners.
	 */
	protected void setTransactionState(TransactionState newState) {
		TransactionState oldState;
		synchronized (this) {
			oldState = transactionState;
			if (oldState == newState) {
				return;
			}
			transactionState = newState;
		}
		// Same pattern as setConnectionState; only a real change is fired.
		fireTransactionStateChanged(oldState, newState);
	}

	/**
	 * Tells the transaction state listeners, e.g. after the autocommit mode changed.
	 */
	protected void fireTransactionStateChanged(TransactionState oldState, TransactionState newState) {
		// Fires even when old and new are equal, unlike setTransactionState.
		TransactionStateEvent event = new TransactionStateEvent(this, oldState, newState);
		for (TransactionStateListener l : transactionStateListeners) {
			l.stateChanged(event);
		}
	}

	/**
	 * The text of the configuration (its name, else where it connects to).
	 */
	@Override
	public String toString() {
		// A null configuration falls back to Object's text.
		ConnectionConfiguration configuration = getConfiguration();
		return configuration == null ? super.toString() : configuration.toString();
	}
}

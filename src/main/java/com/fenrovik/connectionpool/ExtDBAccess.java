package com.fenrovik.connectionpool;

import com.fenrovik.common.access.SimpleAccess;
import com.fenrovik.connectionpool.connectionLog.ConnectionLog;
import com.fenrovik.connectionpool.events.ConnectionState;
import com.fenrovik.connectionpool.events.ConnectionStateListener;
import com.fenrovik.connectionpool.events.TransactionState;
import com.fenrovik.connectionpool.events.TransactionStateListener;
import com.fenrovik.meta.MetaInformationServer;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * One database session handed out by the connection pool to an owner. Accesses are compared by
 * identity. Listeners may be added and removed while events are fired; events may come on any
 * thread.
 */
public interface ExtDBAccess<C extends Connection, D extends DriverWrapper> extends SimpleAccess {

	/**
	 * While this is false, getConnection returns null.
	 */
	boolean isConnected();

	/**
	 * The JDBC connection, null while not connected.
	 */
	C getConnection();

	D getDriverWrapper();

	ConnectionConfiguration getConfiguration();

	/**
	 * Logs in with the configuration; the steps are written to the log. Throws
	 * com.fenrovik.jdbc.LoginRefused for a wrong user or password.
	 */
	void connect(ConnectionLog log) throws SQLException, IOException;

	/**
	 * Connects again with the same configuration; throws com.fenrovik.jdbc.ConnectionException when
	 * that fails.
	 */
	void reconnect() throws SQLException;

	/**
	 * Closes the session as the owner's close callback asks.
	 */
	void close(boolean inGarbageCollection) throws SQLException, IOException;

	/**
	 * 0 ON, 1 OFF, 2 EXIT (see AutocommitMode).
	 */
	int getAutocommitMode() throws SQLException;

	/**
	 * Takes the same codes as getAutocommitMode: 0 ON, 1 OFF, 2 EXIT.
	 */
	void setAutocommitMode(int mode) throws SQLException;

	void commit() throws SQLException;

	void rollback() throws SQLException;

	/**
	 * These two states are what the connection and transaction listeners report changes of.
	 */
	ConnectionState getConnectionState();

	TransactionState getTransactionState();

	/**
	 * Listeners may be called on any thread, not only the event dispatch thread.
	 */
	void addConnectionStateListener(ConnectionStateListener listener);

	void removeConnectionStateListener(ConnectionStateListener listener);

	void addTransactionStateListener(TransactionStateListener listener);

	void removeTransactionStateListener(TransactionStateListener listener);

	/**
	 * The metadata of the database, null while it is not available.
	 */
	MetaInformationServer getMetaInformationServer();

	AccessOwner getOwner();

	/**
	 * Prefix of the messages about this access.
	 */
	String getMsgPrefix();
}

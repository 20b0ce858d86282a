/*
 * Stand-in for the database server's JDBC driver, written for this project: it hands on to H2.
 */
package com.fenrovik.jdbc;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.function.Consumer;

import lombok.experimental.Delegate;

/**
 * A session: the H2 connection, with statements that are scrollable by default and that map the server's
 * statements onto H2 (see SQLTranslator). Creating or running a statement on a connection that is broken or
 * closed fails with ConnectionException.
 */
public class EXAConnection implements Connection {

	@Delegate(types = Connection.class)
	private final Connection connection;

	private boolean snapshotTransactions = false;

	/** Told the SQL text of each statement that ran on this connection; null: nobody. */
	private volatile Consumer<String> executionListener;

	EXAConnection(Connection connection) {
		this.connection = connection;
	}

	@Override
	public Statement createStatement() throws SQLException {
		return createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
	}

	@Override
	public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
		try {
			return new EXAStatement(this, connection.createStatement(resultSetType, resultSetConcurrency));
		} catch (SQLException e) {
			throw connectionLost(e);
		}
	}

	@Override
	public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability)
			throws SQLException {
		try {
			return new EXAStatement(this,
					connection.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability));
		} catch (SQLException e) {
			throw connectionLost(e);
		}
	}

	@Override
	public PreparedStatement prepareStatement(String sql) throws SQLException {
		return connection.prepareStatement(SQLTranslator.translate(sql), ResultSet.TYPE_SCROLL_INSENSITIVE,
				ResultSet.CONCUR_READ_ONLY);
	}

	@Override
	public DatabaseMetaData getMetaData() throws SQLException {
		return new EXADatabaseMetaData(this, connection.getMetaData());
	}

	/** The error as ConnectionException when the connection is broken or closed. */
	SQLException connectionLost(SQLException e) throws SQLException {
		String state = e.getSQLState();
		int code = e.getErrorCode();
		// H2: 90067 connection broken, 90098 database closed, 90121 database called at shutdown
		if ((state != null && state.startsWith("08")) || code == 90067 || code == 90098 || code == 90121
				|| connection.isClosed()) {
			ConnectionException lost = new ConnectionException(e.getMessage());
			lost.initCause(e);
			return lost;
		}
		return e;
	}

	/**
	 * Sets who is told the SQL text of each statement that ran on this connection (null: nobody), as the server
	 * reports the session's state with each statement.
	 */
	public void setExecutionListener(Consumer<String> listener) {
		executionListener = listener;
	}

	/** Tells the execution listener that sql ran. */
	void executed(String sql) {
		Consumer<String> listener = executionListener;
		if (listener != null) {
			listener.accept(sql);
		}
	}

	public boolean getSnapshotTransactionsEnabled() {
		return snapshotTransactions;
	}

	/** Only remembered: H2 has no snapshot mode to switch. */
	public void SetSnapshotTransactions(boolean enabled) {
		snapshotTransactions = enabled;
	}
}

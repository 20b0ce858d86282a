/*
 * Stand-in for the database server's JDBC driver, written for this project: it hands on to H2.
 */
package com.fenrovik.jdbc;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import lombok.experimental.Delegate;

/**
 * An H2 statement whose SQL goes through SQLTranslator and whose results are EXAResultSets. A failure on a
 * connection that is closed or broken comes as ConnectionException.
 */
class EXAStatement implements Statement {

	@Delegate(types = Statement.class)
	private final Statement statement;

	private final EXAConnection connection;

	/** The statement holding the current result, or null when the result is updateCount. */
	private Statement current;

	private int updateCount = -1;

	/** The last result handed out, and the H2 result it wraps. */
	private ResultSet result;
	private ResultSet wrapped;

	/** The SQL texts of the batch, told to the connection when the batch has run. */
	private final List<String> batch = new ArrayList<String>();

	EXAStatement(EXAConnection connection, Statement statement) {
		this.connection = connection;
		this.statement = statement;
		this.current = statement;
	}

	@Override
	public boolean execute(String sql) throws SQLException {
		SQLTranslator.Special special = SQLTranslator.special(sql);
		closeCurrent();
		try {
			if (special == null) {
				return executed(sql, statement.execute(SQLTranslator.translate(sql)));
			}
			current = special.run(statement.getConnection(), statement.getResultSetType(),
					statement.getResultSetConcurrency());
			updateCount = special.count;
			return executed(sql, current != null && current.getResultSet() != null);
		} catch (SQLException e) {
			throw connection.connectionLost(e);
		}
	}

	@Override
	public ResultSet executeQuery(String sql) throws SQLException {
		if (SQLTranslator.special(sql) == null) {
			closeCurrent();
			try {
				return wrap(executed(sql, statement.executeQuery(SQLTranslator.translate(sql))));
			} catch (SQLException e) {
				throw connection.connectionLost(e);
			}
		}
		if (!execute(sql)) {
			throw new SQLException("The statement gives no result set: " + sql);
		}
		return getResultSet();
	}

	@Override
	public int executeUpdate(String sql) throws SQLException {
		if (SQLTranslator.special(sql) == null) {
			closeCurrent();
			try {
				return executed(sql, statement.executeUpdate(SQLTranslator.translate(sql)));
			} catch (SQLException e) {
				throw connection.connectionLost(e);
			}
		}
		if (execute(sql)) {
			throw new SQLException("The statement gives a result set: " + sql);
		}
		return getUpdateCount();
	}

	/** Takes the SQL as translate gives it; the special statements do not run in a batch. */
	@Override
	public void addBatch(String sql) throws SQLException {
		statement.addBatch(SQLTranslator.translate(sql));
		batch.add(sql);
	}

	@Override
	public void clearBatch() throws SQLException {
		statement.clearBatch();
		batch.clear();
	}

	@Override
	public int[] executeBatch() throws SQLException {
		try {
			int[] counts = statement.executeBatch();
			for (String sql : batch) {
				connection.executed(sql);
			}
			return counts;
		} finally {
			batch.clear();
		}
	}

	@Override
	public ResultSet getResultSet() throws SQLException {
		ResultSet rs = current == null ? null : current.getResultSet();
		return rs == wrapped ? result : wrap(rs);
	}

	@Override
	public int getUpdateCount() throws SQLException {
		return current == null ? updateCount : current.getUpdateCount();
	}

	@Override
	public boolean getMoreResults() throws SQLException {
		if (current == null) {
			updateCount = -1;
			return false;
		}
		return current.getMoreResults();
	}

	@Override
	public Connection getConnection() {
		return connection;
	}

	@Override
	public void cancel() throws SQLException {
		(current == null ? statement : current).cancel();
	}

	@Override
	public void close() throws SQLException {
		closeCurrent();
		statement.close();
	}

	/** Closes the statement a special statement left, and goes back to this one. */
	private void closeCurrent() throws SQLException {
		if (current != null && current != statement) {
			current.close();
		}
		current = statement;
		updateCount = -1;
	}

	/** Tells the connection that sql ran, and hands on its result. */
	private <T> T executed(String sql, T result) {
		connection.executed(sql);
		return result;
	}

	private ResultSet wrap(ResultSet rs) throws SQLException {
		wrapped = rs;
		result = rs == null ? null : new EXAResultSet(this, rs);
		return result;
	}
}

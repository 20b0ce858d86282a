/*
 * Stand-in for the database server's JDBC driver, written for this project: it hands on to H2.
 */
package com.fenrovik.jdbc;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Wrapper;

import lombok.experimental.Delegate;

/** An H2 result that is its own metadata and knows its number of rows. */
public class EXAResultSet implements ResultSet, ResultSetMetaData {

	@Delegate(types = ResultSet.class)
	private final ResultSet resultSet;

	@Delegate(types = ResultSetMetaData.class, excludes = Wrapper.class)
	private final ResultSetMetaData metaData;

	private final Statement statement;

	private final long numberOfRows;

	/** Counts the rows of a scrollable result, which must still stand before its first row. */
	EXAResultSet(Statement statement, ResultSet resultSet) throws SQLException {
		this(statement, resultSet, count(resultSet));
	}

	EXAResultSet(Statement statement, ResultSet resultSet, long numberOfRows) throws SQLException {
		this.statement = statement;
		this.resultSet = resultSet;
		this.metaData = resultSet.getMetaData();
		this.numberOfRows = numberOfRows;
	}

	private static long count(ResultSet resultSet) throws SQLException {
		if (resultSet.getType() == ResultSet.TYPE_FORWARD_ONLY) {
			return -1;
		}
		resultSet.last();
		long rows = resultSet.getRow();
		resultSet.beforeFirst();
		return rows;
	}

	@Override
	public ResultSetMetaData getMetaData() {
		return this;
	}

	@Override
	public Statement getStatement() {
		return statement;
	}

	/** All rows of the result, or -1 for a forward-only result. */
	public long getNumberOfRows() {
		return numberOfRows;
	}

	/** No column is known to hold ASCII text only. */
	public boolean isAscii(int column) {
		return false;
	}
}

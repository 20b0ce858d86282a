/*
 * Stand-in for the database server's JDBC driver, written for this project: it hands on to H2.
 */
package com.fenrovik.jdbc;

import java.sql.SQLException;
import java.sql.Types;

import org.h2.tools.SimpleResultSet;

/** A result of one row and one column that stands for the update count of a statement. */
public class EXARowCount extends EXAResultSet {

	public EXARowCount(long rowCount) throws SQLException {
		super(null, rows(rowCount), 1);
	}

	private static SimpleResultSet rows(long rowCount) {
		SimpleResultSet rs = new SimpleResultSet();
		rs.addColumn("ROW_COUNT", Types.BIGINT, 19, 0);
		rs.addRow(rowCount);
		return rs;
	}
}

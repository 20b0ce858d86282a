package com.fenrovik.exaplus.gui.content;

import com.fenrovik.common.executor.ExecutorEvent;

import java.sql.ResultSet;

/**
 * Shows a query result in the UI. stopResult ends printing that is still going on.
 */
public interface ResultSetPrinter {

	/**
	 * Print a result
	 * 
	 * @param rs
	 *            with remote resultset or null if nothing is loaded
	 * @param executorEvent
	 *            the executor event belonging to the result
	 * @return Number (if known) of rows retrieved/fetched, null if unknown
	 */
	public Long printResultSet(ResultSet rs,
			ExecutorEvent executorEvent);

	public void stopResult();
}

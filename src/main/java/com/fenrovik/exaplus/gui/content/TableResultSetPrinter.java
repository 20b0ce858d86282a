package com.fenrovik.exaplus.gui.content;

import com.fenrovik.common.commands.Command;
import com.fenrovik.common.commands.PLSQLCommand;
import com.fenrovik.common.commands.SQLCommand;
import com.fenrovik.common.executor.ExecutorEvent;
import com.fenrovik.common.executor.GeneralExecutor;
import com.fenrovik.exaplus.InsufficientMemoryException;
import com.fenrovik.exaplus.gui.content.resultsettable.EnhancedJTableHeader;
import com.fenrovik.exaplus.gui.content.resultsettable.OrderByTableHeaderCellRenderer;
import com.fenrovik.exaplus.gui.content.resultsettable.ResultSetCellRenderer;
import com.fenrovik.exaplus.gui.content.resultsettable.ResultSetTableModel;
import com.fenrovik.exaplus.history.HistoryCommandExecutionType;

import java.lang.reflect.InvocationTargetException;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * Shows a result set as a table: at most maxLines rows are loaded into a
 * {@link ResultSetTableModel}, and the table is handed to {@link #addTableTab} on the event
 * dispatch thread together with the number of rows of the whole result.
 */
public abstract class TableResultSetPrinter implements ResultSetPrinter {

	ExecutorHolder executorHolder;

	/**
	 * Applies to the results printed after it is set.
	 */
	volatile int maxLines;

	/**
	 * The model being loaded, so that stopResult can stop it.
	 */
	volatile ResultSetTableModel loadingModel = null;

	public TableResultSetPrinter(ExecutorHolder executorHolder, int maxLines) {
		this.executorHolder = executorHolder;
		this.maxLines = maxLines;
	}

	public int getMaxLines() {
		return maxLines;
	}

	public void setMaxLines(int maxLines) {
		this.maxLines = maxLines;
	}

	/**
	 * Called on the event dispatch thread with the table of a result.
	 * 
	 * @param rows
	 *            the number of rows of the result
	 * @param loadedRows
	 *            the number of rows in the table
	 */
	public abstract void addTableTab(JTable table, ExecutorEvent e, Long rows, Long loadedRows,
			HistoryCommandExecutionType type);

	public abstract void printSQLException(SQLException e);

	public abstract void printInsufficientMemoryException();

	/**
	 * Loads the result and shows it; returns the number of rows of the result, or null if nothing
	 * was shown.
	 */
	@Override
	public Long printResultSet(ResultSet rs, final ExecutorEvent executorEvent) {
		if (rs == null) {
			return null;
		}
		final ResultSetTableModel model;
		Long numberOfRows;
		try {
			model = new ResultSetTableModel(executorHolder.getExecutor(), rs, maxLines);
			loadingModel = model;
			model.init();
			numberOfRows = GeneralExecutor.getNumberOfRows(rs);
			if (numberOfRows == null || numberOfRows.longValue() < 0) {
				// Other drivers do not tell the size; the result is scrollable (the model rewinds
				// it), so its last row does.
				rs.last();
				numberOfRows = Long.valueOf(rs.getRow());
			}
		} catch (InsufficientMemoryException e) {
			printInsufficientMemoryException();
			return null;
		} catch (SQLException e) {
			printSQLException(e);
			return null;
		} finally {
			loadingModel = null;
		}
		final Long loadedRows = Long.valueOf(model.getRowCount());
		final Long rows = numberOfRows;
		final HistoryCommandExecutionType type = typeOf(executorEvent);
		Runnable show = new Runnable() {
			public void run() {
				JTable table = new JTable(model);
				// cells are selected as OutputContent copies them: the selected rows of the selected columns
				table.setCellSelectionEnabled(true);
				table.setTableHeader(new EnhancedJTableHeader(table.getColumnModel(), table));
				table.getTableHeader().setDefaultRenderer(
						new OrderByTableHeaderCellRenderer(table.getTableHeader().getDefaultRenderer()));
				table.setDefaultRenderer(Object.class, new ResultSetCellRenderer());
				addTableTab(table, executorEvent, rows, loadedRows, type);
			}
		};
		if (SwingUtilities.isEventDispatchThread()) {
			show.run();
		} else {
			try {
				SwingUtilities.invokeAndWait(show);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
		return rows;
	}

	/**
	 * The kind of the command that gave the result.
	 */
	private static HistoryCommandExecutionType typeOf(ExecutorEvent e) {
		if (e == null || e.getCommand() == null || !(e.getExecutor() instanceof GeneralExecutor)) {
			return HistoryCommandExecutionType.Sql;
		}
		Command c = ((GeneralExecutor) e.getExecutor()).getSlimLineProcessor().processLineForCommandType(e.getCommand());
		if (c instanceof PLSQLCommand) {
			return HistoryCommandExecutionType.PlSql;
		}
		if (c == null || c instanceof SQLCommand) {
			return HistoryCommandExecutionType.Sql;
		}
		return HistoryCommandExecutionType.ClientCommand;
	}

	/**
	 * Stops loading the result being loaded; the rows loaded so far are shown.
	 */
	@Override
	public void stopResult() {
		ResultSetTableModel model = loadingModel;
		if (model != null) {
			model.stopLoading();
		}
	}

	public void detach() {
		stopResult();
		executorHolder = null;
	}
}

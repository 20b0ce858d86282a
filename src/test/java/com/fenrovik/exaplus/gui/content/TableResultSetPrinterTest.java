/*
 * Runs an in-memory H2 query of five rows through a TableResultSetPrinter limited to three lines.
 * Its overridden addTableTab captures the table and counts into fields instead of showing a tab.
 * The test checks that the returned and reported total is five, that three rows are loaded into a
 * ResultSetTableModel, and that the history type is Sql. It then raises the limit to ten and
 * checks that all five rows load. The printer reaches the executor only through a proxy
 * ExecutorHolder.
 */
package com.fenrovik.exaplus.gui.content;

import com.fenrovik.common.executor.ExecutorEvent;
import com.fenrovik.exaplus.EXAplusEnvironment;
import com.fenrovik.exaplus.EXAplusExecutor;
import com.fenrovik.exaplus.gui.content.resultsettable.ResultSetTableModel;
import com.fenrovik.exaplus.history.HistoryCommandExecutionType;
import com.fenrovik.exaplus.history.PointedHistory;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import junit.framework.TestCase;

/**
 * A result with more rows than the limit: only maxLines rows are loaded into the table, and the
 * size of the whole result is reported. No window is shown.
 */
public class TableResultSetPrinterTest extends TestCase {

	/**
	 * Built in setUp and handed out by the proxy's getExecutor.
	 */
	EXAplusExecutor executor;

	/**
	 * On the event dispatch thread: a new environment sets the locale, which repaints the windows
	 * that other tests in this JVM left open.
	 */
	@Override
	protected void setUp() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				executor = new EXAplusExecutor(null, null, new EXAplusEnvironment(null, null, null, null, false, false) {
					public PointedHistory getHistory() {
						return null;
					}
				});
			}
		});
	}

	/**
	 * These four fields hold what the printer passed to addTableTab for the last result.
	 */
	JTable table;
	Long rows;
	Long loadedRows;
	HistoryCommandExecutionType type;

	private ResultSet query(Connection connection) throws SQLException {
		// Scroll-insensitive and read-only, the same kind of statement that EXAConnection creates
		// by default.
		Statement statement = connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
		// SYSTEM_RANGE(1, 5) yields the five rows X = 1 to 5.
		return statement.executeQuery("SELECT X FROM SYSTEM_RANGE(1, 5)");
	}

	public void testMaxLines() throws SQLException {
		ExecutorHolder executorHolder = (ExecutorHolder) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { ExecutorHolder.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						// Any other method returns null; a method with a primitive return type
						// would therefore fail with NullPointerException.
						return method.getName().equals("getExecutor") ? executor : null;
					}
				});
		// 3 is the line limit under test.
		TableResultSetPrinter printer = new TableResultSetPrinter(executorHolder, 3) {
			public void addTableTab(JTable table, ExecutorEvent e, Long rows, Long loadedRows,
					HistoryCommandExecutionType type) {
				TableResultSetPrinterTest.this.table = table;
				TableResultSetPrinterTest.this.rows = rows;
				TableResultSetPrinterTest.this.loadedRows = loadedRows;
				TableResultSetPrinterTest.this.type = type;
			}

			// Errors fail the test here instead of being printed.
			public void printSQLException(SQLException e) {
				fail(e.toString());
			}

			public void printInsufficientMemoryException() {
				fail();
			}
		};
		ExecutorEvent event = new ExecutorEvent(executor, null, null, "SELECT X FROM SYSTEM_RANGE(1, 5);\n", null);

		// An unnamed private in-memory database that lasts until this connection closes.
		Connection connection = DriverManager.getConnection("jdbc:h2:mem:");
		try {
			assertEquals(Long.valueOf(5), printer.printResultSet(query(connection), event));
			assertEquals(Long.valueOf(5), rows);
			assertEquals(Long.valueOf(3), loadedRows);
			assertEquals(3, table.getRowCount());
			// Row index 2 is the third row, whose X is 3, so the first three rows were loaded in
			// order.
			assertEquals("3", table.getValueAt(2, 0).toString());
			assertTrue(table.getModel() instanceof ResultSetTableModel);
			assertEquals(HistoryCommandExecutionType.Sql, type);

			// a new limit holds for the next result
			printer.setMaxLines(10);
			// A fresh result set, because the first one has already been read; with the limit at
			// 10, all 5 rows fit, so loadedRows equals the total.
			assertEquals(Long.valueOf(5), printer.printResultSet(query(connection), event));
			assertEquals(Long.valueOf(5), loadedRows);
			assertEquals(5, table.getRowCount());
		} finally {
			connection.close();
		}
	}
}

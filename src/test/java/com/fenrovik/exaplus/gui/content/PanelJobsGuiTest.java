/*
 * GUI tests that drive the running main window the way a user would: through menus, dialogs, tree
 * context menus and toolbar buttons, then check the tree models, result tables, editor text,
 * written files or database rows. Test data is created once per JVM in setUp behind a static flag,
 * and every test expects that schema and its tables to be there. Swing state is only read or
 * changed inside edt calls. Results that appear later are polled with waitUntil or a timed loop
 * until they show up or the timeout fails the test. Settings a test changes (schema filter, font
 * size, current schema, extra profile) are put back in finally blocks so later tests see the usual
 * state.
 */
package com.fenrovik.exaplus.gui.content;

import static com.fenrovik.exaplus.gui.GuiTestSupport.button;
import static com.fenrovik.exaplus.gui.GuiTestSupport.click;
import static com.fenrovik.exaplus.gui.GuiTestSupport.clickMenu;
import static com.fenrovik.exaplus.gui.GuiTestSupport.dialog;
import static com.fenrovik.exaplus.gui.GuiTestSupport.edt;
import static com.fenrovik.exaplus.gui.GuiTestSupport.waitUntil;

import com.fenrovik.connectionpool.ExtDBAccess;
import com.fenrovik.exaplus.Utils;
import com.fenrovik.exaplus.gui.GuiTestSupport;
import com.fenrovik.exaplus.gui.MainWindow;
import com.fenrovik.exaplus.gui.content.favorites.AbstractFavoriteNode;
import com.fenrovik.exaplus.gui.content.favorites.Directory;
import com.fenrovik.exaplus.gui.content.favorites.FavoriteConfiguration;
import com.fenrovik.exaplus.gui.content.favorites.FavoriteNode;
import com.fenrovik.exaplus.gui.content.sysmon.TimeSeriesChartPanel;
import com.fenrovik.exaplus.gui.content.templates.Template;
import com.fenrovik.exaplus.gui.editor.EXAplusTextArea;
import com.fenrovik.exaplus.history.HistoryCommand;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.RepaintManager;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import junit.framework.AssertionFailedError;
import junit.framework.TestCase;

import org.jfree.chart.ChartPanel;
import org.jfree.data.time.TimeSeriesCollection;

/**
 * The jobs of the panels beside the editor, run as a user runs them through the window that
 * "EXAplus -g" opens: the database browser and the object info, history, favorites, templates,
 * export and import, preferences and the system monitor.
 */
public class PanelJobsGuiTest extends TestCase {

	/**
	 * Static because JUnit 3 makes a new instance for every test method, so an instance field
	 * would make each test create the schema again.
	 */
	private static boolean dataMade;

	/**
	 * The main window every test drives, fetched again in each setUp.
	 */
	private MainWindow window;

	/**
	 * A fresh temporary directory for each test, so export and import files of one test never meet
	 * those of another.
	 */
	private File dir;

	@Override
	protected void setUp() throws Exception {
		window = GuiTestSupport.window();
		dir = Files.createTempDirectory("paneljobs").toFile();
		// Runs only for the first test of the JVM; all later tests reuse the schema, the two
		// tables and the connection made here.
		if (!dataMade) {
			sql("CREATE SCHEMA PANELJOBS");
			sql("CREATE TABLE PANELJOBS.T (A INT, B VARCHAR(10))");
			sql("INSERT INTO PANELJOBS.T VALUES (1, 'one'), (2, 'two'), (3, 'three')");
			sql("CREATE TABLE PANELJOBS.T_IMP (A INT, B VARCHAR(10))");
			// Needed by testObjectInfoCreateUserRoleAndConnection, which reaches "Create new
			// connection" from the object info of an existing connection.
			sql("CREATE CONNECTION PANELJOBS_CONN TO 'ftp://example/dir' USER 'u' IDENTIFIED BY 'p'");
			// Makes the browser read the new schema, so tests that expand PANELJOBS find it
			// without a refresh of their own.
			clickMenu("View", "Refresh Database Browser");
			dataMade = true;
		}
	}

	public void testDatabaseBrowserRefreshAndShowOnlyCurrentSchema() throws Exception {
		final JTree tree = browserTree();
		// Expands PANELJOBS down to its tables before the new objects exist, so the browser has
		// already read that schema; the later check on T_NEW depends on this.
		TreePath schemas = child(tree, accessPath(tree), "SCHEMA");
		child(tree, child(tree, child(tree, schemas, "PANELJOBS"), "TABLE"), "T");
		sql("CREATE SCHEMA PANELJOBS_NEW");
		sql("CREATE TABLE PANELJOBS.T_NEW (A INT)");
		// Before a refresh the browser still shows the children it read earlier, so the new schema
		// must be missing.
		assertFalse(childNames(tree, schemas).contains("PANELJOBS_NEW"));

		clickMenu("View", "Refresh Database Browser");
		child(tree, child(tree, accessPath(tree), "SCHEMA"), "PANELJOBS_NEW");
		// also below a schema read before
		child(tree, child(tree, child(tree, child(tree, accessPath(tree), "SCHEMA"), "PANELJOBS"), "TABLE"), "T_NEW");

		// Taken before the filter is switched on; it is the one schema the filtered list must
		// still show.
		final String current = window.getExecutor().getAccess().getMetaInformationServer().getSessionInformation()
				.getCurrentSchema();
		clickMenu("View", "Show Only Current Schema");
		try {
			// Polled because the tree is rebuilt after the menu action; the filtered list must
			// hold the current schema and neither of the test schemas.
			waitUntil("only the current schema", new Callable<Boolean>() {
				public Boolean call() throws Exception {
					List<String> names = childNamesNow(tree, childNow(tree, accessPath(tree), "SCHEMA"));
					return names.contains(current) && !names.contains("PANELJOBS_NEW") && !names.contains("PANELJOBS");
				}
			});

			// a second connection, kept open beside the first, opens PANELJOBS; the first keeps its own
			final TreePath first = accessPath(tree);
			clickMenu("EXAplus", "Connection Profiles", "New Profile");
			final Dialog profile = dialog("New Profile");
			edt(new Runnable() {
				public void run() {
					((JTextField) GuiTestSupport.field(profile, "Name")).setText("second");
					((JTextField) GuiTestSupport.field(profile, "Password")).setText("secret");
				}
			});
			click(button(profile, "OK"));
			clickMenu("EXAplus", "Connect To", "second");
			// Answering No keeps the first connection open beside the second, so both nodes stay
			// in the browser.
			click(button(dialog("Close old connection"), "No"));
			waitUntil("the second connection", new Callable<Boolean>() {
				public Boolean call() {
					ExtDBAccess access = window.getExecutor().getAccess();
					// The new access must be a different object from the first connection and
					// already connected before SQL is sent to it.
					return access != null && access != first.getLastPathComponent() && access.isConnected();
				}
			});
			// sql() runs on the executor's current access, which is now the second connection, so
			// only that session's current schema changes.
			sql("OPEN SCHEMA PANELJOBS");
			try {
				// Each connection node lists schemas by its own session: the first still shows
				// only its current schema, the second now shows PANELJOBS.
				waitUntil("each connection's own current schema", new Callable<Boolean>() {
					public Boolean call() {
						List<String> names = childNamesNow(tree, childNow(tree, first, "SCHEMA"));
						List<String> second = childNamesNow(tree, childNow(tree, accessPath(tree), "SCHEMA"));
						return names.contains(current) && !names.contains("PANELJOBS") && second.contains("PANELJOBS");
					}
				});
			} finally {
				// Removes the second connection and its profile even if the check above failed.
				clickMenu("EXAplus", "Disconnect", "second");
				// as choosing the first in the connection list does
				edt(new Runnable() {
					public void run() {
						// Sets the first connection back as the executor's access, so later
						// helpers that call getAccess() reach a live connection.
						window.getExecutor().setAccess((ExtDBAccess) first.getLastPathComponent());
					}
				});
				clickMenu("EXAplus", "Connection Profiles", "second", "Delete");
				click(button(dialog("Confirm delete"), "Ok"));
			}
		} finally {
			// Turns the filter off through the configuration directly rather than the menu toggle,
			// so the state ends up off whatever it was.
			edt(new Runnable() {
				public void run() {
					window.getEnvironment().getWindowConfiguration().setShowOnlyCurrentSchema(false);
				}
			});
		}
		// With the filter off again, the schema made by this test is listed once more.
		child(tree, child(tree, accessPath(tree), "SCHEMA"), "PANELJOBS_NEW");
	}

	public void testObjectInfoTableActions() throws Exception {
		InfoContent info = selectInBrowser("SCHEMA", "PANELJOBS", "TABLE", "T");

		// Snapshot of the existing result tables, so newResultTable returns only the one the
		// button produces.
		Set<JTable> before = resultTables();
		click(tooltipButton(info.getComponent(), "Count rows"));
		JTable count = newResultTable(before);
		assertEquals("COUNT(*)", count.getColumnName(0));
		// Three rows are inserted in setUp, so the count reads 3.
		assertEquals("3", String.valueOf(count.getValueAt(0, 0)));

		before = resultTables();
		click(tooltipButton(info.getComponent(), "Table preview"));
		JTable preview = newResultTable(before);
		assertEquals(3, preview.getRowCount());
		assertEquals("B", preview.getColumnName(1));

		click(tooltipButton(info.getComponent(), "Create DDL"));
		// The DDL opens in an editor; the column declared as VARCHAR(10) comes back as CHARACTER
		// VARYING(10).
		String ddl = editorText("CREATE TABLE PANELJOBS.T");
		assertTrue(ddl, ddl.contains("B CHARACTER VARYING(10)"));
	}

	public void testObjectInfoOpenSchema() throws Exception {
		String current = currentSchema();
		InfoContent info = selectInBrowser("SCHEMA", "PANELJOBS");
		try {
			click(tooltipButton(info.getComponent(), "Open schema"));
			waitUntil("PANELJOBS opened", new Callable<Boolean>() {
				public Boolean call() {
					return "PANELJOBS".equals(currentSchema());
				}
			});
		} finally {
			// Puts the session back on its earlier schema, which other tests read through
			// currentSchema().
			sql("OPEN SCHEMA " + current);
		}
	}

	public void testObjectInfoCreateUserRoleAndConnection() throws Exception {
		createFromTemplate("USER", "SYS", "Create new user", "CREATE USER new_user IDENTIFIED BY \"password\";", "NEW_USER");
		// The user only exists once the template has run, so it is selected here after
		// createFromTemplate found it in the browser.
		click(tooltipButton(selectInBrowser("USER", "NEW_USER").getComponent(), "Change Password"));
		assertEquals("ALTER USER NEW_USER IDENTIFIED BY \"password\";", editorText("ALTER USER"));
		createFromTemplate("ROLE", "PUBLIC", "Create new role", "CREATE ROLE new_role;", "NEW_ROLE");
		// The connection template takes the address and user of PANELJOBS_CONN but writes a
		// placeholder instead of its password.
		createFromTemplate("CONNECTION", "PANELJOBS_CONN", "Create new connection",
				"CREATE CONNECTION new_connection TO 'ftp://example/dir' USER 'u' IDENTIFIED BY '<password>';", "NEW_CONNECTION");
	}

	public void testExportQueryToFile() throws Exception {
		final File file = new File(dir, "query.csv");
		newEditor("SELECT B FROM PANELJOBS.T WHERE A = 2;");
		clickMenu("SQL", "Export Query To File");
		fillAndPress(dialog("Export query result"), file, "Export");
		// The export writes the single value quoted, each row ending with a newline.
		waitForFile(file, "\"two\"\n");
	}

	public void testExportAndImportTable() throws Exception {
		File file = new File(dir, "t.csv");
		InfoContent info = selectInBrowser("SCHEMA", "PANELJOBS", "TABLE", "T");
		click(tooltipButton(info.getComponent(), "Export"));
		fillAndPress(dialog("Export T to file"), file, "Export");
		// Each of the three rows of T becomes a line of quoted fields, in key order 1, 2, 3.
		waitForFile(file, "\"1\",\"one\"\n\"2\",\"two\"\n\"3\",\"three\"\n");

		info = selectInBrowser("SCHEMA", "PANELJOBS", "TABLE", "T_IMP");
		click(tooltipButton(info.getComponent(), "Import"));
		fillAndPress(dialog("Import into T_IMP from file"), file, "Import");
		// Polls the row count over JDBC every 50 ms until the import has written all three rows,
		// failing once TIMEOUT has passed.
		long end = System.currentTimeMillis() + GuiTestSupport.TIMEOUT;
		while (rowCount("PANELJOBS.T_IMP") != 3) {
			assertTrue("imported rows", System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}

	public void testHistoryExecuteAgainAndClear() throws Exception {
		Set<JTable> before = resultTables();
		// The alias marks this statement, so the history node can be found by its text.
		sql("SELECT COUNT(*) AS HISTORY_JOB FROM PANELJOBS.T");
		// Waits for the result, so the statement has run and is in the history before the panel is
		// opened.
		newResultTable(before);
		clickMenu("View", "History");
		final JTree tree = tree(ContentType.History);
		TreePath path = node(tree, new Match() {
			public boolean matches(Object node) {
				return node instanceof HistoryCommand && ((HistoryCommand) node).getCommand().contains("HISTORY_JOB");
			}
		});

		before = resultTables();
		// Running it from the history yields a new result table whose column carries the same
		// alias.
		clickPopupItem(tree, path, "Execute");
		assertEquals("HISTORY_JOB", newResultTable(before).getColumnName(0));

		clickMenu("View", "Clear History");
		pressInDialog(dialog("Clear history"), "OK");
		waitUntil("empty history", new Callable<Boolean>() {
			public Boolean call() {
				// The root of the history tree has no children once the clear is confirmed.
				return tree.getModel().getChildCount(tree.getModel().getRoot()) == 0;
			}
		});

		// to the list view and back: the new tree stands in the search splitter, and its find box searches it
		final HistoryContent history = (HistoryContent) window.getContent(ContentType.History).get(0);
		edt(new Runnable() {
			public void run() {
				JComboBox<?> style = GuiTestSupport.find(history.getToolBar(), JComboBox.class, null);
				style.setSelectedIndex(1);
				style.setSelectedIndex(0);
				assertEquals(1, history.getComponent().getComponentCount());
				TextSearchJSplitPane splitter = (TextSearchJSplitPane) history.getComponent().getComponent(0);
				assertSame(history.getTree(), ((JScrollPane) splitter.getTopComponent()).getViewport().getView());
				assertSame(history.getTree(), splitter.search.tree);
			}
		});
	}

	/**
	 * Favorites are added, edited, executed, exported and imported through the Favorites panel; a
	 * double click runs nothing when it hits a directory or the empty space below the last row.
	 */
	public void testFavoritesAddEditExecuteExportImport() throws Exception {
		clickMenu("View", "Add Directory");
		final Dialog directory = dialog("Add directory");
		setText(directory, JTextField.class, "PanelJobs Dir");
		pressInDialog(directory, "OK");
		// favorite() looks only at the children of the root favorite directory, so the new
		// directory must sit there.
		assertTrue(favorite("PanelJobs Dir") instanceof Directory);

		clickMenu("View", "Add Favorite");
		Dialog add = dialog("Add favorite");
		setText(add, JTextField.class, "PanelJobs Fav");
		setText(add, EXAplusTextArea.class, "SELECT COUNT(*) AS FAVORITE_JOB FROM PANELJOBS.T;");
		pressInDialog(add, "OK");
		final FavoriteNode added = favorite("PanelJobs Fav");
		assertNotNull(added);

		clickMenu("View", "Favorites");
		final JTree tree = tree(ContentType.Favorites);
		// The node is found by identity with the favorite object, not by its name.
		clickPopupItem(tree, node(tree, same(added)), "Edit");
		Dialog edit = dialog("Edit favorite");
		setText(edit, JTextField.class, "PanelJobs Fav 2");
		pressInDialog(edit, "OK");
		FavoriteNode edited = favorite("PanelJobs Fav 2");
		assertNotNull(edited);

		// double clicks on the directory row and below the last row (the favorite) run nothing
		final TreePath dirPath = node(tree, same(favorite("PanelJobs Dir")));
		edt(new Runnable() {
			public void run() {
				Rectangle dirRow = tree.getPathBounds(dirPath);
				Rectangle lastRow = tree.getRowBounds(tree.getRowCount() - 1);
				// Two double clicks at x five pixels into the directory row: one at the middle of
				// that row, one ten pixels below the bottom of the last row.
				for (int y : new int[] { dirRow.y + dirRow.height / 2, lastRow.y + lastRow.height + 10 }) {
					tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
							dirRow.x + 5, y, 2, false, MouseEvent.BUTTON1));
				}
			}
		});
		// Gives any execution a double click might start time to begin; without it the idle check
		// below could pass before a run had started.
		Thread.sleep(500);
		waitUntil("no execution", new Callable<Boolean>() {
			public Boolean call() {
				return !window.getExecutor().isExecuting();
			}
		});
		// The log never got the favorite's alias, so neither double click ran the favorite.
		assertFalse(GuiTestSupport.log().contains("FAVORITE_JOB"));

		Set<JTable> before = resultTables();
		clickPopupItem(tree, node(tree, same(edited)), "Execute");
		JTable result = newResultTable(before);
		assertEquals("FAVORITE_JOB", result.getColumnName(0));
		// The count over the three rows of T comes back as 3.
		assertEquals("3", String.valueOf(result.getValueAt(0, 0)));

		final File file = new File(dir, "favorites.xml");
		// The popup on the root node offers export and import of the whole favorites tree.
		TreePath root = new TreePath(tree.getModel().getRoot());
		clickPopupItem(tree, root, "Export");
		chooseFile(dialog("Choose target file for export"), file);
		waitUntil("exported favorites", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// The exported XML holds the edited favorite under its new name.
				return file.exists() && read(file).contains("name=\"PanelJobs Fav 2\"");
			}
		});

		// Importing the same file adds a second copy at the root, so the edited name appears twice
		// afterwards.
		clickPopupItem(tree, root, "Import");
		chooseFile(dialog("Choose source file for import"), file);
		waitUntil("imported favorites", new Callable<Boolean>() {
			public Boolean call() {
				int n = 0;
				for (FavoriteNode node : favorites().getRootFavoriteDirectory().getChildren()) {
					n += "PanelJobs Fav 2".equals(((AbstractFavoriteNode) node).getName()) ? 1 : 0;
				}
				return n == 2;
			}
		});
	}

	public void testTemplateInsertIntoEditor() throws Exception {
		final EditorContent editor = newEditor("");
		clickMenu("View", "Templates");
		JTree tree = tree(ContentType.Templates);
		TreePath path = node(tree, new Match() {
			public boolean matches(Object node) {
				// The first leaf template in expanded row order is used.
				return node instanceof Template && ((Template) node).isLeaf();
			}
		});
		// The statement is kept with HTML escapes; unescaping gives the exact text expected in the
		// editor.
		String statement = Utils.unescapeHTML(((Template) path.getLastPathComponent()).getStatement());

		clickPopupItem(tree, path, "Insert into editor");
		// The editor started empty, so its whole text must equal the inserted statement.
		assertEquals(statement, edt(new Callable<String>() {
			public String call() {
				return editor.getEXAplusTextArea().getText();
			}
		}));
	}

	public void testPreferencesOkSavesCancelDiscards() throws Exception {
		// The starting size, restored in finally whatever the test did to it.
		final int size = window.getEnvironment().getAppearanceConfiguration().getFontSize();
		try {
			clickMenu("EXAplus", "Preferences...");
			final Dialog dialog = dialog("Preferences");
			// Each page is opened and counts as shown only once a showing label with the page's
			// name appears.
			for (final String page : new String[] { "Localization", "Other", "Appearance" }) {
				click(button(dialog, page));
				waitUntil(page + " page", new Callable<Boolean>() {
					public Boolean call() {
						return showingLabel(dialog, page);
					}
				});
			}
			// Two points larger; OK must store it in the configuration.
			selectTextSize(dialog, size + 2);
			pressInDialog(dialog, "OK");
			assertEquals(size + 2, window.getEnvironment().getAppearanceConfiguration().getFontSize());

			clickMenu("EXAplus", "Preferences...");
			Dialog again = dialog("Preferences");
			selectTextSize(again, size + 4);
			pressInDialog(again, "Cancel");
			// Cancel drops the second change, so the size stays two points above the start.
			assertEquals(size + 2, window.getEnvironment().getAppearanceConfiguration().getFontSize());
		} finally {
			edt(new Runnable() {
				public void run() {
					window.getEnvironment().getAppearanceConfiguration().setFontSize(size);
				}
			});
		}
	}

	public void testSystemMonitorWindow() throws Exception {
		// measures at three times of the day
		try (PreparedStatement ps = window.getExecutor().getAccess().getConnection()
				.prepareStatement("INSERT INTO EXA_STATISTICS.EXA_MONITOR_LAST_DAY (MEASURE_TIME, LOAD) VALUES (?, ?)")) {
			// Three measures at 20, 12 and 3 minutes ago, each load equal to its minutes, so a
			// chart series over the last day gets exactly three points.
			for (int minutes : new int[] { 20, 12, 3 }) {
				ps.setTimestamp(1, new Timestamp(System.currentTimeMillis() - minutes * 60000L));
				ps.setDouble(2, minutes);
				ps.executeUpdate();
			}
		}
		clickMenu("View", "System Monitor");
		// A one-element array, so the anonymous callable can hand back the window it found.
		final Frame[] frame = new Frame[1];
		waitUntil("system monitor window", new Callable<Boolean>() {
			public Boolean call() {
				for (Window w : Window.getWindows()) {
					// The monitor is found among all windows as a showing JFrame with that title.
					if (w instanceof JFrame && w.isShowing() && "System Monitor".equals(((Frame) w).getTitle())) {
						frame[0] = (Frame) w;
						return true;
					}
				}
				return false;
			}
		});
		Callable<Integer> charts = new Callable<Integer>() {
			public Integer call() {
				return all(frame[0], TimeSeriesChartPanel.class).size();
			}
		};
		final int before = edt(charts);
		assertTrue(before > 0);
		// Passes as soon as any chart has a series of exactly three items, the line through the
		// inserted measures.
		waitUntil("a line through the three measures", new Callable<Boolean>() {
			public Boolean call() {
				for (ChartPanel chart : all(frame[0], ChartPanel.class)) {
					TimeSeriesCollection data = (TimeSeriesCollection) chart.getChart().getXYPlot().getDataset();
					for (int i = 0; i < data.getSeriesCount(); i++) {
						if (data.getSeries(i).getItemCount() == 3) {
							return true;
						}
					}
				}
				return false;
			}
		});
		click(button(frame[0], "New Graph"));
		// New Graph adds exactly one chart panel to the window.
		assertEquals(before + 1, (int) edt(charts));

		// the new chart's close button takes it off the screen at once
		final TimeSeriesChartPanel added = edt(new Callable<TimeSeriesChartPanel>() {
			public TimeSeriesChartPanel call() {
				// The new chart comes last in component order, so its index equals the count taken
				// before.
				return all(frame[0], TimeSeriesChartPanel.class).get(before);
			}
		});
		final AbstractButton close = button(added, "X");
		// The click and the check run in one event-thread task: the parent's dirty region must
		// already cover the chart's old bounds, so a repaint was requested before the task
		// returns.
		assertTrue(edt(new Callable<Boolean>() {
			public Boolean call() {
				JComponent panel = (JComponent) added.getParent();
				Rectangle place = added.getBounds();
				close.doClick(0);
				return RepaintManager.currentManager(panel).getDirtyRegion(panel).contains(place);
			}
		}));
		assertEquals(before, (int) edt(charts));

		edt(new Runnable() {
			public void run() {
				// Sends the close event as the window's close button would; afterwards the frame
				// is no longer displayable and the toolbar button that opens the monitor is
				// enabled again.
				frame[0].dispatchEvent(new WindowEvent(frame[0], WindowEvent.WINDOW_CLOSING));
			}
		});
		assertFalse(frame[0].isDisplayable());
		assertTrue(tooltipButton(window.getToolbar(), "Show system monitor").isEnabled());
	}

	// ---- helpers ----

	/** Runs SQL on the window's connection (for test data). */
	private void sql(String text) {
		// Adds the statement terminator and runs through the executor, so it uses whatever
		// connection is current at that moment.
		window.getExecutor().executeText(null, text + ";");
	}

	/** A new SQL editor with the text; waits until it is the selected content that the menus act on. */
	private EditorContent newEditor(final String text) throws Exception {
		// The editor is created on the event thread; the wait below makes sure the menus act on it
		// and not on the content selected before.
		final EditorContent editor = edt(new Callable<EditorContent>() {
			public EditorContent call() {
				return window.createEditor(text);
			}
		});
		waitUntil("the new editor is selected", new Callable<Boolean>() {
			public Boolean call() {
				return window.getSelectedContent() == editor;
			}
		});
		return editor;
	}

	private int rowCount(String table) throws Exception {
		// Queries over JDBC beside the GUI; COUNT(*) gives exactly one row, so the first row is
		// read without a check.
		try (Statement st = window.getExecutor().getAccess().getConnection().createStatement();
				ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM " + table)) {
			rs.next();
			return rs.getInt(1);
		}
	}

	private String currentSchema() {
		// The current schema as the session information of the current access reports it.
		return window.getExecutor().getAccess().getMetaInformationServer().getSessionInformation().getCurrentSchema();
	}

	/**
	 * Opens the "create new" template from the object info of an existing object, runs it with
	 * Execute All and waits for the new object in the refreshed browser.
	 */
	private void createFromTemplate(final String group, String existing, String tooltip, String template,
			final String created) throws Exception {
		InfoContent info = selectInBrowser(group, existing);
		click(tooltipButton(info.getComponent(), tooltip));
		assertEquals(template, editorText(template));
		clickMenu("SQL", "Execute All");
		final JTree tree = browserTree();
		// Refreshes at least once, then again until the group lists the new object, failing once
		// TIMEOUT has passed; this covers an execution that finishes after the first refresh.
		long end = System.currentTimeMillis() + GuiTestSupport.TIMEOUT;
		do {
			assertTrue(created, System.currentTimeMillis() < end);
			clickMenu("View", "Refresh Database Browser");
		} while (!childNames(tree, child(tree, accessPath(tree), group)).contains(created));
	}

	private JTree browserTree() throws Exception {
		return tree(ContentType.SchemaBrowser);
	}

	private JTree tree(final ContentType type) throws Exception {
		return edt(new Callable<JTree>() {
			public JTree call() {
				// Takes the first content of that type and the first JTree below its component.
				return GuiTestSupport.find(window.getContent(type).get(0).getComponent(), JTree.class, null);
			}
		});
	}

	/** The path of this window's connection in the database browser. */
	private TreePath accessPath(JTree tree) {
		// Builds the path directly, taking the connection object as a direct child of the root
		// node.
		return new TreePath(new Object[] { tree.getModel().getRoot(), window.getExecutor().getAccess() });
	}

	/** Expands the path and waits until it has the child of that name; returns the child's path. */
	private TreePath child(final JTree tree, final TreePath parent, final String name) throws Exception {
		final TreePath[] found = new TreePath[1];
		waitUntil(name + " below " + parent, new Callable<Boolean>() {
			public Boolean call() {
				// Retries childNow until the parent's children, loaded after the expand, hold the
				// name.
				found[0] = childNow(tree, parent, name);
				return found[0] != null;
			}
		});
		return found[0];
	}

	/** On the event thread: expands the path and returns its child of that name, or null. */
	private static TreePath childNow(JTree tree, TreePath parent, String name) {
		// Expanding makes the browser load the children; names are compared with each node's
		// String.valueOf.
		tree.expandPath(parent);
		TreeModel model = tree.getModel();
		Object node = parent.getLastPathComponent();
		for (int i = 0; i < model.getChildCount(node); i++) {
			if (name.equals(String.valueOf(model.getChild(node, i)))) {
				return parent.pathByAddingChild(model.getChild(node, i));
			}
		}
		return null;
	}

	private static List<String> childNames(final JTree tree, final TreePath parent) throws Exception {
		return edt(new Callable<List<String>>() {
			public List<String> call() {
				return childNamesNow(tree, parent);
			}
		});
	}

	/** On the event thread: the names of the children of the path (none for null). */
	private static List<String> childNamesNow(JTree tree, TreePath parent) {
		List<String> names = new ArrayList<String>();
		TreeModel model = tree.getModel();
		// A null parent, as childNow returns when the node is missing, gives an empty list rather
		// than a failure.
		for (int i = 0; parent != null && i < model.getChildCount(parent.getLastPathComponent()); i++) {
			names.add(String.valueOf(model.getChild(parent.getLastPathComponent(), i)));
		}
		return names;
	}

	/** Selects the object in the database browser and waits for its object info. */
	private InfoContent selectInBrowser(String... names) throws Exception {
		// Opens the browser view first, so the tree and the object info are in place.
		clickMenu("View", "Database Browser");
		final JTree tree = browserTree();
		TreePath path = accessPath(tree);
		for (String name : names) {
			path = child(tree, path, name);
		}
		final TreePath selected = path;
		edt(new Runnable() {
			public void run() {
				// setSelectionPath on a path that is already selected fires no selection change,
				// so the selection is cleared first to make the info panel update.
				tree.clearSelection();
				tree.setSelectionPath(selected);
			}
		});
		final InfoContent info = (InfoContent) window.getContent(ContentType.Info).get(0);
		final String name = names[names.length - 1];
		// The info shows the object's name, the last name of the path, in a showing label once it
		// has loaded.
		waitUntil("object info of " + name, new Callable<Boolean>() {
			public Boolean call() {
				return showingLabel((Container) info.getComponent(), name);
			}
		});
		return info;
	}

	private interface Match {
		boolean matches(Object node);
	}

	/**
	 * Matches by identity, for finding the very node object of a favorite.
	 */
	private static Match same(final Object node) {
		return new Match() {
			public boolean matches(Object o) {
				return o == node;
			}
		};
	}

	/** Waits for a node of the tree (all rows expanded) that matches. */
	private static TreePath node(final JTree tree, final Match match) throws Exception {
		final TreePath[] found = new TreePath[1];
		waitUntil("tree node", new Callable<Boolean>() {
			public Boolean call() {
				// getRowCount is read again on each turn, so rows added by one expansion are
				// expanded too, opening every level.
				for (int row = 0; row < tree.getRowCount(); row++) {
					tree.expandRow(row);
				}
				for (int row = 0; row < tree.getRowCount(); row++) {
					// Returns the first matching row in top-to-bottom order.
					if (match.matches(tree.getPathForRow(row).getLastPathComponent())) {
						found[0] = tree.getPathForRow(row);
						return true;
					}
				}
				return false;
			}
		});
		return found[0];
	}

	/** Opens the context menu of the tree's row as a right click does, and clicks its item. */
	private static void clickPopupItem(final JTree tree, final TreePath path, String text) throws Exception {
		JPopupMenu popup = edt(new Callable<JPopupMenu>() {
			public JPopupMenu call() {
				tree.scrollPathToVisible(path);
				Rectangle r = tree.getPathBounds(path);
				// A right-button press flagged as popup trigger at the middle of the row, five
				// pixels in from its left edge.
				tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
						InputEvent.BUTTON3_DOWN_MASK, r.x + 5, r.y + r.height / 2, 1, true, MouseEvent.BUTTON3));
				// The open popup is looked up among the components of every window; the first
				// showing one is taken.
				for (Window w : Window.getWindows()) {
					for (JPopupMenu p : all(w, JPopupMenu.class)) {
						if (p.isShowing()) {
							return p;
						}
					}
				}
				return null;
			}
		});
		assertNotNull("context menu", popup);
		// The item is found while the menu still shows; the menu is then hidden and the item
		// clicked.
		AbstractButton item = button(popup, text);
		edt(new Runnable() {
			public void run() {
				popup.setVisible(false);
			}
		});
		click(item);
	}

	private FavoriteConfiguration favorites() {
		// Looked up by the configuration name "favorites" on each call.
		return (FavoriteConfiguration) window.getEnvironment().getConfigurationServer().getConfiguration("favorites");
	}

	private FavoriteNode favorite(final String name) throws Exception {
		return edt(new Callable<FavoriteNode>() {
			public FavoriteNode call() {
				for (FavoriteNode node : favorites().getRootFavoriteDirectory().getChildren()) {
					// Only top-level favorites are searched, not the contents of directories.
					if (name.equals(((AbstractFavoriteNode) node).getName())) {
						return node;
					}
				}
				return null;
			}
		});
	}

	/** Sets the text of the dialog's first text component of that class. */
	private static void setText(final Container root, final Class<? extends Component> type, final String text)
			throws Exception {
		edt(new Runnable() {
			public void run() {
				((javax.swing.text.JTextComponent) GuiTestSupport.find(root, type, null)).setText(text);
			}
		});
	}

	/** Sets the file field (the first text field) of the export/import dialog and presses the button. */
	private static void fillAndPress(Dialog dialog, File file, String button) throws Exception {
		setText(dialog, JTextField.class, file.getPath());
		pressInDialog(dialog, button);
	}

	private static void chooseFile(final Dialog dialog, final File file) throws Exception {
		edt(new Runnable() {
			public void run() {
				JFileChooser chooser = GuiTestSupport.find(dialog, JFileChooser.class, null);
				// approveSelection confirms as the chooser's approve button would and closes the
				// dialog.
				chooser.setSelectedFile(file);
				chooser.approveSelection();
			}
		});
	}

	/** Presses the dialog's button with that text (case ignored) and waits for the dialog to go. */
	private static void pressInDialog(final Dialog dialog, final String text) throws Exception {
		AbstractButton button = edt(new Callable<AbstractButton>() {
			public AbstractButton call() {
				for (AbstractButton b : all(dialog, AbstractButton.class)) {
					// Case is ignored, since dialogs label the same button "OK" or "Ok".
					if (text.equalsIgnoreCase(b.getText())) {
						return b;
					}
				}
				return null;
			}
		});
		assertNotNull(text, button);
		click(button);
		// Returns only after the dialog is gone, so the next step sees the state the button set.
		waitUntil("dialog closed", new Callable<Boolean>() {
			public Boolean call() {
				return !dialog.isShowing();
			}
		});
	}

	private static void selectTextSize(final Dialog dialog, final int size) throws Exception {
		edt(new Runnable() {
			public void run() {
				for (JComboBox<?> box : all(dialog, JComboBox.class)) {
					// The size box is known by its tooltip; every box with that tooltip gets the
					// value as an Integer item.
					if ("Select text size".equals(box.getToolTipText())) {
						box.setSelectedItem(Integer.valueOf(size));
					}
				}
			}
		});
	}

	/** Waits until the selected content is an SQL editor whose text starts so; returns the text. */
	private String editorText(final String start) throws Exception {
		final String[] text = new String[1];
		waitUntil("editor with " + start, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				EditorContent c = GuiTestSupport.selectedOpenEditor();
				// Reads the text of the selected open editor; with none selected it keeps polling.
				text[0] = c != null ? c.getEXAplusTextArea().getText() : null;
				return text[0] != null && text[0].startsWith(start);
			}
		});
		return text[0];
	}

	private Set<JTable> resultTables() throws Exception {
		return edt(new Callable<Set<JTable>>() {
			public Set<JTable> call() {
				// JTable does not override equals, so the set holds the tables by identity.
				return new HashSet<JTable>(all((Container) window.getOutputContent().getComponent(), JTable.class));
			}
		});
	}

	/** Waits for a result table with rows that was not there before. */
	private JTable newResultTable(final Set<JTable> before) throws Exception {
		final JTable[] table = new JTable[1];
		waitUntil("result table", new Callable<Boolean>() {
			public Boolean call() {
				for (JTable t : all((Container) window.getOutputContent().getComponent(), JTable.class)) {
					// A table counts only when it is new and already has rows, so an empty one
					// still being filled is skipped.
					if (!before.contains(t) && t.getRowCount() > 0) {
						table[0] = t;
						return true;
					}
				}
				return false;
			}
		});
		return table[0];
	}

	private static void waitForFile(final File file, final String content) throws Exception {
		waitUntil("file " + file, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Exact comparison, polled, so a file read while still being written is simply
				// read again.
				return file.exists() && content.equals(read(file));
			}
		});
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	/** The button below root with that tooltip (the object info's and toolbar's icon buttons). */
	private static AbstractButton tooltipButton(final Component root, final String tooltip) throws Exception {
		// Returns the first button below root whose tooltip matches exactly.
		AbstractButton button = edt(new Callable<AbstractButton>() {
			public AbstractButton call() {
				for (AbstractButton b : all((Container) root, AbstractButton.class)) {
					if (tooltip.equals(b.getToolTipText())) {
						return b;
					}
				}
				return null;
			}
		});
		if (button == null) {
			// Fails the test with the tooltip in the message instead of returning null.
			throw new AssertionFailedError("no button with tooltip " + tooltip);
		}
		return button;
	}

	private static boolean showingLabel(Container root, String text) {
		for (JLabel l : all(root, JLabel.class)) {
			// isShowing leaves out labels that exist but are hidden, as on pages of a dialog not
			// being shown.
			if (text.equals(l.getText()) && l.isShowing()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Depth-first search of all descendants in component order, each parent before its own
	 * children, including nested containers.
	 */
	private static <T> List<T> all(Container root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component c : root.getComponents()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			if (c instanceof Container) {
				found.addAll(all((Container) c, type));
			}
		}
		return found;
	}
}

/*
 * Drives the window that GuiTestSupport opens the way a user would, through menu clicks, dialogs,
 * buttons and direct Swing events, then checks what the window shows. Most Swing reads and writes
 * are handed to GuiTestSupport.edt as a Runnable or Callable, and anything that appears later,
 * such as a finished execution, a sort or a closed window, is polled with
 * GuiTestSupport.waitUntil. The tests share one main window and its editor, executor and output.
 * Options a test changes (editor mode, save on close or exit, a system property) are reset in a
 * finally block so later tests find the defaults. The small helpers here wrap the common steps:
 * set or read editor text, wait for an execution, and read the result table.
 */
package com.fenrovik.exaplus.gui;

import com.fenrovik.configurationserver.util.questions.ConfigurationQuestion;
import com.fenrovik.exaplus.EXAplus;
import com.fenrovik.exaplus.configuration.OtherConfiguration;
import com.fenrovik.exaplus.gui.content.Content;
import com.fenrovik.exaplus.gui.content.EditorContent;
import com.fenrovik.exaplus.gui.content.OutputContent;
import com.fenrovik.exaplus.gui.content.resultsettable.ResultCellValue;
import com.fenrovik.exaplus.gui.editor.EXAplusTextArea;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.UIManager;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;

import junit.framework.TestCase;

import org.fife.ui.rsyntaxtextarea.Token;

/**
 * The main window's jobs, run through the window that "EXAplus -g" opens: its menus, the editor
 * and the result tables.
 */
public class MainWindowTest extends TestCase {

	/**
	 * Replaces the whole editor text in one call inside GuiTestSupport.edt.
	 */
	private static void setText(final EditorContent editor, final String text) throws Exception {
		GuiTestSupport.edt(new Runnable() {
			public void run() {
				editor.getEXAplusTextArea().setText(text);
			}
		});
	}

	private static String getText(final EditorContent editor) throws Exception {
		return GuiTestSupport.edt(new Callable<String>() {
			public String call() {
				return editor.getEXAplusTextArea().getText();
			}
		});
	}

	/** Waits until the editor's execution (and the executor) has ended. */
	private static void waitForExecution(final EditorContent editor) throws Exception {
		// Both conditions must hold in the same poll: the editor's icon has left executeEditorIcon
		// and the window's executor reports no execution, so a result read afterwards belongs to
		// the finished run.
		GuiTestSupport.waitUntil("end of the execution", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return editor.getIcon() != EditorContent.executeEditorIcon
						&& !GuiTestSupport.window().getExecutor().isExecuting();
			}
		});
	}

	/** The result table in front of the output. */
	private static JTable result() throws Exception {
		return GuiTestSupport.edt(new Callable<JTable>() {
			public JTable call() throws Exception {
				// The cast assumes the output currently shows a result table, so call this only
				// after a statement that returns rows; any other shown component throws
				// ClassCastException.
				return (JTable) GuiTestSupport.window().getOutputContent().getCurrentShownComponent();
			}
		});
	}

	private static String cell(final JTable table, final int row, final int col) throws Exception {
		return GuiTestSupport.edt(new Callable<String>() {
			public String call() {
				// String.valueOf turns any cell value, including a ResultCellValue, into text, and
				// a null cell becomes "null".
				return String.valueOf(table.getValueAt(row, col));
			}
		});
	}

	public void testWindowShowsMenusToolbarAndStatusBar() throws Exception {
		final MainWindow w = GuiTestSupport.window();
		// the title is set by a listener of the login thread after the access is connected
		GuiTestSupport.waitUntil("title names the login", new Callable<Boolean>() {
			public Boolean call() {
				// The title only contains "@" once it names the user and host of the login.
				return w.getTitle().contains("@");
			}
		});
		String shown = GuiTestSupport.edt(new Callable<String>() {
			public String call() {
				// the title names the login (and the profile of the login, if any)
				String s = w.getTitle().replaceAll(" \\[.*\\]$", "") + ":";
				for (int i = 0; i < w.getJMenuBar().getMenuCount(); i++) {
					s += " " + w.getJMenuBar().getMenu(i).getText();
				}
				// Toolbar and status bar visibility and the look and feel name go into the same
				// string, so one assertEquals checks them all.
				return s + " " + w.getToolbar().isShowing() + " " + w.statusBar.isShowing() + " "
						+ UIManager.getLookAndFeel().getName();
			}
		});
		assertEquals("EXAplus - SYS@LOCALHOST_8563: EXAplus File Edit SQL View Help true true Nimbus", shown);
	}

	public void testEditorDrawsTheSavedTextSize() throws Exception {
		final EXAplusTextArea area = GuiTestSupport.editor().getEXAplusTextArea();
		assertEquals(Integer.valueOf(14), GuiTestSupport.edt(new Callable<Integer>() {
			public Integer call() {
				// Reserved words are drawn with the saved text size, expected to be 14 points.
				return area.getFontForTokenType(Token.RESERVED_WORD).getSize();
			}
		}));
	}

	public void testExecuteAllShowsResultTableAndLog() throws Exception {
		// The sum 41+1 can only show 42 if the server evaluated the statement, and the log must
		// contain the statement text.
		GuiTestSupport.execute("SELECT 41+1 AS ANSWER;");
		JTable table = result();
		assertEquals("ANSWER", table.getColumnName(0));
		assertEquals("42", cell(table, 0, 0));
		assertTrue(GuiTestSupport.log().contains("SELECT 41+1 AS ANSWER;"));
	}

	public void testExecuteSelectionRunsOnlyTheSelection() throws Exception {
		final EditorContent editor = GuiTestSupport.editor();
		setText(editor, "SELECT 'one' AS A FROM DUAL;\nSELECT 'two' AS B FROM DUAL;\n");
		GuiTestSupport.edt(new Runnable() {
			public void run() {
				EXAplusTextArea text = editor.getEXAplusTextArea();
				// Selects from the start of the second statement to the end of the text, so only
				// the statement with column B may run.
				text.select(text.getText().indexOf("SELECT 'two'"), text.getText().length());
			}
		});
		GuiTestSupport.clickMenu("SQL", "Execute Selection/Focused");
		waitForExecution(editor);
		JTable table = result();
		assertEquals("B", table.getColumnName(0));
		assertEquals("two", cell(table, 0, 0));
	}

	public void testStopEndsARunningStatement() throws Exception {
		final EditorContent editor = GuiTestSupport.editor();
		// A cross join of four copies of COLUMNS grows as the fourth power of its row count; 1000
		// rows would give 10^12 combinations.
		setText(editor, "SELECT COUNT(*) FROM INFORMATION_SCHEMA.COLUMNS A, INFORMATION_SCHEMA.COLUMNS B,"
				+ " INFORMATION_SCHEMA.COLUMNS C, INFORMATION_SCHEMA.COLUMNS D;");
		GuiTestSupport.clickMenu("SQL", "Execute All");
		GuiTestSupport.waitUntil("the statement runs", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return GuiTestSupport.window().getExecutor().isExecuting();
			}
		});
		Thread.sleep(300);
		GuiTestSupport.clickMenu("SQL", "Stop Current Execution");
		// without the stop the statement would run for hours
		waitForExecution(editor);
		// The log reports the stopped statement with the word "canceled".
		assertTrue(GuiTestSupport.log().contains("canceled"));
	}

	public void testResultTableSortCopyAndFind() throws Exception {
		// The rows come in the order 3, 1, 2, so any sorted order differs from the unsorted one.
		GuiTestSupport.execute("SELECT * FROM (VALUES (3, 'c'), (1, 'a'), (2, 'b')) T(ID, NAME);");
		final JTable table = result();
		// a click on the header of NAME sorts by it
		clickHeader(table, 1);
		// Sorting finishes later, so the test polls until NAME's first row is "a".
		GuiTestSupport.waitUntil("sorted by NAME", new Callable<Boolean>() {
			public Boolean call() {
				return "a".equals(String.valueOf(table.getValueAt(0, 1)));
			}
		});
		assertEquals("b", cell(table, 1, 1));
		assertEquals("c", cell(table, 2, 1));

		// popup "Copy with column names" copies the table in its shown order
		GuiTestSupport.edt(new Runnable() {
			public void run() {
				table.clearSelection();
				// A right-button press with the popup-trigger flag set opens the table's popup;
				// the selection is cleared first, and the expected copy below is the whole table.
				table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
						MouseEvent.BUTTON3_DOWN_MASK, 5, 5, 1, true, MouseEvent.BUTTON3));
			}
		});
		JPopupMenu popup = GuiTestSupport.edt(new Callable<JPopupMenu>() {
			public JPopupMenu call() {
				// The open popup is the first element of the menu selection path; null means no
				// popup opened.
				MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
				return path.length > 0 && path[0] instanceof JPopupMenu ? (JPopupMenu) path[0] : null;
			}
		});
		assertNotNull("popup of the result table", popup);
		GuiTestSupport.click(GuiTestSupport.button(popup, "Copy with column names"));
		// The copy is tab-separated with one line per row and no final newline, in the shown
		// sorted order.
		String copied = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
		assertEquals("ID\tNAME\n1\ta\n2\tb\n3\tc", copied);

		// a click and a shift-click in one column select the cells that are copied, not whole rows
		assertFalse(GuiTestSupport.edt(new Callable<Boolean>() {
			public Boolean call() {
				// A click on row 0 then a shift-click on row 2, both in column 0, must not select
				// cell (1, 1) of the other column, so cells are selected rather than whole rows.
				table.changeSelection(0, 0, false, false);
				table.changeSelection(2, 0, false, true);
				return table.isCellSelected(1, 1);
			}
		}));

		// Find (Ctrl-F) in the result table marks the match visibly
		GuiTestSupport.edt(new Runnable() {
			public void run() {
				// Focusing the table makes the output the selected content, so the Edit menu's
				// Find acts on the table; the focus arrives later, hence the wait.
				table.requestFocusInWindow();
			}
		});
		GuiTestSupport.waitUntil("the output is selected", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return GuiTestSupport.window().getSelectedContent() instanceof OutputContent;
			}
		});
		GuiTestSupport.clickMenu("Edit", "Find / Replace");
		final Dialog find = GuiTestSupport.dialog("Find");
		GuiTestSupport.edt(new Runnable() {
			public void run() {
				// The first combo box in the Find dialog holds the search text.
				JComboBox<?> text = GuiTestSupport.find(find, JComboBox.class, null);
				((JTextField) text.getEditor().getEditorComponent()).setText("b");
			}
		});
		GuiTestSupport.click(GuiTestSupport.button(find, "Find"));
		String mark = GuiTestSupport.edt(new Callable<String>() {
			public String call() {
				// After sorting by NAME, cell (1, 1) holds "b", the only match.
				ResultCellValue value = (ResultCellValue) table.getValueAt(1, 1);
				if (value.getMatches().isEmpty()) {
					return "no match";
				}
				// prepareRenderer returns the renderer component set up for this cell, including
				// its highlights.
				JTextComponent renderer = (JTextComponent) table.prepareRenderer(table.getCellRenderer(1, 1), 1, 1);
				Highlighter.Highlight[] all = renderer.getHighlighter().getHighlights();
				// the renderer adds the marks of each cell it draws; the last one is this cell's
				Highlighter.Highlight h = all[all.length - 1];
				// A DefaultHighlightPainter with a null colour paints in the component's selection
				// colour, so that colour is compared instead.
				Color color = ((DefaultHighlighter.DefaultHighlightPainter) h.getPainter()).getColor();
				if (color == null) {
					color = renderer.getSelectionColor();
				}
				Color back = renderer.getBackground();
				// Contrast is the sum of the channel differences; yellow (255, 255, 0) on white
				// (255, 255, 255) gives 255, above the threshold of 100.
				int contrast = Math.abs(color.getRed() - back.getRed()) + Math.abs(color.getGreen() - back.getGreen())
						+ Math.abs(color.getBlue() - back.getBlue());
				// Offsets 0-1 mean the mark covers the single character "b" of the cell.
				return h.getStartOffset() + "-" + h.getEndOffset() + " visible " + (contrast > 100);
			}
		});
		GuiTestSupport.click(GuiTestSupport.button(find, "Close"));
		assertEquals("0-1 visible true", mark);

		// moved to the front, NAME keeps its sort, arrow and alignment: a second click sorts it descending
		GuiTestSupport.edt(new Runnable() {
			public void run() {
				// Moves NAME from view column 1 to view column 0; the sort must follow the column,
				// not the position.
				table.moveColumn(1, 0);
			}
		});
		clickHeader(table, 0);
		GuiTestSupport.waitUntil("sorted by NAME descending", new Callable<Boolean>() {
			public Boolean call() {
				return "c".equals(String.valueOf(table.getValueAt(0, 0)));
			}
		});
		// In "true false 2 11", the arrow shows only at NAME (view column 0); 2 is
		// SwingConstants.LEFT for NAME and 11 is SwingConstants.TRAILING for ID.
		assertEquals("arrow at NAME, aligned left, ID aligned right", "true false 2 11", GuiTestSupport.edt(new Callable<String>() {
			public String call() {
				String shown = "";
				for (int col = 0; col < 2; col++) {
					// The header renderer is asked for row -1 of each column, and a non-null icon
					// means the sort arrow is shown there.
					JLabel header = (JLabel) table.getTableHeader().getDefaultRenderer()
							.getTableCellRendererComponent(table, "", false, false, -1, col);
					shown += (header.getIcon() != null) + " ";
				}
				return shown + ((JTextField) table.prepareRenderer(table.getCellRenderer(0, 0), 0, 0)).getHorizontalAlignment()
						+ " " + ((JTextField) table.prepareRenderer(table.getCellRenderer(0, 1), 0, 1)).getHorizontalAlignment();
			}
		}));
	}

	private static void clickHeader(final JTable table, final int column) throws Exception {
		GuiTestSupport.edt(new Runnable() {
			public void run() {
				// The click lands in the middle of the column's header rectangle, as a single left
				// click.
				Rectangle r = table.getTableHeader().getHeaderRect(column);
				table.getTableHeader().dispatchEvent(new MouseEvent(table.getTableHeader(), MouseEvent.MOUSE_CLICKED,
						System.currentTimeMillis(), 0, r.x + r.width / 2, r.y + r.height / 2, 1, false, MouseEvent.BUTTON1));
			}
		});
	}

	public void testAutoformat() throws Exception {
		final EditorContent editor = GuiTestSupport.editor();
		setText(editor, "select a, b from t where a = 1;");
		GuiTestSupport.edt(new Runnable() {
			public void run() {
				// Selects all the text so Autoformat Statement acts on the whole statement.
				editor.getEXAplusTextArea().selectAll();
			}
		});
		GuiTestSupport.clickMenu("Edit", "Autoformat Statement");
		String text = getText(editor);
		assertTrue(text, text.startsWith("select\n"));
		assertTrue(text, text.contains("\nfrom\n"));
		assertTrue(text, text.contains("\nwhere\n"));
	}

	public void testEditorModesAndCodeFolding() throws Exception {
		final EditorContent editor = GuiTestSupport.editor();
		final EXAplusTextArea area = editor.getEXAplusTextArea();
		// Each row holds the Editor Mode menu item, the syntax style it must set, and a sample
		// text with exactly one foldable block.
		String[][] modes = { { "SQL", "EXASolutionSQL", "select 1\nfrom dual;\n" },
				{ "LUA", "EXASolutionLUA", "function f(x)\n  return x\nend\n" },
				{ "Python", "EXASolutionPython", "def f(x):\n    return x\n\n" },
				{ "R", "EXASolutionR", "f <- function(x) {\n  x\n}\n" },
				{ "Java", "EXASolutionJava", "class A {\n  int x;\n}\n" } };
		try {
			for (final String[] mode : modes) {
				GuiTestSupport.clickMenu("View", "Editor Mode", mode[0]);
				setText(editor, mode[2]);
				assertEquals(mode[1], GuiTestSupport.edt(new Callable<String>() {
					public String call() {
						return area.getSyntaxEditingStyle();
					}
				}));
				// The test polls until the fold manager reports exactly one fold for the sample.
				GuiTestSupport.waitUntil("a fold in " + mode[0], new Callable<Boolean>() {
					public Boolean call() {
						return area.getFoldManager().getFoldCount() == 1;
					}
				});
				// with the caret below the fold's first line
				GuiTestSupport.edt(new Runnable() {
					public void run() {
						// In "select 1\nfrom dual;\n" the first newline is at index 8, so the
						// caret goes to 10, inside the second line.
						area.setCaretPosition(mode[2].indexOf('\n') + 2);
					}
				});
				GuiTestSupport.clickMenu("View", "Code Folding", "Collapse All");
				assertTrue(mode[0], area.getFoldManager().getFold(0).isCollapsed());
				GuiTestSupport.clickMenu("View", "Code Folding", "Expand All");
				assertFalse(mode[0], area.getFoldManager().getFold(0).isCollapsed());
			}
		} finally {
			// Switches back to SQL even after a failure, so later tests run in the SQL mode.
			GuiTestSupport.clickMenu("View", "Editor Mode", "SQL");
		}
	}

	public void testFindReplaceInEditor() throws Exception {
		final EditorContent editor = GuiTestSupport.editor();
		// "food" contains "foo" but is not the whole word, so it must stay while both "foo" become
		// "bar".
		setText(editor, "select foo, food from foo;");
		GuiTestSupport.edt(new Runnable() {
			public void run() {
				editor.getEXAplusTextArea().setCaretPosition(0);
			}
		});
		GuiTestSupport.clickMenu("Edit", "Find / Replace");
		final Dialog dialog = GuiTestSupport.dialog("Find / Replace");
		GuiTestSupport.edt(new Runnable() {
			public void run() {
				JComboBox<?> find = GuiTestSupport.find(dialog, JComboBox.class, null);
				((JTextField) find.getEditor().getEditorComponent()).setText("foo");
				JComboBox<?> replace = (JComboBox<?>) nextCombo(dialog, find);
				((JTextField) replace.getEditor().getEditorComponent()).setText("bar");
			}
		});
		// Turns Match entire word on for Replace All; the click after Replace All turns it off
		// again.
		GuiTestSupport.click(GuiTestSupport.button(dialog, "Match entire word"));
		GuiTestSupport.click(GuiTestSupport.button(dialog, "Replace All"));
		GuiTestSupport.click(GuiTestSupport.button(dialog, "Match entire word"));
		GuiTestSupport.click(GuiTestSupport.button(dialog, "Close"));
		assertEquals("select bar, food from bar;", getText(editor));
	}

	/** The first combo box after the given one below root. */
	private static Component nextCombo(Container root, Component after) {
		// Flattens the tree with collect (parent before children) and returns the first JComboBox
		// after the given one; it returns null if none follows or the given one isn't found.
		boolean seen = false;
		List<Component> all = new ArrayList<Component>();
		collect(root, all);
		for (Component c : all) {
			if (c == after) {
				seen = true;
			} else if (seen && c instanceof JComboBox) {
				return c;
			}
		}
		return null;
	}

	private static void collect(Component c, List<Component> all) {
		// The parent is added before its children, so the list is in depth-first preorder.
		all.add(c);
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				collect(child, all);
			}
		}
	}

	public void testAboutDialog() throws Exception {
		GuiTestSupport.window();
		GuiTestSupport.clickMenu("Help", "About EXAplus...");
		final Dialog about = GuiTestSupport.dialog("About EXAplus");
		String shown = GuiTestSupport.edt(new Callable<String>() {
			public String call() {
				JTabbedPane tabs = GuiTestSupport.find(about, JTabbedPane.class, null);
				// Starts with the titles of the first two tabs, here "About" and "System info".
				String s = tabs.getTitleAt(0) + ", " + tabs.getTitleAt(1) + ":";
				List<Component> all = new ArrayList<Component>();
				collect(about, all);
				for (Component c : all) {
					if (c instanceof JLabel && ((JLabel) c).getText() != null) {
						s += " " + ((JLabel) c).getText();
					}
					// Each text component that contains "EXAplus version" adds one marker, so a
					// second system info panel would show up in the string.
					if (c instanceof JTextComponent && ((JTextComponent) c).getText().contains("EXAplus version")) {
						s += " [system info]";
					}
				}
				return s;
			}
		});
		// Closes the dialog before asserting, so a failed check leaves no open dialog for the next
		// test.
		GuiTestSupport.click(GuiTestSupport.button(about, "OK"));
		// the logo is a blank placeholder: no "Image missing." label
		assertEquals("About, System info: EXAplus " + EXAplus.getVersionInfo() + " [system info]", shown);
	}

	public void testNewWindowAndCloseWindow() throws Exception {
		final MainWindow first = GuiTestSupport.window();
		GuiTestSupport.clickMenu("EXAplus", "New Window");
		GuiTestSupport.waitUntil("a second window", new Callable<Boolean>() {
			public Boolean call() {
				// Both the register holding two windows and the newest one showing are needed
				// before the second window is used.
				return first.getEnvironment().register.size() == 2
						&& first.getEnvironment().getLatestMainWindow().isShowing();
			}
		});
		final MainWindow second = first.getEnvironment().getLatestMainWindow();
		assertNotSame(first, second);
		// the new window asks for a login; it stays unconnected
		GuiTestSupport.click(GuiTestSupport.button(GuiTestSupport.dialog("Connect To"), "Cancel"));
		// with saving on exit set to always, its changed editor is saved as the window closes
		final File file = new File(System.getProperty("java.io.tmpdir"), "closed" + System.nanoTime() + ".sql");
		// Save on exit is set to YES in the same edt call that creates the changed editor, and
		// reset to ASK in the finally block.
		final OtherConfiguration other = first.getEnvironment().getOtherConfiguration();
		GuiTestSupport.edt(new Runnable() {
			public void run() {
				second.createEditor("select 'closed';");
				other.setSaveOnExit(ConfigurationQuestion.YES);
			}
		});
		try {
			// The menu is looked up by its text in the second window's own menu bar, so the first
			// window stays open.
			JMenu menu = (JMenu) GuiTestSupport.button(second.getJMenuBar(), "EXAplus");
			GuiTestSupport.click(GuiTestSupport.button(menu, "Close Window"));
			// The new editor has no file yet, so saving on close asks for one in the Save dialog.
			final Dialog save = GuiTestSupport.dialog("Save SQL File");
			GuiTestSupport.edt(new Runnable() {
				public void run() {
					JFileChooser chooser = GuiTestSupport.find(save, JFileChooser.class, null);
					chooser.setSelectedFile(file);
					chooser.approveSelection();
				}
			});
			GuiTestSupport.waitUntil("the second window closed", new Callable<Boolean>() {
				public Boolean call() {
					// The window is closed once it is no longer displayable and the register is
					// back to one window.
					return !second.isDisplayable() && first.getEnvironment().register.size() == 1;
				}
			});
		} finally {
			other.setSaveOnExit(ConfigurationQuestion.ASK);
		}
		assertEquals("select 'closed';", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		// The file was made in the shared temp directory, not in a test directory, so it is
		// deleted here.
		file.delete();
		assertTrue(first.isShowing());
	}

	/**
	 * An editable tab made while the strip is on the left, renamed there, then moved to the top and
	 * back: the rename editor is part of the tab, the rotated title follows the rename, and at the
	 * top the title is text again with no icon and no gaps added by each move.
	 */
	public void testTabPlacementAndRename() throws Exception {
		GuiTestSupport.edt(new Runnable() {
			public void run() {
				// The tab is made while the strip is on the left, where the title is drawn
				// rotated.
				TabbedPaneCloseable pane = new TabbedPaneCloseable();
				pane.setTabPlacement(JTabbedPane.LEFT);
				pane.addTab("one", null, new JPanel(), null, null, null, null, new WeakReference<Content>(null), false, true);
				TabbedPaneCloseable.TabbedPaneCloseablePanel tab = (TabbedPaneCloseable.TabbedPaneCloseablePanel) pane.getTabComponentAt(0);
				// The rename editor's parent must be the tab component itself.
				assertSame(tab, tab.titleEditor.getParent());
				tab.titleEditor.setText("two");
				for (KeyListener l : tab.titleEditor.getKeyListeners()) {
					// A typed newline passed to each key listener commits the rename.
					l.keyTyped(new KeyEvent(tab.titleEditor, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, '\n'));
				}
				// On the left the label has no text; the rotated VTextIcon carries the new title.
				assertEquals("", tab.titleLabel.getText());
				assertEquals("two", ((VTextIcon) tab.titleLabel.getIcon()).label);

				pane.setTabPlacement(JTabbedPane.TOP);
				assertEquals("two", tab.titleLabel.getText());
				assertNull(tab.titleLabel.getIcon());
				// Moving to the left and back to the top must leave the same component count; each
				// extra component would be a gap added by a move.
				int components = tab.getComponentCount();
				pane.setTabPlacement(JTabbedPane.LEFT);
				pane.setTabPlacement(JTabbedPane.TOP);
				assertEquals(components, tab.getComponentCount());
			}
		});
	}

	/**
	 * With the umlaut workaround on, a released umlaut key replaces the text that focusing the
	 * password field of an ACCEPT ... HIDE prompt selects.
	 */
	public void testUmlautReplacesSelectedPassword() throws Exception {
		// Turns the umlaut workaround on; the finally block clears the property again so other
		// tests run without it.
		System.setProperty("com.fenrovik.exaplus.umlauthack", "on");
		try {
			assertEquals("\u00e4", GuiTestSupport.edt(new Callable<String>() {
				public String call() {
					ImprovedPasswordField field = new ImprovedPasswordField("abc");
					// Calling the focus listener directly selects the field's text "abc" without
					// real focus.
					field.focusListener.focusGained(null);
					for (KeyListener l : field.getKeyListeners()) {
						// The released key with character 'ä' is passed to each key listener; the
						// expected password "ä" shows that it replaced the whole selection.
						l.keyReleased(new KeyEvent(field, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_UNDEFINED, '\u00e4'));
					}
					return new String(field.getPassword());
				}
			}));
		} finally {
			System.clearProperty("com.fenrovik.exaplus.umlauthack");
		}
	}
}

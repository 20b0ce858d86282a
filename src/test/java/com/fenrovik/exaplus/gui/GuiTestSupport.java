package com.fenrovik.exaplus.gui;

import com.fenrovik.connectionpool.ExtDBAccess;
import com.fenrovik.exaplus.EXAplus;
import com.fenrovik.exaplus.gui.content.Content;
import com.fenrovik.exaplus.gui.content.ContentType;
import com.fenrovik.exaplus.gui.content.EditorContent;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import junit.framework.AssertionFailedError;

/**
 * Shared support of the GUI tests. The GUI is started once per JVM, the way "EXAplus -g" starts
 * it, with a fresh configuration folder and database stand-in folder, and logged in as sys/secret
 * at localhost:8563 through the login dialog. Tests must leave the window open and connected:
 * closing the last window ends the JVM.
 * <ul>
 * <li>{@link #window()}: the started main window; {@link #configDir()}: its -configDir</li>
 * <li>{@link #edt(Runnable)}, {@link #edt(Callable)}: run on the event dispatch thread and wait</li>
 * <li>{@link #waitUntil(String, Callable)}: poll a condition, fail after {@link #TIMEOUT} ms</li>
 * <li>{@link #find(Component, Class, String)}: a component by class and (optionally) name</li>
 * <li>{@link #field(Container, String)}: the component a label with the given text is for</li>
 * <li>{@link #button(Component, String)}: a button or menu item by its text</li>
 * <li>{@link #click(AbstractButton)}: click it as a user would (modal dialogs may open)</li>
 * <li>{@link #dialog(String)}: wait for a showing dialog with the given title</li>
 * <li>{@link #clickMenu(String...)}: click a menu item of the window's menu bar by its texts</li>
 * <li>{@link #editor()}: the first SQL editor, selected</li>
 * <li>{@link #selectedOpenEditor()}: the selected SQL editor, if any</li>
 * <li>{@link #execute(String)}: run text in that editor with Execute All and wait for the end</li>
 * <li>{@link #log()}: the text of the log (it is brought to the front)</li>
 * </ul>
 */
public final class GuiTestSupport {

	/** Milliseconds a wait lasts at most. */
	public static final long TIMEOUT = 20000;

	/**
	 * Shared by all tests of the JVM; set once under the class lock and never cleared, since
	 * closing the window would end the JVM.
	 */
	private static MainWindow window;

	private static File configDir;

	private GuiTestSupport() {
	}

	/**
	 * The main window, started and logged in at the first call.
	 */
	public static synchronized MainWindow window() throws Exception {
		// Synchronized so that callers on several threads start only one program.
		if (window == null) {
			start();
		}
		return window;
	}

	private static void start() throws Exception {
		// A fresh folder per JVM, so no configuration or data from earlier runs is seen.
		File dir = Files.createTempDirectory("exaplus-gui-test").toFile();
		// menus and messages in English, whatever the machine's locale
		System.setProperty("user.language", "en");
		// The database folder also goes below the fresh temporary folder.
		System.setProperty("com.fenrovik.jdbc.standin.dir", new File(dir, "db").getPath());
		// closing a window's environment must not end the test JVM
		System.setProperty("com.fenrovik.exaplus.test", "true");
		// the window resets System.in on each activation, on the event dispatch thread; under
		// surefire System.in is the pipe a surefire thread waits on (holding its lock), which would
		// stop the event dispatch thread until surefire's next command
		System.setIn(new ByteArrayInputStream(new byte[0]));
		// Written before the program starts, so that it reads the saved text size at startup.
		configDir = new File(dir, "config");
		// a text size saved by an earlier run
		configDir.mkdirs();
		Files.write(new File(configDir, "exaplus.xml").toPath(),
				"<exaplus><appearance><font size=\"14\"/></appearance></exaplus>".getBytes("UTF-8"));
		// Started as the command line with -g would start it; the login dialog it shows is
		// answered next.
		final EXAplus exaplus = EXAplus.startEXAplus(new String[] { "-g", "-configDir", configDir.getPath() });
		window = exaplus.getMainWindow();
		// dialog() waits for the login dialog, however long after startEXAplus it appears.
		login(dialog("Connect To"), "sys", "secret");
		// Clicking OK only queues the login; a connected access object marks it as done.
		waitUntil("connected", new Callable<Boolean>() {
			public Boolean call() {
				ExtDBAccess access = window.getExecutor().getAccess();
				return access != null && access.isConnected();
			}
		});
	}

	/**
	 * The configuration folder (-configDir) of the started program.
	 */
	public static synchronized File configDir() throws Exception {
		// Starts the program if needed, so configDir is set before it is returned.
		window();
		return configDir;
	}

	/**
	 * Fills user and password into the login dialog and presses OK.
	 */
	static void login(final Dialog dialog, final String user, final String password) throws Exception {
		edt(new Runnable() {
			public void run() {
				((JTextComponent) field(dialog, "Connection string")).setText("localhost:8563");
				((JTextComponent) field(dialog, "User")).setText(user);
				((JTextComponent) field(dialog, "Password")).setText(password);
			}
		});
		// Must be called off the event dispatch thread: click and edt use invokeAndWait, which
		// throws an Error on that thread.
		click(button(dialog, "OK"));
	}

	/**
	 * Runs r on the event dispatch thread and waits for it; its exception is thrown here.
	 */
	public static void edt(final Runnable r) throws Exception {
		// Wrapped as a Callable so both forms share the exception unwrapping.
		edt(new Callable<Object>() {
			public Object call() {
				r.run();
				return null;
			}
		});
	}

	/**
	 * Runs c on the event dispatch thread and returns its result; its exception is thrown here.
	 */
	public static <T> T edt(final Callable<T> c) throws Exception {
		final Object[] result = new Object[1];
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					try {
						result[0] = c.call();
					} catch (Exception e) {
						// Checked exceptions cannot leave run(), so they are wrapped here and
						// unwrapped in the catch below.
						throw new RuntimeException(e);
					}
				}
			});
		} catch (InvocationTargetException e) {
			Throwable t = e.getCause();
			// Any RuntimeException with an Exception cause is unwrapped, including one thrown by c
			// itself.
			if (t instanceof RuntimeException && t.getCause() instanceof Exception) {
				throw (Exception) t.getCause();
			}
			if (t instanceof Error) {
				throw (Error) t;
			}
			// Otherwise t is a RuntimeException without an Exception cause and is thrown as it is.
			throw (Exception) t;
		}
		// Holds because result[0] came from c.call(), which returns T.
		@SuppressWarnings("unchecked")
		T t = (T) result[0];
		return t;
	}

	/**
	 * Polls the condition on the event dispatch thread until it holds; fails naming what was
	 * awaited after {@link #TIMEOUT} ms.
	 */
	public static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
		// Polls every 50 ms; at least one poll always runs, and failure comes only after a false
		// poll finds the deadline past.
		long end = System.currentTimeMillis() + TIMEOUT;
		// A null result counts as not yet.
		while (!Boolean.TRUE.equals(edt(condition))) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionFailedError("timed out waiting for: " + what);
			}
			Thread.sleep(50);
		}
	}

	/**
	 * The first component below root (root included) of the given class, with the given name
	 * unless name is null; null when there is none. Call it on the event dispatch thread.
	 */
	public static <T extends Component> T find(Component root, Class<T> type, String name) {
		// Depth first, parent before children, so the outermost match wins.
		if (type.isInstance(root) && (name == null || name.equals(root.getName()))) {
			return type.cast(root);
		}
		// A JMenu keeps its items in its popup menu, not among its own children, so
		// getMenuComponents reaches them.
		Component[] children = root instanceof JMenu ? ((JMenu) root).getMenuComponents()
				: root instanceof Container ? ((Container) root).getComponents() : new Component[0];
		for (Component c : children) {
			T found = find(c, type, name);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * The component that the label with the given text below root is for. Call it on the event
	 * dispatch thread.
	 */
	public static Component field(Container root, String label) {
		for (Component c : root.getComponents()) {
			// Labels with the text but no labelFor are skipped, so a deeper label with the same
			// text can still match.
			if (c instanceof JLabel && label.equals(((JLabel) c).getText()) && ((JLabel) c).getLabelFor() != null) {
				return ((JLabel) c).getLabelFor();
			}
			if (c instanceof Container) {
				Component found = field((Container) c, label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * The button (menu items included) with the given text (trimmed) below root; fails when there
	 * is none.
	 */
	public static AbstractButton button(final Component root, final String text) throws Exception {
		AbstractButton b = edt(new Callable<AbstractButton>() {
			public AbstractButton call() {
				return findButton(root, text);
			}
		});
		if (b == null) {
			// Fails naming the text instead of leaving a null to the caller.
			throw new AssertionFailedError("no button " + text);
		}
		return b;
	}

	private static AbstractButton findButton(Component root, String text) {
		// trimmed: under Nimbus the profile submenus carry trailing blanks
		if (root instanceof AbstractButton && ((AbstractButton) root).getText() != null
				&& text.equals(((AbstractButton) root).getText().trim())) {
			return (AbstractButton) root;
		}
		if (root instanceof JMenu) {
			// the menu's listeners fill submenus that are built when the menu opens
			((JMenu) root).setSelected(true);
			((JMenu) root).setSelected(false);
		}
		Component[] children = root instanceof JMenu ? ((JMenu) root).getMenuComponents()
				: root instanceof Container ? ((Container) root).getComponents() : new Component[0];
		for (Component c : children) {
			AbstractButton found = findButton(c, text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Clicks the button later on the event dispatch thread and waits until the click has run or
	 * a modal dialog it opened is showing.
	 */
	public static void click(final AbstractButton b) throws Exception {
		// A disabled button ignores doClick, so it fails at once instead of a later wait timing
		// out.
		if (!b.isEnabled()) {
			throw new AssertionFailedError("disabled: " + b.getText());
		}
		// invokeLater, as a click that opens a modal dialog does not return until the dialog
		// closes and would block this thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// Zero press time, so the click does not sleep on the event dispatch thread.
				b.doClick(0);
			}
		});
		// This empty task runs after the click; a modal dialog's own event loop runs it too, so
		// this returns while the dialog shows.
		edt(new Runnable() {
			public void run() {
			}
		});
	}

	/**
	 * Clicks the menu item reached by the texts from the menu bar of the window, e.g.
	 * clickMenu("SQL", "Execute All"); see {@link #click(AbstractButton)}.
	 */
	public static void clickMenu(String... path) throws Exception {
		// Each text is searched below the item found for the one before, starting at the menu bar.
		Component c = window().getJMenuBar();
		for (String text : path) {
			c = button(c, text);
		}
		// The cast fails when the last text names a button that is not a menu item.
		click((JMenuItem) c);
	}

	/**
	 * Waits for a showing dialog with the given title and returns it.
	 */
	public static Dialog dialog(final String title) throws Exception {
		final Dialog[] dialog = new Dialog[1];
		waitUntil("dialog " + title, new Callable<Boolean>() {
			public Boolean call() {
				for (Window w : Window.getWindows()) {
					// Only a showing dialog counts, since a closed dialog with the same title can
					// still be listed; among several matches, the first found is returned.
					if (w instanceof Dialog && w.isShowing() && title.equals(((Dialog) w).getTitle())) {
						dialog[0] = (Dialog) w;
						return true;
					}
				}
				return false;
			}
		});
		return dialog[0];
	}

	/**
	 * The first SQL editor of the window (a new one when there is none), brought to the front and
	 * focused, so that it is the selected content that the menus act on.
	 */
	public static EditorContent editor() throws Exception {
		// Opened through the menu as a user would, when the window has no editor.
		if (window().getContent(ContentType.Editor).isEmpty()) {
			clickMenu("File", "New SQL Editor");
		}
		final EditorContent editor = edt(new Callable<EditorContent>() {
			public EditorContent call() throws Exception {
				EditorContent editor = (EditorContent) window().getContent(ContentType.Editor).get(0);
				window().showContent(editor, false);
				editor.requestFocusInWindow();
				return editor;
			}
		});
		// The selected content follows the focus, which arrives later, so the selection is polled.
		waitUntil("the SQL editor is selected", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return window().getSelectedContent() == editor;
			}
		});
		return editor;
	}

	/**
	 * The selected content of the window if it is an open SQL editor, else null: a closed editor
	 * stays the selected content until the focus reaches another one. Call it on the event dispatch
	 * thread.
	 */
	public static EditorContent selectedOpenEditor() throws Exception {
		Content c = window().getSelectedContent();
		return window().getContent(ContentType.Editor).contains(c) ? (EditorContent) c : null;
	}

	/**
	 * Brings the log to the front and returns its lines, the cells of a line joined by tabs.
	 */
	public static String log() throws Exception {
		return edt(new Callable<String>() {
			public String call() throws Exception {
				window().getOutputContent().showLog();
				// The cast needs showLog to leave the log table as the shown component.
				JTable log = (JTable) window().getOutputContent().getCurrentShownComponent();
				StringBuilder text = new StringBuilder();
				for (int row = 0; row < log.getRowCount(); row++) {
					for (int col = 0; col < log.getColumnCount(); col++) {
						// A null cell appears as "null" in the text.
						text.append(col > 0 ? "\t" : "").append(log.getValueAt(row, col));
					}
					text.append('\n');
				}
				return text.toString();
			}
		});
	}

	/**
	 * Puts the text into the SQL editor ({@link #editor()}), runs it with SQL &gt; Execute All and
	 * waits until the execution has ended.
	 */
	public static void execute(final String text) throws Exception {
		final EditorContent editor = editor();
		edt(new Runnable() {
			public void run() {
				editor.getEXAplusTextArea().setText(text);
			}
		});
		clickMenu("SQL", "Execute All");
		waitUntil("execution of " + text, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// The end is taken as the editor no longer showing the execute icon and the
				// executor not executing.
				return editor.getIcon() != EditorContent.executeEditorIcon && !window().getExecutor().isExecuting();
			}
		});
	}
}

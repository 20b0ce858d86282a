package com.fenrovik.exaplus.gui;

import com.fenrovik.connectionpool.ExtDBAccess;
import com.fenrovik.exaplus.gui.content.ContentType;

import java.awt.Component;
import java.awt.Dialog;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JTree;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreePath;

import junit.framework.TestCase;

/**
 * Connecting through the EXAplus menu: the profile manager (new, edit, delete), a login with a
 * saved profile and a refused login. The window is already logged in through the login dialog by
 * {@link GuiTestSupport}.
 */
public class ConnectTest extends TestCase {

	/** The text of the EXAplus menu's connect entry (after New Window, Close Window, separator). */
	private static String connectEntry() throws Exception {
		return GuiTestSupport.edt(new Callable<String>() {
			public String call() throws Exception {
				// The fourth component of the first menu; its class tells a plain item (no
				// profiles) from a submenu (profiles exist).
				Component c = GuiTestSupport.window().getJMenuBar().getMenu(0).getMenuComponent(3);
				if (!(c instanceof AbstractButton)) {
					// Not a button, for example a separator: its class name then shows in the
					// failed assertion.
					return c.getClass().getName();
				}
				return (c instanceof JMenu ? "menu " : "item ") + ((AbstractButton) c).getText();
			}
		});
	}

	private static ExtDBAccess access() throws Exception {
		return GuiTestSupport.edt(new Callable<ExtDBAccess>() {
			public ExtDBAccess call() throws Exception {
				return GuiTestSupport.window().getExecutor().getAccess();
			}
		});
	}

	/**
	 * field() must run on the event dispatch thread; the cast needs the labelled component to be a
	 * text component.
	 */
	private static void setField(final Dialog dialog, final String label, final String text) throws Exception {
		GuiTestSupport.edt(new Runnable() {
			public void run() {
				((JTextComponent) GuiTestSupport.field(dialog, label)).setText(text);
			}
		});
	}

	/**
	 * Brings the database browser to the front and waits until it shows the rows with the names
	 * below the window's connection, opening each of them as a user does (but not the connection).
	 */
	private static void browserShows(final String... names) throws Exception {
		GuiTestSupport.clickMenu("View", "Database Browser");
		final JTree tree = GuiTestSupport.edt(new Callable<JTree>() {
			public JTree call() throws Exception {
				return GuiTestSupport.find(GuiTestSupport.window().getContent(ContentType.SchemaBrowser).get(0)
						.getComponent(), JTree.class, null);
			}
		});
		GuiTestSupport.waitUntil("the browser shows " + Arrays.asList(names), new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Rows are matched from the connection downwards, each name being a child of the
				// row found for the name before.
				TreePath path = new TreePath(
						new Object[] { tree.getModel().getRoot(), GuiTestSupport.window().getExecutor().getAccess() });
				for (String name : names) {
					TreePath row = null;
					// Rows change as paths expand, so they are searched again on every poll; an
					// absent row answers false and the wait retries.
					for (int i = 0; i < tree.getRowCount() && row == null; i++) {
						TreePath p = tree.getPathForRow(i);
						if (path.equals(p.getParentPath()) && name.equals(String.valueOf(p.getLastPathComponent()))) {
							row = p;
						}
					}
					if (row == null) {
						return false;
					}
					// The next name's rows can only appear once this row is expanded.
					tree.expandPath(row);
					path = row;
				}
				return true;
			}
		});
	}

	private static void newProfile(String name, String password) throws Exception {
		GuiTestSupport.clickMenu("EXAplus", "Connection Profiles", "New Profile");
		// Waits for the dialog, since the click returns as soon as the modal dialog is showing.
		Dialog dialog = GuiTestSupport.dialog("New Profile");
		setField(dialog, "Name", name);
		setField(dialog, "Password", password);
		GuiTestSupport.click(GuiTestSupport.button(dialog, "OK"));
	}

	public void testProfileManagerAndConnectToProfile() throws Exception {
		GuiTestSupport.window();
		// Needs no profile left by another test; each test deletes the profiles it creates.
		assertEquals("item Connect...", connectEntry());

		newProfile("gui-p1", "secret");
		assertEquals("menu Connect To", connectEntry());

		GuiTestSupport.clickMenu("EXAplus", "Connection Profiles", "gui-p1", "Edit");
		Dialog edit = GuiTestSupport.dialog("Edit");
		setField(edit, "Name", "gui-p2");
		GuiTestSupport.click(GuiTestSupport.button(edit, "OK"));

		// Kept to tell the new connection from the old one and to check that the switch closed it.
		final ExtDBAccess before = access();
		GuiTestSupport.clickMenu("EXAplus", "Connect To", "gui-p2");
		// Switching while connected first asks whether to close the old connection.
		GuiTestSupport.click(GuiTestSupport.button(GuiTestSupport.dialog("Close old connection"), "Yes"));
		GuiTestSupport.waitUntil("login with profile gui-p2", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				ExtDBAccess now = GuiTestSupport.window().getExecutor().getAccess();
				// Only a different, connected access object means the login finished; the old
				// object or null does not.
				return now != before && now != null && now.isConnected();
			}
		});
		assertFalse(before.isConnected());
		// the database browser opens the new connection by itself and reads its objects through it
		browserShows("SCHEMA", "SYS", "TABLE");

		GuiTestSupport.clickMenu("EXAplus", "Connection Profiles", "gui-p2", "Delete");
		GuiTestSupport.click(GuiTestSupport.button(GuiTestSupport.dialog("Confirm delete"), "Ok"));
		// Deleting the last profile turns the entry back into a plain item.
		assertEquals("item Connect...", connectEntry());
	}

	public void testRefusedLoginKeepsTheConnection() throws Exception {
		GuiTestSupport.window();
		newProfile("gui-wrong", "wrong");
		ExtDBAccess before = access();
		GuiTestSupport.clickMenu("EXAplus", "Connect To", "gui-wrong");
		GuiTestSupport.click(GuiTestSupport.button(GuiTestSupport.dialog("Error"), "Ok"));
		// the login dialog comes again with the profile; cancelling it ends the login
		GuiTestSupport.click(GuiTestSupport.button(GuiTestSupport.dialog("Connect To"), "Cancel"));
		// The same access object, still connected, proves the refused login left the open
		// connection alone.
		assertSame(before, access());
		assertTrue(before.isConnected());
		// The log is the failure message, so a failure shows what was logged instead.
		assertTrue(GuiTestSupport.log(), GuiTestSupport.log().contains("Wrong user name or password"));

		// Deleted so that later tests again start without profiles.
		GuiTestSupport.clickMenu("EXAplus", "Connection Profiles", "gui-wrong", "Delete");
		GuiTestSupport.click(GuiTestSupport.button(GuiTestSupport.dialog("Confirm delete"), "Ok"));
	}
}

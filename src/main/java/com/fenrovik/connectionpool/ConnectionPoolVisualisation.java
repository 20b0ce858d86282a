package com.fenrovik.connectionpool;

import com.fenrovik.common.Output;
import com.fenrovik.connectionpool.connectionLog.ConnectionLog;
import com.fenrovik.exaplus.EXAplusEnvironmentGUI;
import com.fenrovik.exaplus.gui.content.ConnectionContextMenu;
import com.fenrovik.exaplus.gui.content.ConnectionListCellRenderer;
import com.fenrovik.exaplus.gui.content.ConnectionListModel;
import com.fenrovik.exaplus.gui.content.ExecutorHolder;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The GUI of the connection pool: per owner a panel listing its connections, and the dialogs
 * showing a connection log or a database error. printConnectionLog (the console) uses no Swing.
 */
public class ConnectionPoolVisualisation {

	private final ConnectionPool connectionPool;
	private final Output output;
	/**
	 * Owner to panel, read and changed only inside the synchronized methods of this object.
	 */
	private final Map<AccessOwner, ConnectionsPanel> visualisations = new HashMap<AccessOwner, ConnectionsPanel>();

	/**
	 * @param output where the panels' connect actions write the connection log
	 */
	public ConnectionPoolVisualisation(ConnectionPool connectionPool, Output output) {
		this.connectionPool = connectionPool;
		this.output = output;
	}

	/**
	 * The panel listing the owner's connections (an ExecutorHolder of EXAplus), the same one for
	 * every call until detach.
	 */
	public synchronized ConnectionsPanel getVisualisation(AccessOwner owner) {
		ConnectionsPanel panel = visualisations.get(owner);
		if (panel == null) {
			// The owner must be an ExecutorHolder; any other AccessOwner fails here with a
			// ClassCastException.
			panel = new ConnectionsPanel((ExecutorHolder) owner, output);
			visualisations.put(owner, panel);
		}
		return panel;
	}

	/**
	 * The panels stop following the pool; they must not be used afterwards.
	 */
	public synchronized void detach() {
		for (ConnectionsPanel panel : visualisations.values()) {
			panel.detach();
		}
		// After clearing, a later getVisualisation call builds a new panel rather than returning a
		// detached one.
		visualisations.clear();
	}

	/**
	 * Writes the log to the output (the steps only in verbose mode) and shows the log in a dialog
	 * if it holds warnings or errors. An empty log shows nothing.
	 *
	 * @param parent may be null
	 * @param output may be null
	 */
	public static void showConnectionLog(Component parent, ConnectionLog log, Output output) {
		LoginVisualisationUtils.showConnectionLog(parent, log, output);
	}

	/**
	 * The console's connection log on standard output: all steps when verbose, else only warnings
	 * and errors.
	 *
	 * @param parent null on the console
	 */
	public static void printConnectionLog(Component parent, ConnectionLog log, boolean verbose) {
		// The parent is not used; the console log always goes to standard output.
		log.print(System.out, verbose);
	}

	/**
	 * Shows the message of the exception in an error dialog.
	 *
	 * @param parent may be null
	 */
	public static void showDBError(Component parent, Exception e) {
		LoginVisualisationUtils.showDBError(parent, e);
	}

	/**
	 * The list of an owner's connections with their context menu (Reconnect, Disconnect,
	 * Remove), and a tool bar with the same actions for the selected connection.
	 */
	public static class ConnectionsPanel extends JPanel {

		private static final long serialVersionUID = 1L;

		private final ConnectionListModel model;
		private final JList<Object> list;
		private final ConnectionContextMenu contextMenu;
		private final JToolBar toolBar = new JToolBar();
		private final List<JMenuItem> items = new ArrayList<JMenuItem>();
		private final List<JButton> buttons = new ArrayList<JButton>();

		@SuppressWarnings("unchecked")
		ConnectionsPanel(ExecutorHolder holder, Output output) {
			super(new BorderLayout());
			model = new ConnectionListModel(holder);
			list = new JList<Object>(model);
			list.setCellRenderer(new ConnectionListCellRenderer());
			list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			contextMenu = new ConnectionContextMenu(list, (EXAplusEnvironmentGUI) holder.getExecutor().getEnvironment(),
					holder, output);
			add(new JScrollPane(list), BorderLayout.CENTER);

			// Both press and release are handled because Swing platforms differ in which of the
			// two reports isPopupTrigger.
			list.addMouseListener(new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e) {
					showContextMenu(e);
				}

				@Override
				public void mouseReleased(MouseEvent e) {
					showContextMenu(e);
				}
			});

			toolBar.setFloatable(false);
			toolBar.setRollover(true);
			// Only menu items become buttons, so separators are skipped. items and buttons grow
			// together, so index i of one always matches index i of the other, and updateActions
			// relies on that.
			for (Component c : contextMenu.getComponents()) {
				if (c instanceof JMenuItem) {
					JButton button = createButton((JMenuItem) c);
					items.add((JMenuItem) c);
					buttons.add(button);
					toolBar.add(button);
				}
			}
			list.addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					updateActions();
				}
			});
			// Sets the starting state before any row is selected, with a null access.
			updateActions();
		}

		public JToolBar getToolBar() {
			return toolBar;
		}

		/**
		 * A tool bar button doing what the menu item does for the selected connection.
		 */
		private JButton createButton(final JMenuItem item) {
			JButton button = new JButton(item.getText());
			button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Points the menu at the current selection and refreshes the item states
					// before clicking. The second update reflects whatever state the action
					// changed.
					if (updateActions()) {
						item.doClick();
						updateActions();
					}
				}
			});
			return button;
		}

		/**
		 * Sets the context menu to the selected connection and enables the buttons as its items;
		 * false when the connection's state could not be read.
		 */
		private boolean updateActions() {
			// getSelectedValue is null when nothing is selected. A list value that is not an
			// ExtDBAccess fails the cast.
			boolean ok = setMenuAccess((ExtDBAccess) list.getSelectedValue());
			for (int i = 0; i < items.size(); i++) {
				// A button is enabled only if the access state could be read and its menu item is
				// enabled.
				buttons.get(i).setEnabled(ok && items.get(i).isEnabled());
			}
			return ok;
		}

		private boolean setMenuAccess(ExtDBAccess access) {
			try {
				contextMenu.setExtDBAccess(access);
				return true;
			} catch (SQLException e) {
				// On a read failure the error is shown and updateActions disables every button.
				showDBError(this, e);
				return false;
			}
		}

		private void showContextMenu(MouseEvent e) {
			if (!e.isPopupTrigger()) {
				return;
			}
			// locationToIndex returns the nearest row, so a click below the last row selects that
			// last row. It returns -1 only for an empty list, and then the selection stays as it
			// was.
			int index = list.locationToIndex(e.getPoint());
			if (index >= 0) {
				list.setSelectedIndex(index);
			}
			// The menu appears only once it has been set to the selection without error.
			if (updateActions()) {
				contextMenu.show(list, e.getX(), e.getY());
			}
		}

		void detach() {
			model.detach();
		}
	}
}

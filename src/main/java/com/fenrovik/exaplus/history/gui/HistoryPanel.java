/*
 * Shows the commands of a PointedHistory in a scrolling list that follows the history while the
 * panel is displayed. addNotify registers the listener and fills the model from getCommands(). The
 * listener's callbacks queue their model changes on the Swing event thread, and removeNotify
 * unregisters it.
 */
package com.fenrovik.exaplus.history.gui;

import com.fenrovik.exaplus.history.HistoryCommand;
import com.fenrovik.exaplus.history.HistoryEvent;
import com.fenrovik.exaplus.history.HistoryListener;
import com.fenrovik.exaplus.history.PointedHistory;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * The recorded commands of a history as a list, oldest first, one line each. The list follows the
 * history while the panel is shown (between addNotify and removeNotify).
 */
@SuppressWarnings("serial")
public class HistoryPanel extends JPanel {

	/**
	 * The longest label shown; a 300-character command shows its first 255 characters followed by
	 * " ...".
	 */
	final static int MAX_LABEL_LENGTH = 255;

	final PointedHistory history;

	final DefaultListModel listModel = new DefaultListModel();

	final JList list = new JList(listModel);

	private final HistoryListener historyListener = new HistoryListener() {
		public void blockAdded(HistoryEvent e) {
		}

		public void blockRemoved(HistoryEvent e) {
		}

		public void cleared(HistoryEvent e) {
			// Rebuilds the whole list from the history, queued with invokeLater so the Swing model
			// is changed on the event thread.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					reload();
				}
			});
		}

		public void commandAdded(final HistoryEvent e) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					// A command already in the model, for example one picked up by reload, is not
					// added a second time.
					if (!listModel.contains(e.getCommand())) {
						listModel.addElement(e.getCommand());
					}
				}
			});
		}

		public void commandRemoved(final HistoryEvent e) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					listModel.removeElement(e.getCommand());
				}
			});
		}
	};

	public HistoryPanel(PointedHistory history) {
		super(new BorderLayout());
		this.history = history;
		list.setCellRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
					boolean cellHasFocus) {
				// Line breaks become spaces so that each command fits on one row.
				String s = String.valueOf(value).replaceAll("\n", " ");
				if (s.length() > MAX_LABEL_LENGTH) {
					s = s.substring(0, MAX_LABEL_LENGTH) + " ...";
				}
				return super.getListCellRendererComponent(list, s, index, isSelected, cellHasFocus);
			}
		});
		add(new JScrollPane(list));
	}

	private void reload() {
		listModel.clear();
		for (HistoryCommand command : history.getCommands()) {
			listModel.addElement(command);
		}
		if (!listModel.isEmpty()) {
			list.ensureIndexIsVisible(listModel.size() - 1);
		}
	}

	@Override
	public void addNotify() {
		super.addNotify();
		// The listener is registered before reload, so commands added during the reload arrive as
		// queued events instead of being missed.
		history.addHistoryListener(historyListener);
		reload();
	}

	@Override
	public void removeNotify() {
		history.removeHistoryListener(historyListener);
		super.removeNotify();
	}
}

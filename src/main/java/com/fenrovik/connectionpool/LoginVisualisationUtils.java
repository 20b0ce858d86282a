package com.fenrovik.connectionpool;

import com.fenrovik.common.GUIUtils;
import com.fenrovik.common.Output;
import com.fenrovik.connectionpool.connectionLog.ConnectionLog;
import com.fenrovik.connectionpool.multilang.I18nHandler;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Helpers of the login panels and dialogs of the connection pool.
 */
public class LoginVisualisationUtils {

	/**
	 * A document listener that calls {@link #update()} on every change.
	 */
	public static abstract class DocumentUpdateListener extends GUIUtils.DocumentUpdateListener {
	}

	/**
	 * Runs the task on the event dispatch thread and returns when it is done; the logins call it
	 * from their own threads.
	 */
	static void invokeAndWait(Runnable task) {
		// EventQueue.invokeAndWait throws an Error when called on the dispatch thread, so a task
		// started from there runs at once.
		if (EventQueue.isDispatchThread()) {
			task.run();
			return;
		}
		try {
			EventQueue.invokeAndWait(task);
		} catch (InterruptedException e) {
			// The interrupt flag is set again for the caller. The task may not have run then, and
			// no exception follows.
			Thread.currentThread().interrupt();
		} catch (InvocationTargetException e) {
			// The task's own unchecked exception is thrown unchanged, so callers see what they
			// would if it had run here. A checked cause is wrapped.
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			if (cause instanceof Error) {
				throw (Error) cause;
			}
			throw new RuntimeException(cause);
		}
	}

	/**
	 * The window of the component (or the component if it is one), null for none.
	 */
	static Window getWindow(Component component) {
		// A null component gives null, since casting null is allowed.
		if (component == null || component instanceof Window) {
			return (Window) component;
		}
		return SwingUtilities.getWindowAncestor(component);
	}

	/**
	 * The frame of the component (or the component if it is one), null for none.
	 */
	static Frame getFrame(Component component) {
		if (component == null || component instanceof Frame) {
			return (Frame) component;
		}
		return (Frame) SwingUtilities.getAncestorOfClass(Frame.class, component);
	}

	/**
	 * See ConnectionPoolVisualisation.showConnectionLog.
	 */
	static void showConnectionLog(final Component parent, final ConnectionLog log, Output output) {
		// An empty log is neither printed nor shown.
		if (log.isEmpty()) {
			return;
		}
		// Every nonempty log is printed to the output. Only one with a warning or an error also
		// opens a dialog.
		ConnectionPool.printLog(output, log);
		if (!log.hasWarnings()) {
			return;
		}
		// The text is built on the calling thread from a snapshot of the entries; e.g. INFO
		// "Connecting" and WARNING "Slow" give "Connecting\nWARNING: Slow".
		final StringBuilder text = new StringBuilder();
		for (ConnectionLog.Entry entry : log.getEntries()) {
			text.append(entry).append('\n');
		}
		// Blocks until the user closes the warning.
		invokeAndWait(new Runnable() {
			public void run() {
				JOptionPane.showMessageDialog(parent, text.toString().trim(), I18nHandler.i18n.tr("Warning"),
						JOptionPane.WARNING_MESSAGE);
			}
		});
	}

	/**
	 * Lays out a dialog: north (may be null) and center above OK and Cancel. OK runs onOk; Cancel
	 * and closing the window hide the dialog.
	 */
	static void layOutDialog(final JDialog dialog, Component north, Component center, ActionListener onOk) {
		JButton ok = new JButton(I18nHandler.i18n.tr("OK"));
		// onOk must hide or dispose the dialog itself. Only Cancel and closing the window hide it
		// here.
		ok.addActionListener(onOk);
		JButton cancel = new JButton(I18nHandler.i18n.tr("Cancel"));
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dialog.setVisible(false);
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(cancel);

		dialog.getContentPane().setLayout(new BorderLayout());
		if (north != null) {
			dialog.getContentPane().add(north, BorderLayout.NORTH);
		}
		dialog.getContentPane().add(center, BorderLayout.CENTER);
		dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
		// Enter presses OK.
		dialog.getRootPane().setDefaultButton(ok);
		// Closing only hides the dialog, so it can be shown again with its fields.
		dialog.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
	}

	/**
	 * See ConnectionPoolVisualisation.showDBError.
	 */
	static void showDBError(final Component parent, Exception e) {
		// An exception without a message shows its toString, which names the exception class, so
		// the dialog is never blank.
		final String message = e.getLocalizedMessage() == null ? e.toString() : e.getLocalizedMessage();
		invokeAndWait(new Runnable() {
			public void run() {
				JOptionPane.showMessageDialog(parent, message, I18nHandler.i18n.tr("Error"), JOptionPane.ERROR_MESSAGE);
			}
		});
	}
}

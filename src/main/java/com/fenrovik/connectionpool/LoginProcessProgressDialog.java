package com.fenrovik.connectionpool;

import com.fenrovik.connectionpool.multilang.I18nHandler;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.concurrent.CountDownLatch;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * A modal dialog with a message, a running progress bar and a Cancel button, shown while a login
 * or reconnect is under way. show() is called from a thread other than the event dispatch thread
 * and returns when the dialog is hidden again.
 */
public class LoginProcessProgressDialog {

	/**
	 * Created on the event thread; invokeAndWait in the constructor finishes before any other use
	 * of the dialog.
	 */
	private JDialog dialog;
	/**
	 * A count of one: the first hide releases show(), and later countdowns have no effect, so each
	 * dialog is shown only once.
	 */
	private final CountDownLatch hidden = new CountDownLatch(1);
	/**
	 * Volatile because show() writes it on the caller's thread and cancel() reads it on the event
	 * thread.
	 */
	private volatile Runnable onCancel;

	public LoginProcessProgressDialog(final Frame owner, final String title, final String message) {
		LoginVisualisationUtils.invokeAndWait(new Runnable() {
			public void run() {
				createDialog(owner, title, message);
			}
		});
	}

	private void createDialog(Frame owner, String title, String message) {
		dialog = new JDialog(owner, title, true);
		JProgressBar progress = new JProgressBar();
		progress.setIndeterminate(true);
		JButton cancel = new JButton(I18nHandler.i18n.tr("Cancel"));
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancel();
			}
		});
		JPanel content = new JPanel(new BorderLayout(8, 8));
		content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		content.add(new JLabel(message), BorderLayout.NORTH);
		content.add(progress, BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(cancel);
		content.add(buttons, BorderLayout.SOUTH);
		dialog.setContentPane(content);
		// Closing from the title bar goes through cancel, so onCancel runs then as well.
		dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		dialog.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				cancel();
			}

			@Override
			public void windowClosed(WindowEvent e) {
				// Both hiding and disposing count down, so either one alone releases the waiting
				// caller.
				hidden.countDown();
			}
		});
		dialog.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentHidden(ComponentEvent e) {
				hidden.countDown();
			}
		});
		dialog.pack();
		dialog.setLocationRelativeTo(owner);
	}

	/**
	 * Runs onCancel (if any), then hides and disposes the dialog.
	 */
	private void cancel() {
		Runnable r = onCancel;
		if (r != null) {
			r.run();
		}
		dialog.setVisible(false);
		dialog.dispose();
	}

	/**
	 * Shows the dialog and returns when it is hidden: by Cancel (which runs onCancel first), by
	 * the end of the task (if one is given; it runs in a thread of its own), or by the caller
	 * hiding getDialog(). Each dialog is shown once.
	 *
	 * @param task may be null
	 * @param onCancel may be null
	 */
	public void show(final Runnable task, Runnable onCancel) {
		this.onCancel = onCancel;
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				// setVisible(true) on a modal dialog does not return until the dialog is hidden,
				// so it is queued here instead of called directly.
				dialog.setVisible(true);
			}
		});
		if (task != null) {
			// started after the dialog was queued to be shown, so that it is hidden only after that
			new Thread(new Runnable() {
				public void run() {
					try {
						task.run();
					} finally {
						// Runs in finally so the dialog is hidden even when the task throws.
						EventQueue.invokeLater(new Runnable() {
							public void run() {
								dialog.setVisible(false);
								dialog.dispose();
							}
						});
					}
				}
			}, "Login").start();
		}
		try {
			// This must not run on the event dispatch thread. The queued show and hide would then
			// never run, and this would wait forever.
			hidden.await();
		} catch (InterruptedException e) {
			// On interrupt this returns early with the dialog possibly still showing, and the
			// interrupt flag is restored.
			Thread.currentThread().interrupt();
		}
	}

	public JDialog getDialog() {
		return dialog;
	}
}

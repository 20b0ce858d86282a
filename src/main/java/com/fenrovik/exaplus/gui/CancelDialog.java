/*
 * Wraps an information JOptionPane dialog, with a spinning dial as icon, that reports a file being
 * opened; the pane's only button is found and relabelled Cancel. show wires that button to the
 * caller's runnable and displays the dialog, which the window's close control cannot close.
 */
package com.fenrovik.exaplus.gui;

import com.fenrovik.exaplus.multilang.I18nHandler;

import furbelow.SpinningDial;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class CancelDialog {
	final JPanel buttonPanel = new JPanel();
	final JButton cancelButton;
	final JDialog dialog;
	SpinningDial dial;

	public CancelDialog(Component c, String filename) {
		JOptionPane pane = new JOptionPane(I18nHandler.i18n.tr("Opening file {0}", filename),
				JOptionPane.INFORMATION_MESSAGE);
		dial = new SpinningDial(32, 32);
		pane.setIcon(dial);
		dialog = pane.createDialog(c, I18nHandler.i18n.tr("Open file"));
		dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		cancelButton = findButton(dialog.getContentPane());
		cancelButton.setText(I18nHandler.i18n.tr("Cancel"));
	}

	/**
	 * Depth-first search of the component tree; returns the first JButton found, or null if there
	 * is none.
	 */
	private JButton findButton(Container container) {
		for (Component c : container.getComponents()) {
			if (c instanceof JButton) {
				return (JButton)c;
			} else if (c instanceof Container) {
				JButton button = findButton((Container)c);
				if (button != null) {
					return button;
				}
			}
		}
		return null;
	}

	public void show(final Runnable cancel) {
		dialog.addWindowListener(new WindowListener() {
			public void windowActivated(WindowEvent we) {
			}
			// Runs the dial's finalize when the window closes, whether through Cancel or through
			// code using getDialog.
			public void windowClosed(WindowEvent we) {
				dial.finalize();
			}
			public void windowClosing(WindowEvent we) {
			}
			public void windowDeactivated(WindowEvent we) {
			}
			public void windowDeiconified(WindowEvent we) {
			}
			public void windowIconified(WindowEvent we) {
			}
			public void windowOpened(WindowEvent we) {
			}
		});
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// Disabled first so further clicks are ignored while and after cancel runs; the
				// dialog is then hidden and disposed.
				cancelButton.setEnabled(false);
				cancel.run();
				dialog.setVisible(false);
				dialog.dispose();
			}
		});
		dialog.setVisible(true);
	}

	public void disableCancel() {
		cancelButton.setEnabled(false);
	}

	public void setLocation(Component c) {
		dialog.setLocation(c.getLocation());
	}

	public JDialog getDialog() {
		return dialog;
	}
}

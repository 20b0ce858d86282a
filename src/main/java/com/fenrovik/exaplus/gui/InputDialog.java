/*
 * Shows a modal form with one caption label and one text or password field per DialogElement, laid
 * out in two grid columns, with OK and Cancel buttons below. Each field it builds is stored back
 * into its element, and closeDialog later reads those components in the same index order to fill
 * the result array. Enter and Escape in any field, button or the pane close the dialog as OK or
 * Cancel through one shared key adapter, while button clicks go through actionPerformed. results
 * stays null unless the dialog is closed as OK, so after the modal setVisible(true) returns, a
 * caller can tell a cancel from a confirm.
 */
package com.fenrovik.exaplus.gui;

import com.fenrovik.exaplus.EXAplus;
import com.fenrovik.exaplus.multilang.I18nHandler;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class InputDialog extends JDialog implements ActionListener {

	/**
	 * Array order fixes both the grid row of each element and the index of its value in results.
	 */
	private DialogElement[] elements;

	/**
	 * Stays null after a cancel; each close as OK replaces it with a new array.
	 */
	private String[] results = null;

	/**
	 * One listener instance attached to every field, both buttons and the panes, so Enter and
	 * Escape act the same wherever focus is.
	 */
	private InputDialogKeys adapter;

	/**
	 * Modal, because the super call passes true; an element type other than 0 or 1 makes
	 * setUpDialog throw and aborts construction.
	 */
	public InputDialog(Frame parent, String caption, DialogElement[] elements) throws Exception {
		super(parent, caption, true);
		this.elements = elements;

		Container pane = this.getContentPane();
		pane.setLayout(new BorderLayout());

		JPanel dialogPanel = new JPanel();
		pane.add(dialogPanel, BorderLayout.CENTER);
		// Must be created before setUpDialog, which attaches it to each field; created after, the
		// fields would receive a null listener and Enter or Escape typed in them would do nothing.
		adapter = new InputDialogKeys();
		setUpDialog(dialogPanel);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
		pane.add(buttonPanel, BorderLayout.SOUTH);
		JButton okButton = new JButton(I18nHandler.i18n.tr("OK"));
		okButton.addActionListener(this);
		buttonPanel.add(okButton);
		JButton cancelButton = new JButton(I18nHandler.i18n.tr("Cancel"));
		cancelButton.addActionListener(this);
		buttonPanel.add(cancelButton);

		pane.addKeyListener(adapter);
		okButton.addKeyListener(adapter);
		cancelButton.addKeyListener(adapter);

		pack();
		// A null argument centres the dialog on the screen, not on the parent frame.
		setLocationRelativeTo(null);
	}

	/**
	 * Row i holds the caption at column 0, anchored right, and the field at column 1, stretched
	 * horizontally; both carry weight 100, so extra space is shared between the columns.
	 */
	private void setUpDialog(Container pane) throws Exception {

		GridBagLayout layout = new GridBagLayout();
		pane.setLayout(layout);

		for (int i = 0; i < this.elements.length; i++) {
			DialogElement element = this.elements[i];

			JLabel caption = new JLabel(element.getCaption());
			GridBagConstraints c3 = new GridBagConstraints();
			c3.gridx = 0;
			c3.gridy = i;
			c3.gridwidth = 1;
			c3.gridheight = 1;
			c3.fill = GridBagConstraints.NONE;
			c3.anchor = GridBagConstraints.EAST;
			c3.weightx = 100;
			c3.weighty = 100;
			c3.ipadx = 2;
			c3.insets = new Insets(2, 2, 4, 1);
			layout.setConstraints(caption, c3);
			pane.add(caption);

			// element type 0: text field, 1: password field
			Component field;
			switch (element.getType()) {
			case 0:
				// closeDialog casts this component to JTextField, and the password case below to
				// JPasswordField, so the created classes must stay compatible with those casts.
				field = new ImprovedTextField(new String(element.getValue()), 20);
				break;
			case 1:
				field = new ImprovedPasswordField(new String(element.getValue()), 20);
				break;
			default:
				throw new Exception("Unsupported type of DialogElement.");
			}
			// Kept on the element so closeDialog can read the entered value back without a
			// separate list of fields.
			element.setComponent(field);

			GridBagConstraints c4 = new GridBagConstraints();
			c4.gridx = 1;
			c4.gridy = i;
			c4.gridwidth = 1;
			c4.gridheight = 1;
			c4.fill = GridBagConstraints.HORIZONTAL;
			c4.anchor = GridBagConstraints.CENTER;
			c4.weightx = 100;
			c4.weighty = 100;
			c4.insets = new Insets(2, 2, 1, 4);
			layout.setConstraints(field, c4);
			pane
				.add(field);

			field.addKeyListener(adapter);
		}

		pane.addKeyListener(adapter);
	}

	/**
	 * On OK, reads each element's field in order, turning the char array from a password field
	 * into a String; in both cases the dialog is only hidden, not disposed.
	 */
	void closeDialog(boolean ok) {
		if (ok) {
			this.results = new String[this.elements.length];
			for (int i = 0; i < this.elements.length; i++) {
				DialogElement element = this.elements[i];
				switch (element.getType()) {
				case 0:
					JTextField textfield = (JTextField)element.getComponent();
					results[i] = textfield.getText();
					break;
				case 1:
					JPasswordField passwordField = (JPasswordField)element.getComponent();
					char[] chars = passwordField.getPassword();
					results[i] = new String(chars);
					break;
				}
			}
		}
		this.setVisible(false);
	}

	public void actionPerformed(ActionEvent event) {
		String command = event.getActionCommand();
		// Treats a click as OK only when the action command, which for a JButton defaults to its
		// label, equals "OK"; any other command closes as a cancel.
		closeDialog(command.equals("OK"));
	}

	public String[] getResult() {
		return this.results;
	}

	/**
	 * Maps Enter to closing as OK and Escape to closing as cancel; all other keys pass through
	 * unchanged.
	 */
	private class InputDialogKeys extends KeyAdapter {

		public void keyPressed(KeyEvent event) {

			switch (event.getKeyCode()) {
			case KeyEvent.VK_ENTER:
				InputDialog.this.closeDialog(true);
				break;
			case KeyEvent.VK_ESCAPE:
				InputDialog.this.closeDialog(false);
				break;
			}
		}
	}

	/**
	 * Builds a password element and a text element, then switches the dialog to non-modal so
	 * setVisible returns at once, shows it for the EXAplus.sleep interval and disposes it.
	 */
	public static void selftest() throws Exception {
		DialogElement[] elements = new DialogElement[2];
		elements[0] = new DialogElement(1, "Password:", "fenrovik");
		elements[1] = new DialogElement(0, "Text:", "fenrovik");

		InputDialog dialog = new InputDialog(null, "Selftest", elements);
		dialog.setModal(false);
		dialog.setVisible(true);
		EXAplus.sleep();
		dialog.setVisible(false);
		dialog.dispose();
	}
}

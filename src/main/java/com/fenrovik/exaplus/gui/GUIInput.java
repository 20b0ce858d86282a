/*
 * Shows questions and multi-field forms to the user through InputDialog, owned by the main window.
 * promptForAnswer builds a dialog with a single element, blocks the calling thread until the
 * dialog closes and returns the first answer. inputDialog shows a dialog with caller-supplied
 * elements and returns the whole result array.
 */
package com.fenrovik.exaplus.gui;

import com.fenrovik.exaplus.multilang.I18nHandler;

import java.io.IOException;

import javax.swing.SwingUtilities;

public class GUIInput extends AbstractInput implements UI {
	private MainWindow main;
	
	public GUIInput(MainWindow main) {
		this.main = main;
	}

	public String getName() {
		return "EXAPlus";
	}

	@Override
	public String promptForAnswer(String question, boolean secret) throws IOException {
		return promptForAnswer(question, null, secret);
	}
	
	public String promptForAnswer(String question, String defaultValue, boolean secret) throws IOException {
		DialogElement e[] = new DialogElement[1];
		// element type 1 is a password input, 0 a plain text input
		if (secret) {
			e[0] = new DialogElement(1, question, defaultValue);
		} else {
			e[0] = new DialogElement(0, question, defaultValue);
		}
	
		// Stays null if building or showing the dialog fails, or if getResult yields null; either
		// case ends in the IOException below.
		String result[] = null;
		
		try {
			final InputDialog dialog = new InputDialog(main, "EXAplus", e);
			
			// invokeAndWait runs the modal dialog on the Swing event thread and waits, so
			// getResult is read only after the dialog has closed.
			SwingUtilities.invokeAndWait(new Runnable() {
				@Override
				public void run() {
					dialog.setVisible(true);
					dialog.dispose();
				}
			});
			result = dialog.getResult();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (result == null) {			 
			throw new IOException(I18nHandler.i18n.tr("Input canceled by user."));
		} else {
			return result[0];
		}
	}

	@Override
	public String[] inputDialog(String title, DialogElement e[]) {
		try {
			// Shown directly on the calling thread, unlike promptForAnswer; if anything fails, the
			// exception is printed and null is returned.
			InputDialog dialog = new InputDialog(main, title, e);
			dialog.setVisible(true);
			dialog.dispose();
			return dialog.getResult();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}
}

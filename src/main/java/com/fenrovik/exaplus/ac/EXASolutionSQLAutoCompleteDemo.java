/*
 * Opens a standalone window with a SQL-highlighting editor wired to the SQL completion provider,
 * so the popup, description window and parameter hints can be tried by hand. The constructor puts
 * the editor in a scroll pane and installs an AutoCompletion bound to the provider. It then sizes
 * and centres the frame, and main runs that construction on the Swing event thread.
 */
package com.fenrovik.exaplus.ac;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.fife.ui.autocomplete.AutoCompletion;
import org.fife.ui.autocomplete.CompletionProvider;
import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rtextarea.RTextScrollPane;

public class EXASolutionSQLAutoCompleteDemo extends JFrame {

	private static final long serialVersionUID = 1L;
	
	public EXASolutionSQLAutoCompleteDemo() {

		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		JPanel cp = new JPanel(new BorderLayout());
		RSyntaxTextArea textArea = new RSyntaxTextArea(20, 60);
		textArea.setSyntaxEditingStyle("text/sql");
		cp.add(new RTextScrollPane(textArea));

		CompletionProvider provider = createCompletionProvider();

		AutoCompletion ac = new AutoCompletion(provider);
		ac.setShowDescWindow(true);
		ac.setParameterAssistanceEnabled(true);
		// Descriptions and parameter assistance are switched on before installing, so the popup
		// this binds to the text area uses both settings.
		ac.install(textArea);
		
		setContentPane(cp);
		setTitle("EXASolutionSQL AutoComplete Demo");
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		pack();
		// Passing null centres the packed frame on the screen.
		setLocationRelativeTo(null);
		
	}

	private CompletionProvider createCompletionProvider() {
		return new EXASolutionSQLCompletionProvider();
	}

	public static void main(final String[] args) {
		// Swing components are meant to be built on the event dispatch thread, so the frame is
		// created inside this queued task.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try {
					UIManager.setLookAndFeel(
							UIManager.getSystemLookAndFeelClassName());
				} catch (Exception e) { // Keep the default look and feel
				}
				new EXASolutionSQLAutoCompleteDemo().setVisible(true);
			}
		});
	}

}

/*
 * Builds the form for editing one favorite, arranged in three rows of a GridBagLayout: name field,
 * then shortcut button with delete button and warning label, then statement editor. The name and
 * shortcut widgets come from the superclass. Only the statement text area is created here, and
 * setStatement, getStatement and detach act on it directly.
 */
package com.fenrovik.exaplus.gui.content.favorites;

import com.fenrovik.exaplus.EXAplusEnvironmentGUI;
import com.fenrovik.exaplus.gui.content.ExecutorHolder;
import com.fenrovik.exaplus.gui.editor.EXAplusTextArea;
import com.fenrovik.exaplus.multilang.I18nHandler;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JScrollPane;

public class FavoriteEditPanel extends AbstractEditPanel {
	private EXAplusTextArea stmtEditor;
	
	public FavoriteEditPanel(ExecutorHolder eth, EXAplusEnvironmentGUI env) {
		super(eth, env);
		
		stmtEditor = new EXAplusTextArea(env, eth.getExecutor());
		stmtEditor.setShowPopup(false);
		
		setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		
		// y is the current row; it is incremented after each row's last cell, so the name row is
		// 0, the shortcut row 1 and the statement row 2.
		int y = 0;
		// name
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 0;
		c.weighty = 0;
		c.gridx = 0;
		c.gridy = y;
		c.ipadx = 10;
		JLabel nameLabel = new JLabel(I18nHandler.i18n.tr("Name"));
		add(nameLabel, c);
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1;
		c.weighty = 0;
		// A gridwidth of 3 spans columns 1 to 3, so the name field covers the shortcut button,
		// delete button and warning below it. It is reset to 1 on the next row because the same
		// constraints object is reused.
		c.gridwidth = 3;
		c.gridx = 1;
		c.gridy = y;
		c.ipadx = 0;
		y++;
		add(nameField, c);			
		
		// shortcut
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.WEST;
		c.weightx = 0;
		c.weighty = 0;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = y;
		c.ipadx = 10;
		JLabel keyStrokeLabel = new JLabel(I18nHandler.i18n.tr("Shortcut"));
		add(keyStrokeLabel, c);
		
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.weightx = 0;
		c.weighty = 0;
		c.gridwidth = 1;
		c.gridx = 1;
		c.gridy = y;
		c.ipadx = 0;
		add(keyStrokeButton, c);			

		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		c.weightx = 0;
		c.weighty = 0;
		c.gridwidth = 1;
		c.gridx = 2;
		c.gridy = y;
		c.ipadx = 8;
		add(deleteKeyStrokeButton, c);		
		
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.WEST;
		c.weightx = 1;
		c.weighty = 0;
		c.gridwidth = 1;
		c.gridx = 3;
		c.gridy = y;
		c.ipadx = 0;
		y++;
		add(warning, c);	
		
		// statement
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.weightx = 0;
		c.weighty = 0;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = y;
		c.ipadx = 10;
		// ipady 15 pads this label; it is reset to 0 for the editor, whose weighty of 1 makes the
		// statement row the only row that grows with the dialog.
		c.ipady = 15;
		add(new JLabel(I18nHandler.i18n.tr("Statement")), c);
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.NORTH;
		c.weightx = 1;
		c.weighty = 1;
		c.gridwidth = 3;
		c.gridx = 1;
		c.gridy = y;
		c.ipadx = 0;
		c.ipady = 0;
		y++;			
		add(new JScrollPane(stmtEditor), c);
	}

	public void setStatement(String stmt) {
		stmtEditor.setText(stmt);
	}
	
	public String getStatement() {
		return stmtEditor.getText();
	}

	
	public void detach () {
		stmtEditor.detach();
	}
}

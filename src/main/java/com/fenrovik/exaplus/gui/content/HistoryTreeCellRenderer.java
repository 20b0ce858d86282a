/*
 * Renders each history tree node with the tree's default renderer, then flattens its text to one
 * line and cuts it to MAX_LABEL_LENGTH characters. The TreeCellRendererLazyComponent it holds is
 * not used for drawing; it only receives the clear and setModel calls passed on from
 * HistoryContent.
 */
package com.fenrovik.exaplus.gui.content;

import com.fenrovik.exaplus.EXAplusEnvironment;
import com.fenrovik.exaplus.EXAplusEnvironmentGUI;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;

public class HistoryTreeCellRenderer implements TreeCellRenderer {

	final TreeCellRenderer defaultCellRenderer;
	final EXAplusEnvironment env;
	final static int MAX_LABEL_LENGTH = 255;
	final TreeCellRendererLazyComponent component;
	
	public HistoryTreeCellRenderer(TreeCellRenderer defaultCC, EXAplusEnvironmentGUI env,JTree tree) {
		this.defaultCellRenderer = defaultCC;
		this.env = env;
		component = new TreeCellRendererLazyComponent(env,tree);
	}
	
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean isSelected, boolean isExpanded, boolean isLeaf, int row, boolean isHasFocus) {

		// The result is cast to JLabel. Newlines become spaces, so a 300-character text keeps its
		// first 255 characters followed by " ...", and a text of 255 characters or fewer stays as
		// it is.
		JLabel label = (JLabel) defaultCellRenderer.getTreeCellRendererComponent(tree, value, isSelected, isExpanded, isLeaf, row, isHasFocus);
		
		String s = label.getText().replaceAll("\n"," ");
		if ( s.length() > MAX_LABEL_LENGTH ) {
			s = s.substring(0, MAX_LABEL_LENGTH) + " ...";
		} 
		label.setText(s);
		
		return label;
	}

	public void clear() {
		if ( component != null )
			component.clear();
	}

	public void setModel(TreeModel model) {
		component.setModel(model);
	}
}

/*
 * Implements the Swing tree cell renderer interface; its single method returns null for every
 * cell.
 */
package com.fenrovik.exaplus.gui.content.outline;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;

public class OutlineTreeCellRenderer implements TreeCellRenderer {

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
			boolean leaf, int row, boolean hasFocus) {

            return null;

	}

}

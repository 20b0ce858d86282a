/*
 * A single-method contract for any type that can build a JPopupMenu when asked.
 */
package com.fenrovik.exaplus.gui;

import javax.swing.JPopupMenu;

public interface PopupMenuCreator {
	public JPopupMenu createPopupMenu();
}

/*
 * Records once, at class load, the background and foreground colors that the look and feel's
 * default JList renderer gives a selected and an unselected cell, found by rendering a placeholder
 * value in a throwaway list. A later change of look and feel is not reflected, because the fields
 * are static final.
 */
package com.fenrovik.exaplus.gui;

import java.awt.Color;

import javax.swing.JList;

public class ListCellRenderUtils {
	public static final Color selectedBgColor;
	public static final Color selectedFgColor;

	public static final Color notSelectedBgColor;
	public static final Color notSelectedFgColor;

	static {
		JList list = new JList();
		selectedBgColor = list.getCellRenderer().getListCellRendererComponent(
			list, "dummy", 0, true, false).getBackground();
		selectedFgColor = list.getCellRenderer().getListCellRendererComponent(
			list, "dummy", 0, true, false).getForeground();

		notSelectedBgColor = list.getCellRenderer()
			.getListCellRendererComponent(list, "dummy", 0, false, false)
			.getBackground();
		notSelectedFgColor = list.getCellRenderer()
			.getListCellRendererComponent(list, "dummy", 0, false, false)
			.getForeground();
	}
}

package com.fenrovik.connectionpool;

import com.fenrovik.configurationserver.IconProvider;
import com.fenrovik.configurationserver.IconProviderUtils;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Draws a connection profile with its icon and name; the selected one shows below its name where
 * it connects to (user@connection). For a JListSelectionSizeChanging, which measures the rows
 * again when the selection changes.
 */
public class ConnectionProfileListCellRenderer implements ListCellRenderer<Object> {

	/**
	 * One renderer is reused for every row, so each call must set both text and icon again.
	 */
	private final DefaultListCellRenderer renderer = new DefaultListCellRenderer();

	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {
		JLabel label = (JLabel) renderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		if (!(value instanceof ConnectionProfile)) {
			return label;
		}
		ConnectionProfile profile = (ConnectionProfile) value;
		ConnectionConfiguration configuration = profile.getConnectionConfiguration();
		String name = configuration.toString();
		// the list measures its rows as not selected; the selected one is drawn taller all the same
		boolean selected = isSelected || list.isSelectedIndex(index);
		// Only the selected row of a named AbstractConnectionConfiguration gets the second line. A
		// null user is shown as empty, giving for example "@db1".
		if (selected && configuration.getName() != null && configuration instanceof AbstractConnectionConfiguration) {
			AbstractConnectionConfiguration c = (AbstractConnectionConfiguration) configuration;
			label.setText("<html>" + escape(name) + "<br>" + escape((c.getUser() == null ? "" : c.getUser()) + "@" + c.getConnectionText()) + "</html>");
		} else {
			label.setText(name);
		}
		IconProvider icon = profile.getIcon();
		// A null icon clears the icon left on the reused label by the previous row.
		label.setIcon(icon == null ? null : icon.getIcon(IconProviderUtils.COMBOBOX_FULL_DIM));
		return label;
	}

	private static String escape(String text) {
		// & is replaced first so the entities added afterwards are not escaped again. For example
		// "a<b" becomes "a&lt;b", not "a&amp;lt;b".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}

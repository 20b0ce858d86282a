/*
 * Renders ExtDBAccess entries with their configured icon and a colour showing whether they are
 * connected. Any other value, or an access without an icon, gets the plain default rendering.
 * Otherwise the default label is wrapped in a panel that is reused across calls.
 */
package com.fenrovik.exaplus.gui.content;

import com.fenrovik.configurationserver.IconProvider;
import com.fenrovik.configurationserver.IconProviderUtils;
import com.fenrovik.connectionpool.ExtDBAccess;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

public class ConnectionListCellRenderer implements ListCellRenderer {
    /**
     * The renderer is borrowed from a throwaway JList. The cast below relies on it returning a
     * DefaultListCellRenderer label.
     */
    ListCellRenderer defaultRenderer = new JList().getCellRenderer();

    DefaultListCellRenderer defaultComponent;
    JPanel component = new JPanel() {
        {
            setLayout(new BorderLayout());
        }

        // The panel ignores foreground changes, so only the label's own gray or black colour
        // shows.
        public void setForeground(Color fg) {

        }
    };

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {

        DefaultListCellRenderer c = (DefaultListCellRenderer) defaultRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

        if (!(value instanceof ExtDBAccess)) {
            return c;
        }
        ExtDBAccess access = (ExtDBAccess) value;
        IconProvider iconProvider = access.getConfiguration().getIcon();
        if (iconProvider == null) {
            return c;
        }
        // Gray marks a disconnected access and black marks a connected one, overriding the
        // selection colour the default renderer set.
        c.setForeground(Color.gray);

        if (access.isConnected()) {
            c.setForeground(Color.black);
        }
        c.setIcon(iconProvider.getIcon(IconProviderUtils.COMBOBOX_PART_DIM));


        // The default renderer usually returns the same label each time; it is re-added only when
        // the instance changes or the label has left the panel, so the panel never holds two labels.
        if (defaultComponent != c || c.getParent() != component) {
            if (defaultComponent != null) {
                component.remove(defaultComponent);
            }
            component.add(c);
            defaultComponent = c;
        }

        return component;


    }
}

package com.fenrovik.exaplus.gui;

import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.Icon;

/**
 * Draws a text turned by 90 degrees, read from bottom to top, in the font and colour of a component.
 * Used as the title of tabs placed on the left or the right.
 */
public class VTextIcon implements Icon {

    /**
     * Space left before and after the text.
     */
    static final int PADDING = 2;

    final Component component;
    final String label;

    public VTextIcon(Component component, String label) {
        this.component = component;
        this.label = label == null ? "" : label;
    }

    @Override
    public int getIconWidth() {
        return component.getFontMetrics(component.getFont()).getHeight();
    }

    @Override
    public int getIconHeight() {
        return component.getFontMetrics(component.getFont()).stringWidth(label) + 2 * PADDING;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            g2.setFont(component.getFont());
            g2.setColor(component.getForeground());
            FontMetrics fm = g2.getFontMetrics();
            // After turning by -90 degrees around the bottom left corner, the text runs upwards and
            // its ascent lies to the right of x.
            g2.translate(x + fm.getAscent(), y + getIconHeight() - PADDING);
            g2.rotate(-Math.PI / 2);
            g2.drawString(label, 0, 0);
        } finally {
            g2.dispose();
        }
    }
}

/*
 * Paints an 18x18 icon in the given color: a square outline with a horizontal bar two pixels thick
 * across its middle.
 */
package com.fenrovik.exaplus.gui.utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

public class MinusIcon implements Icon {

    public final int size = 18;

    public final int borderSize = 4;

    public final Color color;

    public MinusIcon(Color color) {
        this.color = color;
    }

    @Override
    public int getIconHeight() {
        return size;
    }

    @Override
    public int getIconWidth() {
        return size;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        g.setColor(color);
        // A width of 11 covers 12 pixels, so the box runs from offset 3 to 14 on both axes.
        g.drawRect(x + borderSize - 1, y + borderSize - 1, 11, 11);
        // The two lines, at y offsets 8 and 9, span x offsets 5 to 12 and form a bar two pixels
        // thick.
        g.drawLine(x + borderSize + 1, y + size / 2 - 1, x + size - borderSize - 2,
                y + size / 2 - 1);

        g.drawLine(x + borderSize + 1, y + size / 2, x + size - borderSize - 2, y + size / 2);
    }

}

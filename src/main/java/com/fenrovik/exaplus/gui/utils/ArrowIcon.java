/*
 * Paints a fixed 8-by-8 icon holding a filled triangle; its direction is set once at construction,
 * while its fill colour is a public field read on every paint.
 */
package com.fenrovik.exaplus.gui.utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * A small filled triangle pointing up or down.
 */
public class ArrowIcon implements Icon {

    public static final int UP = 0;

    public static final int DOWN = 1;

    public final int size = 8;

    /**
     * Only UP points upward; any other value draws the downward triangle.
     */
    final int direction;

    public Color fillColour;

    public ArrowIcon(int direction) {
        this(direction, Color.DARK_GRAY);
    }

    public ArrowIcon(int direction, Color color) {
        this.direction = direction;
        this.fillColour = color;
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
        g.setColor(fillColour);
        // The triangle is size wide and half as high, centred vertically in the icon.
        int top = y + size / 4;
        int bottom = top + size / 2;
        // With size 8 and y 0, top is 2 and bottom 6: UP puts the base at 6 and the tip at x + 4,
        // 2.
        if (direction == UP) {
            g.fillPolygon(new int[] { x, x + size, x + size / 2 }, new int[] { bottom, bottom, top }, 3);
        } else {
            g.fillPolygon(new int[] { x, x + size, x + size / 2 }, new int[] { top, top, bottom }, 3);
        }
    }

}

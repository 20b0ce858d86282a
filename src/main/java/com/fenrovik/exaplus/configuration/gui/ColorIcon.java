/*
 * Square swatch icon, 14 by 14 pixels by default, filled with one color and outlined in gray.
 */
package com.fenrovik.exaplus.configuration.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

class ColorIcon implements Icon {

	private int HEIGHT = 14;
	private int WIDTH = 14;

	private Color color;

	public ColorIcon(Color color) {
		this.color = color;
	}
	public ColorIcon(Color color, int width, int height) {
		this.color = color;
		this.HEIGHT = height;
		this.WIDTH = width;
	}

	public int getIconHeight() {
		return HEIGHT;
	}

	public int getIconWidth() {
		return WIDTH;
	}


	public void paintIcon(Component c, Graphics g, int x, int y) {

		g.setColor(color);
		// Both sizes are reduced by one because drawRect covers one pixel more than its width and
		// height. With 14, the 13-pixel fill plus the outline stays within the 14-pixel icon.
		g.fillRect(x, y, WIDTH - 1, HEIGHT - 1);
		g.setColor(Color.gray);
		g.drawRect(x, y, WIDTH - 1, HEIGHT - 1);
	}
}

/*
 * Paints a left gutter of line numbers next to a component and can highlight the current row that
 * an optional PositionDevice reports. The gutter width comes from measuring strings of
 * current_limit_digits digits in the component's font, and is recomputed when the font changes or
 * the number of visible rows exceeds current_limit. The position listener stores the new row and
 * repaints the component that sent the event, so the next paintBorder draws the highlight.
 */
package com.fenrovik.exaplus.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.border.Border;

public class LineNumberBorder implements Border {
	static final int MIN_DIGIT_WIDTH = 3;

	/**
	 * Always kept equal to 10 to the power current_limit_digits; paintBorder raises both together.
	 */
	int current_limit = (int)Math.pow(10.0D, 3.0D);

	int current_limit_digits = 3;

	/**
	 * Only ever grows, because initializeWidth takes the maximum with its old value; it is 0 until
	 * the first paint, so the inset is empty before that.
	 */
	int width;

	Font lastFontUsed = null;

	private Color numbersBackgroundColor = new Color(238, 235, 235);

	private Color selectedLineBackgroundColor = new Color(232, 242, 254);

	final PositionDevice positionDevice;

	/**
	 * A value of -1 means no row is highlighted.
	 */
	int row = -1;

	private PositionListener positionListener = new PositionListener() {
		public void positionChanged(PositionEvent event) {
			if (row == event.getNewY())
				return;
			row = event.getNewY();
			((JComponent)event.getSource()).invalidate();
			((JComponent)event.getSource()).repaint();
		}
	};
	private Color bgColor = new JTree().getBackground();

	public LineNumberBorder() {
		super();
		this.positionDevice = null;
	}

	public LineNumberBorder(PositionDevice positionDevice) {
		super();
		this.positionDevice = positionDevice;
		this.positionDevice.addPositionListener(positionListener);
	}

	/**
	 * Measures ten strings, one per digit repeated current_limit_digits times, for example "000"
	 * through "999", and keeps the widest plus 4 pixels of margin.
	 */
	private void initializeWidth(FontMetrics fontMetrics) {
		for (int i = 0; i < 10; ++i) {
			String s = "";
			for (int j = 0; j < current_limit_digits; ++j)
				s += i;
			int sw = fontMetrics.stringWidth(s);
			width = Math.max(width, sw + 4);
		}
	}

	public Insets getBorderInsets(Component component) {
		return new Insets(0, width, 0, 0);
	}

	public boolean isBorderOpaque() {
		return true;
	}

	public void paintBorder(Component component, Graphics g, int x, int y, int w,
		int h) {
		Font font = component.getFont();
		FontMetrics fontMetrics = component.getFontMetrics(font);
		int rowHeight = fontMetrics.getHeight();

		if ((lastFontUsed == null) || (!lastFontUsed.equals(component.getFont()))) {
			initializeWidth(fontMetrics);
			lastFontUsed = component.getFont();
		}

		// Example: h of 24000 with rowHeight 20 gives 1201 rows, above 1000, so the limit becomes
		// 10000 with 4 digits and the width is measured again.
		while (h / rowHeight + 1 > current_limit) {
			current_limit *= 10;
			current_limit_digits += 1;
			initializeWidth(fontMetrics);
		}

		g.setColor(this.numbersBackgroundColor);
		g.fillRect(x, y, width, h);
		g.setColor(component.getForeground());
		g.setFont(component.getFont());
		// Numbers the visible rows from 1 at the first baseline, each right-aligned 2 pixels
		// inside the gutter; they count rows within the border height.
		for (int i = 1, rowY = y + fontMetrics.getAscent(); rowY <= y + h; ++i, rowY += rowHeight) {
			String s = "" + i;
			int sw = fontMetrics.stringWidth(s);
			g.drawString(s, x + width - sw - 2, rowY);
		}

		// When enabled, the highlight is drawn in XOR mode against the tree background so the text
		// under it stays readable; when disabled, a translucent tint is used.
		if (component.isEnabled()) {
			g.setColor(selectedLineBackgroundColor);
			g.setXORMode(bgColor);
		} else
			g.setColor(disabledLineColor(bgColor));
		if (row >= 0)
			g.fillRect(1, row * rowHeight + 2, w - 1, rowHeight);
	}

	/**
	 * Returns a translucent color with alpha 30, (0,0,0) when the brightness of the given color is
	 * above 0.5 and (1,1,1) otherwise.
	 */
	public static Color disabledLineColor(Color color) {
		float[] hsb = new float[3];
		Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), hsb);
		if (hsb[2] > 0.5)
			return new Color(0, 0, 0, 30);
		return new Color(1, 1, 1, 30);
	}
}

package com.fenrovik.configurationserver.info;

import javax.swing.border.EmptyBorder;

/**
 * An empty border that marks a text pane which gets no line numbers.
 */
public class NoNumberBorder extends EmptyBorder {

	private static final long serialVersionUID = 1L;

	public NoNumberBorder() {
		// Zero insets on every side, so the border takes no space.
		super(0, 0, 0, 0);
	}
}

package com.fenrovik.common;

import java.io.IOException;

/**
 * One place output text goes to: the console, a spool file or a text field.
 */
public interface UIOutputDevice {

	/**
	 * Appends text (its toString()) in the given colour code.
	 */
	void appendText(Object text, int color) throws IOException;

	/**
	 * Sets the colour code of the text written next; resetColor undoes it.
	 */
	void setColor(int color);

	void resetColor();

	void flush() throws IOException;

	void newline() throws IOException;
}

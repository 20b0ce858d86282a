package com.fenrovik.common;

/** An error in a command the user gave; its message says what is wrong. */
public class SyntaxError extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Checked, unlike ExitParserException, so every caller of execute must handle or declare it.
	 */
	public SyntaxError(String message) {
		super(message);
	}
}

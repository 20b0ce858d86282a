package com.fenrovik.common;

/**
 * Thrown to leave command processing altogether, e.g. on EXIT; whoever runs the session catches
 * it and ends quietly.
 */
public class ExitParserException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Unchecked, so it can pass through commands whose execute declares only SyntaxError,
	 * SQLException and IOException.
	 */
	public ExitParserException() {
		super();
	}
}

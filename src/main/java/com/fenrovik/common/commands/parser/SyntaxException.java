package com.fenrovik.common.commands.parser;

import com.fenrovik.common.SyntaxError;

/**
 * A syntax error found by a {@link CommandParser} at the given position in the command.
 */
public class SyntaxException extends SyntaxError {

	private static final long serialVersionUID = 1L;

	/**
	 * Being a SyntaxError, it is handled wherever the commands' SyntaxError is caught.
	 */
	public SyntaxException(int pos, String message) {
		super(message);
	}
}

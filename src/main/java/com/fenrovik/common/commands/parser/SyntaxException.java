package com.fenrovik.common.commands.parser;

import com.fenrovik.common.SyntaxError;

/**
 * A syntax error found by a {@link CommandParser}, with the position in the command where it was
 * found.
 */
public class SyntaxException extends SyntaxError {

	private static final long serialVersionUID = 1L;

	private final int pos;

	public SyntaxException(int pos, String message) {
		super(message);
		this.pos = pos;
	}

	/**
	 * The index in the command where the error was found.
	 */
	public int getPos() {
		return pos;
	}
}

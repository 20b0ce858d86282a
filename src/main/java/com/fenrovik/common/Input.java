package com.fenrovik.common;

import java.io.IOException;

/**
 * Where a command asks the user for an answer (console or dialog).
 */
public interface Input {

	/**
	 * Shows the question and returns the answer, null if none could be read.
	 * @param secret true if the answer must not be shown while it is typed (passwords)
	 */
	String promptForAnswer(String question, boolean secret) throws IOException;
}

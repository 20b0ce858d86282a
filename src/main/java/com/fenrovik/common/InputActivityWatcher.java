package com.fenrovik.common;

import java.io.IOException;

/**
 * Passes prompts on to another Input and remembers whether the user was asked anything.
 */
public class InputActivityWatcher implements Input {

	private final Input input;

	private boolean active = false;

	public InputActivityWatcher(Input input) {
		this.input = input;
	}

	@Override
	public String promptForAnswer(String question, boolean secret) throws IOException {
		// Set before forwarding, so it is true even when the prompt throws or returns null. It is
		// never reset.
		active = true;
		return input.promptForAnswer(question, secret);
	}

	/**
	 * True once a prompt went to the user.
	 */
	public boolean wasActive() {
		return active;
	}
}

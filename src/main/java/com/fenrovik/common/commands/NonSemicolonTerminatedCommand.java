package com.fenrovik.common.commands;

import com.fenrovik.common.executor.ExecutorCharacterSequence;

/**
 * A command that may be complete without a terminating ';' (e.g. EXIT). After each input line the
 * executor asks a matching command whether the pending statement is complete; if so it is run at
 * once with its raw text, which may still end with ';'.
 */
public interface NonSemicolonTerminatedCommand {

	/**
	 * @param cmd the pending statement
	 * @param stripped the pending statement with comments removed and trimmed
	 */
	boolean isComplete(ExecutorCharacterSequence cmd, String stripped);
}

package com.fenrovik.common.commands;

import com.fenrovik.common.SyntaxError;
import com.fenrovik.common.executor.CommandTiming;
import com.fenrovik.common.executor.ExecutionFrame;
import com.fenrovik.common.executor.ExecutorCharacterSequence;

import java.io.IOException;
import java.sql.SQLException;

/**
 * A command the executor can run: a client command, an SQL statement or a PL/SQL block.
 */
public interface Command {

	/**
	 * Whether this command handles the given statement (the statement text from its first
	 * significant character, without the terminator).
	 */
	boolean match(ExecutorCharacterSequence cmd);

	/**
	 * Runs the command. Client commands get the statement text without the terminating ';'.
	 * 
	 * @return true if the command was handled
	 */
	boolean execute(String cmd, ExecutionFrame frame, CommandTiming timing) throws SyntaxError, SQLException,
			IOException;

	boolean needsOpenConnection();

	boolean allowedInBatch();

	boolean isAutoFormattable();

	/**
	 * Text appended to the continuation prompt while this command is pending, or null.
	 */
	String getPromptSufix();

	/**
	 * The execution the executor runs for this command.
	 */
	CommandExecution getCommandExecution(String orig, ExecutionFrame frame, CommandTiming timing);
}

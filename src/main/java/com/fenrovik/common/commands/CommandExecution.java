package com.fenrovik.common.commands;

import com.fenrovik.common.SyntaxError;
import com.fenrovik.common.executor.CommandTiming;

import java.io.IOException;
import java.sql.SQLException;

/**
 * One run of a command. The executor always runs commands through their execution; a threadable
 * execution runs in a helper thread while the executor waits for it, an interruptable one can be
 * stopped with {@link #interupt()}.
 */
public interface CommandExecution {

	boolean execute() throws SyntaxError, SQLException, IOException;

	/**
	 * Expected to do nothing when isInteruptable is false, as in AbstractCommand's execution.
	 */
	void interupt();

	boolean isInteruptable();

	boolean isThreadable();

	CommandTiming getCommandTiming();
}

package com.fenrovik.common.commands;

import com.fenrovik.common.Environment;
import com.fenrovik.common.SyntaxError;
import com.fenrovik.common.executor.CommandTiming;
import com.fenrovik.common.executor.ExecutionFrame;
import com.fenrovik.common.executor.Executor;
import com.fenrovik.common.executor.GeneralExecutor;

import java.io.IOException;
import java.sql.SQLException;

/**
 * What SQLCommand and PLSQLCommand share: the statement is sent to the database, and its execution
 * can be interrupted. They stay two classes, which the editor and the history tell apart.
 */
abstract class StatementCommand extends AbstractCommand {

	StatementCommand(Environment env, Executor exec) {
		super(env, exec);
	}

	@Override
	public boolean execute(String cmd, ExecutionFrame frame, CommandTiming timing) throws SyntaxError,
			SQLException, IOException {
		// The text goes on unchanged, terminator included, because handleSQL accepts a statement
		// that still carries it.
		executor.handleSQL(cmd, frame, timing);
		return true;
	}

	@Override
	public boolean needsOpenConnection() {
		return true;
	}

	@Override
	public boolean allowedInBatch() {
		return true;
	}

	@Override
	public boolean isAutoFormattable() {
		return true;
	}

	/**
	 * The execution can be interrupted: the running statement is cancelled.
	 */
	@Override
	public CommandExecution getCommandExecution(final String orig, final ExecutionFrame frame,
			final CommandTiming timing) {
		return new CommandExecution() {
			public boolean execute() throws SyntaxError, SQLException, IOException {
				// Runs the command with the text, frame and timing captured when this execution
				// was created.
				return StatementCommand.this.execute(orig, frame, timing);
			}

			public void interupt() {
				// Only a GeneralExecutor can cancel. With any other executor the interruption does
				// nothing and the statement keeps running.
				if (executor instanceof GeneralExecutor)
					((GeneralExecutor) executor).cancelStatement();
			}

			public boolean isInteruptable() {
				return true;
			}

			public boolean isThreadable() {
				return false;
			}

			public CommandTiming getCommandTiming() {
				return timing;
			}
		};
	}
}

package com.fenrovik.common.commands;

import com.fenrovik.common.Environment;
import com.fenrovik.common.SyntaxError;
import com.fenrovik.common.executor.CommandTiming;
import com.fenrovik.common.executor.ExecutionFrame;
import com.fenrovik.common.executor.Executor;
import com.fenrovik.common.executor.ExecutorCharacterSequence;
import com.fenrovik.common.executor.GeneralExecutor;

import java.io.IOException;
import java.sql.SQLException;

/**
 * A block (e.g. CREATE SCRIPT or CREATE FUNCTION) that contains ';' of its own and ends with a
 * line holding only '/'. It gets its text including that line; the executor removes it before
 * execution.
 */
public class PLSQLCommand extends AbstractCommand {

	public PLSQLCommand(Environment env, Executor exec) {
		super(env, exec);
	}

	/**
	 * Matches statements that start like a PL/SQL block (see GeneralExecutor.isPLSQL).
	 */
	@Override
	public boolean match(ExecutorCharacterSequence cmd) {
		if (!(executor instanceof GeneralExecutor))
			return false;
		return ((GeneralExecutor) executor).isPLSQL(cmd.toString());
	}

	@Override
	public boolean execute(String cmd, ExecutionFrame frame, CommandTiming timing) throws SyntaxError,
			SQLException, IOException {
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
				return PLSQLCommand.this.execute(orig, frame, timing);
			}

			public void interupt() {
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

package com.fenrovik.common.commands;

import com.fenrovik.common.Environment;
import com.fenrovik.common.SyntaxError;
import com.fenrovik.common.executor.CommandTiming;
import com.fenrovik.common.executor.ExecutionFrame;
import com.fenrovik.common.executor.Executor;
import com.fenrovik.common.executor.ExecutorCharacterSequence;

import java.io.IOException;
import java.sql.SQLException;

/**
 * Base of all commands. By default a command is not allowed inside a batch, is not auto
 * formattable and runs synchronously through {@link #execute(String, ExecutionFrame, CommandTiming)}.
 */
public abstract class AbstractCommand implements Command {

	protected Environment environment;

	protected Executor executor;

	public AbstractCommand(Environment env, Executor exec) {
		// The executor may be of any kind; subclasses such as PLSQLCommand test its type before
		// using it.
		this.environment = env;
		this.executor = exec;
	}

	public abstract boolean match(ExecutorCharacterSequence cmd);

	public abstract boolean execute(String cmd, ExecutionFrame frame, CommandTiming timing) throws SyntaxError,
			SQLException, IOException;

	public abstract boolean needsOpenConnection();

	/**
	 * Defaults for subclasses to override.
	 */
	public boolean allowedInBatch() {
		return false;
	}

	public boolean isAutoFormattable() {
		return false;
	}

	public String getPromptSufix() {
		return null;
	}

	/**
	 * Wraps {@link #execute(String, ExecutionFrame, CommandTiming)}; the execution can neither be
	 * interrupted nor run in a thread of its own.
	 */
	public CommandExecution getCommandExecution(final String orig, final ExecutionFrame frame,
			final CommandTiming timing) {
		// The parameters are captured here; each call gives a new execution bound to its own text,
		// frame and timing.
		return new CommandExecution() {
			public boolean execute() throws SyntaxError, SQLException, IOException {
				return AbstractCommand.this.execute(orig, frame, timing);
			}

			public void interupt() {
				// not interruptable
			}

			public boolean isInteruptable() {
				return false;
			}

			// Not threadable, so execute runs in the executor's own thread, and it cannot be
			// stopped.
			public boolean isThreadable() {
				return false;
			}

			public CommandTiming getCommandTiming() {
				// Returns the timing passed in, unchanged.
				return timing;
			}
		};
	}
}

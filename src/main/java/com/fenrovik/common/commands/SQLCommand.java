package com.fenrovik.common.commands;

import com.fenrovik.common.Environment;
import com.fenrovik.common.executor.Executor;
import com.fenrovik.common.executor.ExecutorCharacterSequence;

/**
 * The default command: every statement no other command claims is sent to the database. It gets
 * the statement text with its terminator; the executor strips it before execution.
 */
public class SQLCommand extends StatementCommand {

	public SQLCommand(Environment env, Executor exec) {
		super(env, exec);
	}

	@Override
	public boolean match(ExecutorCharacterSequence cmd) {
		// Matches every statement, so it must be tried after all other commands; tried earlier, it
		// would claim their statements too.
		return true;
	}
}

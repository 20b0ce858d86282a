package com.fenrovik.common.commands;

import com.fenrovik.common.Environment;
import com.fenrovik.common.executor.Executor;
import com.fenrovik.common.executor.ExecutorCharacterSequence;
import com.fenrovik.common.executor.GeneralExecutor;

/**
 * A block (e.g. CREATE SCRIPT or CREATE FUNCTION) that contains ';' of its own and ends with a
 * line holding only '/'. It gets its text including that line; the executor removes it before
 * execution.
 */
public class PLSQLCommand extends StatementCommand {

	public PLSQLCommand(Environment env, Executor exec) {
		super(env, exec);
	}

	/**
	 * Matches statements that start like a PL/SQL block (see GeneralExecutor.isPLSQL).
	 */
	@Override
	public boolean match(ExecutorCharacterSequence cmd) {
		// Only a GeneralExecutor can tell, so under any other executor this command never matches.
		if (!(executor instanceof GeneralExecutor))
			return false;
		// The whole pending text goes to isPLSQL, not just its first word.
		return ((GeneralExecutor) executor).isPLSQL(cmd.toString());
	}
}

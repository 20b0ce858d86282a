/*
 * Removes the named user variables from the executor's variables: the tokens after the keyword are
 * taken as names, and at least one is required.
 */
package com.fenrovik.common.executor;

import com.fenrovik.common.SyntaxError;
import com.fenrovik.common.Util;
import com.fenrovik.common.commands.AbstractCommand;
import com.fenrovik.common.multilang.I18nHandler;

import java.io.IOException;
import java.sql.SQLException;

/**
 * UNDEFINE name [name ...] removes user variables.
 */
class UndefineCommand extends AbstractCommand {

	UndefineCommand(GeneralExecutor ex) {
		super(null, ex);
	}

	@Override
	public boolean match(ExecutorCharacterSequence cmd) {
		return Util.startsWithPrefix(cmd, "UNDEFINE", 5);
	}

	@Override
	public boolean execute(String cmd, ExecutionFrame frame, CommandTiming timing) throws SyntaxError, SQLException,
			IOException {
		// toks[0] is the keyword itself, so the names start at index 1; a single token means no
		// name was given.
		String[] toks = Util.tokenize(cmd.trim());
		if (toks.length < 2)
			throw new SyntaxError(I18nHandler.i18n.tr("Expecting \"UNDEFINE <variable> [<variable> ...]\"."));
		// The false returned for an undefined name is ignored, so unknown or repeated names pass
		// silently.
		for (int i = 1; i < toks.length; i++)
			executor.getVars().removeUserVariable(toks[i]);
		return true;
	}

	/**
	 * Only user variables change, so no database connection is needed.
	 */
	@Override
	public boolean needsOpenConnection() {
		return false;
	}

	@Override
	public boolean allowedInBatch() {
		return true;
	}
}

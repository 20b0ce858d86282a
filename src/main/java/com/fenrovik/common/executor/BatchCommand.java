/*
 * Handles BATCH BEGIN and BATCH END by handing them to the executor, which collects the statements
 * in between and sends them as one batch.
 */
package com.fenrovik.common.executor;

import com.fenrovik.common.SyntaxError;
import com.fenrovik.common.Util;
import com.fenrovik.common.commands.AbstractCommand;
import com.fenrovik.common.multilang.I18nHandler;

import java.io.IOException;
import java.sql.SQLException;

/**
 * BATCH BEGIN collects the following SQL statements, BATCH END sends them as one batch.
 */
class BatchCommand extends AbstractCommand {

	/**
	 * This field is typed as GeneralExecutor because batchBegin and batchEnd are not part of the
	 * Executor interface.
	 */
	private final GeneralExecutor ex;

	BatchCommand(GeneralExecutor ex) {
		super(null, ex);
		this.ex = ex;
	}

	@Override
	public boolean match(ExecutorCharacterSequence cmd) {
		return Util.startsWithPrefix(cmd, "BATCH", 3);
	}

	@Override
	public boolean execute(String cmd, ExecutionFrame frame, CommandTiming timing) throws SyntaxError, SQLException,
			IOException {
		// The trimmed text must split into exactly two tokens, and the second is compared ignoring
		// case. For example, "batch end" ends the batch, while "BATCH BEGIN X" is rejected.
		String[] toks = Util.tokenize(cmd.trim());
		if (toks.length == 2 && toks[1].equalsIgnoreCase("BEGIN"))
			ex.batchBegin();
		else if (toks.length == 2 && toks[1].equalsIgnoreCase("END"))
			ex.batchEnd(true, frame);
		else
			throw new SyntaxError(I18nHandler.i18n.tr("Expecting \"BATCH <BEGIN|END>\"."));
		return true;
	}

	@Override
	public boolean needsOpenConnection() {
		return false;
	}

	@Override
	public boolean allowedInBatch() {
		return true;
	}
}

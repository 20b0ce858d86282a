/*
 * Claims any statement that starts with TRANSFER and rejects it with a syntax error. The command
 * is never sent to the database.
 */
package com.fenrovik.common.commands;

import com.fenrovik.common.Environment;
import com.fenrovik.common.SyntaxError;
import com.fenrovik.common.Util;
import com.fenrovik.common.executor.CommandTiming;
import com.fenrovik.common.executor.ExecutionFrame;
import com.fenrovik.common.executor.Executor;
import com.fenrovik.common.executor.ExecutorCharacterSequence;
import com.fenrovik.common.multilang.I18nHandler;

import java.io.IOException;
import java.sql.SQLException;

/**
 * The former TRANSFER command; it is recognised only to tell the user that it is not supported
 * anymore.
 */
public class TransferCommand extends AbstractCommand {

	public TransferCommand(Environment env, Executor exec) {
		super(env, exec);
	}

	@Override
	public boolean match(ExecutorCharacterSequence cmd) {
		// No abbreviation length is passed here, unlike the three-argument calls for BATCH and
		// DEFINE.
		return Util.startsWithPrefix(cmd, "TRANSFER");
	}

	@Override
	public boolean execute(String cmd, ExecutionFrame frame, CommandTiming timing) throws SyntaxError,
			SQLException, IOException {
		// This always fails. The command name is passed as the message argument, so the translated
		// text names TRANSFER.
		throw new SyntaxError(I18nHandler.i18n.tr("{0} is obsolete, since TRANSFER command is not supported anymore",
				"TRANSFER"));
	}

	@Override
	public boolean needsOpenConnection() {
		return false;
	}
}

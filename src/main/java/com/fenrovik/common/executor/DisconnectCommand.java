/*
 * Handles DISCONNECT by closing the executor's connection. It requires an open connection and does
 * not override allowedInBatch, unlike BATCH and DEFINE.
 */
package com.fenrovik.common.executor;

import com.fenrovik.common.SyntaxError;
import com.fenrovik.common.Util;
import com.fenrovik.common.commands.AbstractCommand;

import java.io.IOException;
import java.sql.SQLException;

/**
 * DISCONNECT closes the connection of the executor.
 */
class DisconnectCommand extends AbstractCommand {

	/**
	 * This field is typed as GeneralExecutor because closeConnectionIternal is not part of the
	 * Executor interface.
	 */
	private final GeneralExecutor ex;

	DisconnectCommand(GeneralExecutor ex) {
		super(null, ex);
		this.ex = ex;
	}

	@Override
	public boolean match(ExecutorCharacterSequence cmd) {
		return Util.startsWithPrefix(cmd, "DISCONNECT", 4);
	}

	@Override
	public boolean execute(String cmd, ExecutionFrame frame, CommandTiming timing) throws SyntaxError, SQLException,
			IOException {
		ex.closeConnectionIternal(null, false);
		return true;
	}

	@Override
	public boolean needsOpenConnection() {
		return true;
	}
}

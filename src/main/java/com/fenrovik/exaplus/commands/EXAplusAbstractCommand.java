/*
 * Base class for EXAplus commands; it gives typed access to the executor and environment by
 * casting the fields inherited from AbstractCommand.
 */
package com.fenrovik.exaplus.commands;

import com.fenrovik.common.commands.AbstractCommand;
import com.fenrovik.common.executor.Executor;
import com.fenrovik.exaplus.EXAplusEnvironment;
import com.fenrovik.exaplus.EXAplusExecutor;

public abstract class EXAplusAbstractCommand extends AbstractCommand {

	public EXAplusAbstractCommand(EXAplusEnvironment env, Executor exec) {
		super(env, exec);
	}

	/**
	 * Throws ClassCastException if the command was built with an executor that is not an
	 * EXAplusExecutor.
	 */
	public EXAplusExecutor getExecutor() {
		return (EXAplusExecutor) this.executor;
	}
	
	public EXAplusEnvironment getEnvironment() {
		return (EXAplusEnvironment) this.environment;
	}
}

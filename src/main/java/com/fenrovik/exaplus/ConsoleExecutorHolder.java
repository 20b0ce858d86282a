/*
 * Adapts one console executor to the ExecutorHolder interface, so shared code sees a single fixed
 * executor, at most one parallel access and no auto-completion factory. Open connections come from
 * the environment's connection pool, filtered by this holder, and the executor for another access
 * is found through the static per-access lookup. Closing an access either closes it directly or
 * hands it to the executor that owns it.
 */
package com.fenrovik.exaplus;

import com.fenrovik.common.Util;
import com.fenrovik.common.access.SimpleAccess;
import com.fenrovik.configurationserver.util.questions.ConfigurationQuestion;
import com.fenrovik.connectionpool.ConnectionCloseCallback;
import com.fenrovik.connectionpool.DefaultConnectionCloseCallback;
import com.fenrovik.connectionpool.ExtDBAccess;
import com.fenrovik.exaplus.ac.AutoCompletionFactory;
import com.fenrovik.exaplus.gui.content.ExecutorHolder;

import java.awt.Component;
import java.util.List;

public class ConsoleExecutorHolder implements ExecutorHolder {

	final EXAplusExecutor executor;
	final EXAplusEnvironment env;

	public ConsoleExecutorHolder(EXAplusExecutor executor, EXAplusEnvironment env) {
		this.executor = executor;
		this.env = env;
	}

	@Override
	public EXAplusExecutor getExecutor() {
		return executor;
	}

	@Override
	public EXAplusExecutor getExecutor(SimpleAccess connection) {
		return EXAplusExecutor.getEXAplusExecutorOfAccess(connection);
	}

	@Override
	public List<ExtDBAccess> getOpenConnections() {
		return env.getConnectionPool().getOpenConnections(this);
	}

	@Override
	public int maxParallelAccesses() {
		return 1;
	}

	@Override
	public void closeAccess(Component parent, ExtDBAccess access) {
		// With no executor bound to the access it is closed directly with true passed to close,
		// and any failure is dumped to a file through the environment; otherwise the owning
		// executor closes its own connection.
		EXAplusExecutor executor = getExecutor(access);
		if (executor == null) {
			try {
				access.close(true);
			} catch (Exception e) {
				Util.dumpStackToFile(env, null, e);
			}
		} else {
			executor.closeConnection(parent);
		}
	}

	public String getOwnerName() {
		return "EXAplus";
	}

	public String getOwnerVersion() {
		return EXAplus.getVersionInfo();
	}

	public ConnectionCloseCallback getConnectionCloseCallback(ExtDBAccess connection) {
		return new DefaultConnectionCloseCallback() {
			public LogoutType getLogoutType() {
				// The logout type is decided when the callback is asked, not when it is created:
				// it waits for commit only once the held executor has exited.
				if (executor.isExited()) {
					return LogoutType.WAIT_FOR_COMMIT_ON_EXIT;
				} else {
					return LogoutType.WAIT_FOR_NOTHING;
				}
			}
		};
	}

	@Override
	public void executeText(String... line) {
		getExecutor().executeText(null, line);
	}
	
	/**
	 * Always answers YES, and the setter drops its argument, so the console never asks whether to
	 * close an old connection.
	 */
	public ConfigurationQuestion getCloseOldConnection() {
		return ConfigurationQuestion.YES;
	}
	
	public void setCloseOldConnection(ConfigurationQuestion question) {
	}

	@Override
	public AutoCompletionFactory getAutoCompletionFactory() {
		return null;
	}

}

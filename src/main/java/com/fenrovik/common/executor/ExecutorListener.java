package com.fenrovik.common.executor;

import java.util.EventListener;

/**
 * Receives the events of an executor. The events are fired synchronously in the executing thread.
 */
public interface ExecutorListener extends EventListener {

	void batchOpened(ExecutorEvent event);

	void batchClosed(ExecutorEvent event);

	/**
	 * A comment outside of any statement was read.
	 */
	void comment(ExecutorEvent event);

	/**
	 * Fired only for lines of the console, see {@link Executor#execute(String, boolean)}.
	 */
	void executeLineStarted(ExecutorEvent event);

	/**
	 * Fired after the statements completed by the line have run; CommandBufferDocument refreshes
	 * its text here.
	 */
	void executeLineFinished(ExecutorEvent event);

	void executeCommandStarted(ExecutorEvent event);

	void executeCommandFinished(ExecutorEvent event);

	void frameOpened(ExecutorEvent event);

	void frameClose(ExecutorEvent event);

	void ioException(ExecutorEvent event);

	void sqlException(ExecutorEvent event);

	void syntaxError(ExecutorEvent event);

	void runtimeException(ExecutorEvent event);

	/**
	 * Fired when a run starts and when it ends; isExecuting() already has its new value.
	 */
	void executionStateChanged(ExecutorEvent event);

	/**
	 * Paired with postResultSetPrinting, which carries the row counts.
	 */
	void preResultSetPrinting(ExecutorEvent event);

	/**
	 * Carries the number of rows of the result set and the number of printed rows.
	 */
	void postResultSetPrinting(ExecutorEvent event);
}

package com.fenrovik.common.executor;

/**
 * Counts the commands that have started but not yet finished; {@link #join()} waits until none is
 * running.
 */
public class ProcessWatcher implements ExecutorListener {

	private int running = 0;

	/**
	 * Waits until every started command has finished. An interrupt of the waiting thread ends the
	 * wait (the interrupt flag is set again).
	 */
	public synchronized void join() {
		while (running > 0) {
			try {
				wait();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	public synchronized void executeCommandStarted(ExecutorEvent event) {
		running++;
	}

	public synchronized void executeCommandFinished(ExecutorEvent event) {
		running--;
		notifyAll();
	}

	public void batchOpened(ExecutorEvent event) {
	}

	public void batchClosed(ExecutorEvent event) {
	}

	public void comment(ExecutorEvent event) {
	}

	public void executeLineStarted(ExecutorEvent event) {
	}

	public void executeLineFinished(ExecutorEvent event) {
	}

	public void frameOpened(ExecutorEvent event) {
	}

	public void frameClose(ExecutorEvent event) {
	}

	public void ioException(ExecutorEvent event) {
	}

	public void sqlException(ExecutorEvent event) {
	}

	public void syntaxError(ExecutorEvent event) {
	}

	public void runtimeException(ExecutorEvent event) {
	}

	public void executionStateChanged(ExecutorEvent event) {
	}

	public void preResultSetPrinting(ExecutorEvent event) {
	}

	public void postResultSetPrinting(ExecutorEvent event) {
	}
}

package com.fenrovik.common.executor;

import java.util.List;

import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * The pending (not yet terminated) statement of the executor's console frame as a document: its
 * lines, each followed by "\n". It is brought up to date after each console line.
 */
public class CommandBufferDocument extends PlainDocument {

	private static final long serialVersionUID = 1L;

	private final GeneralExecutor executor;

	public CommandBufferDocument(GeneralExecutor executor) {
		this.executor = executor;
		// The listener refers to this document, so the executor keeps the document reachable while
		// the listener is registered.
		executor.addExecutorListener(new BufferListener());
	}

	private class BufferListener implements ExecutorListener {

		/**
		 * Listener events are fired synchronously, so the update runs in the executing thread once
		 * per console line, after that line's statements have run.
		 */
		public void executeLineFinished(ExecutorEvent event) {
			update();
		}

		public void batchOpened(ExecutorEvent event) {
		}

		public void batchClosed(ExecutorEvent event) {
		}

		public void comment(ExecutorEvent event) {
		}

		public void executeLineStarted(ExecutorEvent event) {
		}

		public void executeCommandStarted(ExecutorEvent event) {
		}

		public void executeCommandFinished(ExecutorEvent event) {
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

	/**
	 * Replaces the content by the pending lines of the console frame.
	 */
	void update() {
		StringBuilder sb = new StringBuilder();
		// Always reads the root (console) frame, so lines pending in a script frame are never
		// shown here.
		List<String> lines = executor.stack.getRoot().getPendingLines();
		for (String line : lines)
			sb.append(line).append('\n');
		try {
			String text = sb.toString();
			// Unchanged text is left alone, so no remove or insert events fire for a line that
			// leaves the buffer as it was.
			if (text.equals(getText(0, getLength())))
				return;
			// Otherwise the content is replaced as a whole, and document listeners see a removal
			// followed by an insertion.
			remove(0, getLength());
			insertString(0, text, null);
		} catch (BadLocationException e) {
			if (GeneralExecutor.DEBUG)
				e.printStackTrace();
		}
	}
}

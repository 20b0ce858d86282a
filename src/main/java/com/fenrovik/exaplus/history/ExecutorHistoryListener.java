package com.fenrovik.exaplus.history;

import com.fenrovik.common.commands.Command;
import com.fenrovik.common.commands.PLSQLCommand;
import com.fenrovik.common.commands.SQLCommand;
import com.fenrovik.common.executor.ExecutionFrame;
import com.fenrovik.common.executor.Executor;
import com.fenrovik.common.executor.ExecutorEvent;
import com.fenrovik.common.executor.ExecutorListener;
import com.fenrovik.common.executor.GeneralExecutor;
import com.fenrovik.exaplus.gui.content.ExecutorHolder;

import java.util.Date;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Records the commands of executors in a history. The commands of a frame that got a block of its
 * own ({@link #createBlockForFrame(ExecutionFrame, ExecutorHolder)}), or of the frames it started,
 * go to that block, all others to the main block. Passwords after IDENTIFIED BY are masked. One
 * listener serves all executors of an environment.
 */
public class ExecutorHistoryListener implements ExecutorListener {

	final PointedHistory history;

	/** name of the block each live frame gets, until its first command creates the block */
	private final Map<ExecutionFrame, String> blockNames = new WeakHashMap<ExecutionFrame, String>();

	/**
	 * The block made for each frame, once its first command arrives. The weak keys let an entry go
	 * when its frame is no longer referenced elsewhere.
	 */
	private final Map<ExecutionFrame, HistoryBlock> blocks = new WeakHashMap<ExecutionFrame, HistoryBlock>();

	/** the command each live frame is running */
	private final Map<ExecutionFrame, HistoryCommand> running = new WeakHashMap<ExecutionFrame, HistoryCommand>();

	public ExecutorHistoryListener(PointedHistory history) {
		this.history = history;
	}

	/**
	 * The commands of this (live) frame and the frames it starts go to a block of their own,
	 * named after the connection of the holder's executor (else after the frame).
	 */
	public void createBlockForFrame(ExecutionFrame frame, ExecutorHolder holder) {
		String name = frame.getName();
		if (holder != null && holder.getExecutor() != null && holder.getExecutor().getAccess() != null)
			name = holder.getExecutor().getAccess().toString();
		synchronized (this) {
			// Every map here is keyed by getOrigin(), so events that carry the same frame reach
			// the same entry.
			blockNames.put(frame.getOrigin(), name);
		}
	}

	/**
	 * The block of the frame or of the nearest frame that started it, made on first use; null for
	 * the main block.
	 */
	private synchronized HistoryBlock blockFor(ExecutionFrame frame) {
		// Walks up the frames that started this one, so the commands of a child frame land in the
		// nearest ancestor's block.
		for (ExecutionFrame f = frame; f != null; f = f.getParentFrame()) {
			ExecutionFrame live = f.getOrigin();
			HistoryBlock block = blocks.get(live);
			if (block != null)
				return block;
			// The name is taken out, so the block is made only once; later lookups find it in
			// blocks.
			String name = blockNames.remove(live);
			if (name != null) {
				block = history.addBlock(name);
				blocks.put(live, block);
				return block;
			}
		}
		return null;
	}

	private synchronized HistoryCommand runningCommand(ExecutorEvent e) {
		return e.getFrame() == null ? null : running.get(e.getFrame().getOrigin());
	}

	private static String accessName(Executor executor) {
		return executor.getAccess() == null ? null : executor.getAccess().toString();
	}

	private static String commandText(ExecutorEvent e) {
		String text = e.getCommand() == null ? "" : e.getCommand();
		// Only one trailing newline is cut: "x;\n\n" keeps one "\n".
		if (text.endsWith("\n"))
			text = text.substring(0, text.length() - 1);
		// The password is masked before the entry is stored, so neither the history nor its saved
		// XML holds it.
		return IdentifiedByParserRegex.replaceAllPasswords(text);
	}

	private static HistoryCommandExecutionType typeOf(Executor executor, String text) {
		if (!(executor instanceof GeneralExecutor))
			return HistoryCommandExecutionType.Sql;
		// The client's line processor decides the type; a null result counts as SQL.
		Command c = ((GeneralExecutor) executor).getSlimLineProcessor().processLineForCommandType(text);
		if (c instanceof PLSQLCommand)
			return HistoryCommandExecutionType.PlSql;
		if (c == null || c instanceof SQLCommand)
			return HistoryCommandExecutionType.Sql;
		return HistoryCommandExecutionType.ClientCommand;
	}

	public void executeCommandStarted(ExecutorEvent e) {
		if (e.getFrame() == null)
			return;
		String text = commandText(e);
		HistoryCommand c = new HistoryCommand(null, new Date(), text, accessName(e.getExecutor()), null,
				e.getCommandTiming(), null, null);
		c.setType(typeOf(e.getExecutor(), text));
		c.setState(HistoryCommand.State.RUNNING);
		synchronized (this) {
			// A new start on the same frame replaces its previous entry. Later error and row
			// events of this frame update the entry kept here.
			running.put(e.getFrame().getOrigin(), c);
		}
		history.addCommand(blockFor(e.getFrame()), c);
	}

	public void executeCommandFinished(ExecutorEvent e) {
		HistoryCommand c;
		synchronized (this) {
			c = e.getFrame() == null ? null : running.remove(e.getFrame().getOrigin());
		}
		// Only RUNNING becomes FINISHED, so an error state set by failed() stays.
		if (c != null && c.getState() == HistoryCommand.State.RUNNING)
			c.setState(HistoryCommand.State.FINISHED);
	}

	private void failed(ExecutorEvent e) {
		HistoryCommand c = runningCommand(e);
		if (c != null && e.getException() != null)
			c.setError(e.getException());
	}

	public void sqlException(ExecutorEvent e) {
		failed(e);
	}

	public void ioException(ExecutorEvent e) {
		failed(e);
	}

	public void syntaxError(ExecutorEvent e) {
		failed(e);
	}

	public void runtimeException(ExecutorEvent e) {
		failed(e);
	}

	public void postResultSetPrinting(ExecutorEvent e) {
		HistoryCommand c = runningCommand(e);
		if (c != null) {
			c.setResultRows(e.getNumberOfRows());
			c.setLoadedRows(e.getPrintedRows());
		}
	}

	public void comment(ExecutorEvent e) {
		if (e.getFrame() == null)
			return;
		HistoryCommand c = new HistoryCommand(null, new Date(), commandText(e), accessName(e.getExecutor()), null,
				null, null, null);
		c.setType(HistoryCommandExecutionType.Comment);
		history.addCommand(blockFor(e.getFrame()), c);
	}

	public void frameClose(ExecutorEvent e) {
		if (e.getFrame() == null)
			return;
		synchronized (this) {
			ExecutionFrame live = e.getFrame().getOrigin();
			// Frees the frame's entries right away, without waiting for the weak keys to be
			// cleared.
			blockNames.remove(live);
			blocks.remove(live);
			running.remove(live);
		}
	}

	public void batchOpened(ExecutorEvent e) {
	}

	public void batchClosed(ExecutorEvent e) {
	}

	public void executeLineStarted(ExecutorEvent e) {
	}

	public void executeLineFinished(ExecutorEvent e) {
	}

	public void frameOpened(ExecutorEvent e) {
	}

	public void executionStateChanged(ExecutorEvent e) {
	}

	public void preResultSetPrinting(ExecutorEvent e) {
	}
}

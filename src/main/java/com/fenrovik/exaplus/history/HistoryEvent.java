package com.fenrovik.exaplus.history;

import java.util.EventObject;

/**
 * A change of a {@link PointedHistory}: the block and (for command events) the command concerned,
 * with the index it has or had in its block.
 */
public class HistoryEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final HistoryBlock block;

	private final HistoryCommand command;

	/**
	 * For a removed command, this is the index it had before removal. For cleared it is -1.
	 */
	private final int index;

	public HistoryEvent(PointedHistory source, HistoryBlock block, HistoryCommand command, int index) {
		super(source);
		this.block = block;
		this.command = command;
		this.index = index;
	}

	/**
	 * @return the block, null for cleared
	 */
	public HistoryBlock getBlock() {
		return block;
	}

	/**
	 * @return the command, null for block events
	 */
	public HistoryCommand getCommand() {
		return command;
	}

	/**
	 * @return the index of the command in its block, or of the block in the history
	 */
	public int getIndex() {
		return index;
	}
}

package com.fenrovik.exaplus.history;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A group of history entries: the main block for the commands of the console, or the commands of
 * one executed text.
 */
public class HistoryBlock {

	private final String name;

	private final Date created;

	private final boolean main;

	/**
	 * Guarded by its own monitor. PointedHistory adds and removes entries under it while also
	 * holding the history's lock.
	 */
	final List<HistoryCommand> commands = new ArrayList<HistoryCommand>();

	public HistoryBlock(String name, Date created, boolean main) {
		this.name = name;
		this.created = created;
		this.main = main;
	}

	public String getName() {
		return name;
	}

	public Date getCreated() {
		return created;
	}

	public boolean isMain() {
		return main;
	}

	/**
	 * @return the entries of this block, oldest first
	 */
	public HistoryCommand[] getCommands() {
		synchronized (commands) {
			// Copies the list under the lock, so the caller can iterate while entries are added.
			return commands.toArray(new HistoryCommand[commands.size()]);
		}
	}

	@Override
	public String toString() {
		return name;
	}
}

/*
 * Keeps a connect's log entries in the order they were added, in a list that every method except
 * print reads or changes only under the object's lock. getEntries hands out an unmodifiable
 * snapshot, so print writes from a copy without holding the lock.
 */
package com.fenrovik.connectionpool.connectionLog;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ConnectionLogImpl implements ConnectionLog {

	private final List<Entry> entries = new ArrayList<Entry>();

	private static class EntryImpl implements Entry {
		private final Level level;
		private final String message;

		EntryImpl(Level level, String message) {
			this.level = level;
			this.message = message;
		}

		public Level getLevel() {
			return level;
		}

		public String getMessage() {
			return message;
		}

		@Override
		public String toString() {
			// An INFO entry prints as the bare message; any other level is put in front, e.g.
			// "WARNING: slow".
			return level == Level.INFO ? message : level + ": " + message;
		}
	}

	public ConnectionLogImpl() {
	}

	public synchronized void add(Level level, String message) {
		entries.add(new EntryImpl(level, message));
	}

	public synchronized List<Entry> getEntries() {
		return Collections.unmodifiableList(new ArrayList<Entry>(entries));
	}

	public synchronized boolean isEmpty() {
		return entries.isEmpty();
	}

	public synchronized boolean hasWarnings() {
		for (Entry e : entries) {
			// Both WARNING and ERROR count, since any level other than INFO returns true.
			if (e.getLevel() != Level.INFO) {
				return true;
			}
		}
		return false;
	}

	public void print(PrintStream out, boolean verbose) {
		for (Entry e : getEntries()) {
			if (verbose || e.getLevel() != Level.INFO) {
				out.println(e);
			}
		}
	}
}

package com.fenrovik.connectionpool.connectionLog;

import java.io.PrintStream;
import java.util.List;

/**
 * The steps of one connect, in order, so that the user sees what led to a warning or an error.
 */
public interface ConnectionLog {

	/**
	 * Ordered by severity. Any level but INFO counts as a warning.
	 */
	public enum Level {
		INFO, WARNING, ERROR
	}

	/**
	 * One step of the log.
	 */
	public interface Entry {

		Level getLevel();

		String getMessage();
	}

	/**
	 * Entries keep the order in which they were added.
	 */
	void add(Level level, String message);

	List<Entry> getEntries();

	boolean isEmpty();

	/**
	 * True when an entry is a warning or an error.
	 */
	boolean hasWarnings();

	/**
	 * Writes the entries, one a line: all of them when verbose, else only warnings and errors.
	 */
	void print(PrintStream out, boolean verbose);
}

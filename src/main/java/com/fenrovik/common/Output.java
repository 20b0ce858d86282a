package com.fenrovik.common;

import com.fenrovik.common.executor.CommandTiming;
import com.fenrovik.common.executor.ExecutorEvent;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Where an executor and its commands write to. The flags say what kind of text it is: 1 normal,
 * 2, 4 and 8 errors, 0x10 information, 0x20 only in debug mode, 0x40 only in verbose mode, 0x80
 * not shown.
 */
public interface Output {

	/**
	 * Writes the text and ends the line.
	 */
	void println(int flags, Object text) throws IOException;

	/**
	 * Writes the exception of the event as an error line.
	 */
	void println(int flags, ExecutorEvent event) throws IOException;

	/**
	 * Writes the text, which belongs to the command of the event, and ends the line.
	 */
	void println(int flags, Object text, ExecutorEvent event) throws IOException;

	/**
	 * Writes the text without ending the line; a following print or newline continues it. Each
	 * flag value listed above is its own bit: 1, 2, 4 and 8, then 0x10 up to 0x80.
	 */
	void print(int flags, Object text) throws IOException;

	/**
	 * Writes the exception as an error.
	 */
	void print(int flags, Exception e) throws IOException;

	/**
	 * Writes a line of a result set, with the time in front of it if showTime is set.
	 */
	void printRSln(int flags, Object text, boolean showTime) throws IOException;

	/**
	 * Ends the current line, even if nothing was printed on it.
	 */
	void newline(int flags) throws IOException;

	/**
	 * Shows the message and returns when the user has confirmed it.
	 */
	void confirmed(int flags, String message) throws IOException;

	/**
	 * Writes the timing recorded for one command.
	 */
	void printTimingElement(int flags, CommandTiming timing) throws IOException;

	/**
	 * Writes how many rows a statement changed.
	 */
	void printRowCount(int flags, long rowCount) throws IOException;

	/**
	 * Prints the result set of the event's command.
	 * @return the number of rows printed, null if not known
	 */
	Long printResultSet(int flags, ResultSet rs, ExecutorEvent event) throws IOException, SQLException;
}

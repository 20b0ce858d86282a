package com.fenrovik.common.executor;

import com.fenrovik.common.Environment;
import com.fenrovik.common.Input;
import com.fenrovik.common.Output;
import com.fenrovik.common.SyntaxError;
import com.fenrovik.common.access.SimpleAccess;

import java.io.IOException;
import java.sql.SQLException;

/**
 * Runs lines of commands and SQL statements. The commands reach their executor through this
 * interface.
 */
public interface Executor {

	/**
	 * The prompt for the next input line of the console.
	 */
	String getPrompt();

	/**
	 * Discards the pending (unterminated) statement of the current frame.
	 */
	void clearState();

	/**
	 * Feeds one input line of the console to the current frame and runs the statements completed
	 * by it. Fires executeLineStarted before and executeLineFinished after the line.
	 * 
	 * @param line the line without its line separator
	 * @param interactive true if the line was typed or piped by the user
	 */
	void execute(String line, boolean interactive);

	SimpleAccess getAccess();

	String getEncoding();

	Input getInput();

	Output getOutput();

	/**
	 * The user variables (DEFINE, ACCEPT).
	 */
	Vars getVars();

	/**
	 * Sends an SQL statement, which may still carry its terminator, to the database and prints its
	 * results.
	 * 
	 * @param timing may be null
	 */
	void handleSQL(String sql, ExecutionFrame frame, CommandTiming timing) throws SyntaxError, SQLException,
			IOException;

	void processExit();

	Environment getEnvironment();

	/**
	 * Listeners are called synchronously in the executing thread, so a slow listener delays the
	 * run itself.
	 */
	void addExecutorListener(ExecutorListener listener);

	void removeExecutorListener(ExecutorListener listener);
}

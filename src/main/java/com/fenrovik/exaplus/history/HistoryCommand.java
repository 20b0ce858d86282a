package com.fenrovik.exaplus.history;

import com.fenrovik.common.SyntaxError;
import com.fenrovik.common.executor.CommandTiming;
import com.fenrovik.configurationserver.IconProvider;
import com.fenrovik.configurationserver.info.Info;
import com.fenrovik.exaplus.multilang.I18nHandler;

import java.text.DateFormat;
import java.util.Date;

/**
 * One entry of the history: an executed command (or a comment) with its state, timing and row
 * counts. toString() is the command text.
 */
public class HistoryCommand implements Info {

	/**
	 * How the execution of a command ended.
	 */
	public enum State {
		/**
		 * A RUNNING entry is reloaded as UNKNOWN, because nothing can still be running after a
		 * restart.
		 */
		RUNNING, FINISHED, ERROR, SYNTAX_ERROR, RUNTIME_EXCEPTION, UNKNOWN
	}

	HistoryBlock block;

	private final Date start;

	private final String command;

	private final String accessName;

	private volatile String errorMessage;

	private volatile CommandTiming timing;

	/** times kept when there is no timing (read from the configuration file), -1 if unknown */
	long totalTime = -1;

	/**
	 * Like totalTime, this is read only while timing is null.
	 */
	long queryTime = -1;

	private volatile Long resultRows;

	private volatile Long loadedRows;

	private volatile HistoryCommandExecutionType type = HistoryCommandExecutionType.Sql;

	private volatile State state;

	/**
	 * @param block the block of the entry, may be null
	 * @param start when it started, may be null
	 * @param command the command text
	 * @param accessName the name of the connection it ran on, may be null
	 * @param error the error it ended with, or null
	 * @param timing its timing, may be null
	 * @param resultRows the rows of its result set, may be null
	 * @param loadedRows the rows of the result set that were read, may be null
	 */
	public HistoryCommand(HistoryBlock block, Date start, String command, String accessName, Exception error,
			CommandTiming timing, Long resultRows, Long loadedRows) {
		this.block = block;
		this.start = start;
		this.command = command;
		this.accessName = accessName;
		this.timing = timing;
		this.resultRows = resultRows;
		this.loadedRows = loadedRows;
		// FINISHED is the default; setError below overrides it.
		this.state = State.FINISHED;
		if (error != null)
			setError(error);
	}

	/**
	 * @return a copy of this entry in the given block
	 */
	HistoryCommand copyTo(HistoryBlock block) {
		// No timing is passed to the copy. The times are frozen into totalTime and queryTime
		// below, so the copy reports the same durations, and getStart() already resolved the start
		// from the timing.
		HistoryCommand c = new HistoryCommand(block, getStart(), command, accessName, null, null, resultRows, loadedRows);
		c.type = type;
		c.state = state;
		c.errorMessage = errorMessage;
		c.totalTime = getTotalTime();
		c.queryTime = getQueryTime();
		return c;
	}

	public HistoryBlock getBlock() {
		return block;
	}

	public Date getStart() {
		// Without an explicit start, the timing's start (in ms) is used.
		if (start == null && timing != null)
			return new Date(timing.getStart());
		return start;
	}

	public String getCommand() {
		return command;
	}

	public String getAccessName() {
		return accessName;
	}

	public HistoryCommandExecutionType getType() {
		return type;
	}

	public void setType(HistoryCommandExecutionType type) {
		this.type = type;
	}

	public State getState() {
		return state;
	}

	public void setState(State state) {
		this.state = state;
	}

	/**
	 * Sets the state the error stands for and keeps its message.
	 */
	public void setError(Exception error) {
		this.errorMessage = error.getMessage();
		// SyntaxError is tested first, so a SyntaxError that is also a RuntimeException counts as
		// a syntax error.
		if (error instanceof SyntaxError)
			state = State.SYNTAX_ERROR;
		else if (error instanceof RuntimeException)
			state = State.RUNTIME_EXCEPTION;
		else
			state = State.ERROR;
	}

	void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	/**
	 * @return the message of the error the command ended with, or null
	 */
	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * @return the total time in ms, -1 if unknown
	 */
	public long getTotalTime() {
		CommandTiming t = timing;
		// The volatile field is read once, so start and end come from the same timing. Example:
		// start 1000, end 1250 gives 250 ms.
		return t != null ? t.getEnd() - t.getStart() : totalTime;
	}

	/**
	 * @return the time the database took in ms, -1 if unknown
	 */
	public long getQueryTime() {
		CommandTiming t = timing;
		// The database time is the "query" sub-timing of the timing, if there is one.
		CommandTiming q = t != null ? t.get("query") : null;
		return q != null ? q.getEnd() - q.getStart() : queryTime;
	}

	public Long getResultRows() {
		return resultRows;
	}

	public void setResultRows(Long resultRows) {
		this.resultRows = resultRows;
	}

	public Long getLoadedRows() {
		return loadedRows;
	}

	public void setLoadedRows(Long loadedRows) {
		this.loadedRows = loadedRows;
	}

	public String getName() {
		return I18nHandler.i18n.tr("Executed command");
	}

	public String getInfo() {
		// All text from the entry is escaped. The values given to row() must already be escaped or
		// be markup.
		StringBuilder b = new StringBuilder("<html><body><b>").append(html(getName())).append("</b><table>");
		row(b, I18nHandler.i18n.tr("Query Text"), "<pre>" + html(command) + "</pre>");
		Date s = getStart();
		if (s != null)
			row(b, I18nHandler.i18n.tr("Start time"), html(DateFormat.getDateTimeInstance().format(s)));
		// Negative times mean unknown and are left out.
		if (getQueryTime() >= 0)
			row(b, I18nHandler.i18n.tr("Query time"), CommandTiming.formatDuration(getQueryTime()));
		if (getTotalTime() >= 0)
			row(b, I18nHandler.i18n.tr("Total time"), CommandTiming.formatDuration(getTotalTime()));
		row(b, I18nHandler.i18n.tr("State"), html(getStateText()));
		if (resultRows != null)
			row(b, I18nHandler.i18n.tr("Rows"), resultRows.toString());
		return b.append("</table></body></html>").toString();
	}

	/**
	 * @return the state as the user reads it
	 */
	public String getStateText() {
		switch (state) {
		case RUNNING:
			return I18nHandler.i18n.tr("Currently running");
		case FINISHED:
			return I18nHandler.i18n.tr("Finished correctly");
		case SYNTAX_ERROR:
			return I18nHandler.i18n.tr("Syntax error") + (errorMessage != null ? ": " + errorMessage : "");
		case RUNTIME_EXCEPTION:
			return I18nHandler.i18n.tr("Runtime exception") + (errorMessage != null ? ": " + errorMessage : "");
		case ERROR:
			return I18nHandler.i18n.tr("Error") + (errorMessage != null ? ": " + errorMessage : "");
		default:
			return I18nHandler.i18n.tr("State unknown");
		}
	}

	private static void row(StringBuilder b, String label, String value) {
		// Only the label is escaped here, not the value.
		b.append("<tr><td>").append(html(label)).append(":</td><td>").append(value).append("</td></tr>");
	}

	private static String html(String s) {
		if (s == null)
			return "";
		// "&" is replaced first, so the entities added afterwards are not escaped a second time.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * No icon of its own.
	 */
	public IconProvider getIcon() {
		return null;
	}

	@Override
	public String toString() {
		return command;
	}
}

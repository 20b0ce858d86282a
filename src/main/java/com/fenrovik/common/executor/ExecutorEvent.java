package com.fenrovik.common.executor;

import java.util.EventObject;

/**
 * An event of an executor. The frame is a frozen copy taken when the event was made, so it keeps
 * e.g. the line index of the command it belongs to.
 */
public class ExecutorEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final ExecutionFrame frame;

	private final Exception exception;

	private final String command;

	private final CommandTiming timing;

	/**
	 * Long rather than long, so null can mark events that belong to no result set.
	 */
	private final Long numberOfRows;

	private final Long printedRows;

	/**
	 * @param src the executor
	 * @param frame the frame of the command, or null
	 * @param ex the exception of the event, or null
	 * @param command the text of the command (its lines, each followed by "\n"), or null
	 * @param timing the timing of the command, or null
	 */
	public ExecutorEvent(Executor src, ExecutionFrame frame, Exception ex, String command, CommandTiming timing) {
		this(src, frame, ex, command, timing, null, null);
	}

	/**
	 * @param numberOfRows the number of rows of a printed result set, or null
	 * @param printedRows the number of rows printed, or null
	 */
	public ExecutorEvent(Executor src, ExecutionFrame frame, Exception ex, String command, CommandTiming timing,
			Long numberOfRows, Long printedRows) {
		super(src);
		// Frozen at construction, so listeners see the line index and pending lines as they were
		// when the event was made, even after the executor has moved on.
		this.frame = frame == null ? null : frame.snapshot();
		this.exception = ex;
		this.command = command;
		this.timing = timing;
		this.numberOfRows = numberOfRows;
		this.printedRows = printedRows;
	}

	public Executor getExecutor() {
		// The cast holds because both constructors take an Executor as the source.
		return (Executor) getSource();
	}

	public ExecutionFrame getFrame() {
		return frame;
	}

	public Exception getException() {
		return exception;
	}

	public String getCommand() {
		return command;
	}

	public CommandTiming getCommandTiming() {
		return timing;
	}

	public Long getNumberOfRows() {
		return numberOfRows;
	}

	public Long getPrintedRows() {
		return printedRows;
	}
}

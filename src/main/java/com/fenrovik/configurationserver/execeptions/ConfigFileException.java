package com.fenrovik.configurationserver.execeptions;

/**
 * A problem with a configuration file: reading, writing or a value in it. Non-fatal problems are
 * collected in a list rather than thrown.
 */
public class ConfigFileException extends Exception {

	private static final long serialVersionUID = 1L;

	public ConfigFileException(String message) {
		super(message);
	}

	/**
	 * Keeps the underlying exception, such as a parser or I/O error, as the cause.
	 */
	public ConfigFileException(String message, Throwable cause) {
		super(message, cause);
	}
}

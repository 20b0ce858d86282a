package com.fenrovik.common.access;

/**
 * An access whose database knows statements that are ended by a line holding only "/" rather than
 * by ";". Each String[] is a sequence of keywords a statement starts with.
 */
public interface PLSQLAccess extends SimpleAccess {

	/**
	 * Keyword sequences of the statements ended by "/"; null means the executor's defaults.
	 */
	String[][] getPLSQLCommands();

	/**
	 * Keyword sequences of statements that are always SQL; null means the executor's defaults.
	 */
	String[][] getSQLCommands();
}

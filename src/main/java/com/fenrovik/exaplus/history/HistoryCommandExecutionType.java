package com.fenrovik.exaplus.history;

/**
 * What kind of input a history entry is.
 */
public enum HistoryCommandExecutionType {
	/**
	 * The names are saved in the XML and read back with valueOf, so renaming a constant makes old
	 * entries be skipped. Comment entries are left out of getLines().
	 */
	Sql, PlSql, ClientCommand, Comment
}

/*
 * Stand-in for the database server's JDBC driver, written for this project: it hands on to H2.
 */
package com.fenrovik.jdbc;

/** Small text helpers. */
public class TextUtil {

	private TextUtil() {
	}

	/** The text trimmed and without one pair of surrounding double quotes. */
	public static String stripQuotes(String text) {
		String s = text.trim();
		if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) {
			return s.substring(1, s.length() - 1);
		}
		return s;
	}
}

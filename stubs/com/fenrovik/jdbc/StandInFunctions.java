/*
 * Stand-in for the database server's JDBC driver, written for this project: it hands on to H2.
 */
package com.fenrovik.jdbc;

import java.lang.reflect.Field;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.Duration;
import java.time.LocalDateTime;

import org.h2.tools.SimpleResultSet;
import org.h2.util.ParserUtil;

/** The server's functions that H2 lacks; StandInSetup makes them H2 aliases in the schema SYS. */
public class StandInFunctions {

	private StandInFunctions() {
	}

	/** MINUTES_BETWEEN(a, b): the minutes from b to a. */
	public static Double minutesBetween(Timestamp a, Timestamp b) {
		return a == null || b == null ? null : millis(a, b) / 60000d;
	}

	/** HOURS_BETWEEN(a, b): the hours from b to a. */
	public static Double hoursBetween(Timestamp a, Timestamp b) {
		return a == null || b == null ? null : millis(a, b) / 3600000d;
	}

	/** DAYS_BETWEEN(a, b): the days from b to a. */
	public static Double daysBetween(Timestamp a, Timestamp b) {
		return a == null || b == null ? null : millis(a, b) / 86400000d;
	}

	/** MONTHS_BETWEEN(a, b): the months from b to a; what is left of a month counts in months of 31 days. */
	public static Double monthsBetween(Timestamp a, Timestamp b) {
		if (a == null || b == null) {
			return null;
		}
		LocalDateTime x = a.toLocalDateTime();
		LocalDateTime y = b.toLocalDateTime();
		int months = (x.getYear() - y.getYear()) * 12 + x.getMonthValue() - y.getMonthValue();
		LocalDateTime shifted = y.plusMonths(months);
		return months + Duration.between(shifted, x).toMillis() / (31 * 86400000d);
	}

	private static long millis(Timestamp a, Timestamp b) {
		return Duration.between(b.toLocalDateTime(), a.toLocalDateTime()).toMillis();
	}

	/** The rows of SYS.EXA_SQL_KEYWORDS: H2's keywords, all of them reserved. */
	public static ResultSet sqlKeywords() {
		SimpleResultSet rs = new SimpleResultSet();
		rs.addColumn("KEYWORD", Types.VARCHAR, 128, 0);
		rs.addColumn("RESERVED", Types.BOOLEAN, 1, 0);
		// ParserUtil names a constant after each keyword
		for (Field f : ParserUtil.class.getFields()) {
			if (ParserUtil.isKeyword(f.getName(), false)) {
				rs.addRow(f.getName(), Boolean.TRUE);
			}
		}
		return rs;
	}
}

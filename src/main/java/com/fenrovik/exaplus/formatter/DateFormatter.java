/*
 * Parses a date format string into a list of literal separator strings and FormatElement tokens,
 * then renders dates by walking that list. setFormatString validates the pattern and totals the
 * expected output length in length. format loads the date into the shared calendar tmpCal, and
 * mkDateString builds the text in the shared buffer tmp. Because tmpCal and tmp are reused across
 * calls, one instance should not format on several threads at once.
 */
package com.fenrovik.exaplus.formatter;

import com.fenrovik.common.SyntaxError;
import com.fenrovik.exaplus.multilang.I18nHandler;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Locale;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DateFormatter extends DefaultFormatter {

	/**
	 * Holds String literals appended verbatim and FormatElement tokens; mkDateString skips any
	 * other type.
	 */
	protected Vector format;

	protected Calendar tmpCal = Calendar.getInstance(Locale.GERMANY);

	protected StringBuilder tmp = new StringBuilder();

	protected String formatString;

	protected int length;

	protected Locale language;

	public DateFormatter(final boolean useUnicode) {
		super(useUnicode);
		format = new Vector();
		try {
			// Default pattern; a SyntaxError here is only printed, leaving whatever the parse had
			// appended.
			setFormatString("YYYY-MM-DD");
		} catch (SyntaxError ex) {
			ex.printStackTrace();
		}
	}

	public void setDateFormat(final Vector format) {
		this.format = format;
	}

	public void appendFormat(final Object o) {
		format.addElement(o);
	}

	public void clearFormat() {
		format.clear();
	}

	public void setLanguage(final Locale lang) {
		this.language = lang;
	}

	protected String mixedCase(final String s) {
		StringBuilder tmp = new StringBuilder();
		tmp.append(Character.toUpperCase(s.charAt(0)));
		for (int i = 1; i < s.length(); i++)
			tmp.append(Character.toLowerCase(s.charAt(i)));
		return tmp.toString();
	}

	public String normalize(final String s) {
		final String str[] = { "DY", "DAY", "MONTH", "MON" };
		// Only DY, DAY, MONTH and MON keep a case form, chosen by the first two letters: dAY gives
		// day, DaY gives Day, DAY stays DAY; any other token is uppercased. The result is the name
		// FormatElement.valueOf looks up.
		for (String s1 : str) { // for all regular formats
			if (s.equalsIgnoreCase(s1)) { // original equals some regular format
											// name ignoring case
				if (Character.isLowerCase(s.charAt(0))) // original's first char
														// is lowercase
					return s.toLowerCase();

				if (Character.isLowerCase(s.charAt(1))) // if second char is
														// lowercase
					return mixedCase(s); // return Mixedcase
				break;
			}
		}
		return s.toUpperCase(); // all other cases
	}

	@SuppressWarnings("unchecked")
	public void setFormatString(String formatString) throws SyntaxError {
		// Longer alternatives come before their prefixes so they win at a position, e.g. YYYY
		// before YY and DDD before DD; case is ignored.
		final Pattern fp = Pattern.compile("(YYYY|IYYY|YY|Q|MONTH|MON|MM|DDD|DD|DY|DAY|D|ID|IW|WW|MI|SS|HH|HH24|FF(\\d))",
				Pattern.CASE_INSENSITIVE);

		// Text between tokens may hold only the characters . : , ; - _ / backslash and whitespace.
		final Pattern pp = Pattern.compile("^([\\.:,;\\-_/\\\\\\s])*$");
		int pos = 0;
		Matcher m;
		boolean matched;

		clearFormat();

		if (formatString == null || formatString.length() == 0) {
			throw new SyntaxError("Empty format string");
		}

		length = 0;

		do {
			m = fp.matcher(formatString);
			// Each pass finds the next token from pos; any gap before it is checked and stored as
			// a literal.
			if (matched = m.find(pos)) {
				if (m.start(1) > pos) { // did not reach matched token start
					final String str = formatString.substring(pos, m.start(1));
					// check if characters between are acceptable
					if (!pp.matcher(str).matches()) {
						throw new SyntaxError(I18nHandler.i18n.tr("Illegal characters in format string: {0}", str));
					}
					appendFormat(str);
					length += str.length();
				}

				final String str = m.group(1);
				// insert into list
				try {
					final FormatElement fe = FormatElement.valueOf(normalize(str));
					if (!fe.isDateElement())
						throw new SyntaxError(I18nHandler.i18n.tr("Unsupported format specifier: {0}", str));
					appendFormat(fe);
					length += fe.getLength(language);
				} catch (Exception ex) {
					throw new SyntaxError(I18nHandler.i18n.tr("Unsupported format specifier: ", str));
				}
				pos = m.end(1);
			}
		} while (matched && pos < formatString.length());

		// Trailing text after the last token, or the whole string when no token occurs, must also
		// pass the punctuation check. E.g. YYYY-MM-DD parses to YYYY, -, MM, -, DD, with length 2
		// plus the three element lengths.
		if (pos < formatString.length()) {
			final String str = formatString.substring(pos);
			if (!pp.matcher(str).matches()) {
				throw new SyntaxError(I18nHandler.i18n.tr("Illegal characters in format string: {0}", str));
			}
			appendFormat(str);
			length += str.length();
		}
	}

	public String format(final ResultSet rs, final int index) throws SQLException {
		Date d = rs.getDate(index);

		if (d == null || rs.wasNull()) {
			return null;
		}

		tmpCal.setTime(d);
		return mkDateString();
	}

	@Override
	public String format(final Object o) {
		if (o == null)
			return null;
		if (o instanceof Date) {
			Date d = (Date) o;
			tmpCal.setTime(d);
			return mkDateString();
		}

		throw new IllegalArgumentException(I18nHandler.i18n.tr("Not a Date value"));
	}

	protected String mkDateString() {
		tmp.setLength(0);
		for (int i = 0; i < format.size(); ++i) {
			Object o = format.elementAt(i);
			if (o instanceof FormatElement)
				appendCell((FormatElement) o);
			else if (o instanceof String)
				tmp.append(o);
		}
		return tmp.toString();
	}

	protected void appendCell(final FormatElement fe) {
		// The language passed may be null if setLanguage was never called.
		fe.appendTo(tmp, language, tmpCal, null);
	}

	public int getLength() {
		return length;
	}

	/**
	 * Always false, whatever useUnicode the constructor received.
	 */
	public boolean isFullWidth() {
		return false;
	}
}

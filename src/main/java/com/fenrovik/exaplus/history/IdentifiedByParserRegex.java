package com.fenrovik.exaplus.history;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Hides passwords: the word, quoted or not, after IDENTIFIED BY.
 */
public final class IdentifiedByParserRegex {

	public static final String MASK = "********";

	/**
	 * Group 1 keeps the keyword and its spacing. A quoted word may contain doubled quotes; an
	 * unquoted one ends at whitespace or ";". Example: "identified by 'a''b';" becomes "identified
	 * by ********;".
	 */
	private static final Pattern PASSWORD = Pattern.compile(
			"(IDENTIFIED\\s+BY\\s+)(\"(?:[^\"]|\"\")*\"|'(?:[^']|'')*'|[^\\s;]+)", Pattern.CASE_INSENSITIVE);

	private IdentifiedByParserRegex() {
	}

	/**
	 * @return the text with every password after IDENTIFIED BY replaced by {@link #MASK}
	 */
	public static String replaceAllPasswords(String text) {
		if (text == null)
			return null;
		// quoteReplacement makes "$" or "\" in the mask literal.
		return PASSWORD.matcher(text).replaceAll("$1" + Matcher.quoteReplacement(MASK));
	}
}

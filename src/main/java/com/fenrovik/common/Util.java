package com.fenrovik.common;

import com.fenrovik.common.multilang.I18nHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Text helpers of the command processing: recognising command words, splitting command lines,
 * and writing stack traces to dump files.
 */
public final class Util {

	private Util() {
	}

	/**
	 * Writes the stack trace of t to a new file in the log directory of env (the temporary
	 * directory if none is set). Never throws.
	 * @param out unused: the callers print the returned message where they want it
	 * @return a message that names the exception and the dump file; if no file could be written,
	 *         the stack trace itself
	 */
	public static String dumpStackToFile(Environment env, Output out, Throwable t) {
		StringWriter trace = new StringWriter();
		t.printStackTrace(new PrintWriter(trace));
		String message;
		try {
			// Also works with env null.
			String dir = env == null ? null : env.getLogdir();
			if (dir == null) {
				dir = System.getProperty("java.io.tmpdir");
			}
			// A new unique name for each dump, so earlier dumps are kept.
			File file = File.createTempFile("exaplus_stack_", ".txt", new File(dir));
			PrintWriter w = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
			try {
				w.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
				// The trace was taken before the try, so the catch below can still return it if
				// the file fails.
				w.print(trace);
			} finally {
				w.close();
			}
			// Any failure on the way, such as a missing log directory, returns the plain trace
			// instead.
			message = I18nHandler.i18n.tr("{0}: stack trace written to {1}", t, file.getAbsolutePath());
		} catch (Exception e) {
			message = trace.toString();
		}
		return message;
	}

	/**
	 * Whether the first word of cmd (leading whitespace skipped) is keyword abbreviated to at
	 * least minLen characters, ignoring case, and is followed by whitespace, ';' or the end.
	 * @param minLen the least number of characters; -1 asks for the whole keyword
	 */
	public static boolean startsWithPrefix(CharSequence cmd, String keyword, int minLen) {
		// Example: "  desc t" with keyword "DESCRIBE" and minLen 4 matches 4 characters followed
		// by a blank, so true. "descx" and "des" give false, and so does a blank or empty cmd.
		if (minLen == -1) {
			minLen = keyword.length();
		}
		int start = firstNotWhiteSpace(cmd).getIndex();
		if (start == -1) {
			return false;
		}
		int i = start;
		// Comparison stops at the keyword's length; a longer word then fails the check of the next
		// character.
		while (i < cmd.length() && i - start < keyword.length()
				&& Character.toUpperCase(cmd.charAt(i)) == Character.toUpperCase(keyword.charAt(i - start))) {
			i++;
		}
		if (i - start < minLen) {
			return false;
		}
		return i == cmd.length() || cmd.charAt(i) == ';' || Character.isWhitespace(cmd.charAt(i));
	}

	/**
	 * Whether the first word of cmd is the whole keyword; see
	 * {@link #startsWithPrefix(CharSequence, String, int)}.
	 */
	public static boolean startsWithPrefix(CharSequence cmd, String keyword) {
		return startsWithPrefix(cmd, keyword, -1);
	}

	/**
	 * Whether full starts with abbrev.
	 */
	public static boolean isPrefix(String abbrev, String full) {
		// Case-sensitive, unlike startsWithPrefix.
		return full.startsWith(abbrev);
	}

	/**
	 * Whether abbrev is full or a beginning of it with at least minLen characters.
	 */
	public static boolean isPrefix(String abbrev, String full, int minLen) {
		return abbrev.length() >= minLen && full.startsWith(abbrev);
	}

	/**
	 * Splits a command into its words, which are separated by whitespace. A part in single or
	 * double quotes may contain whitespace; it stays in its word together with the quotes.
	 */
	public static String[] tokenize(String cmd) {
		List<String> tokens = new ArrayList<String>();
		StringBuilder token = null;
		char quote = 0;
		// Example: set x 'a b' gives set, x and 'a b'. Inside quotes the other quote character is
		// an ordinary one. After an unclosed quote, the rest of the line, blanks included, stays
		// in the last word.
		for (int i = 0; i < cmd.length(); i++) {
			char c = cmd.charAt(i);
			if (quote == 0 && Character.isWhitespace(c)) {
				if (token != null) {
					tokens.add(token.toString());
					token = null;
				}
				continue;
			}
			if (token == null) {
				token = new StringBuilder();
			}
			token.append(c);
			if (quote == 0 && (c == '\'' || c == '"')) {
				quote = c;
			} else if (c == quote) {
				quote = 0;
			}
		}
		if (token != null) {
			tokens.add(token.toString());
		}
		return tokens.toArray(new String[tokens.size()]);
	}

	/**
	 * Takes the surrounding single or double quotes off s; a doubled quote inside becomes one.
	 * Text that is not quoted is returned as it is.
	 */
	public static String unquote(String s) {
		if (s.length() < 2) {
			return s;
		}
		char quote = s.charAt(0);
		if ((quote != '\'' && quote != '"') || s.charAt(s.length() - 1) != quote) {
			return s;
		}
		String q = String.valueOf(quote);
		// Example: 'it''s' gives it's. A lone quote character is returned unchanged by the length
		// check above.
		return s.substring(1, s.length() - 1).replace(q + q, q);
	}

	/**
	 * All abbreviations of name down to minLen characters: name.substring(0, k) for k from minLen
	 * to name.length().
	 */
	public static String[] nameVariations(String name, int minLen) {
		// Example: ("DESCRIBE", 4) gives DESC, DESCR, DESCRI, DESCRIB and DESCRIBE, which is 8 - 4
		// + 1 = 5 entries.
		String[] variations = new String[name.length() - minLen + 1];
		for (int k = minLen; k <= name.length(); k++) {
			variations[k - minLen] = name.substring(0, k);
		}
		return variations;
	}

	/**
	 * The index of the first character of s that is no whitespace, -1 if there is none.
	 */
	public static ParsePosition firstNotWhiteSpace(CharSequence s) {
		return firstNotWhiteSpace(s, 0);
	}

	/**
	 * The index of the first character at or after from that is no whitespace, -1 if there is
	 * none.
	 */
	public static ParsePosition firstNotWhiteSpace(CharSequence s, int from) {
		for (int i = from; i < s.length(); i++) {
			if (!Character.isWhitespace(s.charAt(i))) {
				return new ParsePosition(i);
			}
		}
		// The index is -1 for an empty s and for a from at or past its end.
		return new ParsePosition(-1);
	}

	/**
	 * The index of the last character of s that is no whitespace, searching down to lowerBound;
	 * -1 if there is none.
	 */
	public static int lastNotWhiteSpace(String s, int lowerBound) {
		for (int i = s.length() - 1; i >= lowerBound; i--) {
			if (!Character.isWhitespace(s.charAt(i))) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * s cut to at most max characters; a cut text ends with "...".
	 */
	public static String shorten(String s, int max) {
		if (s.length() <= max) {
			return s;
		}
		// Example: ("abcdefghij", 8) gives "abcde...", which is 8 characters.
		return s.substring(0, max - 3) + "...";
	}

	/**
	 * The first line of s, cut to at most max characters; ends with "..." if anything was left
	 * out.
	 */
	public static String shortenOneLine(String s, int max) {
		int end = 0;
		while (end < s.length() && s.charAt(end) != '\n' && s.charAt(end) != '\r') {
			end++;
		}
		if (end == s.length()) {
			// A single line is cut only if it is too long.
			return shorten(s, max);
		}
		String line = s.substring(0, end);
		if (line.length() > max - 3) {
			line = line.substring(0, max - 3);
		}
		// Always ends with "..." here, since the lines after the first are left out. Example:
		// ("first\nsecond", 20) gives "first...".
		return line + "...";
	}

	/**
	 * Each character of s in upper case; unlike String.toUpperCase the result has the length of
	 * s, so indices stay valid ("ß" stays "ß").
	 */
	public static String toUpperCase(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			chars[i] = Character.toUpperCase(chars[i]);
		}
		return new String(chars);
	}

	/**
	 * Whether an SQL identifier may start with c.
	 */
	public static boolean isIdentifierHead(char c) {
		return Character.isLetter(c);
	}

	/**
	 * Whether c may follow the first character of an SQL identifier.
	 */
	public static boolean isIdentifierTail(char c) {
		return Character.isLetterOrDigit(c) || c == '_';
	}

	/**
	 * Splits s at its first whitespace: {first word} or {first word, rest without surrounding
	 * whitespace}.
	 */
	public static String[] extractFirstWord(String s) {
		// Example: "  set  x  " gives {"set", "x"}. An empty or blank s gives {""}.
		String t = s.trim();
		int i = 0;
		while (i < t.length() && !Character.isWhitespace(t.charAt(i))) {
			i++;
		}
		if (i == t.length()) {
			return new String[] { t };
		}
		return new String[] { t.substring(0, i), t.substring(i).trim() };
	}

	/**
	 * Splits s at every occurrence of separator (plain text, no pattern); empty parts are kept, so
	 * n separators always give n+1 parts.
	 */
	public static String[] split(String separator, String s) {
		List<String> parts = new ArrayList<String>();
		int start = 0;
		int i;
		// Example: split(",", "a,,b,") gives "a", "", "b" and "".
		while ((i = s.indexOf(separator, start)) != -1) {
			parts.add(s.substring(start, i));
			start = i + separator.length();
		}
		parts.add(s.substring(start));
		return parts.toArray(new String[parts.size()]);
	}

	/**
	 * Splits text at "\r\n", a lone "\r" and "\n", keeping empty lines.
	 */
	public static String[] splitLines(String text) {
		return com.fenrovik.exaplus.Utils.splitLines(text);
	}

	/**
	 * The index of c in s, -1 if s does not contain it.
	 */
	public static int indexOf(String s, char c) {
		return s.indexOf(c);
	}

	/**
	 * The supported locale that fits wanted best: wanted itself, else the first one of its
	 * language, else English, else the first one.
	 */
	public static Locale getBestMatch(Locale wanted, List<Locale> supported) {
		// Example: wanted de_AT with supported [en, de_DE] gives de_DE. An empty list gives
		// English.
		if (supported.contains(wanted)) {
			return wanted;
		}
		for (Locale l : supported) {
			if (l.getLanguage().equals(wanted.getLanguage())) {
				return l;
			}
		}
		if (supported.contains(Locale.ENGLISH) || supported.isEmpty()) {
			return Locale.ENGLISH;
		}
		return supported.get(0);
	}

	/**
	 * The URL of a script file, named absolute or relative to the working directory.
	 * @return null if the file cannot be read
	 * @throws FileNotFoundException if there is no such file
	 */
	public static URL locateSQLFile(String name) throws IOException {
		File file = new File(name);
		// A directory also counts as not found.
		if (!file.isFile()) {
			throw new FileNotFoundException(I18nHandler.i18n.tr("File {0} not found.", name));
		}
		if (!file.canRead()) {
			return null;
		}
		return file.getAbsoluteFile().toURI().toURL();
	}
}

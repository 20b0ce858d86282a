package com.fenrovik.exaplus;

import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import com.fenrovik.exaplus.multilang.I18nHandler;

/**
 * Text helpers of EXAplus: line breaks, escaping, time stamps and localized text resources.
 */
public class Utils {

	/**
	 * Writes text with every line break ("\r\n", a lone "\r" or "\n") replaced by lineBreak. The
	 * writer is neither flushed nor closed.
	 */
	public static void writeWithConvertedLineBreak(String text, String lineBreak, Writer w) throws IOException {
		String[] lines = splitLines(text);
		for (int i = 0; i < lines.length; i++) {
			if (i > 0) {
				w.write(lineBreak);
			}
			w.write(lines[i]);
		}
	}

	/** The longest common prefix of a and b, "" when there is none. */
	public static String sharedPrefix(String a, String b) {
		int i = 0;
		// Characters are compared exactly, case included: "Sel" and "SELECT" share "S".
		while (i < a.length() && i < b.length() && a.charAt(i) == b.charAt(i)) {
			i++;
		}
		return a.substring(0, i);
	}

	/**
	 * Splits text at "\r\n", a lone "\r" and "\n". Empty lines are kept, also at the start and at
	 * the end: "\nA\n" gives "", "A", "".
	 */
	public static String[] splitLines(String text) {
		List<String> lines = new ArrayList<String>();
		int start = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\r' || c == '\n') {
				lines.add(text.substring(start, i));
				// A '\n' right after '\r' is skipped, so "A\r\nB" gives "A", "B", while "A\r\rB"
				// gives "A", "", "B".
				if (c == '\r' && i + 1 < text.length() && text.charAt(i + 1) == '\n') {
					i++;
				}
				start = i + 1;
			}
		}
		// The rest after the last break is always added, so "" gives one empty line and the result
		// is never empty.
		lines.add(text.substring(start));
		return lines.toArray(new String[lines.size()]);
	}

	/** Each "\r\n", "\r", "\n" and tab becomes one blank; nothing is trimmed. */
	public static String removeHarmfulCharacters(String text) {
		// "\r\n" is replaced first so it becomes one blank, not two.
		return text.replace("\r\n", " ").replace('\r', ' ').replace('\n', ' ').replace('\t', ' ');
	}

	/** Escapes a text for a Java string or character literal. */
	public static String escape(String text) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			sb.append(escape(text.charAt(i)));
		}
		return sb.toString();
	}

	public static String escape(char c) {
		switch (c) {
		case '\\': return "\\\\";
		case '"': return "\\\"";
		case '\'': return "\\'";
		case '\n': return "\\n";
		case '\r': return "\\r";
		case '\t': return "\\t";
		default:
			// Other control characters become a four-digit hex Unicode escape, e.g. char 27 gives
			// 001b after the backslash and u.
			return c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c);
		}
	}

	/** The inverse of {@link #escape(String)}: "\\r\\n" typed by a user becomes CR LF. */
	public static String unescape(String text) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// A backslash as the last character is kept as it is.
			if (c != '\\' || i + 1 == text.length()) {
				sb.append(c);
				continue;
			}
			char n = text.charAt(++i);
			switch (n) {
			case 'n': sb.append('\n'); break;
			case 'r': sb.append('\r'); break;
			case 't': sb.append('\t'); break;
			case 'u':
				// Four characters must follow the 'u'. Otherwise only the 'u' is kept and the
				// backslash is dropped, the same as any unknown escape: "\q" becomes "q".
				if (i + 4 < text.length()) {
					try {
						sb.append((char) Integer.parseInt(text.substring(i + 1, i + 5), 16));
						i += 4;
						break;
					} catch (NumberFormatException e) {
						// not four hex digits: keep the following text as it is
					}
				}
				sb.append(n);
				break;
			default: sb.append(n);
			}
		}
		return sb.toString();
	}

	/** Turns the entities &lt; &gt; &quot; &amp; and &#NN; of a stored template text back into characters. */
	public static String unescapeHTML(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		int i = 0;
		while (i < text.length()) {
			// An '&' with no ';' after it, or with an unknown entity, is copied as one plain
			// character.
			int semi = text.indexOf(';', i);
			if (text.charAt(i) == '&' && semi > i) {
				String entity = text.substring(i + 1, semi);
				String replacement = null;
				if (entity.equals("lt")) replacement = "<";
				else if (entity.equals("gt")) replacement = ">";
				else if (entity.equals("amp")) replacement = "&";
				else if (entity.equals("quot")) replacement = "\"";
				else if (entity.equals("apos")) replacement = "'";
				else if (entity.matches("#[0-9]+")) replacement = String.valueOf((char) Integer.parseInt(entity.substring(1)));
				if (replacement != null) {
					sb.append(replacement);
					i = semi + 1;
					continue;
				}
			}
			sb.append(text.charAt(i++));
		}
		return sb.toString();
	}

	/** The time of day as "HH:mm:ss". */
	public static String getCurrentTime() {
		// A new format on each call, since SimpleDateFormat is not thread-safe.
		return new SimpleDateFormat("HH:mm:ss").format(new Date());
	}

	/** The time of day with milliseconds, "HH:mm:ss.SSS", for the log table. */
	public static String getCurrentSystemTimeInMilliseconds() {
		return new SimpleDateFormat("HH:mm:ss.SSS").format(new Date());
	}

	/**
	 * Splits text into lines and puts the current time before each of them, except before the
	 * first one when it continues a line that is already open (lineStartsNew false).
	 */
	public static String[] formatWithCurrentTime(String text, boolean lineStartsNew) {
		String[] lines = splitLines(text);
		String time = getCurrentTime() + " ";
		for (int i = 0; i < lines.length; i++) {
			// With lineStartsNew false, "a\nb" gives "a" and "hh:mm:ss b".
			if (i > 0 || lineStartsNew) {
				lines[i] = time + lines[i];
			}
		}
		return lines;
	}

	/** A duration in milliseconds as seconds with three decimals, e.g. "2.500s". */
	public static String formatDuration(long millis) {
		// The English locale fixes the decimal point whatever the default locale is: 2500 gives
		// "2.500s".
		return String.format(Locale.ENGLISH, "%.3fs", millis / 1000.0);
	}

	/**
	 * Opens the text resource resourceBase (UTF-8) in the current language: resourceBase_de for
	 * German, else resourceBase itself.
	 */
	public static InputStream getI18nTextInputStream(String resourceBase) throws IOException {
		ClassLoader cl = Utils.class.getClassLoader();
		String language = I18nHandler.i18n.getLocale().getLanguage();
		// Only the language code is used, so de_AT also looks for resourceBase_de.
		InputStream stream = cl.getResourceAsStream(resourceBase + "_" + language);
		if (stream == null) {
			stream = cl.getResourceAsStream(resourceBase);
		}
		if (stream == null) {
			throw new IOException(I18nHandler.i18n.tr("Resource {0} not found.", resourceBase));
		}
		return stream;
	}
}

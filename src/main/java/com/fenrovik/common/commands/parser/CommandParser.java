package com.fenrovik.common.commands.parser;

import com.fenrovik.common.Environment;
import com.fenrovik.common.Util;
import com.fenrovik.common.multilang.I18nHandler;

/**
 * Base of the hand-written command parsers. The parser reads chrs from pos up to highIndex;
 * the read methods move pos behind what they read and leave it unchanged when they throw.
 */
public abstract class CommandParser {

	protected final Environment environment;

	/**
	 * The command being parsed.
	 */
	protected String cmd;

	public char[] chrs;

	/**
	 * The index of the next character to read.
	 */
	public int pos;

	/**
	 * The index behind the last character to read.
	 */
	public int highIndex;

	/**
	 * 0: a value must be quoted; 1: one quoted or unquoted value; 2: the rest of the line.
	 */
	private int parseMode = 2;

	/**
	 * @param environment may be null
	 */
	public CommandParser(Environment environment, String command) {
		this.environment = environment;
		this.cmd = command;
		// cmd and chrs must hold the same text: readString(String, boolean) compares against cmd,
		// while the other read methods use chrs.
		this.chrs = command.toCharArray();
		this.pos = 0;
		// highIndex is public and may be lowered to confine parsing to a prefix; every read stops
		// there.
		this.highIndex = command.length();
	}

	public abstract void parseCommand() throws SyntaxException;

	public int getParseMode() {
		return parseMode;
	}

	public void setParseMode(int parseMode) {
		this.parseMode = parseMode;
	}

	/**
	 * Skips whitespace.
	 * @return true if any was skipped
	 */
	public boolean jumpSpace() {
		int start = pos;
		while (pos < highIndex && Character.isWhitespace(chrs[pos])) {
			pos++;
		}
		return pos != start;
	}

	/**
	 * Skips whitespace; if required, there must be some unless the command ends here.
	 */
	public void jumpSpace(boolean required) throws SyntaxException {
		jumpSpace(null, null, required, true);
	}

	/**
	 * Skips whitespace and the extra space characters.
	 * @param extraSpaceChars characters skipped like whitespace, may be null
	 * @param errorMessage the message if required space is missing, null for the default
	 * @param required whether at least one space character must be skipped, unless the command
	 *        ends here
	 * @param endAllowed whether the command may end behind the space
	 */
	public void jumpSpace(char[] extraSpaceChars, String errorMessage, boolean required, boolean endAllowed)
			throws SyntaxException {
		int start = pos;
		while (pos < highIndex && (Character.isWhitespace(chrs[pos]) || contains(extraSpaceChars, chrs[pos]))) {
			pos++;
		}
		// Reaching the end counts as enough space even when space is required, provided the end is
		// allowed.
		if (pos == highIndex) {
			if (!endAllowed) {
				throw new UnexpectedEndException(pos);
			}
			return;
		}
		if (required && pos == start) {
			if (errorMessage == null) {
				// name the word the space should have ended
				int wordStart = pos;
				// Walks back to the previous whitespace to name the word. For "ECHOx" with pos at
				// 'x' this gives "ECHO".
				while (wordStart > 0 && !Character.isWhitespace(chrs[wordStart - 1])) {
					wordStart--;
				}
				errorMessage = I18nHandler.i18n.tr("Unexpected character after {0}", new String(chrs, wordStart, pos - wordStart));
			}
			throw new SyntaxException(pos, errorMessage);
		}
	}

	/**
	 * Reads expected at the current position.
	 * @return the text read, as written in the command
	 */
	public String readString(String expected, boolean caseSensitive) throws SyntaxException {
		// Checked first, so a command that ends too early gets an UnexpectedEndException rather
		// than a mismatch, and the comparison never reaches past highIndex.
		if (pos + expected.length() > highIndex) {
			throw new UnexpectedEndException(pos,
					I18nHandler.i18n.tr("Unexpected end while expecting {0}.", "\"" + expected + "\""));
		}
		// regionMatches takes ignoreCase as its first argument, hence the negation.
		if (!cmd.regionMatches(!caseSensitive, pos, expected, 0, expected.length())) {
			throw new SyntaxException(pos, I18nHandler.i18n.tr("Parser error: {0} expected.", "\"" + expected + "\""));
		}
		pos += expected.length();
		// Returns the text as written, so a case-insensitive read of "SELECT" may return "select".
		return cmd.substring(pos - expected.length(), pos);
	}

	/**
	 * Reads an identifier (letters, digits and '_').
	 * @param quoteAware if set, a quoted string at the current position is read instead
	 * @param upperCase if set, the identifier is returned in upper case
	 * @param errorMessage the message if there is no identifier, null for the default
	 */
	public String readString(boolean quoteAware, boolean upperCase, String errorMessage) throws SyntaxException {
		if (pos >= highIndex) {
			throw new UnexpectedEndException(pos, I18nHandler.i18n.tr("Unexpected end of command. Identifier expected instead."));
		}
		// With a quote here, the quoted string is the value and may contain any characters, not
		// only identifier ones.
		if (quoteAware && isQuote(chrs[pos])) {
			return readQuote(errorMessage);
		}
		int start = pos;
		while (pos < highIndex && Util.isIdentifierTail(chrs[pos])) {
			pos++;
		}
		// Nothing was read, e.g. at "="; the default message names that character.
		if (pos == start) {
			throw new SyntaxException(pos, errorMessage != null ? errorMessage
					: I18nHandler.i18n.tr("Expected identifier, but found character {0} instead.", Character.valueOf(chrs[pos])));
		}
		String s = new String(chrs, start, pos - start);
		return upperCase ? Util.toUpperCase(s) : s;
	}

	/**
	 * Reads a string in single or double quotes; a doubled quote inside stands for one.
	 * @param errorIfNotQuoted the message if there is no quote at the current position, null for
	 *        the default
	 * @return the text between the quotes
	 */
	public String readQuote(String errorIfNotQuoted) throws SyntaxException {
		if (pos >= highIndex) {
			throw new UnexpectedEndException(pos, errorIfNotQuoted != null ? errorIfNotQuoted
					: I18nHandler.i18n.tr("Parser error: unexpected end."));
		}
		char quote = chrs[pos];
		if (!isQuote(quote)) {
			throw new SyntaxException(pos, errorIfNotQuoted != null ? errorIfNotQuoted
					: I18nHandler.i18n.tr("Parser error: {0} expected.", "'"));
		}
		StringBuilder sb = new StringBuilder();
		int i = pos + 1;
		while (i < highIndex) {
			if (chrs[i] == quote) {
				// A doubled quote gives one: 'it''s' reads as it's. Only the opening kind of quote
				// closes the string; the other kind is ordinary text.
				if (i + 1 < highIndex && chrs[i + 1] == quote) {
					sb.append(quote);
					i += 2;
					continue;
				}
				// pos moves only on success. An unclosed quote throws with pos still at the
				// opening quote.
				pos = i + 1;
				return sb.toString();
			}
			sb.append(chrs[i]);
			i++;
		}
		throw new UnexpectedEndException(i, I18nHandler.i18n.tr("Parser error: {0} expected.", String.valueOf(quote)));
	}

	/**
	 * Like {@link #readQuote(String)}; if not required, no quote at the current position gives
	 * null.
	 */
	public String readQuote(boolean required, String errorMessage) throws SyntaxException {
		// When not required, reaching the end also gives null, and pos stays unchanged.
		if (!required && (pos >= highIndex || !isQuote(chrs[pos]))) {
			return null;
		}
		return readQuote(errorMessage);
	}

	/**
	 * Reads up to the next stop character or the end of the command.
	 * @param quoteAware if set, a value that starts with a quote is read as a quoted string
	 * @param trim if set, whitespace at the end of the value is left out
	 * @param errorIfEmpty if not null, the message if nothing was read; null allows an empty value
	 * @param endAllowed whether the value may end with the command; if not, a stop character must
	 *        follow
	 */
	public String readAnythingBut(char[] stop, boolean quoteAware, boolean trim, String errorIfEmpty, boolean endAllowed)
			throws SyntaxException {
		// A leading quote makes the quoted string the value. The stop characters, trim,
		// errorIfEmpty and endAllowed then do not apply.
		if (quoteAware && pos < highIndex && isQuote(chrs[pos])) {
			return readQuote(null);
		}
		int start = pos;
		int i = pos;
		while (i < highIndex && !contains(stop, chrs[i])) {
			i++;
		}
		// Throws with pos unchanged.
		if (i == highIndex && !endAllowed) {
			throw new UnexpectedEndException(i);
		}
		int end = i;
		// Only trailing whitespace is cut. "a b  ;" with stop ';' gives "a b", while pos still
		// moves to the ';'.
		if (trim) {
			while (end > start && Character.isWhitespace(chrs[end - 1])) {
				end--;
			}
		}
		if (end == start && errorIfEmpty != null) {
			throw new SyntaxException(start, errorIfEmpty);
		}
		// pos is left at the stop character, not behind it, so the caller must read it.
		pos = i;
		return new String(chrs, start, end - start);
	}

	private static boolean isQuote(char c) {
		return c == '\'' || c == '"';
	}

	/**
	 * A null array contains nothing, so a null stop reads up to highIndex.
	 */
	private static boolean contains(char[] chars, char c) {
		if (chars != null) {
			for (char x : chars) {
				if (x == c) {
					return true;
				}
			}
		}
		return false;
	}
}

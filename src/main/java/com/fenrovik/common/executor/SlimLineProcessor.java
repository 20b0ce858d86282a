package com.fenrovik.common.executor;

import com.fenrovik.common.commands.AbstractCommand;
import com.fenrovik.common.commands.Command;
import com.fenrovik.common.commands.NonSemicolonTerminatedCommand;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Splits lines into statements. It keeps its state between lines (open comments, quotes and the
 * pending statement):
 * <ul>
 * <li>'--' comments the rest of the line, '/*' starts a comment that may span lines; comments do
 * not start a statement, a ';' inside them is ignored.</li>
 * <li>'...' and "..." are literals that may span lines.</li>
 * <li>Any other non-blank character starts a statement at the caller's line number.</li>
 * <li>';' ends the pending statement; a ';' with nothing pending is ignored.</li>
 * <li>A statement starting with a PL/SQL sequence (e.g. CREATE SCRIPT) ends only with a line
 * holding just '/', which belongs to it.</li>
 * <li>At the end of a line a pending statement that a {@link NonSemicolonTerminatedCommand} of the
 * executor finds complete (e.g. EXIT) is complete without ';'.</li>
 * </ul>
 */
public class SlimLineProcessor {

	/**
	 * A statement completed by a line, or a comment read outside of any statement.
	 */
	public static class Statement {

		/** the caller's number of the statement's first line */
		public final int startLine;

		/** the caller's number of the line that completed it */
		public final int endLine;

		/** the text from its first significant character, with its terminator */
		public final String text;

		/** the text without its terminator (trailing blanks removed) */
		public final String body;

		/** the text with comments removed, trimmed, without its terminator */
		public final String stripped;

		/** the input lines of the statement, each followed by "\n" */
		public final String lines;

		/** true for a comment outside of any statement */
		public final boolean comment;

		/** true if it was completed by a '/' line */
		public final boolean plsql;

		Statement(int startLine, int endLine, String text, String body, String stripped, String lines,
				boolean comment, boolean plsql) {
			this.startLine = startLine;
			this.endLine = endLine;
			this.text = text;
			this.body = body;
			this.stripped = stripped;
			this.lines = lines;
			this.comment = comment;
			this.plsql = plsql;
		}
	}

	private final GeneralExecutor executor;

	private boolean inBlockComment = false;

	/**
	 * 0 when no literal is open, else the quote character that closes the open one.
	 */
	private char quote = 0;

	private boolean pending = false;

	/**
	 * -1 while no statement is pending.
	 */
	private int startLine = -1;

	private final StringBuilder text = new StringBuilder();

	/**
	 * Mirrors text without comments; a closed block comment becomes one blank so the words on both
	 * sides stay apart.
	 */
	private final StringBuilder stripped = new StringBuilder();

	private final List<String> lines = new ArrayList<String>();

	/** comment read outside of a statement, while it spans lines */
	private StringBuilder comment = null;

	/**
	 * Only meaningful while comment is non-null.
	 */
	private int commentStart;

	public SlimLineProcessor(GeneralExecutor ex) {
		this.executor = ex;
	}

	/**
	 * Reads one line.
	 * 
	 * @param line the line (a trailing line separator is ignored)
	 * @param lineNumber the number of that line
	 * @return the number of the first line of the first statement completed by this line, or -1
	 */
	public int processLine(String line, int lineNumber) {
		// Comments are skipped, and only the first statement is reported; later statements
		// completed by the same line are dropped here.
		for (Statement s : process(line, lineNumber)) {
			if (!s.comment)
				return s.startLine;
		}
		return -1;
	}

	/**
	 * The command that would run the first statement of the text.
	 * 
	 * @return null if the text holds no statement
	 */
	public Command processLineForCommandType(String text) {
		// A fresh processor, so the pending state of this one is left untouched.
		SlimLineProcessor p = new SlimLineProcessor(executor);
		// The limit -1 keeps trailing empty lines; here lines are numbered from 0.
		String[] textLines = text.split("\r\n|\r|\n", -1);
		for (int i = 0; i < textLines.length; i++) {
			for (Statement s : p.process(textLines[i], i)) {
				if (!s.comment)
					return executor.findCommand(s.body, s.stripped, s.plsql);
			}
		}
		// Text that ends without a terminator still yields its command, looked up as a non-PL/SQL
		// statement.
		if (!p.pending)
			return null;
		String body = rtrim(p.text.toString());
		return executor.findCommand(body, p.stripped.toString().trim(), false);
	}

	/**
	 * @return the lines of the pending statement
	 */
	public synchronized List<String> getPendingLines() {
		if (!pending)
			return Collections.emptyList();
		return new ArrayList<String>(lines);
	}

	/**
	 * Forgets the pending statement and any open comment or literal.
	 */
	public synchronized void clear() {
		inBlockComment = false;
		quote = 0;
		comment = null;
		resetStatement();
	}

	private void resetStatement() {
		pending = false;
		startLine = -1;
		text.setLength(0);
		stripped.setLength(0);
		lines.clear();
	}

	/**
	 * Reads one line and returns the statements and comments it completed, in order.
	 */
	public synchronized List<Statement> process(String line, int lineNumber) {
		List<Statement> result = new ArrayList<Statement>();
		// Removes at most one "\n" and then one "\r", so "\r\n" goes too.
		if (line.endsWith("\n"))
			line = line.substring(0, line.length() - 1);
		if (line.endsWith("\r"))
			line = line.substring(0, line.length() - 1);

		// The line break is added before the line is scanned, so a statement spanning lines keeps
		// its breaks in text and stripped.
		if (pending) {
			lines.add(line);
			text.append('\n');
			stripped.append('\n');
		} else if (comment != null) {
			comment.append('\n');
		}

		// A '/' line counts only outside comments and literals. If the pending statement is not
		// PL/SQL, the '/' falls through and becomes part of the statement.
		if (!inBlockComment && quote == 0 && line.trim().equals("/")) {
			if (!pending) // a lone '/' without a block is ignored
				return result;
			if (isPLSQL()) {
				// The body is taken before the '/' line is appended, so it holds no terminator.
				String body = rtrim(text.toString());
				text.append(line);
				result.add(complete(lineNumber, body, true));
				return result;
			}
		}

		int len = line.length();
		for (int i = 0; i < len; i++) {
			char c = line.charAt(i);
			char next = i + 1 < len ? line.charAt(i + 1) : 0;
			if (inBlockComment) {
				if (c == '*' && next == '/') {
					inBlockComment = false;
					i++;
					if (pending) {
						text.append("*/");
						stripped.append(' ');
					} else {
						comment.append("*/");
						// A comment keeps its own start line; its stripped text is empty and it
						// has no lines.
						result.add(new Statement(commentStart, lineNumber, comment.toString(), comment.toString(),
								"", null, true, false));
						comment = null;
					}
				} else if (pending) {
					text.append(c);
				} else {
					comment.append(c);
				}
				continue;
			}
			if (quote != 0) {
				text.append(c);
				stripped.append(c);
				if (c == quote)
					quote = 0;
				continue;
			}
			// '--' ends the scan of the line. Inside a statement the comment goes into text only,
			// not into stripped.
			if (c == '-' && next == '-') {
				if (pending) {
					text.append(line.substring(i));
				} else {
					result.add(new Statement(lineNumber, lineNumber, line.substring(i), line.substring(i), "", null,
							true, false));
				}
				break;
			}
			if (c == '/' && next == '*') {
				inBlockComment = true;
				i++;
				if (pending) {
					text.append("/*");
				} else {
					comment = new StringBuilder("/*");
					commentStart = lineNumber;
				}
				continue;
			}
			// Blanks before a statement are dropped, so text starts at its first significant
			// character.
			if (Character.isWhitespace(c)) {
				if (pending) {
					text.append(c);
					stripped.append(c);
				}
				continue;
			}
			if (c == ';') {
				if (!pending)
					continue; // a ';' without statement is ignored
				// Inside a PL/SQL block ';' falls through and is kept as ordinary text.
				if (!isPLSQL()) {
					String body = rtrim(text.toString());
					text.append(';');
					result.add(complete(lineNumber, body, false));
					continue;
				}
			}
			// The line was not collected above while nothing was pending, so it is collected here.
			if (!pending) {
				pending = true;
				startLine = lineNumber;
				lines.clear();
				lines.add(line);
			}
			text.append(c);
			stripped.append(c);
			// The opening quote is appended first; the literal branch above then sees only the
			// characters after it.
			if (c == '\'' || c == '"')
				quote = c;
		}

		// The end-of-line check runs only outside literals and block comments, and the first
		// matching command that finds the statement complete ends it.
		if (pending && quote == 0 && !inBlockComment) {
			String body = rtrim(text.toString());
			String strippedText = stripped.toString().trim();
			ExecutorCharacterSequence seq = new ExecutorCharacterSequence(body);
			for (AbstractCommand cmd : executor.complicatedCommands) {
				if (cmd instanceof NonSemicolonTerminatedCommand && cmd.match(seq)
						&& ((NonSemicolonTerminatedCommand) cmd).isComplete(seq, strippedText)) {
					result.add(complete(lineNumber, body, false));
					break;
				}
			}
		}
		return result;
	}

	private boolean isPLSQL() {
		// Tested on the stripped text, so leading comments do not hide the keyword sequence.
		return executor.isPLSQL(stripped.toString());
	}

	private Statement complete(int lineNumber, String body, boolean plsql) {
		StringBuilder sb = new StringBuilder();
		for (String l : lines)
			sb.append(l).append('\n');
		Statement s = new Statement(startLine, lineNumber, text.toString(), body, stripped.toString().trim(),
				sb.toString(), false, plsql);
		// The state is reset, so the rest of the line can start a new statement.
		resetStatement();
		return s;
	}

	/**
	 * Removes trailing whitespace only, e.g. "SELECT 1 \n" gives "SELECT 1".
	 */
	private static String rtrim(String s) {
		int end = s.length();
		while (end > 0 && Character.isWhitespace(s.charAt(end - 1)))
			end--;
		return s.substring(0, end);
	}

	/**
	 * Whether the text starts with one of the keyword sequences (case-insensitive, words separated
	 * by blanks).
	 */
	public static boolean startsWithSequence(String text, String[][] sequences) {
		if (sequences == null)
			return false;
		// Words are compared case-insensitively, e.g. "create   script x" matches {{"CREATE",
		// "SCRIPT"}}.
		String[] words = text.trim().split("\\s+");
		for (String[] seq : sequences) {
			// A sequence longer than the text cannot match.
			if (seq.length > words.length)
				continue;
			boolean match = true;
			for (int i = 0; i < seq.length && match; i++)
				match = words[i].equalsIgnoreCase(seq[i]);
			if (match)
				return true;
		}
		return false;
	}
}

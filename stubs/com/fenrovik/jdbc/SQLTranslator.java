/*
 * Stand-in for the database server's JDBC driver, written for this project: it hands on to H2.
 */
package com.fenrovik.jdbc;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Maps the server's statements that the program sends and H2 lacks onto H2: OPEN SCHEMA becomes SET SCHEMA,
 * KILL SESSION id becomes CALL ABORT_SESSION(id), SYSTIMESTAMP becomes LOCALTIMESTAMP and CURRENT_SESSION becomes
 * SESSION_ID() (the *_BETWEEN functions and EXA_ALL_SESSIONS are in SYS, see StandInSetup); DESCRIBE,
 * EXPORT ... INTO LOCAL CSV FILE, IMPORT INTO ... FROM LOCAL CSV FILE, CREATE CONNECTION and ALTER USER ... IDENTIFIED BY
 * run as other statements (Special).
 */
final class SQLTranslator {

	private static final String DESCRIBE = "SELECT COLUMN_NAME, " + StandInSetup.COLUMN_TYPE
			+ " AS SQL_TYPE, IS_NULLABLE = 'YES' AS NULLABLE FROM INFORMATION_SCHEMA.COLUMNS"
			+ " WHERE TABLE_SCHEMA = COALESCE(?, CURRENT_SCHEMA) AND TABLE_NAME = ? ORDER BY ORDINAL_POSITION";

	private SQLTranslator() {
	}

	/** A statement of the server that runs as other statements on H2. */
	abstract static class Special {

		/** The update count, when run returns null. */
		int count = -1;

		/** Runs it on the H2 connection; returns the statement holding the result, or null (see count). */
		abstract Statement run(Connection h2, int resultSetType, int resultSetConcurrency) throws SQLException;
	}

	/** The SQL text for H2. */
	static String translate(String sql) {
		List<Token> tokens = tokenize(sql);
		Cursor c = new Cursor(sql, tokens);
		if (c.accept("KILL", "SESSION") && !c.atEnd()) {
			int end = tokens.size();
			while (tokens.get(end - 1).is(';')) {
				end--;
			}
			return "CALL ABORT_SESSION(" + translate(c.text(c.pos, end)) + ")";
		}
		StringBuilder out = new StringBuilder(sql);
		// back to front, so that the offsets of the tokens before stay valid
		for (int i = tokens.size() - 1; i >= 0; i--) {
			Token t = tokens.get(i);
			if (t.is("SYSTIMESTAMP")) {
				out.replace(t.start, t.end, "LOCALTIMESTAMP");
			} else if (t.is("CURRENT_SESSION")) {
				out.replace(t.start, t.end, "SESSION_ID()");
			} else if (i == 0 && t.is("OPEN") && tokens.size() > 1 && tokens.get(1).is("SCHEMA")) {
				out.replace(t.start, t.end, "SET");
			}
		}
		return out.toString();
	}

	/** The special statement for the SQL text, or null if the text goes to H2 as translate gives it. */
	static Special special(String sql) {
		Cursor c = new Cursor(sql, tokenize(sql));
		if (c.accept("DESCRIBE")) {
			return describe(c);
		}
		if (c.accept("EXPORT")) {
			return export(c);
		}
		if (c.accept("IMPORT", "INTO")) {
			return importCsv(c);
		}
		if (c.accept("CREATE", "CONNECTION")) {
			return createConnection(c);
		}
		if (c.accept("ALTER", "USER")) {
			return alterUser(c);
		}
		return null;
	}

	/** The name an identifier stands for: without quotes if quoted, else in upper case. */
	static String identifier(String text) {
		List<Token> tokens = tokenize(text);
		return tokens.size() == 1 ? tokens.get(0).value() : text;
	}

	/** DESCRIBE [schema.]table: the columns with their types and whether they take NULL. */
	private static Special describe(Cursor c) {
		List<String> name = new ArrayList<String>();
		do {
			Token t = c.next();
			if (t == null || !t.isName()) {
				return null;
			}
			name.add(t.value());
		} while (c.acceptChar('.'));
		if (!c.atEnd() || name.size() > 2) {
			return null;
		}
		final String schema = name.size() == 2 ? name.get(0) : null;
		final String table = name.get(name.size() - 1);
		return new Special() {
			@Override
			Statement run(Connection h2, int resultSetType, int resultSetConcurrency) throws SQLException {
				PreparedStatement ps = h2.prepareStatement(DESCRIBE, resultSetType, resultSetConcurrency);
				ps.setString(1, schema);
				ps.setString(2, table);
				ps.execute();
				return ps;
			}
		};
	}

	/** EXPORT (query) or EXPORT table, INTO LOCAL CSV FILE 'file' and its options: through CSVWRITE. */
	private static Special export(Cursor c) {
		final String query;
		if (c.acceptChar('(')) {
			int open = c.pos - 1;
			int close = c.closingParenthesis();
			if (close < 0) {
				return null;
			}
			query = translate(c.text(open + 1, close).replaceAll("[\\s;]+$", ""));
			c.pos = close + 1;
		} else {
			int from = c.pos;
			c.skipTo("INTO");
			query = "SELECT * FROM " + c.text(from, c.pos);
		}
		if (!c.accept("INTO", "LOCAL", "CSV", "FILE")) {
			return null;
		}
		final String file = c.value();
		final StringBuilder options = new StringBuilder();
		String delimiter = null;
		String delimit = "AUTO";
		boolean header = false;
		while (!c.atEnd()) {
			if (c.accept("ENCODING")) {
				option(options, "charset", c.value());
			} else if (c.accept("ROW", "SEPARATOR")) {
				option(options, "lineSeparator", rowSeparator(c.value()));
			} else if (c.accept("COLUMN", "SEPARATOR")) {
				option(options, "fieldSeparator", c.value());
			} else if (c.accept("COLUMN", "DELIMITER")) {
				delimiter = c.value();
			} else if (c.accept("DELIMIT")) {
				delimit = c.value();
			} else if (c.accept("WITH", "COLUMN", "NAMES")) {
				header = true;
			} else {
				return null;
			}
		}
		// CSVWRITE delimits every value (ALWAYS) or none (NEVER); AUTO delimits every value too
		if ("NEVER".equals(delimit)) {
			delimiter = "";
		}
		if (delimiter != null) {
			option(options, "fieldDelimiter", delimiter);
			option(options, "escape", delimiter);
		}
		option(options, "writeColumnHeader", String.valueOf(header));
		if (file == null) {
			return null;
		}
		return new Special() {
			@Override
			Statement run(Connection h2, int resultSetType, int resultSetConcurrency) throws SQLException {
				try (PreparedStatement ps = h2.prepareStatement("CALL CSVWRITE(?, ?, ?)")) {
					ps.setString(1, new File(file).getAbsolutePath());
					ps.setString(2, query);
					ps.setString(3, options.toString());
					try (ResultSet rs = ps.executeQuery()) {
						rs.next();
						count = rs.getInt(1);
					}
				}
				return null;
			}
		};
	}

	/** IMPORT INTO table FROM LOCAL CSV FILE 'file' and its options: through CSVREAD. */
	private static Special importCsv(Cursor c) {
		int from = c.pos;
		c.skipTo("FROM");
		final String table = c.text(from, c.pos);
		if (!c.accept("FROM", "LOCAL", "CSV", "FILE")) {
			return null;
		}
		final String file = c.value();
		final StringBuilder options = new StringBuilder();
		String separator = ",";
		int skip = 0;
		while (!c.atEnd()) {
			if (c.accept("ENCODING")) {
				option(options, "charset", c.value());
			} else if (c.accept("ROW", "SEPARATOR")) {
				// CSVREAD takes CR, LF and CRLF alike
				c.value();
			} else if (c.accept("COLUMN", "SEPARATOR")) {
				separator = c.value();
				option(options, "fieldSeparator", separator);
			} else if (c.accept("COLUMN", "DELIMITER")) {
				String delimiter = c.value();
				option(options, "fieldDelimiter", delimiter);
				option(options, "escape", delimiter);
			} else if (c.accept("SKIP")) {
				skip = Integer.parseInt(c.value());
			} else if (c.accept("REJECT", "LIMIT")) {
				// not kept: the first row H2 can't take ends the import
				c.value();
			} else {
				return null;
			}
		}
		if (file == null || separator == null || separator.isEmpty()) {
			return null;
		}
		final char fieldSeparator = separator.charAt(0);
		final int skipRows = skip;
		return new Special() {
			@Override
			Statement run(Connection h2, int resultSetType, int resultSetConcurrency) throws SQLException {
				int columns;
				try (PreparedStatement ps = h2.prepareStatement("SELECT * FROM " + table)) {
					columns = ps.getMetaData().getColumnCount();
				}
				// CSVREAD takes the column names separated by the field separator
				StringBuilder names = new StringBuilder();
				for (int i = 1; i <= columns; i++) {
					if (i > 1) {
						names.append(fieldSeparator);
					}
					names.append('C').append(i);
				}
				// CSVREAD reads its arguments when the statement is prepared, so they go in through variables
				String[][] variables = { { "@EXA_IMPORT_FILE", new File(file).getAbsolutePath() },
						{ "@EXA_IMPORT_COLUMNS", names.toString() }, { "@EXA_IMPORT_OPTIONS", options.toString() } };
				for (String[] variable : variables) {
					try (PreparedStatement ps = h2.prepareStatement("SET " + variable[0] + " = ?")) {
						ps.setString(1, variable[1]);
						ps.execute();
					}
				}
				PreparedStatement insert = h2.prepareStatement("INSERT INTO " + table
						+ " SELECT * FROM CSVREAD(@EXA_IMPORT_FILE, @EXA_IMPORT_COLUMNS, @EXA_IMPORT_OPTIONS) OFFSET ? ROWS");
				insert.setInt(1, skipRows);
				insert.execute();
				return insert;
			}
		};
	}

	/** CREATE CONNECTION name TO 'address' [USER 'user' IDENTIFIED BY 'password']: a row of the connection table. */
	private static Special createConnection(Cursor c) {
		Token name = c.next();
		if (name == null || !name.isName() || !c.accept("TO")) {
			return null;
		}
		String connectionName = name.value();
		String address = c.value();
		String user = null;
		if (c.accept("USER")) {
			user = c.value();
			// the password is not kept
			if (c.accept("IDENTIFIED", "BY")) {
				c.value();
			}
		}
		if (address == null || !c.atEnd()) {
			return null;
		}
		return update("INSERT INTO SYS." + StandInSetup.CONNECTIONS
				+ " (CONNECTION_NAME, CONNECTION_STRING, USER_NAME) VALUES (?, ?, ?)", connectionName, address, user);
	}

	/** ALTER USER name IDENTIFIED BY "password": H2's ALTER USER name SET PASSWORD. */
	private static Special alterUser(Cursor c) {
		Token name = c.next();
		if (name == null || !name.isName() || !c.accept("IDENTIFIED", "BY")) {
			return null;
		}
		String password = c.value();
		if (password == null || !c.atEnd()) {
			return null;
		}
		return update("ALTER USER " + name.text + " SET PASSWORD ?", password);
	}

	/** A statement that runs the SQL with the values as its parameters and counts no rows. */
	private static Special update(final String sql, final String... values) {
		return new Special() {
			@Override
			Statement run(Connection h2, int resultSetType, int resultSetConcurrency) throws SQLException {
				try (PreparedStatement ps = h2.prepareStatement(sql)) {
					for (int i = 0; i < values.length; i++) {
						ps.setString(i + 1, values[i]);
					}
					ps.executeUpdate();
				}
				count = 0;
				return null;
			}
		};
	}

	/** Adds key=value to the options of CSVREAD/CSVWRITE, which are separated by blanks. */
	private static void option(StringBuilder options, String key, String value) {
		if (value == null) {
			return;
		}
		if (options.length() > 0) {
			options.append(' ');
		}
		options.append(key).append('=').append(value.replace("\\", "\\\\").replace(" ", "\\ "));
	}

	private static String rowSeparator(String name) {
		if ("LF".equals(name)) {
			return "\n";
		}
		if ("CR".equals(name)) {
			return "\r";
		}
		if ("CRLF".equals(name)) {
			return "\r\n";
		}
		return name;
	}

	/** Splits the SQL text into words, quoted identifiers, string literals and other characters, without comments. */
	private static List<Token> tokenize(String sql) {
		List<Token> tokens = new ArrayList<Token>();
		int n = sql.length();
		int i = 0;
		while (i < n) {
			char c = sql.charAt(i);
			int start = i;
			char kind;
			if (Character.isWhitespace(c)) {
				i++;
				continue;
			} else if (sql.startsWith("--", i)) {
				int end = sql.indexOf('\n', i);
				i = end < 0 ? n : end + 1;
				continue;
			} else if (sql.startsWith("/*", i)) {
				int end = sql.indexOf("*/", i + 2);
				i = end < 0 ? n : end + 2;
				continue;
			} else if (c == '\'' || c == '"') {
				kind = c == '\'' ? Token.STRING : Token.QUOTED;
				i++;
				while (i < n) {
					if (sql.charAt(i) != c) {
						i++;
					} else if (i + 1 < n && sql.charAt(i + 1) == c) {
						i += 2;
					} else {
						i++;
						break;
					}
				}
			} else if (Character.isLetterOrDigit(c) || c == '_') {
				kind = Token.WORD;
				while (i < n && (Character.isLetterOrDigit(sql.charAt(i)) || sql.charAt(i) == '_')) {
					i++;
				}
			} else {
				kind = Token.OTHER;
				i++;
			}
			tokens.add(new Token(kind, start, i, sql.substring(start, i)));
		}
		return tokens;
	}

	private static final class Token {

		static final char WORD = 'w';
		static final char QUOTED = 'q';
		static final char STRING = 's';
		static final char OTHER = 'o';

		final char kind;
		final int start;
		final int end;
		final String text;

		Token(char kind, int start, int end, String text) {
			this.kind = kind;
			this.start = start;
			this.end = end;
			this.text = text;
		}

		boolean is(String word) {
			return kind == WORD && text.equalsIgnoreCase(word);
		}

		boolean is(char c) {
			return kind == OTHER && text.charAt(0) == c;
		}

		/** A word or a quoted identifier. */
		boolean isName() {
			return kind == WORD || kind == QUOTED;
		}

		/** A literal without its quotes, a quoted identifier without its quotes, a word in upper case. */
		String value() {
			if (kind == STRING || kind == QUOTED) {
				String quote = text.substring(0, 1);
				String inner = text.length() > 1 && text.endsWith(quote) ? text.substring(1, text.length() - 1)
						: text.substring(1);
				return inner.replace(quote + quote, quote);
			}
			return kind == WORD ? text.toUpperCase(Locale.ENGLISH) : text;
		}
	}

	/** Walks the tokens of one SQL text. */
	private static final class Cursor {

		final String sql;
		final List<Token> tokens;
		int pos = 0;

		Cursor(String sql, List<Token> tokens) {
			this.sql = sql;
			this.tokens = tokens;
		}

		/** Takes the words if they come next. */
		boolean accept(String... words) {
			if (pos + words.length > tokens.size()) {
				return false;
			}
			for (int k = 0; k < words.length; k++) {
				if (!tokens.get(pos + k).is(words[k])) {
					return false;
				}
			}
			pos += words.length;
			return true;
		}

		boolean acceptChar(char c) {
			if (pos < tokens.size() && tokens.get(pos).is(c)) {
				pos++;
				return true;
			}
			return false;
		}

		Token next() {
			return pos < tokens.size() ? tokens.get(pos++) : null;
		}

		/** The value after an optional '=', or null at the end. */
		String value() {
			acceptChar('=');
			Token t = next();
			return t == null ? null : t.value();
		}

		/** Only semicolons are left. */
		boolean atEnd() {
			for (int k = pos; k < tokens.size(); k++) {
				if (!tokens.get(k).is(';')) {
					return false;
				}
			}
			return true;
		}

		/** Moves to the word, or to the end. */
		void skipTo(String word) {
			while (pos < tokens.size() && !tokens.get(pos).is(word)) {
				pos++;
			}
		}

		/** The index of the ')' that closes the '(' just taken, or -1. */
		int closingParenthesis() {
			int depth = 1;
			for (int k = pos; k < tokens.size(); k++) {
				if (tokens.get(k).is('(')) {
					depth++;
				} else if (tokens.get(k).is(')') && --depth == 0) {
					return k;
				}
			}
			return -1;
		}

		/** The SQL text from token from up to token to (exclusive), trimmed. */
		String text(int from, int to) {
			if (from >= to) {
				return "";
			}
			return sql.substring(tokens.get(from).start, tokens.get(to - 1).end).trim();
		}
	}
}

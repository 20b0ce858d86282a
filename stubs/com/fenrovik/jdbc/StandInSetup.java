/*
 * Stand-in for the database server's JDBC driver, written for this project: it hands on to H2.
 */
package com.fenrovik.jdbc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Creates in the H2 database what the program reads from the server: the schemas SYS and EXA_STATISTICS, the
 * statistics tables (empty), the server's functions H2 lacks, and the system views as views over H2's
 * INFORMATION_SCHEMA. Sets the search path of each session to SYS, so that those functions and views are found
 * from every schema without the schema name.
 */
final class StandInSetup {

	/** H2's column type as text, e.g. CHARACTER VARYING(100), from a row of INFORMATION_SCHEMA.COLUMNS. */
	static final String COLUMN_TYPE = "CASE WHEN CHARACTER_MAXIMUM_LENGTH IS NOT NULL"
			+ " THEN DATA_TYPE || '(' || CHARACTER_MAXIMUM_LENGTH || ')'"
			+ " WHEN DATA_TYPE = 'NUMERIC' THEN DATA_TYPE || '(' || NUMERIC_PRECISION || ',' || NUMERIC_SCALE || ')'"
			+ " ELSE DATA_TYPE END";

	/** The table of the connection objects. */
	static final String CONNECTIONS = "EXA_STANDIN_CONNECTIONS";

	private static final String SYSTEM_SCHEMAS = "('INFORMATION_SCHEMA', 'SYS', 'EXA_STATISTICS')";

	private static final String[] DB_SIZE = { "RAW_OBJECT_SIZE", "MEM_OBJECT_SIZE", "AUXILIARY_SIZE",
			"STATISTICS_SIZE", "RECOMMENDED_DB_RAM_SIZE", "STORAGE_SIZE", "USE", "OBJECT_COUNT" };

	private static final String[] MONITOR = { "LOAD", "CPU", "TEMP_DB_RAM", "HDD_READ", "HDD_WRITE", "SWAP", "NET" };

	private static final String[] INTERVALS = { "HOURLY", "DAILY", "MONTHLY" };

	private StandInSetup() {
	}

	/** Creates what is missing (the first login does), and sets the search path. */
	static void prepare(Connection h2) throws SQLException {
		boolean done;
		try (PreparedStatement ps = h2.prepareStatement(
				"SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ?")) {
			ps.setString(1, "SYS");
			// created last
			ps.setString(2, "EXA_SQL_KEYWORDS");
			try (ResultSet rs = ps.executeQuery()) {
				rs.next();
				done = rs.getInt(1) > 0;
			}
		}
		try (Statement st = h2.createStatement()) {
			if (!done) {
				for (String sql : statements()) {
					st.execute(sql);
				}
			}
			st.execute("SET SCHEMA_SEARCH_PATH SYS");
		}
	}

	private static List<String> statements() {
		List<String> sql = new ArrayList<String>();
		sql.add("CREATE SCHEMA IF NOT EXISTS SYS");
		sql.add("CREATE SCHEMA IF NOT EXISTS EXA_STATISTICS");
		sql.add("GRANT SELECT ON SCHEMA SYS TO PUBLIC");
		sql.add("GRANT SELECT ON SCHEMA EXA_STATISTICS TO PUBLIC");

		// statistics read by the system monitor: per measure on the last day, and per hour, day and month
		sql.add(table("EXA_DB_SIZE_LAST_DAY", "MEASURE_TIME", DB_SIZE));
		sql.add(table("EXA_USAGE_LAST_DAY", "MEASURE_TIME", "USERS", "QUERIES"));
		sql.add(table("EXA_MONITOR_LAST_DAY", "MEASURE_TIME", MONITOR));
		for (String interval : INTERVALS) {
			sql.add(table("EXA_DB_SIZE_" + interval, "INTERVAL_START", avgMax(DB_SIZE)));
			sql.add(table("EXA_USAGE_" + interval, "INTERVAL_START", "USERS_AVG", "USERS_MAX", "QUERIES_AVG",
					"QUERIES_MAX", "IDLE"));
			sql.add(table("EXA_MONITOR_" + interval, "INTERVAL_START", avgMax(MONITOR)));
		}

		String functions = StandInFunctions.class.getName();
		for (String[] f : new String[][] { { "MINUTES_BETWEEN", "minutesBetween" },
				{ "HOURS_BETWEEN", "hoursBetween" }, { "DAYS_BETWEEN", "daysBetween" },
				{ "MONTHS_BETWEEN", "monthsBetween" } }) {
			sql.add("CREATE ALIAS IF NOT EXISTS SYS." + f[0] + " FOR '" + functions + "." + f[1] + "'");
		}

		String schemas = "SELECT SCHEMA_NAME, SCHEMA_OWNER, REMARKS AS SCHEMA_COMMENT FROM INFORMATION_SCHEMA.SCHEMATA"
				+ " WHERE SCHEMA_NAME NOT IN " + SYSTEM_SCHEMAS;
		sql.add("CREATE OR REPLACE VIEW SYS.EXA_SCHEMAS AS " + schemas);
		sql.add("CREATE OR REPLACE VIEW SYS.EXA_ALL_SCHEMAS AS " + schemas);
		sql.add("CREATE OR REPLACE VIEW SYS.EXA_ALL_TABLES AS SELECT T.TABLE_SCHEMA, T.TABLE_NAME,"
				+ " S.SCHEMA_OWNER AS TABLE_OWNER, T.ROW_COUNT_ESTIMATE AS TABLE_ROW_COUNT,"
				+ " FALSE AS TABLE_HAS_DISTRIBUTION_KEY, T.REMARKS AS TABLE_COMMENT"
				+ " FROM INFORMATION_SCHEMA.TABLES T JOIN INFORMATION_SCHEMA.SCHEMATA S ON S.SCHEMA_NAME = T.TABLE_SCHEMA"
				+ " WHERE T.TABLE_TYPE = 'BASE TABLE' AND T.TABLE_SCHEMA NOT IN " + SYSTEM_SCHEMAS);
		sql.add("CREATE OR REPLACE VIEW SYS.EXA_ALL_VIEWS AS SELECT V.TABLE_SCHEMA AS VIEW_SCHEMA,"
				+ " V.TABLE_NAME AS VIEW_NAME, S.SCHEMA_OWNER AS VIEW_OWNER, V.TABLE_SCHEMA AS SCOPE_SCHEMA,"
				+ " 'CREATE VIEW ' || QUOTE_IDENT(V.TABLE_SCHEMA) || '.' || QUOTE_IDENT(V.TABLE_NAME) || ' AS '"
				+ " || V.VIEW_DEFINITION || ';' AS VIEW_TEXT, V.REMARKS AS VIEW_COMMENT"
				+ " FROM INFORMATION_SCHEMA.VIEWS V JOIN INFORMATION_SCHEMA.SCHEMATA S ON S.SCHEMA_NAME = V.TABLE_SCHEMA"
				+ " WHERE V.TABLE_SCHEMA NOT IN " + SYSTEM_SCHEMAS);
		String columns = "SELECT TABLE_SCHEMA AS COLUMN_SCHEMA, TABLE_NAME AS COLUMN_TABLE, COLUMN_NAME, "
				+ COLUMN_TYPE + " AS COLUMN_TYPE, ORDINAL_POSITION AS COLUMN_ORDINAL_POSITION,"
				+ " IS_NULLABLE = 'YES' AS COLUMN_IS_NULLABLE, FALSE AS COLUMN_IS_DISTRIBUTION_KEY, COLUMN_DEFAULT,"
				+ " CASE WHEN IS_IDENTITY = 'YES' THEN IDENTITY_BASE END AS COLUMN_IDENTITY,"
				+ " REMARKS AS COLUMN_COMMENT FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA ";
		sql.add("CREATE OR REPLACE VIEW SYS.EXA_ALL_COLUMNS AS " + columns + "NOT IN " + SYSTEM_SCHEMAS);
		sql.add("CREATE OR REPLACE VIEW SYS.EXA_SYS_COLUMNS AS " + columns + "IN ('SYS', 'EXA_STATISTICS')");
		sql.add("CREATE OR REPLACE VIEW SYS.EXA_SYSCAT AS SELECT TABLE_SCHEMA AS SCHEMA_NAME, TABLE_NAME AS OBJECT_NAME,"
				+ " CASE WHEN TABLE_TYPE = 'VIEW' THEN 'VIEW' ELSE 'TABLE' END AS OBJECT_TYPE, REMARKS AS OBJECT_COMMENT"
				+ " FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA IN ('SYS', 'EXA_STATISTICS')");
		// the user's functions (H2 aliases) stand for scripts
		sql.add("CREATE OR REPLACE VIEW SYS.EXA_ALL_SCRIPTS AS SELECT R.ROUTINE_SCHEMA AS SCRIPT_SCHEMA,"
				+ " R.ROUTINE_NAME AS SCRIPT_NAME, S.SCHEMA_OWNER AS SCRIPT_OWNER, R.ROUTINE_TYPE AS SCRIPT_TYPE,"
				+ " R.EXTERNAL_LANGUAGE AS SCRIPT_LANGUAGE, CAST(NULL AS VARCHAR) AS SCRIPT_INPUT_TYPE,"
				+ " R.DATA_TYPE AS SCRIPT_RESULT_TYPE, COALESCE(R.ROUTINE_DEFINITION, R.EXTERNAL_NAME) AS SCRIPT_TEXT,"
				+ " R.REMARKS AS SCRIPT_COMMENT FROM INFORMATION_SCHEMA.ROUTINES R"
				+ " JOIN INFORMATION_SCHEMA.SCHEMATA S ON S.SCHEMA_NAME = R.ROUTINE_SCHEMA"
				+ " WHERE R.ROUTINE_SCHEMA NOT IN " + SYSTEM_SCHEMAS);
		sql.add("CREATE OR REPLACE VIEW SYS.EXA_ALL_USERS AS SELECT USER_NAME, CAST(NULL AS TIMESTAMP) AS CREATED,"
				+ " REMARKS AS USER_COMMENT FROM INFORMATION_SCHEMA.USERS");
		sql.add("CREATE OR REPLACE VIEW SYS.EXA_ALL_ROLES AS SELECT ROLE_NAME, CAST(NULL AS TIMESTAMP) AS CREATED,"
				+ " REMARKS AS ROLE_COMMENT FROM INFORMATION_SCHEMA.ROLES");
		sql.add("CREATE OR REPLACE VIEW SYS.EXA_ALL_OBJ_PRIVS AS SELECT P.TABLE_SCHEMA AS OBJECT_SCHEMA,"
				+ " P.TABLE_NAME AS OBJECT_NAME, CASE WHEN T.TABLE_TYPE = 'VIEW' THEN 'VIEW' ELSE 'TABLE' END AS OBJECT_TYPE,"
				+ " P.PRIVILEGE_TYPE AS PRIVILEGE, P.GRANTEE, P.GRANTOR FROM INFORMATION_SCHEMA.TABLE_PRIVILEGES P"
				+ " JOIN INFORMATION_SCHEMA.TABLES T ON T.TABLE_SCHEMA = P.TABLE_SCHEMA AND T.TABLE_NAME = P.TABLE_NAME");
		String rolePrivs = "SELECT GRANTEE, GRANTEDROLE AS GRANTED_ROLE, FALSE AS ADMIN_OPTION"
				+ " FROM INFORMATION_SCHEMA.RIGHTS WHERE GRANTEDROLE IS NOT NULL";
		sql.add("CREATE OR REPLACE VIEW SYS.EXA_DBA_ROLE_PRIVS AS " + rolePrivs);
		sql.add("CREATE OR REPLACE VIEW SYS.EXA_USER_ROLE_PRIVS AS " + rolePrivs + " AND GRANTEE = CURRENT_USER");
		sql.add("CREATE OR REPLACE VIEW SYS.EXA_ROLE_ROLE_PRIVS AS " + rolePrivs + " AND GRANTEETYPE = 'ROLE'");
		// H2 has no connection objects: CREATE CONNECTION keeps them in this table (see SQLTranslator), without password
		sql.add("CREATE TABLE IF NOT EXISTS SYS." + CONNECTIONS + " (CONNECTION_NAME VARCHAR(128) PRIMARY KEY,"
				+ " CONNECTION_STRING VARCHAR(2000), USER_NAME VARCHAR(128), CREATED TIMESTAMP DEFAULT LOCALTIMESTAMP,"
				+ " CONNECTION_COMMENT VARCHAR(2000))");
		sql.add("CREATE OR REPLACE VIEW SYS.EXA_ALL_CONNECTIONS AS SELECT CONNECTION_NAME, CREATED, CONNECTION_COMMENT"
				+ " FROM SYS." + CONNECTIONS);
		sql.add("CREATE OR REPLACE VIEW SYS.EXA_SESSION_CONNECTIONS AS SELECT CONNECTION_NAME, CONNECTION_STRING, USER_NAME,"
				+ " CREATED, CONNECTION_COMMENT FROM SYS." + CONNECTIONS);
		sql.add("CREATE OR REPLACE VIEW SYS.EXA_ALL_SESSIONS AS SELECT SESSION_ID, USER_NAME, SESSION_STATE AS STATUS,"
				+ " SESSION_START AS LOGIN_TIME, CLIENT_ADDR AS HOST, EXECUTING_STATEMENT AS SQL_TEXT"
				+ " FROM INFORMATION_SCHEMA.SESSIONS");
		sql.add("CREATE ALIAS IF NOT EXISTS SYS.EXA_SQL_KEYWORD_LIST FOR '" + functions + ".sqlKeywords'");
		sql.add("CREATE OR REPLACE VIEW SYS.EXA_SQL_KEYWORDS AS SELECT KEYWORD, RESERVED FROM SYS.EXA_SQL_KEYWORD_LIST()");
		return sql;
	}

	private static String table(String name, String timeColumn, String... columns) {
		StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS EXA_STATISTICS.").append(name).append(" (")
				.append(timeColumn).append(" TIMESTAMP");
		for (String column : columns) {
			sb.append(", ").append(column).append(" DOUBLE PRECISION");
		}
		return sb.append(')').toString();
	}

	private static String[] avgMax(String[] columns) {
		String[] both = new String[columns.length * 2];
		for (int i = 0; i < columns.length; i++) {
			both[2 * i] = columns[i] + "_AVG";
			both[2 * i + 1] = columns[i] + "_MAX";
		}
		return both;
	}
}

/*
 * Turns system-table queries into hierarchy nodes. Each load method runs one SQL statement through
 * query, which takes a connection from the supplier, binds the string parameters and maps every
 * row with a RowReader into a node pointing at the given parent. SQLExceptions, and any other
 * failure of the supplier, leave as ConnectionException. The static create methods only format
 * statements from nodes already loaded and use no connection.
 */
package com.fenrovik.meta.exasolutionInc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import com.fenrovik.jdbc.ConnectionException;
import com.fenrovik.jdbc.EXADatabaseMetaData;
import com.fenrovik.meta.HierarchyInternalNode;
import com.fenrovik.meta.exasolution.EXASolutionColumn;
import com.fenrovik.meta.exasolution.EXASolutionConnection;
import com.fenrovik.meta.exasolution.EXASolutionConnectionEditable;
import com.fenrovik.meta.exasolution.EXASolutionDatabase;
import com.fenrovik.meta.exasolution.EXASolutionRole;
import com.fenrovik.meta.exasolution.EXASolutionSchema;
import com.fenrovik.meta.exasolution.EXASolutionScript;
import com.fenrovik.meta.exasolution.EXASolutionTable;
import com.fenrovik.meta.exasolution.EXASolutionUser;
import com.fenrovik.meta.exasolution.IdentifierUtils;

/**
 * Reads the meta information from the system tables of the database, one level of the hierarchy per call, on the
 * metadata connection. Also builds the statements of the object info actions that need more than one object.
 */
public class EXASolutionIncMetaInformationLader {

    /**
     * Maps the current row to one element; query advances the cursor itself, so a reader must only
     * read.
     */
    private interface RowReader<T> {
        T read(ResultSet rs) throws SQLException;
    }

    /**
     * Asked for a connection on every query; the connection is used but never closed here.
     */
    private final Callable<? extends Connection> metaConnection;

    /**
     * @param metaConnection gives the metadata connection
     */
    public EXASolutionIncMetaInformationLader(Callable<? extends Connection> metaConnection) {
        this.metaConnection = metaConnection;
    }

    private Connection getConnection() throws ConnectionException {
        try {
            return metaConnection.call();
        } catch (SQLException e) {
            // An SQLException keeps its cause via toConnectionException; any other exception is
            // reduced to its toString text without a cause.
            throw toConnectionException(e);
        } catch (Exception e) {
            throw new ConnectionException(e.toString());
        }
    }

    private static ConnectionException toConnectionException(SQLException e) {
        // A ConnectionException is passed on unchanged so it is not wrapped twice; otherwise the
        // message is copied and the original kept as cause.
        if (e instanceof ConnectionException)
            return (ConnectionException) e;
        final ConnectionException c = new ConnectionException(e.getMessage());
        c.initCause(e);
        return c;
    }

    /**
     * Runs the query with the given parameters and reads each row.
     */
    private <T> List<T> query(String sql, RowReader<T> reader, String... parameters) throws ConnectionException {
        final List<T> list = new ArrayList<T>();
        try (PreparedStatement ps = getConnection().prepareStatement(sql)) {
            // Parameters bind in order to the ? markers, the first to index 1; statement and
            // result set close even when a reader throws, and an empty result gives an empty list.
            for (int i = 0; i < parameters.length; i++)
                ps.setString(i + 1, parameters[i]);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next())
                    list.add(reader.read(rs));
            }
        } catch (SQLException e) {
            throw toConnectionException(e);
        }
        return list;
    }

    /**
     * The name of the database.
     */
    public String loadDatabaseName() throws ConnectionException {
        try {
            // Requires the driver's metadata to be EXADatabaseMetaData.
            return ((EXADatabaseMetaData) getConnection().getMetaData()).getDatabaseName();
        } catch (SQLException e) {
            throw toConnectionException(e);
        }
    }

    /**
     * The SQL keywords of the database in upper case, each with whether it is reserved.
     */
    public Map<String, Boolean> loadKeywords() throws ConnectionException {
        // The LinkedHashMap keeps the alphabetical order of the query; a keyword listed twice
        // keeps its last flag, and getBoolean reads a NULL RESERVED as false.
        final Map<String, Boolean> keywords = new LinkedHashMap<String, Boolean>();
        for (Object[] row : query("SELECT KEYWORD, RESERVED FROM SYS.EXA_SQL_KEYWORDS ORDER BY 1", rs -> new Object[] { rs.getString(1), rs.getBoolean(2) }))
            keywords.put((String) row[0], (Boolean) row[1]);
        return keywords;
    }

    /**
     * The system schemas SYS and EXA_STATISTICS, then the schemas of EXA_SCHEMAS.
     */
    public List<EXASolutionIncSchema> loadSchemas(EXASolutionDatabase database) throws ConnectionException {
        final List<EXASolutionIncSchema> list = new ArrayList<EXASolutionIncSchema>();
        // SYS and EXA_STATISTICS are added by hand, first and with null owner and comment, so
        // getSystemSchema finds them; the queried schemas follow in name order, marked as not
        // system.
        list.add(new EXASolutionIncSchema(this, database, EXASolutionDatabase.SYSTEM_SCHEMA, null, null, true));
        list.add(new EXASolutionIncSchema(this, database, EXASolutionDatabase.STATISTICS_SCHEMA, null, null, true));
        list.addAll(query("SELECT SCHEMA_NAME, SCHEMA_OWNER, SCHEMA_COMMENT FROM SYS.EXA_SCHEMAS ORDER BY 1",
                rs -> new EXASolutionIncSchema(this, database, rs.getString(1), rs.getString(2), rs.getString(3), false)));
        return list;
    }

    /**
     * The tables of a schema; for a system schema all objects of EXA_SYSCAT.
     */
    public List<EXASolutionIncTable> loadTables(EXASolutionSchema schema) throws ConnectionException {
        // For a system schema each EXA_SYSCAT object becomes a table with owner and row count
        // null, e.g. schema SYS yields one node per row whose SCHEMA_NAME is 'SYS'.
        if (schema.isSystemSchema())
            return query("SELECT OBJECT_NAME, OBJECT_COMMENT FROM SYS.EXA_SYSCAT WHERE SCHEMA_NAME = ? ORDER BY 1",
                    rs -> new EXASolutionIncTable(this, schema, rs.getString(1), null, null, rs.getString(2)), schema.getName());
        return query("SELECT TABLE_NAME, TABLE_OWNER, TABLE_ROW_COUNT, TABLE_COMMENT FROM SYS.EXA_ALL_TABLES WHERE TABLE_SCHEMA = ? ORDER BY 1",
                rs -> new EXASolutionIncTable(this, schema, rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4)), schema.getName());
    }

    public List<EXASolutionIncView> loadViews(EXASolutionSchema schema) throws ConnectionException {
        // VIEW_TEXT becomes the view's shown, DDL and editor text.
        return query("SELECT VIEW_NAME, VIEW_OWNER, VIEW_TEXT, VIEW_COMMENT FROM SYS.EXA_ALL_VIEWS WHERE VIEW_SCHEMA = ? ORDER BY 1",
                rs -> new EXASolutionIncView(this, schema, rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4)), schema.getName());
    }

    public List<EXASolutionScript> loadScripts(EXASolutionSchema schema) throws ConnectionException {
        // SCRIPT_TEXT holds the whole CREATE SCRIPT statement, which the script node shows and
        // ends with a slash line.
        return query("SELECT SCRIPT_NAME, SCRIPT_OWNER, SCRIPT_TYPE, SCRIPT_LANGUAGE, SCRIPT_TEXT, SCRIPT_COMMENT FROM SYS.EXA_ALL_SCRIPTS WHERE SCRIPT_SCHEMA = ? ORDER BY 1",
                rs -> new EXASolutionScript(schema, rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4), rs.getString(5), rs.getString(6)), schema.getName());
    }

    /**
     * The columns of a table or view in their order; for a table of a system schema from EXA_SYS_COLUMNS.
     */
    public List<EXASolutionColumn> loadColumns(HierarchyInternalNode tableOrView) throws ConnectionException {
        // The parent of a table or view must be a schema; its system flag chooses the column
        // source.
        final EXASolutionSchema schema = (EXASolutionSchema) tableOrView.getPrimaryPosition();
        final String columns = schema.isSystemSchema() ? "SYS.EXA_SYS_COLUMNS" : "SYS.EXA_ALL_COLUMNS";
        // Only the fixed table name is concatenated; schema and table names bind as parameters in
        // that order, and COLUMN_IDENTITY is reduced to whether it is non-null.
        return query("SELECT COLUMN_NAME, COLUMN_TYPE, COLUMN_IS_NULLABLE, COLUMN_IS_DISTRIBUTION_KEY, COLUMN_DEFAULT, COLUMN_IDENTITY, COLUMN_COMMENT FROM " + columns
                + " WHERE COLUMN_SCHEMA = ? AND COLUMN_TABLE = ? ORDER BY COLUMN_ORDINAL_POSITION",
                rs -> new EXASolutionColumn(tableOrView, rs.getString(1), rs.getString(2), rs.getBoolean(3), rs.getBoolean(4), rs.getString(5), rs.getString(6) != null, rs.getString(7)),
                schema.getName(), tableOrView.getName());
    }

    public List<EXASolutionUser> loadUsers(EXASolutionDatabase database) throws ConnectionException {
        // One user node per row in name order, with the creation date kept as a string.
        return query("SELECT USER_NAME, CREATED, USER_COMMENT FROM SYS.EXA_ALL_USERS ORDER BY 1",
                rs -> new EXASolutionUser(database, rs.getString(1), rs.getString(2), rs.getString(3)));
    }

    public List<EXASolutionRole> loadRoles(EXASolutionDatabase database) throws ConnectionException {
        return query("SELECT ROLE_NAME, CREATED, ROLE_COMMENT FROM SYS.EXA_ALL_ROLES ORDER BY 1",
                rs -> new EXASolutionRole(database, rs.getString(1), rs.getString(2), rs.getString(3)));
    }

    /**
     * The connection objects; those whose address the session may see (EXA_SESSION_CONNECTIONS) are editable.
     */
    public List<EXASolutionConnection> loadConnections(EXASolutionDatabase database) throws ConnectionException {
        // The LEFT JOIN keeps every connection; a null CONNECTION_STRING (no session row) gives a
        // plain connection with a template DDL, otherwise an editable one carrying address and
        // user name.
        return query("SELECT C.CONNECTION_NAME, C.CREATED, C.CONNECTION_COMMENT, S.CONNECTION_STRING, S.USER_NAME FROM SYS.EXA_ALL_CONNECTIONS C"
                + " LEFT JOIN SYS.EXA_SESSION_CONNECTIONS S ON S.CONNECTION_NAME = C.CONNECTION_NAME ORDER BY 1",
                rs -> rs.getString(4) == null ? new EXASolutionConnection(database, rs.getString(1), rs.getString(2), rs.getString(3))
                        : new EXASolutionConnectionEditable(database, rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4), rs.getString(5)));
    }

    /**
     * TRUNCATE TABLE for the table.
     */
    public static String createTruncateTable(EXASolutionTable table) {
        // E.g. schema S and table "my t" give TRUNCATE TABLE S."my t"; because lower case and
        // spaces force quotes.
        return "TRUNCATE TABLE " + table.getQualifiedName() + ";";
    }

    /**
     * ALTER TABLE ... MODIFY COLUMN with the current definition of the column.
     */
    public static String createModifyColumn(EXASolutionColumn column) {
        return "ALTER TABLE " + column.getTableName() + " MODIFY COLUMN " + IdentifierUtils.quoteIfNeccessary(column.getName()) + " " + column.getDefinition() + ";";
    }

    /**
     * ALTER SCHEMA ... CHANGE OWNER with the current owner.
     */
    public static String createChangeOwnerSchema(EXASolutionSchema schema) {
        // The owner is quoted only where needed, e.g. owner ADMIN stays bare.
        return "ALTER SCHEMA " + schema.getQualifiedName() + " CHANGE OWNER " + IdentifierUtils.quoteIfNeccessary(schema.getOwner()) + ";";
    }

    /**
     * ALTER USER ... IDENTIFIED BY with a placeholder password.
     */
    public static String createChangePassword(EXASolutionUser user) {
        // The password is a fixed placeholder in double quotes, to be replaced before running.
        return "ALTER USER " + user.getQualifiedName() + " IDENTIFIED BY \"password\";";
    }
}

package com.fenrovik.connectionpool.exasolution;

import com.fenrovik.common.access.FormatedAccess;
import com.fenrovik.common.access.PLSQLAccess;
import com.fenrovik.common.access.SQLAccess;
import com.fenrovik.connectionpool.AbstExtDBAccess;
import com.fenrovik.connectionpool.AccessOwner;
import com.fenrovik.connectionpool.AutocommitMode;
import com.fenrovik.connectionpool.ConnectionCloseCallback;
import com.fenrovik.connectionpool.ConnectionEncryptionMode;
import com.fenrovik.connectionpool.DefaultConnectionCloseCallback;
import com.fenrovik.connectionpool.connectionLog.ConnectionLog;
import com.fenrovik.connectionpool.events.ConnectionState;
import com.fenrovik.connectionpool.events.TransactionState;
import com.fenrovik.connectionpool.multilang.I18nHandler;
import com.fenrovik.jdbc.ConnectionException;
import com.fenrovik.jdbc.EXAConnection;
import com.fenrovik.meta.MetaInformationServer;

import java.io.IOException;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Locale;
import java.util.Properties;
import java.util.regex.Pattern;

/**
 * An EXASolution session: the main connection the statements run on, and a second connection the
 * metadata and the system tables are read through.
 */
public class ExtEXAAccess extends AbstExtDBAccess<EXAConnection, EXASolutionJDBCWrapper> implements SQLAccess, PLSQLAccess,
		FormatedAccess {

	/** The statements after which the current schema is read again, and those that end the transaction. */
	private static final Pattern SCHEMA_CHANGE = Pattern.compile("\\s*(OPEN|CLOSE)\\s+SCHEMA\\b", Pattern.CASE_INSENSITIVE);
	private static final Pattern TRANSACTION_END = Pattern.compile("\\s*(COMMIT|ROLLBACK)\\b", Pattern.CASE_INSENSITIVE);

	private final EXASolutionConnectionConfiguration configuration;
	private final AccessOwner owner;

	private EXAConnection metaInfConnection;
	private MetaInformationServer metaInformationServer;
	private boolean encrypted;

	/**
	 * The mode falls back to AutocommitMode.getDefault() when the configuration gives none, so
	 * autocommitMode is never null.
	 */
	public ExtEXAAccess(EXASolutionJDBCWrapper driverWrapper, EXASolutionConnectionConfiguration configuration, AccessOwner owner) {
		super(driverWrapper, configuration.getAutocommitMode() == null ? AutocommitMode.getDefault() : configuration
				.getAutocommitMode());
		this.configuration = configuration;
		this.owner = owner;
	}

	public EXASolutionConnectionConfiguration getConfiguration() {
		return configuration;
	}

	public AccessOwner getOwner() {
		return owner;
	}

	public String getMsgPrefix() {
		return "EXA";
	}

	/**
	 * True while connected with encryption.
	 */
	public boolean isEncrypted() {
		return isConnected() && encrypted;
	}

	/**
	 * Logs in; then sets the autocommit mode and opens the schema of the configuration.
	 */
	public void connect(ConnectionLog log) throws SQLException, IOException {
		// The check and the login share the lock, so two threads calling connect open only one
		// session. The state events are sent outside the lock.
		synchronized (this) {
			if (isConnected()) {
				return;
			}
			connection = login(log, configuration.getSchema());
		}
		// This has to follow login, which creates metaInformationServer the first time.
		readCurrentSchema();
		setTransactionState(TransactionState.NONE);
		setConnectionState(ConnectionState.OPEN);
	}

	/**
	 * Drops the old session and logs in again with the same configuration, the same current schema
	 * and autocommit mode.
	 */
	public void reconnect() throws SQLException {
		synchronized (this) {
			// The current schema is put in double quotes with inner quotes doubled, so its case is
			// kept: my"s becomes "my""s".
			String schema = configuration.getSchema();
			if (connection != null) {
				try {
					String current = connection.getSchema();
					if (current != null) {
						// the name as it is, not upper-cased
						schema = "\"" + current.replace("\"", "\"\"") + "\"";
					}
				} catch (SQLException e) {
					// the old session is gone, so is its schema
				}
			}
			// Both sessions are dropped. The metadata session opens again only when
			// getMetaInfConnection is next called.
			closeConnections();
			try {
				connection = login(null, schema);
			} catch (ConnectionException e) {
				throw e;
			} catch (SQLException e) {
				throw new ConnectionException(e.getMessage());
			}
		}
		readCurrentSchema();
		setTransactionState(TransactionState.NONE);
		setConnectionState(ConnectionState.OPEN);
	}

	private EXAConnection login(ConnectionLog log, String schema) throws SQLException {
		try {
			// Loading the driver class lets DriverManager find the driver.
			Class.forName(EXASolutionJDBCWrapper.DRIVER_CLASS);
		} catch (ClassNotFoundException e) {
			throw new SQLException(I18nHandler.i18n.tr("Driver {0} not found.", EXASolutionJDBCWrapper.DRIVER_CLASS));
		}
		log(log, ConnectionLog.Level.INFO, I18nHandler.i18n.tr("Connecting to {0}.", configuration.getConnectionString()));
		String url = configuration.getURL();
		// A null or empty schema leaves the URL as configured.
		if (schema != null && schema.length() > 0) {
			url += ";schema=" + schema;
		}
		EXAConnection con;
		try {
			con = (EXAConnection) DriverManager.getConnection(url, getProperties());
		} catch (SQLException e) {
			log(log, ConnectionLog.Level.ERROR, e.getMessage());
			throw e;
		}
		log(log, ConnectionLog.Level.INFO, I18nHandler.i18n.tr("Logged in as user {0}.", configuration.getUserToUpperCase()));
		// The flag follows the configured mode, not anything the session reports.
		encrypted = configuration.getConnectionEncryptionMode() == ConnectionEncryptionMode.ON;
		if (encrypted) {
			log(log, ConnectionLog.Level.INFO, I18nHandler.i18n.tr("The connection is encrypted."));
		}
		if (schema != null && schema.length() > 0) {
			log(log, ConnectionLog.Level.INFO, I18nHandler.i18n.tr("Opened schema \"{0}\".", schema));
		}
		// If the autocommit mode can't be set, the new connection is closed so it does not stay
		// open unowned.
		try {
			con.setAutoCommit(autocommitMode == AutocommitMode.ON);
		} catch (SQLException e) {
			con.close();
			throw e;
		}
		// Created once and kept across reconnects. It fetches the metadata session through the
		// method reference each time, so it follows reopening.
		if (metaInformationServer == null) {
			metaInformationServer = new MetaInformationServer(this, this::getMetaInfConnection);
		}
		// Without this listener, executed would not see statements and the transaction state would
		// not follow them.
		con.setExecutionListener(this::executed);
		return con;
	}

	/**
	 * Told by the main connection of each statement that ran on it: COMMIT and ROLLBACK end the transaction, any
	 * other statement without autocommit starts one; OPEN and CLOSE SCHEMA change the current schema.
	 */
	private void executed(String sql) {
		// lookingAt matches only at the start after blanks, and the word boundary keeps longer
		// words out: " commit work" matches, "COMMITS" does not.
		if (TRANSACTION_END.matcher(sql).lookingAt()) {
			setTransactionState(TransactionState.NONE);
		} else if (autocommitMode != AutocommitMode.ON) {
			setTransactionState(TransactionState.STARTED_OFF);
		}
		if (SCHEMA_CHANGE.matcher(sql).lookingAt()) {
			readCurrentSchema();
		}
	}

	/**
	 * Tells the session information the current schema of the main connection.
	 */
	private void readCurrentSchema() {
		try {
			metaInformationServer.getSessionInformation().setCurrentSchema(getConnectedConnection().getSchema());
		} catch (SQLException e) {
			// the schema stays as known; a lost connection shows at the next statement
		}
	}

	private Properties getProperties() {
		Properties properties = new Properties();
		if (configuration.isKrbLogin()) {
			// the Kerberos ticket logs in; user and password stay empty
			properties.setProperty("user", configuration.getUser() == null ? "" : configuration.getUser());
			properties.setProperty("password", "");
		} else {
			if (configuration.getUser() != null) {
				properties.setProperty("user", configuration.getUser());
			}
			if (configuration.getPassword() != null) {
				properties.setProperty("password", configuration.getPassword());
			}
		}
		// The client name and version are only sent when the owner gives them.
		if (owner != null) {
			if (owner.getOwnerName() != null) {
				properties.setProperty("clientname", owner.getOwnerName());
			}
			if (owner.getOwnerVersion() != null) {
				properties.setProperty("clientversion", owner.getOwnerVersion());
			}
		}
		if (configuration.getFetchSize() != null) {
			properties.setProperty("fetchsize", configuration.getFetchSize().toString());
		}
		if (configuration.getQueryTimeOut() != null) {
			properties.setProperty("querytimeout", configuration.getQueryTimeOut().toString());
		}
		return properties;
	}

	private static void log(ConnectionLog log, ConnectionLog.Level level, String message) {
		if (log != null) {
			log.add(level, message);
		}
	}

	/**
	 * Closes the session as the owner's close callback asks: waiting for the commit on exit commits
	 * first when the autocommit mode is EXIT.
	 */
	public void close(boolean inGarbageCollection) throws SQLException, IOException {
		// Without a callback from the owner, the default callback decides the logout type.
		ConnectionCloseCallback callback = owner == null ? null : owner.getConnectionCloseCallback(this);
		if (callback == null) {
			callback = new DefaultConnectionCloseCallback();
		}
		try {
			synchronized (this) {
				try {
					// The commit runs only in EXIT mode with WAIT_FOR_COMMIT_ON_EXIT. The finally
					// blocks close the sessions even if the commit fails, and set the states even
					// if closing fails.
					if (connection != null && !connection.isClosed() && autocommitMode == AutocommitMode.EXIT
							&& callback.getLogoutType() == ConnectionCloseCallback.LogoutType.WAIT_FOR_COMMIT_ON_EXIT) {
						connection.commit();
					}
				} finally {
					closeConnections();
				}
			}
		} finally {
			setTransactionState(TransactionState.NONE);
			setConnectionState(ConnectionState.CLOSED);
		}
	}

	private void closeConnections() {
		if (metaInfConnection != null) {
			try {
				metaInfConnection.close();
			} catch (SQLException e) {
				// it is gone anyway
			}
			// Nulling the fields lets the next connect log in again and the next
			// getMetaInfConnection open anew.
			metaInfConnection = null;
		}
		if (connection != null) {
			try {
				connection.close();
			} catch (SQLException e) {
				// it is gone anyway
			}
			connection = null;
		}
	}

	public int getAutocommitMode() throws SQLException {
		return autocommitMode.toInt();
	}

	/**
	 * 0 ON, 1 OFF, 2 EXIT; used from the next connect on if not connected. Tells the transaction
	 * state listeners.
	 */
	public void setAutocommitMode(int mode) throws SQLException {
		AutocommitMode newMode = AutocommitMode.getEnumFromInt(mode);
		if (newMode == null) {
			throw new SQLException(I18nHandler.i18n.tr("Invalid autocommit mode {0}.", mode));
		}
		// Read before the change so the comparison below can tell whether anything moved.
		TransactionState oldState = getTransactionState();
		synchronized (this) {
			// When not connected only the field changes. login applies it at the next connect.
			if (connection != null) {
				connection.setAutoCommit(newMode == AutocommitMode.ON);
			}
			autocommitMode = newMode;
		}
		if (newMode == AutocommitMode.ON) {
			// switching autocommit on commits the open transaction
			setTransactionState(TransactionState.NONE);
		}
		// If the state stayed the same, listeners are still told with old equal to new, so they
		// can pick up the new mode.
		if (oldState == getTransactionState()) {
			fireTransactionStateChanged(oldState, oldState);
		}
	}

	public void commit() throws SQLException {
		getConnectedConnection().commit();
		setTransactionState(TransactionState.NONE);
	}

	public void rollback() throws SQLException {
		getConnectedConnection().rollback();
		setTransactionState(TransactionState.NONE);
	}

	private EXAConnection getConnectedConnection() throws ConnectionException {
		// The field is read once, so a concurrent close can't turn it null between the check and
		// the use.
		EXAConnection con = connection;
		if (con == null) {
			throw new ConnectionException(I18nHandler.i18n.tr("Not connected."));
		}
		return con;
	}

	/**
	 * The metadata of the database; null before the first connect.
	 */
	public MetaInformationServer getMetaInformationServer() {
		return metaInformationServer;
	}

	/**
	 * The second session, through which the metadata and the system tables are read; it is opened
	 * when first asked for.
	 */
	public synchronized EXAConnection getMetaInfConnection() throws SQLException {
		if (!isConnected()) {
			throw new ConnectionException(I18nHandler.i18n.tr("Not connected."));
		}
		// A closed metadata session is replaced. It gets the configured URL without the schema
		// parameter, and autocommit is not set on it.
		if (metaInfConnection == null || metaInfConnection.isClosed()) {
			metaInfConnection = (EXAConnection) DriverManager.getConnection(configuration.getURL(), getProperties());
		}
		return metaInfConnection;
	}

	/**
	 * The id of the main session.
	 */
	public long getSessionID() throws SQLException {
		Statement statement = getConnectedConnection().createStatement();
		try {
			ResultSet rs = statement.executeQuery("SELECT CURRENT_SESSION");
			// CURRENT_SESSION yields exactly one row.
			rs.next();
			return rs.getLong(1);
		} finally {
			statement.close();
		}
	}

	/**
	 * The sessions of the database; the caller closes the result.
	 */
	public ResultSet getSessionList() throws SQLException {
		return getMetaInfConnection().createStatement().executeQuery("SELECT * FROM EXA_ALL_SESSIONS");
	}

	public void killSession(long sessionId) throws SQLException {
		PreparedStatement statement = getMetaInfConnection().prepareStatement("KILL SESSION ?");
		try {
			statement.setLong(1, sessionId);
			statement.execute();
		} finally {
			statement.close();
		}
	}

	/**
	 * Statements ended by "/": the executor's defaults.
	 */
	public String[][] getPLSQLCommands() {
		return null;
	}

	public String[][] getSQLCommands() {
		return null;
	}

	/**
	 * The server's default formats.
	 */
	public String getNLSDateFormat() {
		return "YYYY-MM-DD";
	}

	public Locale getNLSDateLanguage() {
		return Locale.ENGLISH;
	}

	public String getNLSDateTimeFormat() {
		return "YYYY-MM-DD HH24:MI:SS.FF3";
	}

	public String getNLSNumericCharacters() {
		// The first character is the decimal separator, the second the group separator.
		return ".,";
	}
}

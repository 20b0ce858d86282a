/*
 * Each test gets a new temp folder and sets the driver's system property to its db subfolder. It
 * builds a ConnectionPool on a configuration server that neither reads nor writes. One AccessOwner
 * serves every test, and a pool listener logs each added and removed event with its index and the
 * owner's open-connection count at that moment. Most logins go through login, which asks the pool
 * for an access. Some tests build ExtEXAAccess or driver-made accesses directly, to see behaviour
 * the pool would hide.
 */
package com.fenrovik.connectionpool;

import com.fenrovik.common.Input;
import com.fenrovik.common.InputActivityWatcher;
import com.fenrovik.configurationserver.ConfigurationServer;
import com.fenrovik.configurationserver.ConfigurationServerFactory;
import com.fenrovik.configurationserver.ConfigurationUtils;
import com.fenrovik.configurationserver.execeptions.ConfigFileException;
import com.fenrovik.configurationserver.util.questions.ConfigurationQuestion;
import com.fenrovik.connectionpool.configuration.ConnectionPoolConfiguration;
import com.fenrovik.connectionpool.connectionLog.ConnectionLog;
import com.fenrovik.connectionpool.connectionLog.ConnectionLogImpl;
import com.fenrovik.connectionpool.events.ConnectionState;
import com.fenrovik.connectionpool.events.ConnectionStateEvent;
import com.fenrovik.connectionpool.events.ConnectionStateListener;
import com.fenrovik.connectionpool.events.TransactionState;
import com.fenrovik.connectionpool.exasolution.EXASolutionConnectionConfiguration;
import com.fenrovik.connectionpool.exasolution.EXASolutionJDBCWrapper;
import com.fenrovik.connectionpool.exasolution.ExtEXAAccess;
import com.fenrovik.jdbc.LoginRefused;
import com.fenrovik.meta.HierarchyInternalNode;
import com.fenrovik.meta.HierarchyNode;
import com.fenrovik.meta.exasolution.EXASolutionHierarchyEnum;
import com.fenrovik.meta.exasolution.EXASolutionNode;

import java.io.File;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

/**
 * Logins through the pool to the JDBC stand-in, profiles stored by the configuration server, and
 * the schema tree read through an access.
 */
public class ConnectionPoolTest extends TestCase {

	/**
	 * Holds the db and config subfolders, plus profiles for the profile test.
	 */
	private File dir;
	private ConnectionPool pool;
	/**
	 * Each entry is the event kind, its index and the number of open connections seen from inside
	 * the callback.
	 */
	private final List<String> poolEvents = new ArrayList<String>();

	/**
	 * getCloseOldConnection always answers YES, and setCloseOldConnection drops its argument, so
	 * the answer never changes between logins.
	 */
	private final AccessOwner owner = new AccessOwner() {
		public String getOwnerName() {
			return "test";
		}

		public String getOwnerVersion() {
			return "1";
		}

		public ConnectionCloseCallback getConnectionCloseCallback(ExtDBAccess connection) {
			return new DefaultConnectionCloseCallback();
		}

		public ConfigurationQuestion getCloseOldConnection() {
			return ConfigurationQuestion.YES;
		}

		public void setCloseOldConnection(ConfigurationQuestion question) {
		}
	};

	@Override
	protected void setUp() throws Exception {
		dir = Files.createTempDirectory("connectionpooltest").toFile();
		System.setProperty("com.fenrovik.jdbc.standin.dir", new File(dir, "db").getPath());
		ConfigurationServer cs = ConfigurationUtils.getConfigurationServer(null, "exasuite",
				ConfigurationServerFactory.ReadMode.DO_NOT_READ, ConfigurationServerFactory.WriteMode.NONE, false,
				new File(dir, "config").getPath(), null);
		// Built on the configuration server above, so no connection profiles are read from disk.
		pool = new ConnectionPool(cs, false);
		pool.addConnectionPoolListener(owner, new ConnectionPoolListener() {
			public void extDBAccessAdded(ConnectionPoolEvent event) {
				poolEvents.add("added " + event.getIndex() + " " + pool.getOpenConnections(owner).size());
			}

			public void extDBAccessRemoved(ConnectionPoolEvent event) {
				poolEvents.add("removed " + event.getIndex() + " " + pool.getOpenConnections(owner).size());
			}
		});
	}

	@Override
	protected void tearDown() throws Exception {
		// JUnit runs this even after a failed test, so every test's pool is disposed.
		pool.dispose(true);
	}

	private static EXASolutionConnectionConfiguration config(String user, String password) {
		// Every configuration targets localhost:8563. A null password is left for the console
		// login to ask for.
		EXASolutionConnectionConfiguration config = new EXASolutionConnectionConfiguration(null);
		config.setConnectionString("localhost:8563");
		config.setUser(user);
		config.setPassword(password);
		return config;
	}

	private ExtDBAccess login(String user, String password) throws Exception {
		// A refused login comes back as null here instead of an exception, as testRefusedLogin
		// shows.
		return pool.getDBAccess(owner, null, null, EXASolutionJDBCWrapper.getEXASolutionDriverWrapper(),
				config(user, password), true);
	}

	public void testLoginAndQuery() throws Exception {
		ExtDBAccess access = login("sys", "secret");
		assertNotNull(access);
		assertTrue(access.isConnected());
		assertEquals(ConnectionState.OPEN, access.getConnectionState());
		// One added event at index 0, with the new connection already counted inside the callback.
		assertEquals("[added 0 1]", poolEvents.toString());

		Statement statement = access.getConnection().createStatement();
		ResultSet rs = statement.executeQuery("SELECT 1 + 1");
		assertTrue(rs.next());
		assertEquals(2, rs.getInt(1));
		statement.close();
	}

	public void testNewLoginClosesOldAccess() throws Exception {
		ExtDBAccess first = login("sys", "secret");
		ExtDBAccess second = login("sys", "secret");
		assertFalse(first.isConnected());
		assertTrue(second.isConnected());
		assertEquals(1, pool.getOpenConnections(owner).size());
		assertSame(second, pool.getOpenConnections(owner).get(0));
		// The old access is removed before the new one is added, both at index 0, so the count
		// goes 1, 0, 1.
		assertEquals("[added 0 1, removed 0 0, added 0 1]", poolEvents.toString());
	}

	public void testRefusedLogin() throws Exception {
		ExtDBAccess first = login("sys", "secret");

		// the pool keeps the old access when the new login fails
		assertNull(login("sys", "wrong"));
		// The failed login leaves the first access connected and still the only one open.
		assertTrue(first.isConnected());
		assertEquals(1, pool.getOpenConnections(owner).size());

		// Built outside the pool, so connect throws LoginRefused rather than returning null, and
		// the access can be inspected afterwards.
		ExtEXAAccess refused = new ExtEXAAccess((EXASolutionJDBCWrapper) EXASolutionJDBCWrapper
				.getEXASolutionDriverWrapper(), config("sys", "wrong"), owner);
		ConnectionLog log = new ConnectionLogImpl();
		try {
			refused.connect(log);
			fail("login with a wrong password");
		} catch (LoginRefused e) {
			// expected
		}
		// A refused connect leaves the access closed with no connection, and writes warnings to
		// the log.
		assertEquals(ConnectionState.CLOSED, refused.getConnectionState());
		assertNull(refused.getConnection());
		assertTrue(log.hasWarnings());
	}

	public void testConsoleLoginAsksForMissingData() throws Exception {
		// Closes the first access, so the console login below is the only access the pool then
		// holds.
		login("sys", "secret").close(false);
		final List<String> questions = new ArrayList<String>();
		InputActivityWatcher watcher = new InputActivityWatcher(new Input() {
			// Each question is recorded with " (secret)" appended when it is asked as secret. The
			// expected list is therefore a user question carrying sys, then a password question
			// asked as secret, which gets the password back.
			public String promptForAnswer(String question, boolean secret) {
				questions.add(question + (secret ? " (secret)" : ""));
				return secret ? "secret" : "";
			}
		});
		EXASolutionConnectionConfiguration config = config("sys", null);
		// The console form of getDBAccess takes the watcher and does not connect.
		ExtDBAccess access = pool.getDBAccess(owner, watcher, EXASolutionJDBCWrapper.getEXASolutionDriverWrapper(), config);
		assertEquals("[User (sys), Password (secret)]", questions.toString());
		assertTrue(watcher.wasActive());
		// The access is registered with the pool but not connected; connect has to be called
		// afterwards.
		assertFalse(access.isConnected());
		assertSame(access, pool.getOpenConnections(owner).get(0));

		access.connect(new ConnectionLogImpl());
		assertTrue(access.isConnected());
	}

	public void testListenerRemovedDuringEvent() throws Exception {
		// Made by the driver wrapper rather than the pool, so only the listeners added here see
		// its state changes.
		ExtDBAccess access = EXASolutionJDBCWrapper.getEXASolutionDriverWrapper().createAccess(config("sys", "secret"), owner);
		final List<String> events = new ArrayList<String>();
		access.addConnectionStateListener(new ConnectionStateListener() {
			public void stateChanged(ConnectionStateEvent event) {
				// Removes itself during the first event, yet the second listener still receives
				// that event and the later one.
				event.getSource().removeConnectionStateListener(this);
			}
		});
		access.addConnectionStateListener(new ConnectionStateListener() {
			public void stateChanged(ConnectionStateEvent event) {
				events.add(event.getOldState() + "->" + event.getNewState());
			}
		});
		access.connect(new ConnectionLogImpl());
		// A second connect on an open access fires no event, so the log holds only the two real
		// transitions.
		access.connect(new ConnectionLogImpl());
		access.close(false);
		assertEquals("[CLOSED->OPEN, OPEN->CLOSED]", events.toString());
	}

	public void testSessionListAndKill() throws Exception {
		ExtEXAAccess access = (ExtEXAAccess) login("sys", "secret");
		ExtEXAAccess other = new ExtEXAAccess((EXASolutionJDBCWrapper) EXASolutionJDBCWrapper
				.getEXASolutionDriverWrapper(), config("sys", "secret"), owner);
		other.connect(new ConnectionLogImpl());
		// Two separate connects give two different session ids.
		long otherId = other.getSessionID();
		assertTrue(otherId != access.getSessionID());

		List<Long> ids = new ArrayList<Long>();
		// The list is read by the SESSION_ID column and must contain both sessions.
		ResultSet rs = access.getSessionList();
		while (rs.next()) {
			ids.add(rs.getLong("SESSION_ID"));
		}
		rs.close();
		assertTrue(ids.toString(), ids.contains(otherId) && ids.contains(access.getSessionID()));

		// After the kill, the other access's next statement must fail with SQLException.
		access.killSession(otherId);
		try {
			other.getConnection().createStatement().executeQuery("SELECT 1");
			fail("the killed session still runs statements");
		} catch (java.sql.SQLException e) {
			// expected
		}
	}

	public void testProfileSavedAndReadBack() throws Exception {
		String configDir = new File(dir, "profiles").getPath();
		ConfigurationServer cs = ConfigurationUtils.getConfigurationServer(null, "exasuite",
				ConfigurationServerFactory.ReadMode.READ, ConfigurationServerFactory.WriteMode.MERGABLE, false, configDir, null);
		// The profile set is fetched by the name connection_profiles.
		ConnectionPoolConfiguration profiles = (ConnectionPoolConfiguration) cs.getConfiguration("connection_profiles");
		EXASolutionConnectionConfiguration config = config("sys", "secret");
		config.setName("test profile");
		config.setSchema("S1");
		config.setAutocommitMode(AutocommitMode.EXIT);
		config.setFetchSize(Integer.valueOf(500));
		config.setConnectionEncryptionMode(ConnectionEncryptionMode.ON);
		profiles.addConnectionConfiguration(new ConnectionProfile(EXASolutionJDBCWrapper.getEXASolutionDriverWrapper(),
				config, profiles));
		List<ConfigFileException> errors = new ArrayList<ConfigFileException>();
		cs.writeConfig(errors, new String[] { "connection_profiles" });
		assertEquals("[]", errors.toString());
		// The connection_profiles configuration is saved as profiles.xml.
		String xml = new String(Files.readAllBytes(new File(configDir, "profiles.xml").toPath()), "UTF-8");
		assertFalse("password stored in plain text", xml.contains("secret"));

		ConfigurationServer cs2 = ConfigurationUtils.getConfigurationServer(null, "exasuite",
				ConfigurationServerFactory.ReadMode.READ, ConfigurationServerFactory.WriteMode.NONE, false, configDir, null);
		ConnectionPoolConfiguration read = (ConnectionPoolConfiguration) cs2.getConfiguration("connection_profiles");
		ConnectionProfile profile = read.findProfile("test profile");
		assertNotNull(profile);
		assertTrue(profile.isConfigurationShown());
		EXASolutionConnectionConfiguration readConfig = (EXASolutionConnectionConfiguration) profile.getConnectionConfiguration();
		assertEquals("localhost:8563", readConfig.getConnectionString());
		assertEquals("sys", readConfig.getUser());
		// The password comes back equal even though it does not appear in the XML as plain text.
		assertEquals("secret", readConfig.getPassword());
		assertEquals("S1", readConfig.getSchema());
		assertEquals(AutocommitMode.EXIT, readConfig.getAutocommitMode());
		assertEquals(Integer.valueOf(500), readConfig.getFetchSize());
		assertEquals(ConnectionEncryptionMode.ON, readConfig.getConnectionEncryptionMode());
	}

	public void testSessionStateFollowsStatements() throws Exception {
		ExtDBAccess access = login("sys", "secret");
		Statement statement = access.getConnection().createStatement();
		statement.execute("CREATE SCHEMA S");
		statement.execute("OPEN SCHEMA S");
		// After OPEN SCHEMA the session information reports S as the current schema.
		assertEquals("S", access.getMetaInformationServer().getSessionInformation().getCurrentSchema());

		statement.execute("CREATE TABLE T (A INT)");
		// Autocommit is turned off by its int code. The state is NONE until the insert makes it
		// STARTED_OFF, and commit returns it to NONE.
		access.setAutocommitMode(AutocommitMode.OFF.toInt());
		assertEquals(TransactionState.NONE, access.getTransactionState());
		statement.executeUpdate("INSERT INTO T VALUES (1)");
		assertEquals(TransactionState.STARTED_OFF, access.getTransactionState());
		access.commit();
		assertEquals(TransactionState.NONE, access.getTransactionState());
		statement.close();
	}

	public void testSchemaTree() throws Exception {
		ExtDBAccess access = login("sys", "secret");
		Statement statement = access.getConnection().createStatement();
		statement.execute("CREATE SCHEMA S");
		statement.execute("CREATE TABLE S.T (A INT, B VARCHAR(10))");
		statement.close();

		HierarchyInternalNode database = access.getMetaInformationServer().getMetaInformation().getMainElement();
		// The tree is walked by sub-type and name: schema S under the database, table T under it,
		// then T's columns in the order they were created.
		HierarchyInternalNode schema = (HierarchyInternalNode) database.getSubElement(EXASolutionHierarchyEnum.SCHEMA, "S");
		assertNotNull(schema);
		HierarchyInternalNode table = (HierarchyInternalNode) schema.getSubElement(EXASolutionHierarchyEnum.TABLE, "T");
		assertNotNull(table);
		List<String> columns = new ArrayList<String>();
		for (HierarchyNode column : table.getSubElements(EXASolutionHierarchyEnum.COLUMN)) {
			columns.add(((EXASolutionNode) column).getName());
		}
		assertEquals("[A, B]", columns.toString());
	}
}

/*
 * Drives a GeneralExecutor over a JDBC connection from EXADriver and keeps three records: each
 * statement passed to handleSQL, each first-column value printed, and the name of each listener
 * callback. Output and ExecutorListener are filled in by dynamic proxies, so the tests see exactly
 * which methods the executor calls. Each test feeds script text through run or console lines
 * through execute, then compares the records.
 */
package com.fenrovik.common.executor;

import com.fenrovik.common.Output;
import com.fenrovik.common.SyntaxError;
import com.fenrovik.common.access.SQLAccess;
import com.fenrovik.jdbc.EXADriver;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import junit.framework.TestCase;

/**
 * The engine on its own, over the database stand-in: splitting, dispatch, events, substitution,
 * stop-processing and scripts.
 */
public class GeneralExecutorTest extends TestCase {

	/**
	 * Opened fresh in setUp and closed in tearDown, so no test shares a session with another.
	 */
	Connection con;

	/** SQL handed to handleSQL, with its terminator */
	final List<String> handled = new ArrayList<String>();

	/**
	 * Adds the statement to the list before the normal handling runs, so a statement that then
	 * fails is still recorded.
	 */
	final GeneralExecutor executor = new GeneralExecutor(null) {
		@Override
		public void handleSQL(String sql, ExecutionFrame f, CommandTiming t) throws SyntaxError, SQLException,
				IOException {
			handled.add(sql);
			super.handleSQL(sql, f, t);
		}
	};

	/** printed values of result sets */
	final StringBuilder out = new StringBuilder();

	final List<String> events = new ArrayList<String>();

	@Override
	protected void setUp() throws Exception {
		// The folder name uses nanoTime, so each run gets a new path under the temp directory, set
		// before the driver connects.
		System.setProperty("com.fenrovik.jdbc.standin.dir", new File(System.getProperty("java.io.tmpdir"),
				"GeneralExecutorTest" + System.nanoTime()).getPath());
		Properties login = new Properties();
		login.setProperty("user", "sys");
		login.setProperty("password", "secret");
		con = new EXADriver().connect("jdbc:exa:localhost:8563", login);
		executor.setAccess(new SQLAccess() {
			public boolean isConnected() {
				return true;
			}

			public Connection getConnection() {
				return con;
			}
		});
		// Only printResultSet does work here: it appends column 1 of every row to out and returns
		// the row count as a Long. Every other Output method returns null.
		executor.setOutput((Output) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Output.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
						if (m.getName().equals("printResultSet")) {
							ResultSet rs = (ResultSet) args[1];
							long n = 0;
							for (; rs.next(); n++)
								out.append(rs.getString(1)).append('\n');
							return Long.valueOf(n);
						}
						return null;
					}
				}));
		// Records each callback by method name only, so the sequence of events can be compared as
		// a list of strings.
		executor.addExecutorListener((ExecutorListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { ExecutorListener.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) {
						events.add(m.getName());
						return null;
					}
				}));
	}

	@Override
	protected void tearDown() throws Exception {
		con.close();
	}

	private void run(String text, String... args) throws IOException {
		// The varargs become the script's argument array. The script is named test.
		executor.executeStream("test", new StringReader(text), null, args, true);
	}

	public void testEventsOfARun() throws Exception {
		run("select 1;\nbad;");
		// A script run is framed by frameOpened and frameClose, with executionStateChanged at both
		// ends. The good statement prints between its start and finish events. The bad one raises
		// sqlException in place of printing.
		assertEquals(Arrays.asList("frameOpened", "executionStateChanged", "executeCommandStarted",
				"preResultSetPrinting", "postResultSetPrinting", "executeCommandFinished", "executeCommandStarted",
				"sqlException", "executeCommandFinished", "frameClose", "executionStateChanged"), events);
		assertFalse(executor.isExecuting());
	}

	public void testStatementsSplitByCommentsQuotesAndSemicolons() throws Exception {
		run("create table t(a varchar(9)); insert into t values ('x;y');\n" + "-- select 'no';\n"
				+ "/* select 'no';\n */ select a\n" + "  from t /* ; */ where a <> ';' -- ;\n" + ";\n;");
		// The third statement loses the comments in front of it. The semicolons inside the block
		// comment, the string literal and the trailing line comment do not end it; only the ';' on
		// its own line does, and that ';' is kept. The last bare ';' makes no statement, which
		// gives the count of 3.
		assertEquals("select a\n  from t /* ; */ where a <> ';' -- ;\n;", handled.get(2));
		assertEquals(3, handled.size());
		assertTrue(out.toString(), out.toString().contains("x;y\n"));
	}

	public void testTerminatorStripping() {
		// Comments after the terminator are removed along with it, while a ';' inside quotes
		// stays.
		assertEquals("commit", GeneralExecutor.stripTerminator("commit; /*on SQL error*/"));
		assertEquals("select ';' from t", GeneralExecutor.stripTerminator("select ';' from t;\n-- end"));
	}

	public void testStopProcessingSkipsTheRest() throws Exception {
		executor.addExecutorListener(new ProcessWatcher() {
			@Override
			public void sqlException(ExecutorEvent event) {
				// Setting the flag on the first error skips every later statement, including the
				// one on the next line. The final assertion shows the flag is reset once the run
				// is over.
				executor.setStopProcessing(true);
			}
		});
		run("select 'a'; bad; select 'b';\nselect 'c';");
		assertEquals("a\n", out.toString());
		assertFalse(executor.getStopProcessing());
	}

	public void testLineEventsOnlyForConsoleLines() throws Exception {
		run("select 1;");
		assertFalse(events.contains("executeLineStarted"));
		// The unterminated select is held until the next line completes it as select 2. Each
		// execute call fires its own line start and finish, so there are two of each, and a finish
		// comes last.
		executor.execute("select", true);
		executor.execute("2;", true);
		assertEquals("1\n2\n", out.toString());
		assertEquals(2, Collections.frequency(events, "executeLineStarted"));
		assertEquals(2, Collections.frequency(events, "executeLineFinished"));
		assertEquals("executeLineFinished", events.get(events.size() - 1));
	}

	public void testUnterminatedStatementIsReportedNotRun() throws Exception {
		// The trailing select 2 has no terminator before end of input, so it never reaches
		// handleSQL and raises syntaxError.
		run("select 1;\nselect 2");
		assertEquals(1, handled.size());
		assertTrue(events.contains("syntaxError"));
	}
}

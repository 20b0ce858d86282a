/*
 * Runs scripts in this JVM through the console executor, with System.out and System.err swapped
 * for byte buffers so the printed text can be checked. setUp points the
 * com.fenrovik.jdbc.standin.dir property at a new folder, then builds the console environment and
 * a plain executor over it. run() puts a CONNECT before each script, as the -f option does, and
 * returns everything written to standard output so far. tearDown puts the old streams back and
 * disposes the environment's connection pool.
 */
package com.fenrovik.exaplus;

import com.fenrovik.configurationserver.ConfigurationServerFactory;
import com.fenrovik.configurationserver.execeptions.ConfigFileException;
import com.fenrovik.exaplus.history.HistoryCommand;
import com.fenrovik.exaplus.history.HistoryCommandExecutionType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

/**
 * Scripts run by the console's executor over the database stand-in, printed by the console's
 * output (standard output and error are captured).
 */
public class EXAplusExecutorTest extends TestCase {

	File dir;

	PrintStream oldOut;

	PrintStream oldErr;

	final ByteArrayOutputStream out = new ByteArrayOutputStream();

	final ByteArrayOutputStream err = new ByteArrayOutputStream();

	EXAplusEnvironmentConsole env;

	EXAplusExecutor executor;

	@Override
	protected void setUp() throws Exception {
		// nanoTime keeps the folder name apart from earlier runs; setUp only names the folder and
		// does not create it.
		dir = new File(System.getProperty("java.io.tmpdir"), "EXAplusExecutorTest" + System.nanoTime());
		// The property is set before the environment and executor are built.
		System.setProperty("com.fenrovik.jdbc.standin.dir", new File(dir, "db").getPath());
		oldOut = System.out;
		oldErr = System.err;
		// Autoflush and UTF-8, so out.toString("UTF-8") gives back all text printed so far.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		System.setErr(new PrintStream(err, true, "UTF-8"));
		env = environment();
		executor = executor(false);
	}

	@Override
	protected void tearDown() throws Exception {
		System.setOut(oldOut);
		System.setErr(oldErr);
		env.getConnectionPool().dispose(true);
	}

	private EXAplusEnvironmentConsole environment() {
		return new EXAplusEnvironmentConsole(null, new File(dir, "config").getPath(),
				ConfigurationServerFactory.ReadMode.READ, ConfigurationServerFactory.WriteMode.MERGABLE, false);
	}

	private EXAplusExecutor executor(boolean preprocess) {
		// The holder and the output are linked back into the executor after it is built; the same
		// environment serves both kinds of executor.
		EXAplusExecutor ex = preprocess ? new PreProcessExecutor(null, null, env) : new EXAplusExecutor(null, null, env);
		ConsoleExecutorHolder holder = new ConsoleExecutorHolder(ex, env);
		ex.setExecutorHolder(holder);
		ex.setOutput(new ConsoleOutput(holder));
		return ex;
	}

	/**
	 * Runs the script after a CONNECT as the -f option does.
	 */
	private String run(String script) throws IOException {
		executor.executeStream("test.sql", new StringReader("CONNECT sys/secret@localhost:8563;\n" + script), null,
				null, true);
		// The buffer is never cleared, so the text holds all output of the test so far.
		return out.toString("UTF-8");
	}

	public void testScriptWithSqlAndSet() throws Exception {
		String text = run("create table t(a int, b varchar(10));\ninsert into t values (1, 'one');\n"
				+ "SET VERBOSE OFF;\nselect upper(b) from t;\n");
		assertTrue(text, text.contains("create table t"));
		assertTrue(text, text.contains("ONE"));
		// The first statement is echoed, and after SET VERBOSE OFF the select is no longer echoed.
		assertFalse("echo is off after SET VERBOSE OFF: " + text, text.contains("select upper(b)"));
	}

	public void testStatementOverSeveralLines() throws Exception {
		String text = run("select upper(\n  'several'\n  )\n  from dual\n;\n");
		assertTrue(text, text.contains("SEVERAL"));
	}

	public void testBlockEndedBySlash() throws Exception {
		// The preprocessing executor with verbose off; the block must still be printed as it
		// stands.
		executor = executor(true);
		executor.setVerbose(false);
		String block = "CREATE OR REPLACE LUA SCRIPT s() AS\n  x = 1;\n  return x;\n/";
		executor.executeStream("test.sql", new StringReader(block + "\nselect 1;\n"), null, null, true);
		// Line separators are made "\n" so the comparison with the block works on every platform.
		String text = out.toString("UTF-8").replace(System.getProperty("line.separator"), "\n");
		assertTrue(text, text.contains(block + "\n"));
		HistoryCommand[] commands = env.getHistory().getCommands();
		// History holds the block without its closing slash, typed as PlSql, and the next
		// statement keeps its semicolon.
		assertEquals(block, commands[0].getCommand());
		assertEquals(HistoryCommandExecutionType.PlSql, commands[0].getType());
		assertEquals("select 1;", commands[1].getCommand());
	}

	public void testFailingStatementUnderWheneverAbortSkipsTheRest() throws Exception {
		String text = run("WHENEVER SQLERROR ABORT;\nselect upper('before') from dual;\nbad statement;\n"
				+ "select upper('after') from dual;\n");
		assertTrue(text, text.contains("BEFORE"));
		// Under WHENEVER SQLERROR ABORT the failing statement stops the script, and its error goes
		// to standard error.
		assertFalse(text, text.contains("after"));
		assertTrue(err.toString("UTF-8"), err.toString("UTF-8").contains("Error"));
	}

	/** ACCEPT with HIDE asks for an answer that is not shown while it is typed. */
	public void testAcceptHideAsksForASecretAnswer() throws Exception {
		final List<Boolean> secret = new ArrayList<Boolean>();
		// The answer comes from this Input instead of a terminal, which also records the hidden
		// flag of each question.
		executor.setInput(new com.fenrovik.common.Input() {
			public String promptForAnswer(String question, boolean hidden) {
				secret.add(hidden);
				return "pw";
			}
		});
		run("ACCEPT v PROMPT 'Password' HIDE;\n");
		assertEquals("[true]", secret.toString());
	}

	public void testDefineSubstitution() throws Exception {
		String text = run("DEFINE word = 'defined';\nselect upper('&word') from dual;\n");
		assertTrue(text, text.contains("DEFINED"));
	}

	public void testStartOfSecondScriptWithArgument() throws Exception {
		File second = new File(dir, "second.sql");
		// setUp did not create dir, so it must exist before FileWriter opens a file in it.
		dir.mkdirs();
		FileWriter w = new FileWriter(second);
		try {
			w.write("select upper('&1') from dual;\n");
		} finally {
			w.close();
		}
		// START hands "hello" to the second script as &1.
		String text = run("START '" + second.getPath() + "' hello;\n");
		assertTrue(text, text.contains("HELLO"));
	}

	public void testHistoryAfterSaveAndReload() throws Exception {
		run("select 1 from dual;\nDEFINE v = 1;\nbad statement identified by pw;\n");
		List<ConfigFileException> errors = new ArrayList<ConfigFileException>();
		// Only the history_console part is written; a new environment over the same config folder
		// then reads it back.
		env.getConfigurationServer().writeConfig(errors, new String[] { "history_console" });
		assertEquals(0, errors.size());

		List<String> commands = new ArrayList<String>();
		for (HistoryCommand c : environment().getHistory().getCommands())
			commands.add(c.getCommand() + " " + c.getType() + " " + c.getState());
		// In the saved history, the word after "identified by" is masked, and the failing
		// statement keeps its ERROR state.
		assertEquals("[CONNECT sys/secret@localhost:8563; ClientCommand FINISHED, select 1 from dual; Sql FINISHED, "
				+ "DEFINE v = 1; ClientCommand FINISHED, bad statement identified by ********; Sql ERROR]",
				commands.toString());
	}
}

/*
 * Runs the console program and its profile and export tools as a user would, each run in a child
 * JVM. That JVM uses the test's class path, English messages, and a working folder, configuration
 * folder and database folder that live under a new temporary folder for each test. Standard input
 * comes from a file and the joined standard output and error go to a file, which is read back with
 * the exit code into a Result. All runs in one test share these folders, so data, saved profiles
 * and written files carry over from one run to the next.
 */
package com.fenrovik.exaplus;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import junit.framework.TestCase;

/**
 * The console jobs as a user runs them: the program is started in a child JVM on the test class
 * path, with a fresh database stand-in folder, configuration folder and working folder, reading
 * the given standard input; its output (standard output and error together) and exit code are
 * read back.
 */
public class EXAplusConsoleTest extends TestCase {

	/**
	 * Connection string, user and password options; login() appends further options to them.
	 */
	static final String LOGIN[] = { "-c", "localhost:8563", "-u", "sys", "-p", "secret" };

	/**
	 * Temporary root of one test, holding the db, config, stdin and stdout entries and the work
	 * folder; tearDown deletes it.
	 */
	File dir;

	/**
	 * The child's working folder, where relative names such as batch.sql, exaplus.sql and out.lst
	 * are looked up and written.
	 */
	File work;

	/** What one run of the program printed and its exit code. */
	static class Result {
		String out;

		int code;

		public String toString() {
			return "exit code " + code + ":\n" + out;
		}
	}

	@Override
	protected void setUp() throws Exception {
		dir = Files.createTempDirectory("EXAplusConsoleTest").toFile();
		work = new File(dir, "work");
		work.mkdir();
	}

	@Override
	protected void tearDown() throws Exception {
		delete(dir);
	}

	/**
	 * Children are removed first because a folder must be empty before File.delete removes it;
	 * listFiles gives null for a plain file, which ends the recursion. A failed delete is ignored.
	 */
	private static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				delete(c);
			}
		}
		f.delete();
	}

	private void write(String name, String text) throws IOException {
		Files.write(new File(work, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/** Runs mainClass in a child JVM in the working folder, with stdin as its standard input. */
	private Result java(String mainClass, String stdin, String... args) throws Exception {
		List<String> cmd = new ArrayList<String>();
		// The java launcher of the JVM running the test, so the child runs on the same runtime.
		cmd.add(new File(new File(System.getProperty("java.home"), "bin"), "java").getPath());
		cmd.add("-cp");
		cmd.add(System.getProperty("java.class.path"));
		// Points the child's com.fenrovik.jdbc.standin.dir property at the test's db folder.
		cmd.add("-Dcom.fenrovik.jdbc.standin.dir=" + new File(dir, "db").getPath());
		// English locale, so the messages the tests look for come out in English.
		cmd.add("-Duser.language=en");
		cmd.add("-Duser.country=US");
		cmd.add(mainClass);
		cmd.addAll(Arrays.asList(args));
		File in = new File(dir, "stdin");
		File out = new File(dir, "stdout");
		// A null stdin becomes an empty file, so the child reads end of input at once.
		Files.write(in.toPath(), (stdin == null ? "" : stdin).getBytes(StandardCharsets.UTF_8));
		// Output goes to a file rather than a pipe, so the child never waits on a pipe nobody
		// reads while the test waits for it to end.
		Process p = new ProcessBuilder(cmd).directory(work).redirectErrorStream(true).redirectInput(in)
				.redirectOutput(out).start();
		// A child still running after 60 seconds is killed and the test fails; fail throws, so
		// exitValue is never asked of a running process.
		if (!p.waitFor(60, TimeUnit.SECONDS)) {
			p.destroyForcibly();
			fail("no end after 60 s: " + cmd);
		}
		Result r = new Result();
		r.code = p.exitValue();
		r.out = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
		return r;
	}

	/** Runs the program with its configuration in the test's folder. */
	private Result exaplus(String stdin, String... args) throws Exception {
		// -configDir comes before the test's own arguments, and the config folder is the same for
		// every run of a test, so saved profiles stay between runs.
		List<String> all = new ArrayList<String>(Arrays.asList("-configDir", new File(dir, "config").getPath()));
		all.addAll(Arrays.asList(args));
		return java(EXAplus.class.getName(), stdin, all.toArray(new String[0]));
	}

	private static String[] login(String... more) {
		List<String> all = new ArrayList<String>(Arrays.asList(LOGIN));
		all.addAll(Arrays.asList(more));
		return all.toArray(new String[0]);
	}

	private static void assertContains(String expected, Result r) {
		assertTrue("\"" + expected + "\" expected in " + r, r.out.contains(expected));
	}

	/** A line that holds only expected (an echoed command holds more). */
	private static void assertLine(String expected, Result r) {
		// Splitting on an optional carriage return before each newline handles both line ends; the
		// line must equal expected exactly.
		assertTrue("line \"" + expected + "\" expected in " + r,
				Arrays.asList(r.out.split("\\r?\\n")).contains(expected));
	}

	public void testTypedStatementsOverSeveralLinesUntilExit() throws Exception {
		// The third statement spans three lines and ends at the lone ";", and the select after
		// exit must never run.
		Result r = exaplus("create table t(a int);\ninsert into t values\n(41);\nselect a + 1 as b\nfrom t\n;\n"
				+ "exit\nselect 'after exit' from dual;\n", LOGIN);
		assertEquals(r.toString(), 0, r.code);
		assertContains("EXAplus " + EXAplus.getVersionInfo(), r);
		assertContains("Logged in as user SYS.", r);
		assertContains("SQL_EXA> ", r);
		assertContains("  2 ", r);
		assertContains("42", r);
		assertFalse(r.toString(), r.out.contains("after exit"));
	}

	public void testRefusedLoginIsAskedAgain() throws Exception {
		// The first run connects with the right password before the second run tries a wrong one.
		exaplus(null, login("-sql", "select 1 from dual;"));
		// The empty line answers the repeated user prompt and "secret" the password prompt, after
		// which the select runs.
		Result r = exaplus("\nsecret\nselect upper('again') from dual;\n", "-c", "localhost:8563", "-u", "sys", "-p",
				"wrong");
		assertEquals(r.toString(), 0, r.code);
		assertContains("User (sys)", r);
		assertContains("AGAIN", r);

		// With -L the refused login is not asked again, so the run must end with a failing code.
		r = exaplus("\nsecret\n", "-c", "localhost:8563", "-u", "sys", "-p", "wrong", "-L");
		assertFalse(r.toString(), r.code == 0);
		assertContains("Connection to EXASolution could not be established.", r);
	}

	public void testBatchScript() throws Exception {
		write("batch.sql", "create table b(a int);\ninsert into b values (1);\ninsert into b values (2);\n");
		Result r = exaplus(null, login("-B", "batch.sql"));
		assertEquals(r.toString(), 0, r.code);
		assertContains("Rows affected: 1", r);
	}

	public void testSqlOption() throws Exception {
		Result r = exaplus(null, login("-sql", "select upper('one statement') from dual;"));
		assertEquals(r.toString(), 0, r.code);
		assertContains("ONE STATEMENT", r);
	}

	public void testPipeAndNonInteractive() throws Exception {
		// With -pipe no prompt is printed, while -non-interactive below still prints one.
		Result r = exaplus("select upper('piped')\nfrom dual;\n", login("-pipe"));
		assertEquals(r.toString(), 0, r.code);
		assertContains("PIPED", r);
		assertFalse(r.toString(), r.out.contains("SQL_EXA>"));

		r = exaplus("select upper('non-interactive')\nfrom dual;\n", login("-non-interactive"));
		assertEquals(r.toString(), 0, r.code);
		assertContains("NON-INTERACTIVE", r);
		assertContains("SQL_EXA>", r);
	}

	public void testQuiet() throws Exception {
		write("q.sql", "select upper('quiet') from dual;\n");
		// -q leaves out the banner and the row count but still prints the query result.
		Result r = exaplus(null, login("-q", "-f", "q.sql"));
		assertEquals(r.toString(), 0, r.code);
		assertContains("QUIET", r);
		assertFalse(r.toString(), r.out.contains("EXAplus"));
		assertFalse(r.toString(), r.out.contains("row in resultset"));
	}

	public void testPreprocessPrintsTheSqlWithoutLogin() throws Exception {
		write("p.sql", "define x=42;\nselect &x from dual;\n");
		// No login options are given: -preprocess only prints the SQL after DEFINE substitution,
		// with &x replaced by 42.
		Result r = exaplus(null, "-preprocess", "-f", "p.sql");
		assertEquals(r.toString(), 0, r.code);
		assertContains("select 42 from dual;", r);
		assertFalse(r.toString(), r.out.contains("Logged in"));
	}

	public void testStartupScriptAndInit() throws Exception {
		// exaplus.sql in the working folder runs at start; the second run shows that -init runs
		// its file instead.
		write("exaplus.sql", "prompt startup script;\n");
		write("init.sql", "prompt init script;\n");
		Result r = exaplus("prompt typed;\n", LOGIN);
		assertEquals(r.toString(), 0, r.code);
		assertContains("startup script", r);
		assertContains("typed", r);

		r = exaplus("prompt typed;\n", login("-init", "init.sql"));
		assertEquals(r.toString(), 0, r.code);
		assertContains("init script", r);
		assertFalse(r.toString(), r.out.contains("startup script"));
	}

	public void testClientCommands() throws Exception {
		// "set;" without a setting gives the parser error, "show {" the unexpected character
		// error, and the prompt of the undefined &word asks for a value.
		write("c.sql", "@nosuch.sql;\nset linesize 120;\nshow linesize;\nset;\nshow {;\n"
				+ "column n heading 'Number' format 990;\ncolumn n;\n"
				+ "define word=defined;\nprompt &word;\nundefine word;\nprompt [&word];\n"
				+ "host echo from host;\n"
				+ "spool out.lst;\nselect upper('spooled') from dual;\nspool off;\n"
				+ "timing start t1;\ntiming stop t1;\n"
				+ "exaplus who;\nselect 7 as n from dual;\n");
		// SPOOL keeps what a file already holds and writes after it
		write("out.lst", "earlier\n");
		// The empty line answers "Enter value for word: ", so the prompt prints "[]".
		Result r = exaplus("\n", login("-f", "c.sql"));
		assertEquals(r.toString(), 0, r.code);
		assertContains("Error: File nosuch.sql not found.", r);
		assertContains("LINESIZE = \"120\"", r);
		assertContains("Error: Parser error: unexpected end.", r);
		assertContains("Error: Unexpected character '{'", r);
		assertContains("HEADING  'Number'", r);
		assertLine("defined", r);
		assertLine("[]", r);
		assertContains("Enter value for word: ", r);
		assertFalse(r.toString(), r.out.contains(": :"));
		assertLine("from host", r);
		assertContains("Timing element: t1", r);
		assertContains("SESSION_ID", r);
		assertContains("Number", r);
		String spool = new String(Files.readAllBytes(new File(work, "out.lst").toPath()), StandardCharsets.UTF_8);
		// The spooled query result comes after the text the file held before.
		assertTrue(spool, spool.startsWith("earlier\n") && spool.contains("SPOOLED"));
	}

	public void testAcceptPauseDisconnectConnect() throws Exception {
		// PAUSE reads standard input through a buffer of its own, so it comes last
		write("a.sql", "accept v prompt 'Your name' default nobody;\nprompt name is &v;\n"
				+ "disconnect;\nselect 1 from dual;\nconnect sys@localhost:8563;\nselect upper('&v') from dual;\n"
				+ "pause go on;\n");
		// Input is read in order: "Bob" answers ACCEPT, "secret" the password CONNECT asks for
		// because none is given, and the empty line PAUSE.
		Result r = exaplus("Bob\nsecret\n\n", login("-f", "a.sql"));
		assertEquals(r.toString(), 0, r.code);
		assertLine("name is Bob", r);
		assertContains("go on", r);
		// The select after DISCONNECT gives this error, and BOB shows &v survives the reconnect.
		assertContains("Error: Not connected.", r);
		assertContains("Password for sys@localhost:8563: ", r);
		assertFalse(r.toString(), r.out.contains(": :"));
		assertContains("BOB", r);
	}

	public void testWheneverSqlErrorExit() throws Exception {
		// The exit code given to WHENEVER SQLERROR EXIT becomes the program's exit code; the
		// second script checks the same with NONE added.
		write("w.sql", "whenever sqlerror exit 3;\nselect * from no_such_table;\nprompt not reached;\n");
		Result r = exaplus(null, login("-f", "w.sql"));
		assertEquals(r.toString(), 3, r.code);
		assertFalse(r.toString(), r.out.contains("not reached"));

		write("w.sql", "whenever sqlerror exit 3 none;\nselect * from no_such_table;\nprompt not reached;\n");
		r = exaplus(null, login("-f", "w.sql"));
		assertEquals(r.toString(), 3, r.code);
		assertFalse(r.toString(), r.out.contains("not reached"));
	}

	public void testProfileOptions() throws Exception {
		// -wp saves the login options as profile p1 in the shared config folder, which the next
		// runs list, use and delete.
		Result r = exaplus(null, login("-wp", "p1"));
		assertEquals(r.toString(), 0, r.code);
		assertContains("Profile p1 is saved.", r);

		r = exaplus(null, "-lp");
		assertEquals(r.toString(), 0, r.code);
		assertContains("p1", r);

		r = exaplus(null, "-profile", "p1", "-sql", "select upper('by profile') from dual;");
		assertEquals(r.toString(), 0, r.code);
		assertContains("BY PROFILE", r);

		r = exaplus(null, "-dp", "p1");
		assertEquals(r.toString(), 0, r.code);
		assertContains("Profile p1 is deleted.", r);
	}

	public void testVersionHelpAndBadOption() throws Exception {
		Result r = exaplus(null, "-version");
		assertEquals(r.toString(), 0, r.code);
		assertContains("EXAplus version.........: " + EXAplus.getVersionInfo(), r);

		r = exaplus(null, "-help");
		assertEquals(r.toString(), 0, r.code);
		assertContains("Usage: exaplus [options]", r);

		r = exaplus(null, "-nosuchoption");
		// An unknown option ends the run with exit code 1.
		assertEquals(r.toString(), 1, r.code);
		assertContains("Error in commandline parameters:", r);
	}

	public void testProfilesTool() throws Exception {
		// The tools are started through java() directly, so -configDir must be given on each call.
		String config = new File(dir, "config").getPath();
		String tool = EXAplusProfiles.class.getName();
		Result r = java(tool, null, "-configDir", config, "add", "p2", "-c", "localhost:8563", "-u", "sys", "-p",
				"secret");
		assertEquals(r.toString(), 0, r.code);

		r = java(tool, null, "-configDir", config, "alter", "p2", "-u", "other");
		assertEquals(r.toString(), 0, r.code);

		r = java(tool, null, "-configDir", config, "show", "p2");
		assertEquals(r.toString(), 0, r.code);
		assertContains("User: other", r);

		r = java(tool, null, "-configDir", config, "remove", "p2");
		assertEquals(r.toString(), 0, r.code);

		r = java(tool, null, "-configDir", config, "show", "p2");
		// After remove, show of the same profile must fail with a not found message.
		assertFalse(r.toString(), r.code == 0);
		assertContains("Profile p2 not found.", r);
	}

	public void testExportConfig() throws Exception {
		Result r = java(EXAplusExportConfig.class.getName(), null, "-configDir", new File(dir, "config").getPath());
		assertEquals(r.toString(), 0, r.code);
		assertContains("512", r);
	}
}

package com.fenrovik.common.executor;

import com.fenrovik.common.Environment;
import com.fenrovik.common.ExitParserException;
import com.fenrovik.common.Input;
import com.fenrovik.common.Output;
import com.fenrovik.common.SyntaxError;
import com.fenrovik.common.Util;
import com.fenrovik.common.access.PLSQLAccess;
import com.fenrovik.common.access.SQLAccess;
import com.fenrovik.common.access.SimpleAccess;
import com.fenrovik.common.commands.AbstractCommand;
import com.fenrovik.common.commands.Command;
import com.fenrovik.common.commands.CommandExecution;
import com.fenrovik.common.commands.NonSemicolonTerminatedCommand;
import com.fenrovik.common.commands.PLSQLCommand;
import com.fenrovik.common.commands.SQLCommand;
import com.fenrovik.common.multilang.I18nHandler;
import com.fenrovik.connectionpool.ExtDBAccess;
import com.fenrovik.jdbc.EXAResultSet;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

/**
 * The engine that runs lines of client commands and SQL. Lines come from the console
 * ({@link #execute(String, boolean)}), from texts and scripts, each read in a frame of its own
 * (see {@link #createFrame(String, Reader, URL, String[])}). Each line is substituted (&amp;name,
 * &amp;n), split into statements by the rules of {@link SlimLineProcessor}, and each completed
 * statement is run by the first command that matches it: the commands that need no ';' first,
 * then the client commands in list order, then PL/SQL blocks, else SQL.
 */
public class GeneralExecutor implements Executor {

	public static boolean DEBUG = false;

	/**
	 * Statements ending with '/' rather than ';' when the access names none: CREATE [OR REPLACE]
	 * [up to three of LUA, PYTHON, R, JAVA, SCALAR, SET, ADAPTER] SCRIPT|FUNCTION.
	 */
	private static final Pattern DEFAULT_PLSQL = Pattern.compile(
			"\\s*CREATE\\s+(OR\\s+REPLACE\\s+)?((LUA|PYTHON|R|JAVA|SCALAR|SET|ADAPTER)\\s+){0,3}(SCRIPT|FUNCTION)\\b.*",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	protected SimpleAccess access;

	protected FrameStack stack;

	/**
	 * Maximal length of an echoed command; not limited if not positive.
	 */
	protected int echoLen = 75;

	/**
	 * Commands that may be complete without ';' (NonSemicolonTerminatedCommand); checked first.
	 */
	protected List<AbstractCommand> complicatedCommands = new ArrayList<AbstractCommand>();

	/**
	 * Client commands, checked in list order; the first that matches runs the statement.
	 */
	protected List<AbstractCommand> simpleCommands = new ArrayList<AbstractCommand>();

	private Environment environment;

	private volatile Output output;

	private volatile Input input;

	private final Vars vars = new Vars();

	private final SpecialChars specialChars = new SpecialChars();

	private volatile boolean timing = false;

	private volatile boolean stopProcessing = false;

	/** number of runs (frames above the console frame) in progress */
	private final AtomicInteger runs = new AtomicInteger();

	private final List<ExecutorListener> listeners = new CopyOnWriteArrayList<ExecutorListener>();

	private final SQLCommand sqlCommand;

	private final PLSQLCommand plsqlCommand;

	private volatile boolean insideBatch = false;

	private final List<String> batch = new ArrayList<String>();

	private volatile CommandExecution currentExecution;

	private volatile Statement currentStatement;

	/** the statement splitter of each live frame */
	private final Map<ExecutionFrame, SlimLineProcessor> processors = Collections
			.synchronizedMap(new WeakHashMap<ExecutionFrame, SlimLineProcessor>());

	/** line number of the next console line */
	private final AtomicInteger consoleLine = new AtomicInteger();

	/**
	 * @param args the arguments of the console frame; args[n] is substituted for &amp;n (index 0
	 *            is not used), may be null
	 */
	public GeneralExecutor(String[] args) {
		sqlCommand = new SQLCommand(null, this);
		plsqlCommand = new PLSQLCommand(null, this);
		simpleCommands.add(new StartCommand(this));
		simpleCommands.add(new DefineCommand(this));
		simpleCommands.add(new UndefineCommand(this));
		simpleCommands.add(new BatchCommand(this));
		simpleCommands.add(new DisconnectCommand(this));
		stack = new FrameStack(new ExecutionFrame("Console", null, args, null));
	}

	// ------------------------------------------------------------------ properties

	public Environment getEnvironment() {
		return environment;
	}

	public void setEnvironment(Environment environment) {
		this.environment = environment;
	}

	public SimpleAccess getAccess() {
		return access;
	}

	public void setAccess(SimpleAccess access) {
		if (this.access != access)
			clearAccessDependendInformation();
		this.access = access;
	}

	/**
	 * Called when the access changes; forgets what was taken from the old one.
	 */
	protected void clearAccessDependendInformation() {
		// nothing kept here
	}

	public Output getOutput() {
		return output;
	}

	public void setOutput(Output output) {
		this.output = output;
	}

	public Input getInput() {
		return input;
	}

	public void setInput(Input input) {
		this.input = input;
	}

	public String getEncoding() {
		return "UTF-8";
	}

	public Vars getVars() {
		return vars;
	}

	/**
	 * The characters of SET DEFINE and SET ESCAPE.
	 */
	public SpecialChars getSpecialChars() {
		return specialChars;
	}

	/**
	 * With timing on, the timing of every command is printed after it.
	 */
	public void setTiming(boolean timing) {
		this.timing = timing;
	}

	public boolean isTiming() {
		return timing;
	}

	/**
	 * Whether commands of scripts and texts are echoed before they run.
	 */
	public boolean isCommandEcho() {
		return false;
	}

	public boolean getStopProcessing() {
		return stopProcessing;
	}

	/**
	 * true makes every frame above the console skip its remaining lines; reset when the next run
	 * starts.
	 */
	public void setStopProcessing(boolean stopProcessing) {
		this.stopProcessing = stopProcessing;
	}

	/**
	 * @return true from the start of a run (text or script) until its end
	 */
	public boolean isExecuting() {
		return runs.get() > 0;
	}

	public boolean isReady() {
		return !isExecuting();
	}

	public boolean isInsideBatch() {
		return insideBatch;
	}

	/**
	 * The command that runs statements no other command claims: SQL.
	 */
	public Command getDefaultMatchCommand() {
		return sqlCommand;
	}

	/**
	 * @return a new statement splitter working with this executor's commands
	 */
	public SlimLineProcessor getSlimLineProcessor() {
		return new SlimLineProcessor(this);
	}

	/**
	 * The keyword sequences of the statements that end with a '/' line, as the access gives them;
	 * null if it gives none (then {@link #isPLSQL(String)} uses the defaults).
	 */
	public String[][] getPLSQLCommands() {
		SimpleAccess a = access;
		if (a instanceof PLSQLAccess)
			return ((PLSQLAccess) a).getPLSQLCommands();
		return null;
	}

	/**
	 * Whether a statement with this text (comments removed) is a block that ends with a '/' line.
	 */
	public boolean isPLSQL(String text) {
		String[][] sequences = getPLSQLCommands();
		if (sequences != null)
			return SlimLineProcessor.startsWithSequence(text, sequences);
		return DEFAULT_PLSQL.matcher(text).matches();
	}

	/**
	 * The command that runs a statement: first the commands that need no ';', then the client
	 * commands in list order, then PL/SQL, else SQL.
	 * 
	 * @param body the statement without its terminator
	 * @param stripped the statement with comments removed
	 * @param plsql whether it was ended by a '/' line
	 */
	Command findCommand(String body, String stripped, boolean plsql) {
		ExecutorCharacterSequence seq = new ExecutorCharacterSequence(body);
		for (AbstractCommand c : complicatedCommands) {
			if (c.match(seq))
				return c;
		}
		for (AbstractCommand c : simpleCommands) {
			if (c.match(seq))
				return c;
		}
		if (plsql || isPLSQL(stripped))
			return plsqlCommand;
		return sqlCommand;
	}

	// ------------------------------------------------------------------ listeners

	public void addExecutorListener(ExecutorListener listener) {
		listeners.add(listener);
	}

	public void removeExecutorListener(ExecutorListener listener) {
		listeners.remove(listener);
	}

	private ExecutorEvent event(ExecutionFrame frame, Exception ex, String command, CommandTiming t) {
		return new ExecutorEvent(this, frame, ex, command, t);
	}

	protected void fireBatchOpened(ExecutorEvent e) {
		for (ExecutorListener l : listeners)
			l.batchOpened(e);
	}

	protected void fireBatchClosed(ExecutorEvent e) {
		for (ExecutorListener l : listeners)
			l.batchClosed(e);
	}

	protected void fireComment(ExecutorEvent e) {
		for (ExecutorListener l : listeners)
			l.comment(e);
	}

	protected void fireExecuteLineStarted(ExecutorEvent e) {
		for (ExecutorListener l : listeners)
			l.executeLineStarted(e);
	}

	protected void fireExecuteLineFinished(ExecutorEvent e) {
		for (ExecutorListener l : listeners)
			l.executeLineFinished(e);
	}

	protected void fireExecuteCommandStarted(ExecutorEvent e) {
		for (ExecutorListener l : listeners)
			l.executeCommandStarted(e);
	}

	protected void fireExecuteCommandFinished(ExecutorEvent e) {
		for (ExecutorListener l : listeners)
			l.executeCommandFinished(e);
	}

	protected void fireFrameOpened(ExecutorEvent e) {
		for (ExecutorListener l : listeners)
			l.frameOpened(e);
	}

	protected void fireFrameClose(ExecutorEvent e) {
		for (ExecutorListener l : listeners)
			l.frameClose(e);
	}

	protected void fireIoException(ExecutorEvent e) {
		for (ExecutorListener l : listeners)
			l.ioException(e);
	}

	protected void fireSqlException(ExecutorEvent e) {
		for (ExecutorListener l : listeners)
			l.sqlException(e);
	}

	protected void fireSyntaxError(ExecutorEvent e) {
		for (ExecutorListener l : listeners)
			l.syntaxError(e);
	}

	protected void fireRuntimeException(ExecutorEvent e) {
		for (ExecutorListener l : listeners)
			l.runtimeException(e);
	}

	protected void fireExecutionStateChanged(ExecutorEvent e) {
		for (ExecutorListener l : listeners)
			l.executionStateChanged(e);
	}

	public void firePreResultSetPrinting(ExecutionFrame f) {
		ExecutorEvent e = event(f, null, null, null);
		for (ExecutorListener l : listeners)
			l.preResultSetPrinting(e);
	}

	/**
	 * @param totalRows the number of rows of the result set, null if not known
	 * @param printedRows the number of rows printed, null if not known
	 */
	public void firePostResultSetPrinting(ExecutionFrame f, Long totalRows, Long printedRows) {
		ExecutorEvent e = new ExecutorEvent(this, f, null, null, null, totalRows, printedRows);
		for (ExecutorListener l : listeners)
			l.postResultSetPrinting(e);
	}

	// ------------------------------------------------------------------ frames

	/**
	 * Opens a frame above the current thread's top frame and fires frameOpened. The first frame
	 * above the console frame starts a run: stop-processing is reset, the executor is executing and
	 * executionStateChanged is fired.
	 */
	protected ExecutionFrame createFrame(String name, Reader reader, URL url, String[] args) {
		ExecutionFrame parent = stack.peekEF();
		ExecutionFrame frame = new ExecutionFrame(name, url, args, parent);
		boolean run = parent.isRoot();
		if (run)
			stopProcessing = false;
		stack.push(frame);
		fireFrameOpened(event(frame, null, null, null));
		if (run) {
			runs.incrementAndGet();
			fireExecutionStateChanged(event(frame, null, null, null));
		}
		return frame;
	}

	/**
	 * Fires frameClose and removes the current thread's top frame. Closing the last frame above
	 * the console frame ends the run.
	 */
	protected void closeFrame() {
		ExecutionFrame frame = stack.peekEF();
		if (frame.isRoot())
			return;
		fireFrameClose(event(frame, null, null, null));
		stack.pop();
		processors.remove(frame);
		if (stack.peekEF().isRoot()) {
			runs.decrementAndGet();
			stopProcessing = false;
			fireExecutionStateChanged(event(frame, null, null, null));
		}
	}

	/**
	 * Reports a statement that was not terminated at the end of a text or script as a syntax
	 * error; it is not run.
	 */
	protected void checkForUnfinishedCommands(ExecutionFrame frame) {
		SlimLineProcessor p = processor(frame.getOrigin());
		List<String> lines = p.getPendingLines();
		p.clear();
		frame.getOrigin().setPendingLines(p.getPendingLines());
		if (lines.isEmpty() || stopProcessing)
			return;
		StringBuilder sb = new StringBuilder();
		for (String l : lines)
			sb.append(l).append('\n');
		fireSyntaxError(event(frame, new SyntaxError(I18nHandler.i18n.tr("Missing \";\" or \"/\" at end of command.")),
				sb.toString(), null));
	}

	/**
	 * Discards the pending statement of the current frame.
	 */
	public void clearState() {
		ExecutionFrame frame = stack.peekEF();
		SlimLineProcessor p = processor(frame);
		p.clear();
		frame.setPendingLines(p.getPendingLines());
	}

	private SlimLineProcessor processor(ExecutionFrame frame) {
		synchronized (processors) {
			SlimLineProcessor p = processors.get(frame);
			if (p == null) {
				p = new SlimLineProcessor(this);
				processors.put(frame, p);
			}
			return p;
		}
	}

	// ------------------------------------------------------------------ lines

	/**
	 * Runs one console line in the current frame, between executeLineStarted and
	 * executeLineFinished.
	 */
	public void execute(String line, boolean interactive) {
		ExecutionFrame frame = stack.peekEF();
		ExecutorEvent e = event(frame, null, line, null);
		fireExecuteLineStarted(e);
		try {
			processLine(frame, line, consoleLine.getAndIncrement());
		} finally {
			fireExecuteLineFinished(event(frame, null, line, null));
		}
	}

	/**
	 * Runs one line of the current thread's top frame; it is skipped while processing is stopped.
	 * 
	 * @param lineNo the number of the line in its text or script, counted from 0
	 */
	protected void executeIntern(String line, int lineNo) {
		processLine(stack.peekEF(), line, lineNo);
	}

	private void processLine(ExecutionFrame frame, String line, int lineNo) {
		if (stopProcessing && !frame.isRoot())
			return;
		try {
			line = substitute(frame, line);
		} catch (IOException e) {
			fireIoException(event(frame, e, line, null));
			return;
		}
		SlimLineProcessor p = processor(frame);
		List<SlimLineProcessor.Statement> statements = p.process(line, lineNo);
		frame.setPendingLines(p.getPendingLines());
		for (SlimLineProcessor.Statement s : statements) {
			if (stopProcessing && !frame.isRoot())
				return;
			if (s.comment)
				fireComment(event(frame, null, s.text, null));
			else
				runStatement(frame, s);
		}
	}

	/**
	 * Replaces &amp;name by the user variable and &amp;n by the n-th argument of the frame. An
	 * undefined name is asked for through the input; without an answer the text stays. The escape
	 * character before the define character keeps the define character.
	 */
	protected String substitute(ExecutionFrame frame, String line) throws IOException {
		Character define = specialChars.getDefineChar();
		if (define == null || line.indexOf(define.charValue()) < 0)
			return line;
		Character escape = specialChars.getEscapeChar();
		StringBuilder sb = new StringBuilder();
		int n = line.length();
		int i = 0;
		while (i < n) {
			char c = line.charAt(i);
			if (escape != null && c == escape.charValue() && i + 1 < n && line.charAt(i + 1) == define.charValue()) {
				sb.append(define.charValue());
				i += 2;
				continue;
			}
			if (c != define.charValue()) {
				sb.append(c);
				i++;
				continue;
			}
			int start = i + 1;
			int end = start;
			while (end < n && (Character.isLetterOrDigit(line.charAt(end)) || line.charAt(end) == '_'))
				end++;
			if (end == start) {
				sb.append(c);
				i++;
				continue;
			}
			String name = line.substring(start, end);
			String value = lookupVariable(frame, name);
			Input in = input;
			if (value == null && in != null)
				value = in.promptForAnswer(I18nHandler.i18n.tr("Enter value for {0}", name), false);
			if (value == null)
				sb.append(line, i, end);
			else
				sb.append(value);
			i = end;
		}
		return sb.toString();
	}

	private String lookupVariable(ExecutionFrame frame, String name) {
		boolean number = true;
		for (int i = 0; i < name.length() && number; i++)
			number = Character.isDigit(name.charAt(i));
		if (number && name.length() < 6) {
			String[] args = frame.getArgs();
			int n = Integer.parseInt(name);
			if (args != null && n < args.length && args[n] != null)
				return args[n];
		}
		return vars.getUserVariable(name);
	}

	/**
	 * Runs one statement through the command that matches it.
	 */
	private void runStatement(ExecutionFrame frame, SlimLineProcessor.Statement s) {
		frame.lineIndex = s.startLine;
		Command cmd = findCommand(s.body, s.stripped, s.plsql);
		// SQL gets its terminator (handleSQL strips it), the commands that need no ';' their
		// raw text, all other commands the text without ';'
		String text = (cmd == sqlCommand || cmd == plsqlCommand || cmd instanceof NonSemicolonTerminatedCommand)
				? s.text : s.body;
		CommandTiming commandTiming = new CommandTiming();
		CommandExecution ce = cmd.getCommandExecution(text, frame, commandTiming);
		frame.setCommandExecution(ce);
		ExecutorEvent started = event(frame, null, s.lines, commandTiming);
		fireExecuteCommandStarted(started);
		try {
			if (cmd.needsOpenConnection() && (access == null || !access.isConnected()))
				throw new SyntaxError(I18nHandler.i18n.tr("Not connected."));
			boolean flush = insideBatch && !cmd.allowedInBatch();
			if (flush)
				batchEnd(true, frame);
			try {
				if (isCommandEcho() && !frame.isRoot())
					echoLine(echoLen > 0 && text.length() > echoLen ? text.substring(0, echoLen) : text, started);
				if (cmd instanceof StartCommand) {
					// never hold the token while a script runs: its commands take it themselves
					runExecution(ce);
				} else if (aquireSerializationToken()) {
					try {
						runExecution(ce);
					} finally {
						releaseSerializationTarget();
					}
				}
			} finally {
				if (flush)
					batchBegin();
			}
		} catch (SQLException e) {
			fireSqlException(event(frame, e, s.lines, commandTiming));
		} catch (IOException e) {
			fireIoException(event(frame, e, s.lines, commandTiming));
		} catch (SyntaxError e) {
			fireSyntaxError(event(frame, e, s.lines, commandTiming));
		} catch (ExitParserException e) {
			throw e;
		} catch (RuntimeException e) {
			fireRuntimeException(event(frame, e, s.lines, commandTiming));
		} finally {
			commandTiming.stop();
			fireExecuteCommandFinished(event(frame, null, s.lines, commandTiming));
			if (isTiming()) {
				try {
					getOutput().println(1, commandTiming);
				} catch (IOException e) {
					if (DEBUG)
						e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Runs the execution; a threadable one runs in a helper thread while this thread waits for it
	 * (an interrupt of the waiting thread interrupts the execution).
	 */
	private void runExecution(final CommandExecution ce) throws SyntaxError, SQLException, IOException {
		CommandExecution previous = currentExecution;
		currentExecution = ce;
		try {
			if (!ce.isThreadable()) {
				ce.execute();
				return;
			}
			final Exception[] failure = new Exception[1];
			Thread t = new Thread("Command execution") {
				@Override
				public void run() {
					try {
						ce.execute();
					} catch (Exception e) {
						failure[0] = e;
					}
				}
			};
			t.start();
			while (t.isAlive()) {
				try {
					t.join();
				} catch (InterruptedException e) {
					ce.interupt();
				}
			}
			Exception e = failure[0];
			if (e instanceof SQLException)
				throw (SQLException) e;
			if (e instanceof IOException)
				throw (IOException) e;
			if (e instanceof SyntaxError)
				throw (SyntaxError) e;
			if (e instanceof RuntimeException)
				throw (RuntimeException) e;
		} finally {
			currentExecution = previous;
		}
	}

	/**
	 * Hook: takes the right to run a command; false cancels the command.
	 */
	protected boolean aquireSerializationToken() {
		return true;
	}

	/**
	 * Hook: gives back the right taken by {@link #aquireSerializationToken()}.
	 */
	protected void releaseSerializationTarget() {
		// nothing to release
	}

	/**
	 * Hook: echoes a command of a script or text before it runs.
	 */
	protected void echoLine(String text, ExecutorEvent event) throws IOException {
		getOutput().println(1, text, event);
	}

	/**
	 * Hook: prints the warnings of the connection after each SQL statement.
	 */
	protected void showWarnings(Connection con, Output output, int level) throws SQLException {
		// no warnings shown here
	}

	/**
	 * The prompt of a continuation line: the number of the next line of the pending statement.
	 */
	public String getPrompt() {
		return String.format("%3d ", stack.peekEF().getLinenum() + 1);
	}

	// ------------------------------------------------------------------ scripts

	/**
	 * Runs a script read from the URL (a byte order mark is skipped) in a frame of its own.
	 * 
	 * @param args args[n] is substituted for &amp;n (index 0 is not used), may be null
	 * @param newFrame always true: the script gets a frame of its own
	 * @param checkUnfinished whether an unterminated statement at its end is reported
	 */
	public void executeFile(URL url, String[] args, boolean newFrame, String encoding, boolean checkUnfinished)
			throws IOException {
		Reader reader = new InputStreamReader(url.openStream(), encoding);
		try {
			executeStream(url.toString(), reader, url, args, checkUnfinished);
		} finally {
			reader.close();
		}
	}

	/**
	 * Runs the lines of the reader in a new frame until its end or until processing is stopped.
	 * 
	 * @param args args[n] is substituted for &amp;n (index 0 is not used), may be null
	 */
	public void executeStream(String name, Reader reader, URL url, String[] args, boolean checkUnfinished)
			throws IOException {
		ExecutionFrame frame = createFrame(name, reader, url, args);
		try {
			BufferedReader br = reader instanceof BufferedReader ? (BufferedReader) reader : new BufferedReader(reader);
			String line;
			int lineNo = 0;
			while (!getStopProcessing() && (line = br.readLine()) != null) {
				if (lineNo == 0 && line.startsWith("\uFEFF"))
					line = line.substring(1);
				executeIntern(line, lineNo++);
			}
			if (checkUnfinished)
				checkForUnfinishedCommands(frame);
		} finally {
			closeFrame();
		}
	}

	/**
	 * Finds a script by name (see Util.locateSQLFile).
	 */
	public URL locateSQLFile(String name) throws FileNotFoundException {
		try {
			URL url = Util.locateSQLFile(name);
			if (url == null)
				throw new FileNotFoundException(I18nHandler.i18n.tr("File {0} not found.", name));
			return url;
		} catch (FileNotFoundException e) {
			throw e;
		} catch (IOException e) {
			throw new FileNotFoundException(e.getMessage());
		}
	}

	// ------------------------------------------------------------------ SQL

	/**
	 * Sends an SQL statement to the database and prints its results: result sets through
	 * Output.printResultSet, update counts through Output.printRowCount, then the warnings. The
	 * terminator (';' with any comment after it, or the '/' line of a block) is removed first.
	 * Inside a batch the statement is only collected.
	 * 
	 * @param t timing of the command, may be null; gets the sub-timing "query"
	 */
	public void handleSQL(String sql, ExecutionFrame f, CommandTiming t) throws SyntaxError, SQLException, IOException {
		String statement = stripTerminator(sql);
		if (insideBatch) {
			synchronized (batch) {
				batch.add(statement);
			}
			return;
		}
		Connection con = getConnection();
		Statement st = con.createStatement();
		currentStatement = st;
		try {
			if (t != null)
				t.start("query");
			boolean isResultSet;
			try {
				isResultSet = st.execute(statement);
			} finally {
				if (t != null)
					t.stop("query");
			}
			printResults(st, isResultSet, f, sql, t);
			showWarnings(con, getOutput(), 2);
		} finally {
			currentStatement = null;
			st.close();
		}
	}

	/** Prints every result of an executed statement: result sets, then update counts. */
	private void printResults(Statement st, boolean isResultSet, ExecutionFrame f, String sql, CommandTiming t) throws SQLException, IOException {
		for (;;) {
			if (isResultSet) {
				ResultSet rs = st.getResultSet();
				try {
					firePreResultSetPrinting(f);
					Long printed = getOutput().printResultSet(1, rs, event(f, null, sql, t));
					firePostResultSetPrinting(f, getNumberOfRows(rs), printed);
				} finally {
					rs.close();
				}
			} else {
				int count = st.getUpdateCount();
				if (count == -1)
					break;
				getOutput().printRowCount(1, count);
			}
			isResultSet = st.getMoreResults();
		}
	}

	private Connection getConnection() throws SyntaxError {
		SimpleAccess a = access;
		Connection con = a instanceof SQLAccess && a.isConnected() ? ((SQLAccess) a).getConnection() : null;
		if (con == null)
			throw new SyntaxError(I18nHandler.i18n.tr("Not connected."));
		return con;
	}

	/**
	 * Removes the terminator of a statement: the last line if it holds only '/', else a final ';'
	 * outside of literals and comments together with the comments and blanks after it.
	 */
	static String stripTerminator(String sql) {
		String trimmed = sql.trim();
		int lastBreak = trimmed.lastIndexOf('\n');
		if (lastBreak >= 0 && trimmed.substring(lastBreak + 1).trim().equals("/"))
			return trimmed.substring(0, lastBreak).trim();
		int lastSignificant = -1;
		int n = trimmed.length();
		char quote = 0;
		for (int i = 0; i < n; i++) {
			char c = trimmed.charAt(i);
			char next = i + 1 < n ? trimmed.charAt(i + 1) : 0;
			if (quote != 0) {
				if (c == quote)
					quote = 0;
				lastSignificant = i;
			} else if (c == '-' && next == '-') {
				int eol = trimmed.indexOf('\n', i);
				if (eol < 0)
					break;
				i = eol;
			} else if (c == '/' && next == '*') {
				int end = trimmed.indexOf("*/", i + 2);
				if (end < 0)
					break;
				i = end + 1;
			} else if (!Character.isWhitespace(c)) {
				if (c == '\'' || c == '"')
					quote = c;
				lastSignificant = i;
			}
		}
		if (lastSignificant >= 0 && quote == 0 && trimmed.charAt(lastSignificant) == ';')
			return trimmed.substring(0, lastSignificant).trim();
		return trimmed;
	}

	/**
	 * @return the number of rows of a result set of the database's driver, null for others
	 */
	public static Long getNumberOfRows(ResultSet rs) {
		if (rs instanceof EXAResultSet)
			return Long.valueOf(((EXAResultSet) rs).getNumberOfRows());
		return null;
	}

	/**
	 * Cancels the running SQL statement, if any.
	 */
	public void cancelStatement() {
		Statement st = currentStatement;
		if (st == null)
			return;
		try {
			st.cancel();
		} catch (SQLException e) {
			if (DEBUG)
				e.printStackTrace();
		}
	}

	/**
	 * Interrupts the running command if it can be interrupted, and stops the rest of the run.
	 */
	public void interupt() {
		if (isExecuting())
			stopProcessing = true;
		CommandExecution ce = currentExecution;
		if (ce != null && ce.isInteruptable())
			ce.interupt();
	}

	/**
	 * Cancels what still runs; the executor's listeners and access may still be removed afterwards.
	 */
	public void dispose() {
		cancelStatement();
	}

	// ------------------------------------------------------------------ batch

	/**
	 * From now on SQL statements are collected and sent together by
	 * {@link #batchEnd(boolean, ExecutionFrame)}.
	 */
	public void batchBegin() {
		insideBatch = true;
		fireBatchOpened(event(stack.peekEF(), null, null, null));
	}

	/**
	 * Ends the batch and, if execute is set, runs the collected statements one after the other and
	 * prints their results.
	 * 
	 * @param frame the frame the batch belongs to; null for the current one
	 */
	public void batchEnd(boolean execute, ExecutionFrame frame) throws SQLException, IOException, SyntaxError {
		if (frame == null)
			frame = stack.peekEF();
		List<String> statements;
		synchronized (batch) {
			statements = new ArrayList<String>(batch);
			batch.clear();
		}
		insideBatch = false;
		try {
			if (execute && !statements.isEmpty()) {
				Connection con = getConnection();
				Statement st = con.createStatement();
				currentStatement = st;
				try {
					for (String s : statements)
						printResults(st, st.execute(s), frame, s, null);
					showWarnings(con, getOutput(), 2);
				} finally {
					currentStatement = null;
					st.close();
				}
			}
		} finally {
			fireBatchClosed(event(frame, null, null, null));
		}
	}

	// ------------------------------------------------------------------ exit and disconnect

	/**
	 * Ends the session; this default unwinds all frames with an ExitParserException.
	 */
	public void processExit() {
		throw new ExitParserException();
	}

	/**
	 * Closes the access; with force a running command is interrupted first.
	 * 
	 * @param parent the component the closing was asked from, may be null
	 */
	protected void closeConnectionIternal(Component parent, boolean force) {
		if (force && isExecuting())
			interupt();
		SimpleAccess a = access;
		if (!(a instanceof ExtDBAccess))
			return;
		try {
			((ExtDBAccess<?, ?>) a).close(false);
		} catch (Exception e) {
			try {
				getOutput().println(4, I18nHandler.i18n.tr("An error occurred while disconnect: {0}", e.getMessage()));
			} catch (IOException e1) {
				if (DEBUG)
					e1.printStackTrace();
			}
		}
	}
}

/*
 * Extends the general script executor with this client's commands, SET variables, error policies,
 * connection bookkeeping, per-document lexers and automatic connection recovery. The constructor
 * fills the SET variable table, puts the client's commands ahead of the inherited ones and
 * attaches the error and keyword listeners. setAccess moves the connection-state listener and the
 * static access-to-executor entry to each new access, then notifies ExecutorConnectionListeners;
 * one of them reloads keywords into the cached lexers. Every SQL statement passes through
 * handleSQL, which wraps the inherited execution in secureRequestHandle so that a
 * ConnectionException can trigger reconnect attempts. IO and SQL exceptions reported to
 * executorListener are resolved by the OS and SQL action bit masks: 4 rolls back, 2 commits, 1
 * exits and 8 stops processing.
 */
package com.fenrovik.exaplus;

import com.fenrovik.common.Output;
import com.fenrovik.common.SyntaxError;
import com.fenrovik.common.Util;
import com.fenrovik.common.access.FormatedAccess;
import com.fenrovik.common.access.SQLAccess;
import com.fenrovik.common.access.SimpleAccess;
import com.fenrovik.common.commands.TransferCommand;
import com.fenrovik.common.enc.Encoding;
import com.fenrovik.common.executor.CommandTiming;
import com.fenrovik.common.executor.ExecutionFrame;
import com.fenrovik.common.executor.ExecutorEvent;
import com.fenrovik.common.executor.ExecutorListener;
import com.fenrovik.common.executor.GeneralExecutor;
import com.fenrovik.common.executor.ProcessWatcher;
import com.fenrovik.connectionpool.ExtDBAccess;
import com.fenrovik.connectionpool.LoginProcessProgressDialog;
import com.fenrovik.connectionpool.events.ConnectionState;
import com.fenrovik.connectionpool.events.ConnectionStateEvent;
import com.fenrovik.connectionpool.events.ConnectionStateListener;
import com.fenrovik.connectionpool.events.TransactionState;
import com.fenrovik.exaplus.commands.AcceptCommand;
import com.fenrovik.exaplus.commands.ColumnCommand;
import com.fenrovik.exaplus.commands.ConnectCommand;
import com.fenrovik.exaplus.commands.EXAplusCommand;
import com.fenrovik.exaplus.commands.ExitCommand;
import com.fenrovik.exaplus.commands.HostCommand;
import com.fenrovik.exaplus.commands.PauseCommand;
import com.fenrovik.exaplus.commands.PreprocessTimingCommand;
import com.fenrovik.exaplus.commands.PromptCommand;
import com.fenrovik.exaplus.commands.SetCommand;
import com.fenrovik.exaplus.commands.ShowCommand;
import com.fenrovik.exaplus.commands.SpoolCommand;
import com.fenrovik.exaplus.commands.TimingCommand;
import com.fenrovik.exaplus.commands.WheneverError;
import com.fenrovik.exaplus.configuration.OtherConfiguration;
import com.fenrovik.exaplus.executor.ExecutorConnectionListener;
import com.fenrovik.exaplus.gui.MainWindow;
import com.fenrovik.exaplus.gui.content.ExecutorHolder;
import com.fenrovik.exaplus.gui.content.SplitContentOutput;
import com.fenrovik.exaplus.history.ExecutorHistoryListener;
import com.fenrovik.exaplus.multilang.I18nHandler;
import com.fenrovik.exaplus.oldlexer.ImprovedIncLexer;
import com.fenrovik.exaplus.oldlexer.IncLexer;
import com.fenrovik.exaplus.oldlexer.KeywordsEXAplus;
import com.fenrovik.exaplus.triggers.AutocommitTrigger;
import com.fenrovik.exaplus.triggers.DefineTrigger;
import com.fenrovik.exaplus.triggers.EscapeTrigger;
import com.fenrovik.exaplus.triggers.FeedbackVariable;
import com.fenrovik.exaplus.triggers.PageSizeVariable;
import com.fenrovik.exaplus.triggers.TimingTrigger;
import com.fenrovik.jdbc.ConnectionException;
import com.fenrovik.jdbc.EXADatabaseMetaData;
import com.fenrovik.jdbc.EXAResultSet;
import com.fenrovik.meta.Keyword;
import com.fenrovik.meta.MetaInformationServer;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;
import java.util.WeakHashMap;
import java.util.concurrent.Semaphore;

import javax.swing.JOptionPane;
import javax.swing.text.Document;

public class EXAplusExecutor extends GeneralExecutor implements SetVariableHolder {

    /**
     * Read by the encoding variable's initializer when each executor is built, so changing it
     * affects only executors created afterwards.
     */
    static public String defaultEncoding = "UTF-8";

    /**
     * Used by secureRequestHandle, which shows a reconnect dialog only when this is a MainWindow,
     * and by executeText for history blocks.
     */
    ExecutorHolder executorHolder;

    /**
     * This map is used to find the correct executor for any given SimpleAccess access.
     */
    private static WeakHashMap<SimpleAccess, EXAplusExecutor> accessToExecutorMapping = new WeakHashMap<SimpleAccess, EXAplusExecutor>();

    /**
     * The map is static and shared by all executors and is kept up to date by setAccess. A result
     * is null for an access that was never bound or has been replaced. Because the keys are weak,
     * entries also disappear once the access is no longer reachable elsewhere.
     */
    public static EXAplusExecutor getEXAplusExecutorOfAccess(SimpleAccess access) {
        return accessToExecutorMapping.get(access);
    }

    /**
     * Exposed through getTimingElements; nothing in this class adds to it.
     */
    public List<CommandTiming> timingElements = new ArrayList<CommandTiming>();

    /**
     * Run in registration order by processExit, just before the JVM exits.
     */
    final List<Runnable> exitHooks = new ArrayList<Runnable>();

    /**
     * should be "true","false" or null.<br/>
     * If it is null, the setting will be taken from environment if the value will be needed.
     */
    public Boolean recoverConnections = null;

    /**
     * When true, secureRequestHandle treats a ConnectionException as expected: it returns null and
     * does not try to reconnect.
     */
    private boolean disconnectRequested = false;

    /**
     * should be positive or OtherConfiguration.UNLIMITED or null.<br/>
     * If it is null, the setting will be taken from environment if the value will be needed.<br/>
     * Limit of 0 disables automatic recover of connections.
     */
    public Integer maxRecoveryCycles = null;

    /**
     * should be positive or null.<br/>
     * If it is null, the setting will be taken from environment if the value will be needed.<br/>
     */
    public Long recoveryDelay = null;

    /**
     * Bit mask read by executorListener.ioException. Bit 4 rolls back and takes precedence over
     * bit 2, which commits; bit 1 exits with osErrorExitCode and takes precedence over bit 8,
     * which stops processing. For example, 5 rolls back and then exits.
     */
    private int osErrorAction;

    private int osErrorExitCode;

    /**
     * Bit mask with the same meaning as osErrorAction, read by executorListener.sqlException and
     * paired with sqlErrorExitCode.
     */
    private int sqlErrorAction;

    private int sqlErrorExitCode;

    /**
     * Field initializers have already run when this body starts, so the triggers, verbose,
     * encoding and feedback objects referenced below already exist.
     */
    public EXAplusExecutor(ExecutorHolder executorHolder, String args[], EXAplusEnvironment environment) {
        super(args);
        // Escape and define triggers are each registered as a blocking setting of the other.
        escapeTrigger.addBlockingSetting(defineTrigger);
        defineTrigger.addBlockingSetting(escapeTrigger);
        // Keeps FEEDBACK tied to VERBOSE: each change of VERBOSE to on sets FEEDBACK to 0, and
        // each change to off sets it to -1.
        verbose.addChangedListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (verbose.getValue())
                    feedback.setValue(0);
                else
                    feedback.setValue(-1);
            }
        });
        // findVariable scans this array in order and returns the first variable whose name
        // variation matches. An earlier entry therefore wins when variations of two names collide.
        setVars = new SetVariable[] { new AutocommitTrigger(this), escapeTrigger, defineTrigger,
                new TimingTrigger(this),
                new StringVariable<EXAplusExecutor>(this, "NULL", 3, null),
                new NumericVariable<EXAplusExecutor>(this, "LINESIZE", 5, Integer.valueOf(-1), Integer.valueOf(100000),
                        new Integer(200)), new NumFormatVariable<EXAplusExecutor>(this, "NUMFORMAT", 4, null),
                new StringVariable<EXAplusExecutor>(this, "COLSEPARATOR", 6, " "),
                new BooleanVariable<EXAplusExecutor>(this, "HEADING", 4, true),
                new BooleanVariable<EXAplusExecutor>(this, "TRUNCATE HEADING", 16, true),
                new BooleanVariable<EXAplusExecutor>(this, "TIME", 3, false), verbose, encoding, feedback,
                new PageSizeVariable<EXAplusExecutor>(this, "PAGESIZE", 5, OtherConfiguration.UNLIMITED),
                new NumericVariable<EXAplusExecutor>(this, "DATAFEEDBACK", 5, Integer.valueOf(-1)) {

                    // Hidden variable, so it is flagged through isHidden.
                    @Override
                    public boolean isHidden() {
                        return true;
                    }

                    @Override
                    public void fromObject(Object value) throws SyntaxError {
                        // Maps words to numbers case-insensitively before numeric parsing:
                        // "unlimited" or "on" becomes -1, "off" becomes 0, and anything else is
                        // parsed as given. For example, "OFF" is stored as 0.
                        if (value.toString().equalsIgnoreCase("unlimited") || value.toString().equalsIgnoreCase("on"))
                            super.fromObject("-1");
                        else if (value.toString().equalsIgnoreCase("off"))
                            super.fromObject("0");
                        else
                            super.fromObject(value);
                    }
                }, new LineSeparatorVariable<EXAplusExecutor>(this, "SPOOL ROW SEPARATOR", 10) };
        this.executorHolder = executorHolder;
        // No WheneverErrorListener can be registered yet, so the change events fired by the two
        // action setters reach no one.
        setOsErrorAction(environment.getOSErrorAction());
        setOsErrorExitCode(environment.getOSErrorExitCode());
        setSqlErrorAction(environment.getSQLErrorAction());
        setSqlErrorExitCode(environment.getSQLErrorExitCode());
        setEnvironment(environment);
        if (environment instanceof EXAplusEnvironmentGUI)
            echoLen = -1;

        // add commands
        complicatedCommands.add(0, new ExitCommand(getEnvironment(), this));
        simpleCommands.add(0, new PromptCommand(getEnvironment(), this));
        simpleCommands.add(0, new PauseCommand(getEnvironment(), this));
        // Preprocess mode gets the PreprocessTimingCommand instead of the normal TimingCommand.
        if (((EXAplusEnvironment) getEnvironment()).preprocessMode)
            simpleCommands.add(0, new PreprocessTimingCommand(getEnvironment(), this));
        else
            simpleCommands.add(0, new TimingCommand(getEnvironment(), this));
        simpleCommands.add(0, new PauseCommand(getEnvironment(), this));
        simpleCommands.add(0, new EXAplusCommand(getEnvironment(), this));
        simpleCommands.add(0, new ColumnCommand(getEnvironment(), this, (EXAplusEnvironment) getEnvironment()));
        simpleCommands.add(0, new AcceptCommand(getEnvironment(), this));
        simpleCommands.add(0, new SetCommand(getEnvironment(), this));
        simpleCommands.add(0, new HostCommand(getEnvironment(), this));
        simpleCommands.add(0, new SpoolCommand(getEnvironment(), this));
        simpleCommands.add(0, new ShowCommand(getEnvironment(), this));
        simpleCommands.add(0, new ConnectCommand(getEnvironment(), this));
        simpleCommands.add(0, new TransferCommand(getEnvironment(), this));
        simpleCommands.add(0, new WheneverError(getEnvironment(), this));

        // executorListener does the error handling; a history listener is attached as well when
        // the environment supplies one.
        addExecutorListener(executorListener);
        if (getEnvironment().getExecutorHistoryListener() != null)
            addExecutorListener(getEnvironment().getExecutorHistoryListener());

        // Registered so that the cached keyword list follows access changes and connection
        // openings.
        addExecutorAccessListener(listenerForLexerKeywords);
    }

    /**
     * Notified in registration order by the three fire methods below.
     */
    List<ExecutorConnectionListener> executorConnectionListeners = new ArrayList<ExecutorConnectionListener>();

    /**
     * @return Returns the verbose.
     */
    public boolean isCommandEcho() {
        // Command echo is the same as the VERBOSE setting.
        return isVerbose();
    }

    public boolean isVerbose() {
        return verbose.getValue().booleanValue();
    }

    public boolean isFeedback() {
        // Asks the FEEDBACK variable whether feedback is enabled, passing 0 as the argument.
        return feedback.feedbackEnabled(0L);
    }

    /**
     * @param verbose The verbose to set.
     */
    public void setVerbose(boolean verbose) {
        this.verbose.setValue(verbose);
    }

    /**
     * @return Returns the encoding.
     */
    public String getEncoding() {
        return encoding.getValue();
    }

    /**
     * The value is normalized by the encoding variable; an unsupported name raises SyntaxError and
     * leaves the previous encoding in place.
     */
    public void setEncoding(String encoding) throws SyntaxError {
        this.encoding.fromObject(encoding);
    }

    /**
     * Commits after an error. An open batch is ended first and reopened at the end, even if ending
     * it failed, so the commit runs outside the batch. The commit goes through handleSQL, and
     * therefore through secureRequestHandle, in the current frame. Its failure is printed at level
     * 4 and not rethrown.
     */
    protected void commitOnException(ExecutorEvent e) {
        boolean insideBatch = isInsideBatch();
        if (insideBatch) {
            try {
                try {
                    getOutput().println(4, I18nHandler.i18n.tr("Close batch for commit caused from exception."));
                } catch (IOException ioe) {
                    // ignore
                }
                batchEnd(true, null);
            } catch (Exception ex) {
                // ignore
            }
        }
        try {
            handleSQL("commit; /*on " + getExceptionTypeString(e) + "error*/", stack.peekEF(), null);
        } catch (Exception ex) {
            try {
                getOutput().println(4, I18nHandler.i18n.tr("Error while commit caused from exeception:"));
            } catch (IOException ioe) {
                // ignore
            }
            try {
                getOutput().println(4, ex.getMessage());
            } catch (IOException ioe) {
                // ignore
            }
        }
        if (insideBatch)
            batchBegin();
    }

    protected void rollbackOnException(ExecutorEvent e) {
        // As in the commit path, the open batch is closed before the rollback and reopened
        // afterwards.
        boolean insideBatch = isInsideBatch();
        if (insideBatch) {
            try {
                try {
                    getOutput().println(4, I18nHandler.i18n.tr("Close batch for rollback caused from exception."));
                } catch (IOException ioe) {
                    // ignore
                }
                batchEnd(true, null);
            } catch (Exception ex) {
                // ignore
            }
        }
        try {
            handleSQL("rollback; /*on " + getExceptionTypeString(e) + "error*/", stack.peekEF(), null);
        } catch (Exception ex) {
            try {
                getOutput().println(4, I18nHandler.i18n.tr("Error while rollback caused from exeception:"));
            } catch (IOException ioe) {
                // ignore
            }
            try {
                getOutput().println(4, ex.getMessage());
            } catch (IOException ioe) {
                // ignore
            }
        }
        if (insideBatch)
            batchBegin();
    }

    /**
     * The trailing space lets the label sit directly before "error" in the SQL comment; an unknown
     * exception type yields "", giving "on error".
     */
    private String getExceptionTypeString(ExecutorEvent e) {
        String type = "";
        if (e.getException() instanceof IOException)
            type = "OS ";
        else if (e.getException() instanceof SQLException)
            type = "SQL ";
        return type;
    }

    public void processExit() {
        processExit(0);
    }

    public void addExitHook(Runnable hook) {
        exitHooks.add(hook);
    }

    private boolean exited = false;

    /**
     * exited is set before the hooks run, so isExited is already true inside them. A hook that
     * throws stops the loop before System.exit is reached.
     */
    public void processExit(int exitcode) {
        exited = true;
        for (Runnable r : exitHooks) {
            r.run();
        }
        System.exit(exitcode);
    }

    public void printConnectionInfo() throws IOException, SQLException {
        printConnectionInfo(getAccess());
    }

    /**
     * Dispatches on the access type: SQL accesses get full metadata output, and all others get
     * only the database name.
     */
    public void printConnectionInfo(ExtDBAccess access) throws IOException, SQLException {
        if (!(access instanceof SQLAccess)) {
            printConnectionInfoNonSQL(access);
        } else {
            printConnectionInfoSQL((SQLAccess) access);
        }
    }

    /**
     * Prints the current date and time and the database name reported by the driver wrapper, both
     * at level 64.
     */
    public void printConnectionInfoNonSQL(ExtDBAccess access) throws IOException, SQLException {
        String name = access.getDriverWrapper().getDBName();
        getOutput().println(64, I18nHandler.i18n.getLocalizedCurrentDateTime());
        getOutput().println(64, I18nHandler.i18n.tr("Connected to database {0}.", name));
    }

    /**
     * Takes the database name from the client's own metadata class when available. Otherwise, or
     * when that name is null, it falls back to the driver wrapper; the fallback casts the access
     * to ExtDBAccess, so an access reaching it must implement that type.
     */
    public void printConnectionInfoSQL(SQLAccess access) throws IOException, SQLException {
        Connection con = access.getConnection();
        DatabaseMetaData metainfo = con.getMetaData();
        String name = null;
        if (metainfo instanceof EXADatabaseMetaData)
            name = ((EXADatabaseMetaData) metainfo).getDatabaseName();
        if (name == null)
            name = ((ExtDBAccess) access).getDriverWrapper().getDBName();
        String user = metainfo.getUserName();
        getOutput().println(64, I18nHandler.i18n.getLocalizedCurrentDateTime());
        getOutput().println(64, I18nHandler.i18n.tr("Connected to database {0} as user {1}.", name, user));
        getOutput().println(
                64,
                metainfo.getDatabaseProductName() + " " + metainfo.getDatabaseProductVersion() + " "
                        + EXAplus.getCopyright());
        // The blank separator line is printed only when output is not a SplitContentOutput.
        if (!(getOutput() instanceof SplitContentOutput)) {
            getOutput().println(64, "");
        }
        // Warnings raised during connecting are shown after the banner at level 2.
        showWarnings(con, getOutput(), 2);
    }

    /**
     * Warnings are taken and cleared before printing, so each warning chain is shown once. With a
     * null connection nothing happens. An IOException while printing drops the rest of the chain.
     */
    protected void showWarnings(Connection con, Output output, int level) throws SQLException {
        if (con == null)
            return;
        SQLWarning warning = con.getWarnings();
        con.clearWarnings();
        if (warning != null) {
            try {
                do {
                    output.println(level, "Warning: [" + warning.getSQLState() + "] " + warning.getMessage());
                    warning = warning.getNextWarning();
                } while (warning != null);
            } catch (IOException e) {
                // ignore
            }
        }
    }

    /**
     * A fair semaphore with a single permit, so callers of aquireSerializationToken run one at a
     * time in arrival order. Each successful acquire must be matched by
     * releaseSerializationTarget.
     */
    Semaphore executeCommandSemaphore = new Semaphore(1, true);

    /*
     * helper method to request a permit from the semaphore. If this doesn't work we return false for cancellation.
     */
    protected boolean aquireSerializationToken() {
        // An interrupt while waiting returns false without holding a permit, so the caller must
        // not release in that case.
        try {
            executeCommandSemaphore.acquire();
        } catch (InterruptedException e) {
            return false;
        }

        return true;
    }

    protected void releaseSerializationTarget() {
        executeCommandSemaphore.release();
    }

    public void addExecutorAccessListener(ExecutorConnectionListener listener) {
        executorConnectionListeners.add(listener);
    }

    public void removeExecutorAccessListener(ExecutorConnectionListener listener) {
        executorConnectionListeners.remove(listener);
    }

    /**
     * Forwards a connection-state event to every registered ExecutorConnectionListener.
     */
    public void fireConnectionListenerStateEvent(ConnectionStateEvent event) {
        for (ExecutorConnectionListener l : executorConnectionListeners) {
            l.stateChanged(event);
        }
    }

    public void fireConnectionListenerAccessChanged(ExtDBAccess oldAccess, ExtDBAccess newAccess) {
        for (ExecutorConnectionListener l : executorConnectionListeners) {
            l.accessChanged(oldAccess, newAccess);
        }
    }

    /**
     * Called by secureRequestHandle after each successful reconnect.
     */
    public void fireConnectionListenerReconnect(ExtDBAccess newAccess) {
        for (ExecutorConnectionListener l : executorConnectionListeners) {
            l.reconnected(newAccess);
        }
    }

    /**
     * Stays null until keywords have been loaded for the current access and is reset to null when
     * the access changes. Writes happen while holding the lexers monitor, so they cannot
     * interleave with lexer creation in getLexer.
     */
    public List<? extends Keyword> keywords = null;

    ExecutorConnectionListener listenerForLexerKeywords = new ExecutorConnectionListener() {
        @Override
        public void reconnected(ExtDBAccess access) {
            // no action necessary
        }

        // Drops the old keywords and reloads them at once only if the new access is already
        // connected. Otherwise loading waits for an OPEN state event.
        @Override
        public void accessChanged(ExtDBAccess oldAccess, ExtDBAccess newAccess) {
            synchronized (lexers) {
                keywords = null;
            }

            if (newAccess != null && newAccess.isConnected()) {
                updateKeywords();
            }
        }

        // Loads keywords only once per access: after the first OPEN event that succeeds, further
        // events are ignored until accessChanged resets the list.
        @Override
        public void stateChanged(ConnectionStateEvent event) {
            if (keywords != null)
                return; // already loaded keywords

            if (event.getNewState() == ConnectionState.OPEN)
                updateKeywords();
        } // stateChanged

        // updates all lexers with newest keywords
        public void updateKeywords() {
            // Uses the executor's current access rather than the event's access. A missing
            // meta-information server leaves keywords null, so a later OPEN event retries. The
            // server's keywords are merged with the client's own and pushed into every cached
            // lexer.
            synchronized (lexers) {
                MetaInformationServer mis = getAccess().getMetaInformationServer();
                if (mis == null)
                    return;
                keywords = mis.getMetaInformation().getKeywords();
                keywords = KeywordsEXAplus.combineWithEXAplusKeywords(keywords);
                for (IncLexer lex : lexers.values()) {
                    lex.setKeywords(keywords);
                }
            }
        } // updateKeywords
    };

    /**
     * Dropping all lexers makes the next getLexer call build a fresh one for each document, seeded
     * with the current keywords.
     */
    protected void clearAccessDependendInformation() {
        synchronized (lexers) {
            /* recreate the lexer by just clearing the map */
            lexers.clear();
        }
    }

    /**
     * Receives "OSERROR" or "SQLERROR" and the new action mask each time setOsErrorAction or
     * setSqlErrorAction runs.
     */
    public interface WheneverErrorListener {
        void processWheneverErrorChanged(String wheneverType, int newExitCode);
    }

    /**
     * Only the exception callbacks do any work; every other event is ignored.
     */
    ExecutorListener executorListener = new ExecutorListener() {
        public void batchClosed(ExecutorEvent e) {
            // empty
        }

        public void batchOpened(ExecutorEvent e) {
            // empty
        }

        public void comment(ExecutorEvent e) {
            // empty
        }

        public void executeLineStarted(ExecutorEvent e) {
            // empty
        }

        public void executeLineFinished(ExecutorEvent e) {
            // empty
        }

        public void executeCommandStarted(ExecutorEvent e) {
            // empty
        }

        public void executeCommandFinished(ExecutorEvent e) {
            // empty
        }

        public void frameClose(ExecutorEvent e) {
            // empty
        }

        public void frameOpened(ExecutorEvent e) {
            // empty
        }

        // Prints the error and, if still connected, rolls back (bit 4) or else commits (bit 2)
        // according to osErrorAction. It then exits (bit 1) or else stops further processing (bit
        // 8). For example, a mask of 6 only rolls back and a mask of 9 only exits. An IOException
        // while printing skips the rest of the policy.
        public void ioException(ExecutorEvent e) {
            try {
                getOutput().println(4, I18nHandler.i18n.tr("Error: ") + e.getException().getMessage());
                int exitcode = getOsErrorAction();
                if (access.isConnected()) {
                    if ((exitcode & 4) == 4) {
                        getOutput().println(64, I18nHandler.i18n.tr("Rollback on OS error..."));
                        rollbackOnException(e);
                    } else if ((exitcode & 2) == 2) {
                        getOutput().println(64, I18nHandler.i18n.tr("Commit on OS error..."));
                        commitOnException(e);
                    }
                }
                if ((exitcode & 1) == 1)
                    processExit(getOsErrorExitCode());
                else if ((exitcode & 8) == 8)
                    processAbort();
            } catch (IOException ioe) {
                e.getException().printStackTrace();
            }
        }

        // Same policy as ioException, driven by sqlErrorAction and sqlErrorExitCode. The whole
        // event is printed rather than only the exception message.
        public void sqlException(ExecutorEvent e) {
            try {
                getOutput().println(4, e);
                int exitcode = getSqlErrorAction();
                if (access.isConnected()) {
                    if ((exitcode & 4) == 4) {
                        getOutput().println(64, I18nHandler.i18n.tr("Rollback on SQL error..."));
                        rollbackOnException(e);
                    } else if ((exitcode & 2) == 2) {
                        getOutput().println(64, I18nHandler.i18n.tr("Commit on SQL error..."));
                        commitOnException(e);
                    }
                }
                if ((exitcode & 1) == 1)
                    processExit(getSqlErrorExitCode());
                else if ((exitcode & 8) == 8)
                    processAbort();
            } catch (IOException ioe) {
                e.getException().printStackTrace();
            }
        }

        // Sets the stop flag that the line loop in executeText checks before each line.
        private void processAbort() {
            setStopProcessing(true);
        }

        public void syntaxError(ExecutorEvent e) {
            try {
                getOutput().println(4, e);
            } catch (IOException ioe) {
                e.getException().printStackTrace();
            }
        }

        // Unexpected runtime exceptions are dumped to a file rather than handled by the error
        // policy.
        public void runtimeException(ExecutorEvent e) {
            Util.dumpStackToFile(getEnvironment(), getOutput(), e.getException());
        }

        public void executionStateChanged(ExecutorEvent event) {
            // empty
        }

        public void preResultSetPrinting(ExecutorEvent e) {
            // empty
        }

        public void postResultSetPrinting(ExecutorEvent e) {
            // empty
        }
    };

    /**
     * Reacts to every state change of the current access. On OPEN it prints the connection banner,
     * and a failure there is printed instead of thrown. For any state it then notifies the
     * executor's connection listeners, which may load keywords into the existing lexers, and
     * afterwards clears the lexer cache, so later getLexer calls build new lexers with those
     * keywords.
     */
    ConnectionStateListener connectionStateListener = new ConnectionStateListener() {
        @Override
        public void stateChanged(ConnectionStateEvent event) {
            if (event.getNewState() == ConnectionState.OPEN) {
                try {
                    printConnectionInfo();
                } catch (Exception e) {
                    try {
                        getOutput().print(4, e);
                    } catch (IOException e1) {
                        e1.printStackTrace(); // we don't have a place to print on
                    }
                }
            }

            fireConnectionListenerStateEvent(event);

            /* recreate the lexer by just clearing the map */
            clearAccessDependendInformation();
        }
    };

    @Override
    public EXAplusEnvironment getEnvironment() {
        return (EXAplusEnvironment) super.getEnvironment();
    }

    EscapeTrigger escapeTrigger = new EscapeTrigger(this);

    DefineTrigger defineTrigger = new DefineTrigger(this);

    /**
     * FEEDBACK starts at 0 and VERBOSE at true; the VERBOSE listener changes FEEDBACK only on
     * later changes of VERBOSE.
     */
    private FeedbackVariable<EXAplusExecutor> feedback = new FeedbackVariable<EXAplusExecutor>(this, "FEEDBACK", 4,
            new Integer(0));

    private BooleanVariable<EXAplusExecutor> verbose = new BooleanVariable<EXAplusExecutor>(this, "VERBOSE", 7, true);

    /**
     * The instance initializer replaces the "UTF-8" start value with defaultEncoding, bypassing
     * normalization. Values given through fromObject are normalized, or rejected with a
     * SyntaxError.
     */
    private StringVariable<EXAplusExecutor> encoding = new StringVariable<EXAplusExecutor>(this, "ENCODING", 8,
            "UTF-8") {
        {
            super.setValue(EXAplusExecutor.defaultEncoding);
        }

        public void fromObject(Object value) throws SyntaxError {
            try {
                super.setValue(Encoding.normalizeEncoding(value.toString()));
            } catch (UnsupportedEncodingException e) {
                throw new SyntaxError(I18nHandler.i18n.tr("Unsupported encoding {0}.", value.toString()));
            }
        }
    };

    public SetVariable[] setVars;

    @Override
    public SetVariable[] getSetVariables() {
        return setVars;
    }

    @Override
    public boolean setSetVariable(String cmd, String value) throws SyntaxError {
        SetVariable var = findVariable(cmd);
        if (var == null)
            return false;
        var.fromObject(value);
        return true;
    }

    /**
     * Without a FormatedAccess, including when no access is set, a fixed default format is
     * returned.
     */
    public String getNLSDateFormat() {
        if (!(this.access instanceof FormatedAccess))
            return "YYYY-MM-DD"; // we need something
        return ((FormatedAccess) this.access).getNLSDateFormat();
    }

    public Locale getNLSDateLanguage() {
        if (!(this.access instanceof FormatedAccess))
            return I18nHandler.i18n.getLocale(); // we need something
        return ((FormatedAccess) this.access).getNLSDateLanguage();
    }

    public String getNLSDateTimeFormat() {
        if (!(this.access instanceof FormatedAccess))
            return "YYYY-MM-DD HH:MI:SS.FF3"; // we need something
        return ((FormatedAccess) this.access).getNLSDateTimeFormat();
    }

    protected String nlsNumericCharactersOverride = null;

    public String getNLSNumericCharactersOverride() {
        return nlsNumericCharactersOverride;
    }

    public void setNLSNumericCharactersOverride(String nlsNumericCharacters) {
        this.nlsNumericCharactersOverride = nlsNumericCharacters;
    }

    /**
     * Resolution order is the local override, then the access's setting, then the fixed ".,"
     * default when the access is not a FormatedAccess.
     */
    public String getNLSNumericCharacters() {
        String override = getNLSNumericCharactersOverride();
        if (override != null)
            return override;
        if (!(this.access instanceof FormatedAccess))
            return ".,"; // we need something
        return ((FormatedAccess) this.access).getNLSNumericCharacters();
    }

    /**
     * A null name finds nothing. Otherwise each own variable's name variations, built with its
     * minimal length, are compared case-insensitively in setVars order. Only when none matches is
     * the environment asked.
     */
    @Override
    public SetVariable findVariable(String cmd) {
        if (cmd == null)
            return null;
        for (SetVariable var : setVars) {
            String varVariations[] = Util.nameVariations(var.getName(), var.getMinimalLength());
            for (String part : varVariations) {
                if (part.equalsIgnoreCase(cmd)) {
                    return var;
                }
            }
        }
        return getEnvironment().findVariable(cmd);
    }

    @Override
    public boolean hasVariable(String name) {
        return findVariable(name) != null;
    }

    /**
     * Requires a BooleanVariable named TIME among the variables; setVars supplies one.
     */
    public boolean showTimeInPrompt() {
        return (Boolean) ((BooleanVariable) findVariable("TIME")).getValue();
    }

    @Override
    public void setAccess(SimpleAccess access) {
        ExtDBAccess old = getAccess();
        if (access == old)
            return;
        if (getAccess() != null) {
            getAccess().removeConnectionStateListener(connectionStateListener);
            accessToExecutorMapping.remove(getAccess()); // remove the old one in any case
        }
        super.setAccess(access);

        if (getAccess() != null) {
            if (getAccess().getConnectionState() == ConnectionState.OPEN) {
                try {
                    printConnectionInfo();
                } catch (Exception e) {
                    try {
                        getOutput().print(4, e);
                    } catch (IOException e1) {
                        e1.printStackTrace(); // we don't have a place to print on
                    }
                }
            }

            getAccess().addConnectionStateListener(connectionStateListener);
            accessToExecutorMapping.put(getAccess(), this);
        }
        fireConnectionListenerAccessChanged(old, (ExtDBAccess) access);
    }

    @Override
    public ExtDBAccess getAccess() {
        return (ExtDBAccess) access;
    }

    /**
     * Console echo is cut to one line of 75 characters by Util.shortenOneLine; other environments
     * echo the full line.
     */
    protected void echoLine(String line, ExecutorEvent ee) throws IOException {
        if (getEnvironment() instanceof EXAplusEnvironmentConsole)
            getOutput().println(1, Util.shortenOneLine(line, 75), ee); // don't let the user make the
        else
            getOutput().println(1, line, ee);
        // console too wide :-)
    }

    @Override
    public String getPrompt() {
        ExecutionFrame exframe = (ExecutionFrame) stack.peekEF();
        String pref = "";
        if (showTimeInPrompt())
            pref += Utils.getCurrentTime() + " ";
        if (exframe.getLinenum() == 0)
            return pref + "SQL_EXA> ";
        else
            return pref + super.getPrompt();
    }

    boolean lexersEnabled = true;

    /**
     * Returns the cached lexer for the document, or creates, seeds and caches one. It holds the
     * same monitor as the keyword updates, so a new lexer sees either no keywords or the complete
     * list.
     */
    public IncLexer getLexer(Document document) {
        synchronized (lexers) {
            if (lexers.containsKey(document)) {
                return lexers.get(document);
            }
            IncLexer newLexer = new ImprovedIncLexer(document);
            if (keywords != null)
                newLexer.setKeywords(keywords);

            /*
             * mapping from document to lexer
             */
            lexers.put(document, newLexer);
            return newLexer;
        }
    }

    /**
     * A lexer already cached for the document is returned as it is, and simulateStartContent is
     * then ignored. A new lexer receives the current keywords, possibly null, through its
     * constructor.
     */
    public IncLexer getLexer(Document document, String simulateStartContent) {
        synchronized (lexers) {
            if (lexers.containsKey(document)) {
                return lexers.get(document);
            }
            ImprovedIncLexer newLexer = new ImprovedIncLexer(document, simulateStartContent, keywords);

            /*
             * mapping from document to lexer
             */
            lexers.put(document, newLexer);
            return newLexer;
        }
    }

    public void removeLexer(Document doc) {
        synchronized (lexers) {
            lexers.remove(doc);
        }
    }

    /**
     * Strong references keyed by document and kept until removeLexer or
     * clearAccessDependendInformation removes them.
     */
    Map<Document, IncLexer> lexers = new LinkedHashMap<Document, IncLexer>();

    Semaphore execSemaphore = new Semaphore(1, true);

    /**
     * Runs each string as a sequence of lines in a new "Text" frame carrying the given context,
     * with a history block when a history listener exists. Line indexes restart at 0 for every
     * string, and the loop stops early once the stop flag is set. The watcher's join waits for
     * execution events before unfinished commands are checked. The frame is closed even when an
     * exception escapes.
     */
    public void executeText(Object context, String... cmds) {
        ProcessWatcher pw = new ProcessWatcher();
        addExecutorListener(pw);
        ExecutionFrame exframe = createFrame("Text", null, null, null);
        exframe.setContextInfo(context);
        ExecutorHistoryListener ehl = (getEnvironment().getExecutorHistoryListener());
        if (ehl != null)
            ehl.createBlockForFrame(exframe, getExecutorHolder());
        try {
            for (String cmd : cmds) {
                String lines[] = Util.splitLines(cmd);
                for (int i = 0; i < lines.length && !getStopProcessing(); i++) {
                    executeIntern(lines[i], i);
                }
            }
            pw.join();
            removeExecutorListener(pw);
            checkForUnfinishedCommands(exframe);
        } finally {
            closeFrame();
        }
    }

    public int getOsErrorAction() {
        return osErrorAction;
    }

    /**
     * Notifies WheneverErrorListeners with "OSERROR" and the new mask; the exit code setter below
     * notifies no one.
     */
    public void setOsErrorAction(int osErrorExitcode) {
        this.osErrorAction = osErrorExitcode;
        fireWheneverErrorChanged("OSERROR", osErrorAction);
    }

    public int getOsErrorExitCode() {
        return osErrorExitCode;
    }

    public void setOsErrorExitCode(int osErrorExitCode) {
        this.osErrorExitCode = osErrorExitCode;
    }

    public int getSqlErrorAction() {
        return sqlErrorAction;
    }

    /**
     * Notifies WheneverErrorListeners with "SQLERROR" and the new mask.
     */
    public void setSqlErrorAction(int sqlErrorExitcode) {
        this.sqlErrorAction = sqlErrorExitcode;
        fireWheneverErrorChanged("SQLERROR", sqlErrorAction);
    }

    public int getSqlErrorExitCode() {
        return sqlErrorExitCode;
    }

    public void setSqlErrorExitCode(int sqlErrorExitCode) {
        this.sqlErrorExitCode = sqlErrorExitCode;
    }

    List<WheneverErrorListener> wheneverErrorListeners = new Vector<WheneverErrorListener>();

    public void addWheneverErrorListener(WheneverErrorListener l) {
        wheneverErrorListeners.add(l);
    }

    public void removeWheneverErrorListener(WheneverErrorListener l) {
        wheneverErrorListeners.remove(l);
    }

    private void fireWheneverErrorChanged(String wheneverType, int newExitCode) {
        for (WheneverErrorListener l : wheneverErrorListeners) {
            l.processWheneverErrorChanged(wheneverType, newExitCode);
        }
    }

    /**
     * Only an EXAResultSet reports a row count; for any other result set nothing is printed.
     */
    public void printRowsInResultSet(ResultSet rs, ExecutorEvent ee) {
        if (rs instanceof EXAResultSet)
            printRowsInResultSet(((EXAResultSet) rs).getNumberOfRows(), ee);
    }

    /**
     * Uses the singular text for exactly 1 row and the plural for anything else, including 0. A
     * print failure is reported only when DEBUG is on.
     */
    private void printRowsInResultSet(long rows, ExecutorEvent ee) {
        try {
            if (rows == 1)
                getOutput().println(1,
                        I18nHandler.i18n.tr("{0} row in resultset.", I18nHandler.i18n.getLocalizedNumber(rows)), ee);
            else
                getOutput().println(1,
                        I18nHandler.i18n.tr("{0} rows in resultset.", I18nHandler.i18n.getLocalizedNumber(rows)), ee);
        } catch (IOException e) {
            if (DEBUG)
                e.printStackTrace();
        }
    }

    /**
     * A value set on this executor wins; while it is null, the environment's configuration
     * supplies the delay. The same pattern applies to the two getters below.
     */
    public long getRecoveryDelay() {
        if (this.recoveryDelay != null)
            return this.recoveryDelay;

        return getEnvironment().getOtherConfiguration().getRecoveryDelay();
    }

    public boolean isRecoverConnections() {
        if (this.recoverConnections != null)
            return this.recoverConnections;
        return getEnvironment().getOtherConfiguration().isRecoverConnections();
    }

    public void setRecoverConnections(boolean auto) {
        this.recoverConnections = auto;
    }

    public void setDisconnectRequested(boolean disconnectRequested) {
        this.disconnectRequested = disconnectRequested;
    }

    public int getMaxRecoveryCycles() {
        if (this.maxRecoveryCycles != null)
            return this.maxRecoveryCycles;
        return getEnvironment().getOtherConfiguration().getMaxRecoveryCycles();
    }

    public void setMaxRecoveryCycles(int cycles) {
        this.maxRecoveryCycles = cycles;
    }

    public void setRecoveryDelay(long ms) {
        this.recoveryDelay = ms;
    }

    public interface RequestRunner<T> {
        public T run() throws SyntaxError, SQLException, IOException;
    }

    public List<CommandTiming> getTimingElements() {
        return timingElements;
    }

    /**
     * Set from the reconnect dialog's cancel action on another thread and reset at the start of
     * every secureRequestHandle call.
     */
    boolean cancelReconnect = false; /* true if the user clicked cancelReconnect */

    @Override
    public void handleSQL(final String sql, final ExecutionFrame frame, final CommandTiming commandTiming)
            throws SyntaxError, SQLException, IOException {
        secureRequestHandle(new RequestRunner<Object>() {
            @Override
            public Object run() throws SyntaxError, SQLException, IOException {
                EXAplusExecutor.super.handleSQL(sql, frame, commandTiming);
                return null;
            }
        });
    }

    /**
     * Provide secure reconnection based on settings. If the <code>runner</code> successfully accesses a method, then
     * the method is executed only once. If the method throws a ConnectionException it depends on the current settings
     * whether the connection will be recovered; after a successful recovery null is returned without running the
     * method again. If the <code>runner</code> throws some other exception, no reconnection will be tried and the
     * request will fail.
     */
    public <T> T secureRequestHandle(RequestRunner<T> runner) throws SyntaxError, SQLException, IOException {
        // Recovery is active only when reconnecting is enabled and the cycle limit is not 0. In
        // that mode, a successful reconnect returns null and does not rerun the request, so
        // callers receive null instead of a result.
        cancelReconnect = false; /* every action is reset the cancellation */
        if (isRecoverConnections() && getMaxRecoveryCycles() != 0) {
            int i = 0;
            try {
                return runner.run();
            } catch (ConnectionException e) {
                if (disconnectRequested) {
                    return null;
                }
                // From here on the request counts as failed; only the connection is restored.
                getOutput().println(
                        16,
                        I18nHandler.i18n.tr("Please stand by while recovering connection to {0}.", getAccess()
                                .getDriverWrapper().getDBName()));

                final LoginProcessProgressDialog dialog;
                if (executorHolder instanceof MainWindow)
                    dialog = new LoginProcessProgressDialog((MainWindow) executorHolder,
                            I18nHandler.i18n.tr("Reconnect"), I18nHandler.i18n.tr("Reconnecting to database"));
                else
                    dialog = null;

                // The dialog is shown on its own thread so this thread can keep retrying; its
                // cancel action sets cancelReconnect, which is checked after the next failed
                // attempt.
                if (dialog != null) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.show(null, new Runnable() {
                                @Override
                                public void run() {
                                    cancelReconnect = true;
                                }
                            });
                        }
                    }).start();
                }
                int dots = 0;
                for (;;) { // we are looping here
                    try {
                        // lets wait a little bit.
                        try {
                            // An interrupt only cuts the wait short; the attempt still follows.
                            Thread.sleep(getRecoveryDelay());
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                        ++i;

                        // now try a new connect
                        getAccess().reconnect();
                        fireConnectionListenerReconnect(getAccess());

                        // Finishes a partly filled line of progress dots before the success
                        // message.
                        if (dots > 0)
                            getOutput().newline(16);
                        getOutput().println(16,
                                I18nHandler.i18n.tr("Connection to EXASolution has been recovered."));

                        if (dialog != null && dialog.getDialog().isVisible()) {
                            dialog.getDialog().setVisible(false);
                            dialog.getDialog().dispose();
                        }

                        return null; // as we dont retry the connection anymore
                    } catch (ConnectionException e1) {
                        // Gives up when the user cancelled or when the attempt counter exceeds a
                        // limited maximum. With a maximum of 3, attempts 1 to 3 each print a dot
                        // and attempt 4 rethrows, so up to four reconnects are tried.
                        if (cancelReconnect
                                || (getMaxRecoveryCycles() != OtherConfiguration.UNLIMITED && i > getMaxRecoveryCycles())) {
                            // end loop and throw exception
                            if (dots > 0)
                                getOutput().newline(16);
                            if (dialog != null && dialog.getDialog().isVisible()) {
                                dialog.getDialog().setVisible(false);
                                dialog.getDialog().dispose();
                            }
                            // if we run out of recovery attempts
                            // the ConnectionException is thrown
                            throw e1;
                        } else {
                            // print some feedback, then retry
                            getOutput().print(16, "."); //$NON-NLS-1$
                            ++dots;
                            // Wraps the progress output after every 20 dots.
                            if (dots == 20) {
                                getOutput().newline(16);
                                dots = 0;
                            }
                        }
                    }
                }
            }
        } else {
            try {
                return runner.run();
            } catch (ConnectionException e) {
                // Without recovery, a connection loss surfaces as a plain SQLException carrying
                // only the message.
                throw new SQLException(e.getMessage());
            }
        }
    }

    /**
     * In the GUI, closing a connection that is still executing needs confirmation; cancelling
     * aborts the close, and confirming forces it. Open changes are then committed on Yes and
     * rolled back on any other answer, including closing the dialog. A commit or rollback failure
     * is shown, but closing still proceeds. Other environments close at once without forcing.
     */
    public void closeConnection(Component parent) {
        boolean forceClose = false;
        if (getEnvironment() instanceof EXAplusEnvironmentGUI) {
            if (isExecuting()) {
                if (JOptionPane.showConfirmDialog(parent,
                        I18nHandler.i18n.tr("Connection is still executing. Do you want to continue with closing the connection?"),
                        "Close connection", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION)
                    return;
                forceClose = true;
            }
            if (getAccess().getTransactionState().equals(TransactionState.STARTED_OFF)) {
                if (JOptionPane.showConfirmDialog(parent,
                        I18nHandler.i18n.tr("This connection has non committed changes.\nDo you wish to commit the changes, before closing this connection?\nIf you press no, all changes will get undone."),
                        I18nHandler.i18n.tr("Commit before close?"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                    try {
                        getAccess().commit();
                    } catch (SQLException e) {
                        JOptionPane.showMessageDialog(parent,
                                I18nHandler.i18n.tr("Failure of database access:\n") + e.getLocalizedMessage(),
                                I18nHandler.i18n.tr("Error"), JOptionPane.ERROR_MESSAGE);
                    }
                } else {
                    try {
                        getAccess().rollback();
                    } catch (SQLException e) {
                        JOptionPane.showMessageDialog(parent,
                                I18nHandler.i18n.tr("Failure of database access:\n") + e.getLocalizedMessage(),
                                I18nHandler.i18n.tr("Error"), JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        }
        closeConnectionIternal(parent, forceClose);
    }

    public ExecutorHolder getExecutorHolder() {
        return executorHolder;
    }

    /**
     * Only a ConsoleExecutorHolder can be set here.
     */
    public void setExecutorHolder(ConsoleExecutorHolder executorHolder) {
        this.executorHolder = executorHolder;
    }

    public List<? extends Keyword> getKeywords() {
        return keywords;
    }

    /**
     * True as soon as processExit has started, before the hooks run.
     */
    public boolean isExited() {
        return exited;
    }
}

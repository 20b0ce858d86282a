/*
 * Implements the EXAPLUS command with two subcommands: WHO lists database sessions, and KILL ends
 * one by its numeric id. execute tokenizes the text and dispatches on the second token. Any other
 * word, a missing word, or an index or null error during dispatch ends in the usage message,
 * thrown as a SyntaxError. Both subcommands run their database call through secureRequestHandle on
 * the EXAplusExecutor, and both work only when the current access is an ExtEXAAccess.
 */
package com.fenrovik.exaplus.commands;

import com.fenrovik.common.SyntaxError;
import com.fenrovik.common.Util;
import com.fenrovik.common.executor.CommandTiming;
import com.fenrovik.common.executor.ExecutionFrame;
import com.fenrovik.common.executor.Executor;
import com.fenrovik.common.executor.ExecutorCharacterSequence;
import com.fenrovik.common.executor.ExecutorEvent;
import com.fenrovik.common.executor.GeneralExecutor;
import com.fenrovik.connectionpool.ExtDBAccess;
import com.fenrovik.connectionpool.exasolution.ExtEXAAccess;
import com.fenrovik.exaplus.ConsoleOutput;
import com.fenrovik.exaplus.EXAplusEnvironment;
import com.fenrovik.exaplus.EXAplusExecutor;
import com.fenrovik.exaplus.multilang.I18nHandler;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * <p>
 * An EXAplus command specifically intended for EXAplus functionality
 * ("EXAPLUS WHO", "EXAPLUS KILL").
 * </p>
 */
public class EXAplusCommand extends EXAplusAbstractCommand {

    public EXAplusCommand(EXAplusEnvironment env, Executor exec) {
        super(env, exec);
    }
    
    /**
     * Returns the third token only when the command has exactly three tokens, so both EXAPLUS KILL
     * and EXAPLUS KILL 5 6 give null.
     */
    private String getArg(String[] cmd) {
        if (cmd.length == 3) {
            return cmd[2];
        }
        return null;
    }

    @Override
    public boolean match(ExecutorCharacterSequence cmd) { return Util.startsWithPrefix(cmd, "EXAPLUS", 3); }

    @Override
    public boolean execute(String cmd, ExecutionFrame frame, CommandTiming timing) throws SyntaxError, SQLException, IOException {
        String toks[] = Util.tokenize(cmd);
        try {
            if (toks[1].equalsIgnoreCase("WHO")) {
                who(frame, toks, timing);
                
            } else if (toks[1].equalsIgnoreCase("KILL")) {
                kill(getArg(toks));
                
            } else {
            	usage();
            }
        } catch(ArrayIndexOutOfBoundsException | NullPointerException e) {
            usage();
        }
        return true;
    }
    
    /**
     * Always throws, so a caller never continues past it.
     */
    private void usage() throws SyntaxError{
        throw new SyntaxError(I18nHandler.i18n.tr("Expecting one of the following...") + "\n"
                + "\n"
                + "\tEXAPLUS KILL <" + I18nHandler.i18n.tr("session id") + ">\n"
                + "\tEXAPLUS WHO\n");
    }
    
    
    private void kill(String arg) throws SQLException, SyntaxError, IOException {
        if (arg == null) throw new SyntaxError(I18nHandler.i18n.tr("Expecting \"EXAPLUS KILL <session id>\"."));
        try {
            // Parsing happens before the request runs, so a non-numeric id such as abc fails
            // without contacting the database.
            final long id = Long.parseLong(arg);

		    getExecutor().secureRequestHandle(new EXAplusExecutor.RequestRunner<Object>() {
		    	
			    public Object run() throws SyntaxError, SQLException, IOException {
			        ExtDBAccess access = getExecutor().getAccess();
			        if (access instanceof ExtEXAAccess) {
			        	ExtEXAAccess eaccess = (ExtEXAAccess)access;
		                eaccess.killSession(id);
		                executor.getOutput().println(64, I18nHandler.i18n.tr("Killed session ") + id);
		                return null;
			        } else {
			            throw new SyntaxError(I18nHandler.i18n.tr("Cannot kill a session on this database."));
			        }
			    }
		    });
        } catch (NumberFormatException e) {
            throw new SyntaxError(I18nHandler.i18n.tr("Non-numeric argument for \"EXAPLUS KILL\"."));
        } catch (SQLException e) {
            throw new SQLException(I18nHandler.i18n.tr("Killing session #{0} failed: {1}", arg, e.getMessage()));
        }
    }

    private void who(final ExecutionFrame frame, final String toks[], final CommandTiming timing) throws SQLException, IOException, SyntaxError {
        // WHO takes no argument, and any extra token is rejected.
        if (toks.length != 2) throw new SyntaxError(I18nHandler.i18n.tr("Unexpected argument for \"EXAPLUS WHO\"."));

        ResultSet rs = getExecutor().secureRequestHandle(new EXAplusExecutor.RequestRunner<ResultSet>() {

            public ResultSet run() throws SyntaxError, SQLException, IOException {
                ExtDBAccess access = getExecutor().getAccess();

                if (access instanceof ExtEXAAccess) {
                    return ((ExtEXAAccess)access).getSessionList();
                } else {
                    throw new SyntaxError(I18nHandler.i18n.tr("Cannot get a session list from this database."));
                }
            
            }
        });

        // Pre- and post-printing events wrap the result set output. The post event receives the
        // row count from GeneralExecutor.getNumberOfRows and the count returned by printResultSet.
        // The result set is closed in finally, even if printing fails.
        try {
            if (executor.getOutput() instanceof ConsoleOutput) {
                getExecutor().firePreResultSetPrinting(frame);
                Long resultRows = getExecutor().getOutput().printResultSet(1, rs, new ExecutorEvent(getExecutor(), null, null, "EXAplus who", timing));
                getExecutor().firePostResultSetPrinting(frame, GeneralExecutor.getNumberOfRows(rs), resultRows);
            } else { 
                getExecutor().firePreResultSetPrinting(frame);
                Long resultRows = getExecutor().getOutput().printResultSet(1, rs, new ExecutorEvent(getExecutor(), null, null, "EXAplus who", timing));
                getExecutor().firePostResultSetPrinting(frame, GeneralExecutor.getNumberOfRows(rs), resultRows);
            }
        } finally {
            rs.close();
        }
    }
    
    @Override
    public boolean needsOpenConnection() { return true; }	
	
}

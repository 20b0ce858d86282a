/*
 * Implements DESCRIBE by turning DESCRIBE <name> into an SQL DESCRIBE statement and running it
 * through the executor's normal SQL path, so the description prints like any query result. It
 * requires exactly one argument and an existing access.
 */
package com.fenrovik.exaplus.commands;

import com.fenrovik.common.SyntaxError;
import com.fenrovik.common.Util;
import com.fenrovik.common.access.SQLAccess;
import com.fenrovik.common.commands.AbstractCommand;
import com.fenrovik.common.executor.CommandTiming;
import com.fenrovik.common.executor.ExecutionFrame;
import com.fenrovik.common.executor.Executor;
import com.fenrovik.common.executor.ExecutorCharacterSequence;
import com.fenrovik.exaplus.EXAplusEnvironment;
import com.fenrovik.exaplus.multilang.I18nHandler;

import java.io.IOException;
import java.sql.SQLException;

public class DescribeCommand extends AbstractCommand {

    public DescribeCommand(EXAplusEnvironment env, Executor exec) {
        super(env, exec);
    }
    
    @Override
    public boolean match(ExecutorCharacterSequence cmd) { return false; }

    @Override
    public boolean execute(String cmd, ExecutionFrame frame, CommandTiming timing) throws SyntaxError, SQLException, IOException {
        String[] tableParts = Util.extractFirstWord(cmd);
        if (tableParts.length != 2) {
            throw new SyntaxError(I18nHandler.i18n.tr("Expecting DESCRIBE <TABLENAME>"));
        }
        // A null access means there is no connection; this is reported as a syntax error before
        // any SQL is built.
        SQLAccess access = (SQLAccess) this.executor.getAccess();
        if (access == null) {
            throw new SyntaxError(I18nHandler.i18n.tr("Not connected."));
        }

            /* The description is obtained by running a DESCRIBE statement
             * and printing its result like any other query.
             */

             String descretTableQuery = "DESCRIBE " + tableParts[1] + ";";
             // The name is inserted unchanged, so any quoting or schema prefix is passed through
             // exactly as typed.
             executor.handleSQL(descretTableQuery, frame, null);
            
            return true;
    }

    @Override
    public boolean needsOpenConnection() { return true; }
}

/*
 * Runs scripts with no database behind them: handleSQL is overridden to echo each statement, and
 * the constructor installs a stub access object whose methods do no I/O. The stub is set after the
 * superclass constructor returns, with the holder as its owner, and everything other than
 * handleSQL is inherited from EXAplusExecutor.
 */
package com.fenrovik.exaplus;

import com.fenrovik.common.SyntaxError;
import com.fenrovik.common.access.PLSQLAccess;
import com.fenrovik.common.executor.CommandTiming;
import com.fenrovik.common.executor.ExecutionFrame;
import com.fenrovik.connectionpool.AbstExtDBAccess;
import com.fenrovik.connectionpool.AccessOwner;
import com.fenrovik.connectionpool.AutocommitMode;
import com.fenrovik.connectionpool.ConnectionConfiguration;
import com.fenrovik.connectionpool.DriverWrapper;
import com.fenrovik.connectionpool.connectionLog.ConnectionLog;
import com.fenrovik.exaplus.gui.content.ExecutorHolder;
import com.fenrovik.meta.MetaInformationServer;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * Executor that prints SQL statements to its output instead of sending them
 * to a database.
 */
public class PreProcessExecutor extends EXAplusExecutor
{
    /**
     * Stub access: connect, close, commit, rollback, reconnect and setAutocommitMode do nothing,
     * lookups return null or 0, and isConnected returns true.
     */
    class PreProcessAccessDummy extends AbstExtDBAccess<Connection, DriverWrapper> implements PLSQLAccess
    {
        private final AccessOwner owner;

        public PreProcessAccessDummy(AccessOwner owner)
        {
            // No underlying driver is passed; the mode is whatever AutocommitMode maps 0 to.
            super(null, AutocommitMode.getEnumFromInt(0));
            this.owner = owner;
        }
        public String[][] getPLSQLCommands()
        {
            return null;
        }

        public String[][] getSQLCommands()
        {
            return null;
        }

        public void close(boolean misInGarbageCollection) throws SQLException, IOException
        {
        }

        public void connect(ConnectionLog cl) throws SQLException, IOException
        {
        }

        public ConnectionConfiguration getConfiguration()
        {
            return null;
        }

        @Override
        public boolean isConnected()
        {
            // Reported as connected even though connect never opens anything.
            return true;
        }

        public int getAutocommitMode() throws SQLException
        {
            return 0;
        }

        public void setAutocommitMode(int mode) throws SQLException
        {
        }

        public void commit() throws SQLException
        {
        }

        public void rollback() throws SQLException
        {
        }

        public MetaInformationServer getMetaInformationServer()
        {
            return null;
        }

        public String getMsgPrefix()
        {
            return null;
        }

        public void reconnect() throws SQLException
        {
        }

        public AccessOwner getOwner()
        {
            return owner;
        }
        
    }

    public PreProcessExecutor(ExecutorHolder holder, String[] args, EXAplusEnvironment environment)
    {
        super(holder, args, environment);
        // The holder doubles as the stub's owner and is what getOwner returns.
        setAccess(new PreProcessAccessDummy(holder));
    }

    @Override
    public void handleSQL(String sql, ExecutionFrame f, CommandTiming ct) throws SyntaxError, SQLException,
            IOException
    {
        // The statement is passed to println with 1 as the first argument and never executed; the
        // frame and timing arguments are ignored.
        getOutput().println(1, sql);
    }

}

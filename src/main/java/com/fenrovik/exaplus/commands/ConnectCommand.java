/*
 * Implements CONNECT, which opens a new database session and makes it the executor's current
 * access. splitArgs splits the argument, given as user[/password][@host:port]. A missing host
 * falls back to the current connection's host or to a local default, and a missing password is
 * asked for with hidden input. A connection configuration is built from these values and handed to
 * the connection pool. The returned access replaces the old one when it is not null.
 */
package com.fenrovik.exaplus.commands;

import com.fenrovik.common.SyntaxError;
import com.fenrovik.common.Util;
import com.fenrovik.common.executor.CommandTiming;
import com.fenrovik.common.executor.ExecutionFrame;
import com.fenrovik.common.executor.ExecutorCharacterSequence;
import com.fenrovik.connectionpool.ConnectionPool;
import com.fenrovik.connectionpool.ExtDBAccess;
import com.fenrovik.connectionpool.exasolution.EXASolutionConnectionConfiguration;
import com.fenrovik.connectionpool.exasolution.EXASolutionJDBCWrapper;
import com.fenrovik.connectionpool.exasolution.ExtEXAAccess;
import com.fenrovik.exaplus.EXAplusEnvironment;
import com.fenrovik.exaplus.EXAplusExecutor;
import com.fenrovik.exaplus.multilang.I18nHandler;

import java.io.IOException;
import java.sql.SQLException;

public class ConnectCommand extends EXAplusAbstractCommand {

	public ConnectCommand(EXAplusEnvironment env, EXAplusExecutor exec) {
		super(env, exec);
	}

	/**
	 * Returns an array of user, password and host string, leaving null any part not given. For
	 * example, scott/tiger@db:8563 yields scott, tiger and db:8563, while scott alone yields
	 * scott, null and null. The host is only taken when the text splits into exactly two parts on
	 * @.
	 */
	public String[] splitArgs(String connectString) {
		String[] res = new String[3];
        String[] sectionone = Util.split("@", connectString);
        if(sectionone.length>0)
        {
        	String[] sectiontwo = Util.split("/", sectionone[0]);
        	switch(sectiontwo.length)
        	{
        	case 1: res[0] = sectiontwo[0];
        		    break;
        	case 2: res[0] = sectiontwo[0];
        		    res[1] = sectiontwo[1];
        		    break;
        	default:res[0] = res[1] = res[2];
        	}
        }
        
        if(sectionone.length==2)
        {
        	res[2] = sectionone[1];
        }
        
		return res;
	}

	@Override
	public boolean match(ExecutorCharacterSequence cmd) { return Util.startsWithPrefix(cmd, "CONNECT", 4); }

    @Override
    public boolean execute(String cmd, ExecutionFrame frame, CommandTiming timing) throws SyntaxError, SQLException, IOException {
		String[] cmdWord = Util.extractFirstWord(cmd);
		if (cmdWord.length<2) throw new SyntaxError(I18nHandler.i18n.tr("User name missing. Expected CONNECT <user>[/<password>][@<host>:<port>]"));
		
		String[] loginData = splitArgs(cmdWord[1]);
		
		String user = loginData[0];
		if(user==null) throw new SyntaxError(I18nHandler.i18n.tr("User name missing."));
		
        String connectionString = loginData[2];
        if(connectionString==null){
    		// Without a host, an existing EXASolution access supplies its configured connection
    		// string; otherwise the local default is used.
    		if(getExecutor().getAccess() instanceof ExtEXAAccess) 
    			connectionString = ((ExtEXAAccess) getExecutor().getAccess()).getConfiguration().getConnectionString();
    		else
    			connectionString = "localhost:8563"; 
    	}
        
        String password = loginData[1];
        // The password is asked for with hidden input. With no input source it stays null, and the
        // login is rejected below as incomplete.
        if (password==null&& executor.getInput() != null) {
            password = executor.getInput().promptForAnswer(I18nHandler.i18n.tr("Password for") + " " + user + "@" + connectionString, true);

        }

        if(password!=null&&user!=null&&connectionString!=null){
    		EXASolutionConnectionConfiguration connectionConfig = new EXASolutionConnectionConfiguration(((EXAplusEnvironment) environment).getConfigurationServer());
    		connectionConfig.setUsernameLogin();
    		connectionConfig.setConnectionString(connectionString);
    		connectionConfig.setUser(user);
    		connectionConfig.setPassword(password);
    		ConnectionPool cPool = this.getExecutor().getEnvironment().getConnectionPool();
            this.getExecutor().getOutput().newline(64);
    		ExtDBAccess newAccess = cPool.getDBAccess(this.getExecutor().getExecutorHolder(), null, executor.getOutput(),EXASolutionJDBCWrapper.getEXASolutionDriverWrapper(), connectionConfig, true);
    		// A null access from the pool leaves the current connection in place, and the command
    		// still reports success.
    		if(newAccess!=null) this.getExecutor().setAccess(newAccess);
    		return true;
    		
        } else {
            throw new SyntaxError(I18nHandler.i18n.tr("Incomplete login information."));
        }
	}

	@Override
	public boolean needsOpenConnection() {
		return false;
	}

}

/*
 * Implements PAUSE: the optional text after the keyword, parsed leniently by a one-parameter
 * parser, is handed to the output's confirmed call on channel 1. It needs no open connection and
 * may run in batch mode.
 */
package com.fenrovik.exaplus.commands;

import com.fenrovik.common.SyntaxError;
import com.fenrovik.common.Util;
import com.fenrovik.common.commands.AbstractCommand;
import com.fenrovik.common.executor.CommandTiming;
import com.fenrovik.common.executor.ExecutionFrame;
import com.fenrovik.common.executor.Executor;
import com.fenrovik.common.executor.ExecutorCharacterSequence;
import com.fenrovik.exaplus.EXAplusEnvironment;
import com.fenrovik.exaplus.commands.parser.OneParameterSloppyParser;

import java.io.IOException;
import java.sql.SQLException;

public class PauseCommand extends AbstractCommand
{
	public PauseCommand(EXAplusEnvironment environment, Executor executor)
	{
		super(environment, executor);
	}
	
	public boolean match(ExecutorCharacterSequence cmd) 
	{
		return Util.startsWithPrefix(cmd, "PAUSE" , 3);
	}

	public boolean execute(String cmd, ExecutionFrame optimized, CommandTiming timing) throws SyntaxError, SQLException, IOException 
	{
		OneParameterSloppyParser parser = new OneParameterSloppyParser(environment, "PAUSE", 3, cmd);
		parser.parseCommand();
		String value = parser.getValue();
		// With no text given the parser may yield null, so an empty string is passed instead.
		if (value == null)
		{
			value = "";
		}
		executor.getOutput().confirmed(1, value);
		
		return true;
	}
	
	public boolean needsOpenConnection() {
		return false;
	}
	
	public boolean allowedInBatch() 
	{
		return true;
	}


}

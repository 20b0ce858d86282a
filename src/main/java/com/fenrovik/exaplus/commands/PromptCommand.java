/*
 * Implements PROMPT, which prints its argument text on output channel 1; a PromptCommandParser
 * extracts that text from the command. It needs no open connection and is allowed in batch mode.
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
import com.fenrovik.exaplus.commands.parser.prompt.PromptCommandParser;

import java.io.IOException;
import java.sql.SQLException;

/**
 * Command representation of the PROMPT command
 */
public class PromptCommand extends AbstractCommand
{
	public PromptCommand(EXAplusEnvironment environment, Executor executor)
	{
		super(environment, executor);	
	}
	
	public boolean match(ExecutorCharacterSequence cmd) 
	{
		return Util.startsWithPrefix(cmd, "PROMPT", 3);
	}

	public boolean execute(String cmd, ExecutionFrame fram, CommandTiming timing) throws SyntaxError, SQLException, IOException 
	{
		PromptCommandParser parser = new PromptCommandParser(environment, cmd);
		parser.parseCommand();	
		String value = parser.getValue();
		// A PROMPT without text can leave the parser value null; printing an empty string then
		// emits a blank line.
		if (value == null)
		{
			value = "";
		}
		executor.getOutput().println(1, value);
		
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

/*
 * Handles the console EXIT and QUIT keywords. match accepts input whose first non-blank text
 * starts with either word. execute checks that nothing but an optional semicolon follows, then
 * asks the executor to exit. The command is refused in the GUI environment, needs no database
 * connection, and reports every input as complete.
 */
package com.fenrovik.exaplus.commands;

import com.fenrovik.common.SyntaxError;
import com.fenrovik.common.Util;
import com.fenrovik.common.commands.AbstractCommand;
import com.fenrovik.common.commands.NonSemicolonTerminatedCommand;
import com.fenrovik.common.executor.CommandTiming;
import com.fenrovik.common.executor.ExecutionFrame;
import com.fenrovik.common.executor.Executor;
import com.fenrovik.common.executor.ExecutorCharacterSequence;
import com.fenrovik.exaplus.EXAplusEnvironment;
import com.fenrovik.exaplus.EXAplusEnvironmentGUI;
import com.fenrovik.exaplus.multilang.I18nHandler;

import java.io.IOException;
import java.sql.SQLException;

public class ExitCommand extends AbstractCommand implements NonSemicolonTerminatedCommand
{
	public ExitCommand(EXAplusEnvironment environment, Executor executor)
	{
		super(environment, executor);	
	}

	public boolean execute(String cmd, ExecutionFrame optimized, CommandTiming timing) throws SyntaxError, SQLException, IOException 
	{
		if (environment instanceof EXAplusEnvironmentGUI) 
		{
			throw new SyntaxError(I18nHandler.i18n.tr("{0} is a console only command.", "EXIT"));
		}
		
		// Skips leading blanks, steps over the four keyword letters and finds the next non-blank
		// character; -1 means the keyword stands alone. Example: "  exit ; " gives 2+4=6, and the
		// next non-blank character is the semicolon at 7.
		int index = Util.firstNotWhiteSpace(cmd, Util.firstNotWhiteSpace(cmd).getIndex() + 4).getIndex(); 
		
		if (index == -1) 
		{
			executor.processExit();
			return true;
		} 
			
		if (cmd.charAt(index) != ';') 
		{
			throw new SyntaxError(I18nHandler.i18n.tr("This command does not accept parameters."));
		}
		
		// After the semicolon only whitespace may remain, so "EXIT; x" is rejected.
		if (Util.firstNotWhiteSpace(cmd, index + 1).getIndex() != -1) 
		{
			throw new SyntaxError(I18nHandler.i18n.tr("Unexpected characters after semicolon."));
		}
		
		executor.processExit();
		return true;
	
	}


	public boolean isAutoFormattable() 
	{
		return false;
	}
	
	
	
	
	
		
	@Override
	public String getPromptSufix() 
	{
		return "Exiting";
	}

	public boolean isComplete(ExecutorCharacterSequence cmd, String stripped) 
	{
		return true;
	}

	public boolean match(ExecutorCharacterSequence cmd) 
	{	
		int index = Util.firstNotWhiteSpace(cmd).getIndex();
		if (index == -1)
		{
			return false;
		}
		
		if (	(!Util.startsWithPrefix(cmd.subCharacterSequence(index) ,"EXIT", -1))
			&&	(!Util.startsWithPrefix(cmd.subCharacterSequence(index) ,"QUIT", -1))
		)
		{
			return false;
		}
		
		return true;
	}

	public boolean needsOpenConnection() {
		return false;
	}



	}

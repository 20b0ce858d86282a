/*
 * Implements SPOOL in the console. With no argument it reports the current spool file, with OFF it
 * closes it, and with a file name it opens a FileOutput and installs it as the ConsoleOutput's
 * spool. The GUI environment is rejected before the casts below, which expect a console
 * environment and a ConsoleOutput.
 */
package com.fenrovik.exaplus.commands;

import com.fenrovik.common.SyntaxError;
import com.fenrovik.common.Util;
import com.fenrovik.common.executor.CommandTiming;
import com.fenrovik.common.executor.ExecutionFrame;
import com.fenrovik.common.executor.Executor;
import com.fenrovik.common.executor.ExecutorCharacterSequence;
import com.fenrovik.exaplus.ConsoleOutput;
import com.fenrovik.exaplus.EXAplusEnvironment;
import com.fenrovik.exaplus.EXAplusEnvironmentConsole;
import com.fenrovik.exaplus.EXAplusEnvironmentGUI;
import com.fenrovik.exaplus.FileOutput;
import com.fenrovik.exaplus.multilang.I18nHandler;

import java.io.IOException;
import java.sql.SQLException;

public class SpoolCommand extends EXAplusAbstractCommand{

	public SpoolCommand(EXAplusEnvironment environment, Executor executor) 
	{
		super(environment, executor);
	}
	
	public boolean match(ExecutorCharacterSequence cmd) 
	{
		return Util.startsWithPrefix(cmd, "SPOOL" , 3);
	}


	public boolean execute(String cmd, ExecutionFrame optimized, CommandTiming timing) throws SyntaxError, SQLException, IOException 
	{
		if (environment instanceof EXAplusEnvironmentGUI) 
		{
			throw new SyntaxError(I18nHandler.i18n.tr("{0} is a console only command.", "SPOOL"));
		}
		
		EXAplusEnvironmentConsole envConsole = (EXAplusEnvironmentConsole)environment;
		
		String[] tokens = Util.tokenize(cmd);	
		ConsoleOutput output = (ConsoleOutput) executor.getOutput();

		// One token is a bare SPOOL: a status query that changes nothing, reported on channel 1
		// when off and 64 when on.
		if (tokens.length == 1) 
		{
			FileOutput spool  = output.getSpool();
			if (spool == null)
			{
				output.println(1, I18nHandler.i18n.tr("Spooling is switched off."));
			}
			else
			{
				output.println(64, 
						I18nHandler.i18n.tr("Spooling to file \"{0}\".", spool.getFilename()));
			}
			return true;
		} 
		else if (tokens.length == 2) 
		{
			// OFF is compared before any unquoting; closing when no spool is open is a syntax
			// error.
			if (tokens[1].equalsIgnoreCase("OFF")) 
			{
				if (output.getSpool() == null) 
				{
					throw new SyntaxError(I18nHandler.i18n.tr("Spooling is turned off already."));
				}
				output.closeSpool();
				output.println(64, I18nHandler.i18n.tr("Spooling is turned off."));
			} 
			else 
			{
				try 
				{
					String filename = Util.unquote(tokens[1]);
					// If the FileOutput constructor throws, setSpool is never reached and the
					// previous spool stays in place; the error is rethrown with a localized
					// prefix.
					FileOutput fileOutput = new FileOutput(getExecutor(), filename, executor.getEncoding(), false);
					output.println(64, 
							I18nHandler.i18n.tr("Spooling to file \"{0}\".", filename));
					
					output.setSpool(fileOutput);
					
				} 
				catch (IOException e) 
				{
					throw new IOException(I18nHandler.i18n.tr("Failed to open spool file {0}", e.getMessage()));	
				}
			}
			
			return true;
		} 
		else 
		{
			// Three or more tokens are refused, so a file name must form a single token.
			throw new SyntaxError(I18nHandler.i18n.tr("Expecting \"SPOOL [file name|OFF]\"."));
		}
	}
	
	
	public boolean needsOpenConnection() {
		return false;
	}
	
	public boolean allowedInBatch() 
	{
		return true;
	}


}

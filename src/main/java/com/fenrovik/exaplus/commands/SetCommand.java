/*
 * Implements SET for client-side variables held by the environment and the executor. match claims
 * SET statements other than SET CONSTRAINT or SET CONSTRAINTS. execute lets SetCommandParser
 * resolve the variable and value among both holders, stores the value through the variable and
 * reports the result.
 */
package com.fenrovik.exaplus.commands;

import com.fenrovik.common.SyntaxError;
import com.fenrovik.common.Util;
import com.fenrovik.common.executor.CommandTiming;
import com.fenrovik.common.executor.ExecutionFrame;
import com.fenrovik.common.executor.ExecutorCharacterSequence;
import com.fenrovik.exaplus.EXAplusEnvironment;
import com.fenrovik.exaplus.EXAplusExecutor;
import com.fenrovik.exaplus.SetVariable;
import com.fenrovik.exaplus.SetVariableHolder;
import com.fenrovik.exaplus.commands.parser.set.SetCommandParser;
import com.fenrovik.exaplus.multilang.I18nHandler;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SetCommand extends EXAplusAbstractCommand
{
	/**
	 * Passed to the parser as the places where variables live; filled once in the constructor with
	 * the environment, then the executor.
	 */
	List<SetVariableHolder> setVariableHolders = new ArrayList<SetVariableHolder>();

	public SetCommand(EXAplusEnvironment environment, EXAplusExecutor executor) 
	{
		super(environment, executor);
		
		setVariableHolders.add(environment);
		setVariableHolders.add(executor);
	}
	
	
	

	public boolean match(ExecutorCharacterSequence cmd) 
	{
		boolean	result = false;
		if (
				(Util.startsWithPrefix(cmd ,"SET") )	
			)
		{
			// Example: "SET AUTOCOMMIT ON" matches, while "SET CONSTRAINTS ALL DEFERRED" fails the
			// last test and is not claimed here.
			String tokens[] = Util.tokenize(new String(cmd.value));
			// A bare "SET" is handled here too; the parser then reports the missing variable.
			if	(
					(!tokens[0].equalsIgnoreCase("SET")) 
				||	(tokens.length < 2)
				||	(
						(!tokens[1].equalsIgnoreCase("CONSTRAINT")) 
					&&	(!tokens[1].equalsIgnoreCase("CONSTRAINTS"))
					)
				)
			{
				result = true;
			}
		}		
		return result;
	}





	public boolean execute(String cmd, ExecutionFrame optimized, CommandTiming timing) throws SyntaxError, SQLException, IOException 
	{
		SetCommandParser setCommandParser = new SetCommandParser(environment, cmd, setVariableHolders);
		setCommandParser.parseCommand();
		
		String[] tokens = Util.tokenize(cmd);
		
		SetVariable setVariable = setCommandParser.getVariable();
		
		Object value = setCommandParser.getValue(); 
		
		try
		{
			//set the value and verify it
 			setVariable.fromObject(value);
			executor.getOutput().println(128, I18nHandler.i18n.tr("{0} set to {1}", setVariable.getName(), setVariable.prettyPrint()) );
		}
		catch (Exception e)
		{
			// A SyntaxError from the variable keeps its own message; any other failure becomes a
			// generic unsupported-value SyntaxError naming the second token as the variable.
			if (e instanceof SyntaxError)
			{
				throw (SyntaxError)e;
			}
			else
			{
				throw new SyntaxError(I18nHandler.i18n.tr("Value \"{0}\" is not supported for set variable {1}.", setVariable.prettyPrint(), tokens[1]));
			}
		}
		return true;
	}
	
	
	public boolean needsOpenConnection() 
	{
		return false;
	}
		
	

}

/*
 * Implements SHOW for the same client-side variables that SET changes. With a variable named,
 * ShowCommandParser resolves it and one "NAME = value" line is printed. Without one, every visible
 * variable from the environment and the executor is listed in name order between blank lines. The
 * command needs no connection and runs in batch mode.
 */
package com.fenrovik.exaplus.commands;

import com.fenrovik.common.Output;
import com.fenrovik.common.SyntaxError;
import com.fenrovik.common.Util;
import com.fenrovik.common.executor.CommandTiming;
import com.fenrovik.common.executor.ExecutionFrame;
import com.fenrovik.common.executor.ExecutorCharacterSequence;
import com.fenrovik.exaplus.EXAplusEnvironment;
import com.fenrovik.exaplus.EXAplusExecutor;
import com.fenrovik.exaplus.SetVariable;
import com.fenrovik.exaplus.SetVariableHolder;
import com.fenrovik.exaplus.commands.parser.set.ShowCommandParser;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Command to implement the show command for all variables
 *
 */
public class ShowCommand extends EXAplusAbstractCommand
{
	List<SetVariableHolder> setVariableHolders = new ArrayList<SetVariableHolder>();

	public ShowCommand(EXAplusEnvironment environment, EXAplusExecutor executor) 
	{
		super(environment, executor);
		
		setVariableHolders.add(environment);
		setVariableHolders.add(executor);
	}

	public boolean match(ExecutorCharacterSequence cmd) 
	{
		return Util.startsWithPrefix(cmd, "SHOW" , 2);
	}

	public boolean execute(String cmd, ExecutionFrame optimized, CommandTiming timing) throws SyntaxError, SQLException, IOException 
	{
		ShowCommandParser showCommandParser = new ShowCommandParser(environment, cmd, setVariableHolders);
		showCommandParser.parseCommand();

		Util.tokenize(cmd);

		SetVariable setVariable = showCommandParser.getVariable();
		Output out = executor.getOutput();
		// A null variable from the parser selects the full listing below; a resolved one is
		// printed alone and ends the command.
		if (setVariable != null)
		{
			out.println( 1, setVariable.getName() + " = " + setVariable.prettyPrint());
			return true;
		}

		//Show all variables:
		ArrayList<SetVariable> setVariables = new ArrayList<SetVariable>();

		Iterator<SetVariableHolder> itHolders = setVariableHolders.iterator();
		while (itHolders.hasNext())
		{
			SetVariableHolder holder = itHolders.next();
			// Each holder contributes its full array, hidden entries included.
			SetVariable[] sVars = holder.getSetVariables();

			for (SetVariable sVar : sVars)
			{
				setVariables.add(sVar);
			}
		}

		out.newline(1);
		// Sorting by name merges both holders' variables into one ordered list; hidden ones are
		// filtered out only while printing.
		Collections.sort(setVariables, new SetVariableComparator());
		Iterator<SetVariable> it = setVariables.iterator();
		while (it.hasNext())
		{
			SetVariable sVar = it.next();
			
			if (sVar.isHidden())
				continue;
			
			out.println( 
					1, 
					sVar.getName()
					+ " = " 
					+ sVar.prettyPrint());
		}

		out.newline(1);
		return true;
	}



	/**
	 * Orders by String.compareTo, which is case-sensitive, so "B" sorts before "a"; a null
	 * variable or null name compares as equal to anything.
	 */
	private class SetVariableComparator implements Comparator<SetVariable>
	{
		public int compare(SetVariable s1, SetVariable s2)
		{
			if (s1 != null && s2 != null && s1.getName() != null && s2.getName() != null)
			{
				return s1.getName().compareTo(s2.getName());
			}
			return 0;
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

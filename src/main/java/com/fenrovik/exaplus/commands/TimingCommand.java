/*
 * Implements TIMING (also TIMER) over the executor's list of CommandTiming elements, which behaves
 * as a stack. START appends a new named element, STOP removes one and prints it, and SHOW prints
 * without removing. execute only tokenizes and dispatches to start, stop and show, which are
 * protected so subclasses such as PreprocessTimingCommand can replace them. Status messages use
 * output channel 16 and timing reports channel 1.
 */
package com.fenrovik.exaplus.commands;

import com.fenrovik.common.Output;
import com.fenrovik.common.SyntaxError;
import com.fenrovik.common.Util;
import com.fenrovik.common.executor.CommandTiming;
import com.fenrovik.common.executor.ExecutionFrame;
import com.fenrovik.common.executor.Executor;
import com.fenrovik.common.executor.ExecutorCharacterSequence;
import com.fenrovik.exaplus.EXAplusEnvironment;
import com.fenrovik.exaplus.multilang.I18nHandler;

import java.io.IOException;
import java.sql.SQLException;

public class TimingCommand extends EXAplusAbstractCommand {

	public TimingCommand(EXAplusEnvironment environment, Executor executor)
	{
		super(environment, executor);
	}
	
	
	/**
	 * Searches from the newest element backwards, comparing the unquoted name case-insensitively.
	 * With two elements named t1, the later one is found, and removed when remove is true. No
	 * match is a SyntaxError quoting the name as given.
	 */
	protected CommandTiming findCommandTiming(String name, boolean remove) throws SyntaxError
	{
		String unquotedName = Util.unquote(name);
		
		for (int i=getExecutor().getTimingElements().size()-1; i>=0; i--) 
		{
			CommandTiming elem = (CommandTiming) getExecutor().getTimingElements().get(i);
			
			if (unquotedName.equalsIgnoreCase(elem.getName())) 
			{
				if (remove) 
				{
					getExecutor().getTimingElements().remove(i);
				}
				return elem;
			}
		}
		throw new SyntaxError(I18nHandler.i18n.tr("Timing element \"{0}\" is not defined.", name));
	}
	
	/**
	 * Returns, and optionally removes, the newest element; an empty list is a SyntaxError.
	 */
	protected CommandTiming getLastCommandTiming(boolean remove) throws SyntaxError
	{
		int i = getExecutor().getTimingElements().size()-1; 
		
		if (i<0) 
		{
			throw new SyntaxError(I18nHandler.i18n.tr("No timing elements defined."));
		}
		
		CommandTiming elem = (CommandTiming) getExecutor().getTimingElements().get(i);
		
		if (remove) 
		{
			getExecutor().getTimingElements().remove(i);
		}
		
		return elem; 
	}
	
	public boolean match(ExecutorCharacterSequence cmd) 
	{
		return (
				(Util.startsWithPrefix(cmd, "TIMING" , 3) )
			||
				(Util.startsWithPrefix(cmd, "TIMER" ))
		);
	}

	public boolean execute(String cmd, ExecutionFrame optimized, CommandTiming timing) throws SyntaxError, SQLException, IOException 
	{
		Output output = getExecutor().getOutput();

		String tokens[] = Util.tokenize(cmd);
		
		// The token count chooses the form: one token reports how many elements exist, two or
		// three select a subcommand with an optional name, and four or more, e.g. "TIMING START a
		// b", are rejected.
		if (tokens.length == 1) 
		{
		
			if (getExecutor().getTimingElements().size() == 0) 
			{
				output.println(16, I18nHandler.i18n.tr("No timing elements in use"));
			} 
			else if (getExecutor().getTimingElements().size() == 1) 
			{
				output.println(16, I18nHandler.i18n.tr("1 timing element in use"));
			} 
			else 
			{
				output.println(16, I18nHandler.i18n.tr("{0} timing elements in use", getExecutor().getTimingElements().size()));
			}
		} 
		else if ((tokens.length > 1) && (tokens.length < 4)) 
		{
			if (tokens[1].equalsIgnoreCase("START")) 
			{
				start(tokens);
			} 
			else if (tokens[1].equalsIgnoreCase("SHOW")) 
			{
				show(output, tokens);
			} 
			else if (tokens[1].equalsIgnoreCase("STOP")) 
			{
				stop(output, tokens);
			} 
			else 
			{
				throw new SyntaxError(I18nHandler.i18n.tr("Expecting \"TIMING <START [name]|SHOW [name]|STOP [name]>\"."));
			}
		} 
		else 
		{
			throw new SyntaxError(I18nHandler.i18n.tr("Expecting \"TIMING <START [name]|SHOW [name]|STOP [name]>\"."));
		}
		
		return true;
	}

	protected void start(String[] tokens) throws IOException {
		CommandTiming elem;
		
		if (tokens.length == 3) 
		{
			String name = Util.unquote(tokens[2]);
			elem = new CommandTiming(); 
			elem.setName(name);
		} 
		else 
		{
			elem = new CommandTiming(); 
			// An unnamed element is named after CommandTiming.getTicket(), so STOP or SHOW can
			// later refer to it by that value.
			elem.setName("" + CommandTiming.getTicket());
		}
		
		// Appending to the end makes this the element that a nameless STOP returns.
		getExecutor().getTimingElements().add(elem);
	}
	
	protected void stop(Output output, String[] tokens) throws IOException, SyntaxError {
		// An empty list only prints a message here, while an unknown name raises a SyntaxError
		// from findCommandTiming.
		if (getExecutor().getTimingElements().size() == 0) 
		{
			output.println(16, I18nHandler.i18n.tr("No timing elements to stop"));
		} 
		else 
		{
			CommandTiming elem = null;
			
			if (tokens.length == 3) 
			{
				elem = findCommandTiming(tokens[2], true);
			} 
			else 
			{
				elem = getLastCommandTiming(true);
			}
				
			output.printTimingElement(1, elem);
		}
		
	}

	protected void show(Output output, String[] tokens) throws IOException,
			SyntaxError {
		if (getExecutor().getTimingElements().size() == 0) 
		{
			output.println(16, I18nHandler.i18n.tr("No timing elements to show"));
		} 
		else if (tokens.length == 3) 
		{
			CommandTiming elem = findCommandTiming(tokens[2], false);
			output.printTimingElement(1, elem);
		} 
		else 
		{
			// Without a name every element is printed, oldest first.
			for (int i = 0; i < getExecutor().getTimingElements().size(); i++) 
			{
				CommandTiming elem = (CommandTiming) getExecutor().getTimingElements().get(i);
				output.printTimingElement(1, elem);
			}
		}
	}
	
	public boolean needsOpenConnection() {
		return false;
	}


}

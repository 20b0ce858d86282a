/*
 * Replaces the timing behaviour of TimingCommand with marker output. TimingCommand.execute still
 * parses and dispatches TIMING START, STOP and SHOW, but these overrides only print a "TIMING
 * <action> <name>" line and a blank line, and never touch the executor's timing list.
 */
package com.fenrovik.exaplus.commands;

import com.fenrovik.common.Output;
import com.fenrovik.common.SyntaxError;
import com.fenrovik.common.executor.Executor;
import com.fenrovik.exaplus.EXAplusEnvironment;

import java.io.IOException;

/**
 * Command for timing output (DUMMY-COMMAND) used for preprocessor replacements.
 * The functionality of the timing itself is not realized.
 */
public class PreprocessTimingCommand extends TimingCommand 
{	
	public PreprocessTimingCommand(EXAplusEnvironment environment, Executor executor)
	{
		super(environment, executor);
	}

	@Override
	protected void start(String[] tokens) throws IOException {
		// The name is the third token as typed, without unquoting: ["TIMING","START","t1"] prints
		// "TIMING START t1", and a missing name leaves a trailing space.
		executor.getOutput().println(1, "TIMING START " + (tokens.length > 2 ? tokens[2]:"") );
		executor.getOutput().newline(1);
	}

	@Override
	protected void stop(Output output, String[] tokens) throws IOException, SyntaxError {
		executor.getOutput().println(1, "TIMING STOP " + (tokens.length > 2 ? tokens[2]:"") );
		executor.getOutput().newline(1);
	}

	@Override
	protected void show(Output output, String[] tokens) throws IOException,
			SyntaxError {
		executor.getOutput().println(1, "TIMING SHOW " + (tokens.length > 2 ? tokens[2]:"") );
		executor.getOutput().newline(1);		
	}


}

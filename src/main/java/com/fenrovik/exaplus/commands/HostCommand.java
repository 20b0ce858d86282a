/*
 * Runs an operating system command given as HOST "..." and copies its output into the executor's
 * output. Plain execute does nothing and returns false. The work lives in the CommandExecution
 * built by getCommandExecution, which is marked interruptible and threadable, so interupt can be
 * called while execute polls the child process; both share the anonymous object's process and
 * interupted fields.
 */
package com.fenrovik.exaplus.commands;

import com.fenrovik.common.SyntaxError;
import com.fenrovik.common.Util;
import com.fenrovik.common.commands.AbstractCommand;
import com.fenrovik.common.commands.CommandExecution;
import com.fenrovik.common.executor.CommandTiming;
import com.fenrovik.common.executor.ExecutionFrame;
import com.fenrovik.common.executor.Executor;
import com.fenrovik.common.executor.ExecutorCharacterSequence;
import com.fenrovik.exaplus.EXAplusEnvironment;
import com.fenrovik.exaplus.commands.parser.host.HostCommandParser;
import com.fenrovik.exaplus.multilang.I18nHandler;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

public class HostCommand extends AbstractCommand 
{
	public HostCommand(EXAplusEnvironment environment, Executor executor)
	{
		super(environment, executor);
	}
	
	public boolean match(ExecutorCharacterSequence cmd) 
	{
		return Util.startsWithPrefix(cmd, "HOST" , 2);
	}

	String cmd;
	
	public boolean execute(String cmd, ExecutionFrame optimized, CommandTiming timing) throws SyntaxError, SQLException, IOException 
	{
		return false;
	}
	
	public boolean needsOpenConnection() {
		return false;
	}
	
	
	/**
	 * Prefix stripped from IOException messages so that only the underlying text is shown.
	 */
	final String javaIOExceptionCut = "java.io.IOException: ";
	
	public CommandExecution getCommandExecution(final String orig, final ExecutionFrame optimized, final CommandTiming commandTiming) 
	{
		CommandExecution commandExecution = new CommandExecution() 
		{

			// Set by execute once the child starts; interupt marks the run as interrupted and then
			// destroys it.
			Process process;
			boolean interupted = false;
				
				public boolean execute() throws SyntaxError, SQLException, IOException 
				{		
					HostCommandParser parser = new HostCommandParser(HostCommand.this.executor.getEnvironment(), orig);
					parser.parseCommand();
					
					// An absent or empty command string is a syntax error, raised before anything
					// is started.
					if (parser.getValue()==null || parser.getValue().length() == 0)
					{
						throw new SyntaxError(I18nHandler.i18n.tr("Expected: HOST \"<os command>\""));
					}
					
					
					Runtime runtime = Runtime.getRuntime();
					
					try 
					{
						String exeCmd;
						
						if (System.getProperty("os.name").toLowerCase().indexOf("windows") != -1) 
						{
							//For windows the command is considered as .cmd file for which we invoke the CMD.exe /C
							exeCmd = "cmd /c " + parser.getValue();
						} 
						else 
						{
							exeCmd = parser.getValue();
						}
						
						// Runtime.exec(String) splits the text on whitespace, so outside Windows
						// no shell interprets quotes, pipes or redirections.
						process = runtime.exec(exeCmd);
						
						InputStream inputStream = process.getInputStream();
						InputStream errorStream = process.getErrorStream();
						boolean processExited = false;
						
						// Polls until exitValue stops throwing IllegalThreadStateException,
						// draining stderr and stdout on each pass; available() bounds each read so
						// it does not block on a still-running process.
						while (!processExited) 
						{
							try 
							{
								process.exitValue();
								//If no exception is thrown, the process is terminated
								processExited = true;
							} 
							catch (IllegalThreadStateException e) {} 
							
							int availableBytes = errorStream.available(); 
							
							if (availableBytes > 0)
							{
								byte errorBytes[] = new byte[availableBytes];
								errorStream.read(errorBytes);
								
								// Standard error goes to output channel 4, standard output below
								// to channel 1; bytes are decoded with the platform default
								// charset.
								executor.getOutput().println(4, new String(errorBytes));
							}
							
							availableBytes = inputStream.available(); 
							
							if (availableBytes > 0)
							{
								byte errorBytes[] = new byte[availableBytes];
								inputStream.read(errorBytes);
								
								executor.getOutput().println(1, new String(errorBytes));
							}
						}
						
						return true;
					} 
					catch (IOException e) 
					{
						// Any IOException seen after interupt was called is reported as an
						// interruption rather than with its own message.
						if (interupted)
						{
							throw new IOException(I18nHandler.i18n.tr("Command execution interupted."));
						}
						
					
						
						if (e.getMessage().startsWith(javaIOExceptionCut))
						{
							throw new IOException(e.getMessage().substring(javaIOExceptionCut.length()));
						}
						else
						{
							throw e;
						}
					}
				}

				@Override
				public void interupt() 
				{
					interupted = true;
					process.destroy();
				}

				public boolean isInteruptable() 
				{
					return true;
				}

				public boolean isThreadable() 
				{
					return true;
				}

			
				public CommandTiming getCommandTiming() 
				{
					return commandTiming;
				}
			
		};
		
		return commandExecution;
	}
	
	
	
}

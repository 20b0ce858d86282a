/*
 * Handles the WHENEVER command, which sets how the executor reacts to SQL errors or OS errors.
 * match clears the per-command flags before execute runs. execute picks the error kind from the
 * second token and the base action from the third, then writes the action and exit code into the
 * executor. Trailing words may OR COMMIT or ROLLBACK onto the action. In the GUI environment EXIT
 * is stored as ABORT, and a notice says so.
 */
package com.fenrovik.exaplus.commands;

import com.fenrovik.common.SyntaxError;
import com.fenrovik.common.Util;
import com.fenrovik.common.executor.CommandTiming;
import com.fenrovik.common.executor.ExecutionFrame;
import com.fenrovik.common.executor.Executor;
import com.fenrovik.common.executor.ExecutorCharacterSequence;
import com.fenrovik.exaplus.EXAplusEnvironment;
import com.fenrovik.exaplus.EXAplusEnvironmentGUI;
import com.fenrovik.exaplus.multilang.I18nHandler;

import java.io.IOException;
import java.sql.SQLException;

public class WheneverError extends EXAplusAbstractCommand {


	//SQLERROR and OSERROR
	public static final int EXIT = 1;         //exit session
	public static final int CONTINUE = 0;     //just continue
	
	/**
	 * Base actions EXIT 1, CONTINUE 0 and ABORT 8 use bits apart from COMMIT 2 and ROLLBACK 4, so
	 * a transaction action can be ORed on: EXIT ROLLBACK is stored as 5.
	 */
	public static final int ABORT = 8;        
	
	//additional transaction actions
	public static final int COMMIT = 2;       //commit current transaction
	public static final int ROLLBACK = 4;     //rollback current transaction
	/**
	 * Shares 0 with CONTINUE; ORing it in changes nothing, so NONE only acts by clearing the
	 * transaction bits.
	 */
	public static final int NONE = 0;         //nothing

	/**
	 * Set when the fourth token of an EXIT form parses as an integer; only then may a fifth token
	 * follow.
	 */
	private boolean exitWithErrorCode=false;
	
	//If this is set to true in execute (e.g. when setting "exit" in GUI, but accept it for compatibility),
	//we have to print a warning that whenever quit isn't supported in GUI
	private boolean exitToAbortForGui=false;
	
	public WheneverError(EXAplusEnvironment environment, Executor executor) {
		super(environment, executor);
	}

	/**
	 * Resets both flags so that values left from an earlier execute do not carry over into the
	 * next one.
	 */
	public boolean match(ExecutorCharacterSequence command) {
		exitWithErrorCode=false;
		exitToAbortForGui=false;
		// just at least 3 characters needed for "WHENEVER"
		return Util.startsWithPrefix(command, "WHENEVER", 3);
	}
	
	public boolean execute(String command, ExecutionFrame frame, CommandTiming timing) throws SyntaxError, SQLException, IOException {
		String[] paras = Util.tokenize(command);

		boolean osError = false;
		if (paras.length > 1) {
			if (paras[1].equalsIgnoreCase("OSERROR"))
				osError = true;
			else if (paras[1].equalsIgnoreCase("SQLERROR"))
				osError = false;
			else
				throw new SyntaxError(I18nHandler.i18n
						.tr("Expecting \"WHENEVER <OSERROR|SQLERROR> <EXIT[<num>]|CONTINUE|ABORT> [COMMIT|ROLLBACK]\"."));
		}

		if (paras.length >= 3) {

			if (paras[2].equalsIgnoreCase("EXIT")) {
				
				//Default-Action
				int action;
				int exitCode;
				// In the GUI, EXIT becomes ABORT with exit code -1, and the flag triggers a notice
				// at the end; the console keeps EXIT with exit code 0.
				if (getEnvironment() instanceof EXAplusEnvironmentGUI) {
					exitToAbortForGui=true;
					action=ABORT;
					exitCode=-1;
				}
				else {
					action=EXIT;
					exitCode=0;
				}
				
				//Set action to default
				if (osError) {
					getExecutor().setOsErrorAction(action);
					getExecutor().setOsErrorExitCode(exitCode);
				} else {
					getExecutor().setSqlErrorAction(action);
					getExecutor().setSqlErrorExitCode(exitCode);
				}

				//Set exit-code to <num> (if given)
				if (paras.length >= 4) {
					try {
						// E.g. EXIT 3 stores exit code 3 on the console; in the GUI the number is
						// accepted but the code stays -1. A non-numeric token such as COMMIT
						// leaves the flag false and goes to checkForAction.
						int exit= Integer.parseInt(paras[3]);
						
						exitWithErrorCode=true;

						//(Setting exit-code has no real effect in GUI)
						if (!(getEnvironment() instanceof EXAplusEnvironmentGUI))
							if (osError)
								getExecutor().setOsErrorExitCode(exit);
							else
								getExecutor().setSqlErrorExitCode(exit);
						
					} catch (NumberFormatException e) {
						//<num> is not a number --> no error-code
						exitWithErrorCode=false;
					}
				}

			} else 
			
			if (paras[2].equalsIgnoreCase("CONTINUE")) {
				if (osError) {
					getExecutor().setOsErrorAction(CONTINUE);
					getExecutor().setOsErrorExitCode(-1);
				} else {
					getExecutor().setSqlErrorAction(CONTINUE);
					getExecutor().setSqlErrorExitCode(-1);
				}
			} else 
			
			if (paras[2].equalsIgnoreCase("ABORT")) {
				if (osError) {
					getExecutor().setOsErrorAction(ABORT);
					getExecutor().setOsErrorExitCode(-1);
				} else {
					getExecutor().setSqlErrorAction(ABORT);
					getExecutor().setSqlErrorExitCode(-1);
				}
			} else 
			
				throw new SyntaxError(I18nHandler.i18n
						.tr("Expecting \"WHENEVER <OSERROR|SQLERROR> <EXIT[<num>]|CONTINUE|ABORT> [COMMIT|ROLLBACK]\"."));

			// The fourth token is a transaction word or, after EXIT, the exit number; a fifth may
			// only follow a number, as in EXIT 3 ROLLBACK.
			if (paras.length >= 4)
				checkForAction(paras[3], osError, false);

			if (paras.length == 5)
				checkForAction(paras[4], osError, true);

			if (paras.length > 5)
				throw new SyntaxError(I18nHandler.i18n
						.tr("Expecting \"WHENEVER <OSERROR|SQLERROR> <EXIT[<num>]|CONTINUE|ABORT> [COMMIT|ROLLBACK]\"."));

			if (exitToAbortForGui)
				executor.getOutput().println(128, I18nHandler.i18n.tr("Setting \"{0}\": \"EXIT\" is only supported in the console Version of EXAplus. Option \"{1}\" was successfully set instead.", command, "ABORT"));
			else
				executor.getOutput().println(128, I18nHandler.i18n.tr("Setting \"{0}\" was successful.", command));

			return true;
		} else
			throw new SyntaxError(I18nHandler.i18n
					.tr("Expecting \"WHENEVER <OSERROR|SQLERROR> <EXIT[<num>]|CONTINUE|ABORT> [COMMIT|ROLLBACK]\"."));
	}

	/**
	 * For the fourth token, anything other than COMMIT, ROLLBACK or NONE is rejected unless it was
	 * the exit number; a fifth token is rejected unless an exit number came before it.
	 */
	private void checkForAction(String word, boolean osMode, boolean second)
			throws SyntaxError {
		if (!second)
			{
			//Just set action for this command
			if(!checkForAction(word,osMode) && !exitWithErrorCode)
				throw new SyntaxError(I18nHandler.i18n
						.tr("Expecting \"WHENEVER <OSERROR|SQLERROR> <EXIT[<num>]|CONTINUE|ABORT> [COMMIT|ROLLBACK]\"."));
			} else {
				//Set action for transaction (with error-code)
				if(!exitWithErrorCode)
					throw new SyntaxError(I18nHandler.i18n
							.tr("Expecting \"WHENEVER <OSERROR|SQLERROR> <EXIT[<num>]|CONTINUE|ABORT> [COMMIT|ROLLBACK]\"."));
				else if(!checkForAction(word,osMode))
					throw new SyntaxError(I18nHandler.i18n
							.tr("Expecting \"WHENEVER <OSERROR|SQLERROR> <EXIT[<num>]|CONTINUE|ABORT> [COMMIT|ROLLBACK]\"."));
			}
	}	

	/**
	 * Returns false for unknown words without changing the executor. COMMIT, ROLLBACK and NONE keep
	 * the base action; NONE only clears the transaction bits.
	 */
	private boolean checkForAction(String word, boolean osMode) {
		// ORs COMMIT into the action read back from the executor, so the base action must already
		// be set: CONTINUE COMMIT gives 0|2 = 2.
		if (word.equalsIgnoreCase("COMMIT")) {
			if (osMode) {
				int action=getExecutor().getOsErrorAction();
				getExecutor().setOsErrorAction( action | COMMIT);
			} else {
				int action=getExecutor().getSqlErrorAction();
				getExecutor().setSqlErrorAction( action | COMMIT);
			}
			return true;
		} else if (word.equalsIgnoreCase("ROLLBACK")) {
			if (osMode) {
				int action=getExecutor().getOsErrorAction();
				getExecutor().setOsErrorAction( action | ROLLBACK);
			} else {
				int action=getExecutor().getSqlErrorAction();
				getExecutor().setSqlErrorAction( action | ROLLBACK);
			}
			return true;
		} else if (word.equalsIgnoreCase("NONE")) {
			if (osMode) {
				// Clears bits 2 and 4 and keeps the base action: EXIT with ROLLBACK, 5, becomes 1.
				getExecutor().setOsErrorAction( getExecutor().getOsErrorAction() & ~(COMMIT | ROLLBACK) | NONE);
			} else {
				getExecutor().setSqlErrorAction( getExecutor().getSqlErrorAction() & ~(COMMIT | ROLLBACK) | NONE);
			}
			return true;
		}
		return false;
	}

	/**
	 * WHENEVER only changes executor settings and prints a message, so it may run without a
	 * database connection.
	 */
	public boolean needsOpenConnection() {
		return false;
	}

}

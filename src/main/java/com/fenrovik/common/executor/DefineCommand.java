/*
 * Runs DEFINE against the executor's user variables. With no argument it prints every variable,
 * with a name it prints that one, and with name = value it stores the unquoted value.
 */
package com.fenrovik.common.executor;

import com.fenrovik.common.SyntaxError;
import com.fenrovik.common.Util;
import com.fenrovik.common.commands.AbstractCommand;
import com.fenrovik.common.multilang.I18nHandler;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Map;

/**
 * DEFINE lists the user variables, DEFINE name shows one, DEFINE name = value sets one.
 */
class DefineCommand extends AbstractCommand {

	DefineCommand(GeneralExecutor ex) {
		super(null, ex);
	}

	@Override
	public boolean match(ExecutorCharacterSequence cmd) {
		return Util.startsWithPrefix(cmd, "DEFINE", 3);
	}

	@Override
	public boolean execute(String cmd, ExecutionFrame frame, CommandTiming timing) throws SyntaxError, SQLException,
			IOException {
		String text = cmd.trim();
		// Skips the command word up to its first whitespace. For example, "DEFINE x = 'a b'"
		// leaves rest as "x = 'a b'".
		int blank = 0;
		while (blank < text.length() && !Character.isWhitespace(text.charAt(blank)))
			blank++;
		String rest = text.substring(blank).trim();
		Vars vars = executor.getVars();
		if (rest.length() == 0) {
			for (Map.Entry<String, String> e : vars.getUserVariables().entrySet())
				print(e.getKey(), e.getValue());
			return true;
		}
		// Only the first '=' splits name from value, so the value may itself contain '='. The name
		// must tokenize to exactly one token, or the usage error is thrown.
		int eq = rest.indexOf('=');
		String name = (eq < 0 ? rest : rest.substring(0, eq)).trim();
		if (name.length() == 0 || Util.tokenize(name).length != 1)
			throw new SyntaxError(I18nHandler.i18n.tr("Expecting \"DEFINE [<variable> [= <value>]]\"."));
		if (eq < 0) {
			String value = vars.getUserVariable(name);
			// An undefined variable is reported as a syntax error rather than printed as empty.
			if (value == null)
				throw new SyntaxError(I18nHandler.i18n.tr("Variable {0} is not defined.", name));
			print(name, value);
		} else {
			vars.setUserVariable(name, Util.unquote(rest.substring(eq + 1).trim()));
		}
		return true;
	}

	private void print(String name, String value) throws IOException {
		executor.getOutput().println(1, "DEFINE " + name + " = \"" + value + "\"");
	}

	@Override
	public boolean needsOpenConnection() {
		return false;
	}

	@Override
	public boolean allowedInBatch() {
		return true;
	}
}

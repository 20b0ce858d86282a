/*
 * Implements the ACCEPT command, which reads one answer from the user and stores it as a user
 * variable. The command text is tokenized, and the second token names the variable. The remaining
 * tokens are parsed as PROMPT, HIDE and DEFAULT options, each allowed once. The executor's input
 * is then asked for an answer using the prompt and the hide flag. The variable is set from the
 * answer, or from the default value when the answer is empty or reading fails; no database
 * connection is needed.
 */
package com.fenrovik.exaplus.commands;

import com.fenrovik.common.Environment;
import com.fenrovik.common.SyntaxError;
import com.fenrovik.common.Util;
import com.fenrovik.common.commands.AbstractCommand;
import com.fenrovik.common.executor.CommandTiming;
import com.fenrovik.common.executor.ExecutionFrame;
import com.fenrovik.common.executor.Executor;
import com.fenrovik.common.executor.ExecutorCharacterSequence;
import com.fenrovik.exaplus.multilang.I18nHandler;

import java.io.IOException;
import java.sql.SQLException;

public class AcceptCommand extends AbstractCommand {

    final static int NUMBER = 1;
    final static int CHAR = 2;
    final static int DATE = 3;

    public AcceptCommand(Environment env, Executor exec) {
        super(env, exec);
    }
    
    @Override
    public boolean match(ExecutorCharacterSequence cmd) { return Util.startsWithPrefix(cmd, "ACCEPT", 3); }

    @Override
    public boolean execute(String cmd, ExecutionFrame frame, CommandTiming timing) throws SyntaxError, SQLException, IOException {
        String defaultValue = "";
        boolean hide = false;
        String prompt = "";
        String answer = null;
        String var = null;
        String[] toks = Util.tokenize(cmd);
        if(toks.length < 2) {
            throw new SyntaxError(I18nHandler.i18n.tr("Expecting \"ACCEPT <variable [DEFAULT <value>] [PROMPT <value>]\"."));
        }
        var = toks[1];
        int i;
        for(i=2; i<toks.length; i++) {
            if(toks[i].equalsIgnoreCase("PROMPT")) {
                // An empty prompt counts as unset, so a repeated PROMPT is only detected after a
                // non-empty one.
                if(prompt.equals("")) {
                    if(i+1<toks.length) {
                        prompt = Util.unquote(toks[i+1]);
                        i++;
                    } else {
                        throw new SyntaxError(I18nHandler.i18n.tr("\"PROMPT\" requires an argument."));
                    }
                } else {
                    throw new SyntaxError(I18nHandler.i18n.tr("Multiple \"PROMPT\" commands."));
                }
            } else if(toks[i].equalsIgnoreCase("HIDE")) {
                if(hide!=true) {
                    hide = true;
                } else {
                    throw new SyntaxError(I18nHandler.i18n.tr("Multiple \"HIDE\" commands."));
                }
            } else if(Util.isPrefix(toks[i].toUpperCase(), "DEFAULT", 3)) {
                // One check covers both a missing value after DEFAULT and a second DEFAULT; i is
                // then advanced past the consumed value.
                if(defaultValue.equals("")&&i+1<toks.length) {
                    defaultValue = Util.unquote(toks[i+1]);
                    i++;
                } else {
                    throw new SyntaxError(I18nHandler.i18n.tr("No argument for \"DEFAULT\" or multiple \"DEFAULT\" commands."));
                }
            } else {
                throw new SyntaxError(I18nHandler.i18n.tr("Unknown token \"{0}\".", toks[i]));
            }
        }

        System.out.flush(); //flush previous output before prompting
        try
        {
            // The HIDE flag is passed on as the second argument.
            answer = executor.getInput().promptForAnswer(prompt, hide);
        } catch (Exception e) {
            e.printStackTrace();
            answer = null;
        }
        finally
        {
            // This runs in finally, so the variable is always assigned. For example, ACCEPT x
            // DEFAULT 5 with an empty reply sets x to 5, and without DEFAULT an empty reply sets x
            // to the empty string.
            if(answer==null || answer.equals("")) {
                answer = defaultValue;
            }
            executor.getVars().setUserVariable(var, answer);
        }
        return true;
    }

    @Override
    public boolean needsOpenConnection() { return false; }

}

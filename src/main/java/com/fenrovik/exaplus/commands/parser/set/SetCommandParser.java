/*
 * Parses a line of the form SET <var> <value> by moving the inherited cursor pos across chrs up to
 * highIndex. parseCommand reads the keyword, and readVariable then matches the variable name
 * against each variable of each holder, accepting the abbreviations that Util.nameVariations
 * produces. The value is read either by the variable's ParameterDefinition or as free text. An end
 * of line before the variable or the value raises a SyntaxException, and so does text left after
 * the value. Callers run parseCommand first and then read the result through getVariable and
 * getValue.
 */
package com.fenrovik.exaplus.commands.parser.set;

import com.fenrovik.common.Environment;
import com.fenrovik.common.Util;
import com.fenrovik.common.commands.parser.CommandParser;
import com.fenrovik.common.commands.parser.ParameterDefinition;
import com.fenrovik.common.commands.parser.SyntaxException;
import com.fenrovik.common.commands.parser.UnexpectedEndException;
import com.fenrovik.common.multilang.I18nHandler;
import com.fenrovik.exaplus.SetVariable;
import com.fenrovik.exaplus.SetVariableHolder;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class SetCommandParser extends CommandParser {

    /**
     * Parsed value; it stays null until parseCommand succeeds, and its runtime type depends on
     * which reader produced it.
     */
    Object value = null;

    private String commandName = "SET";
    /**
     * Sources of the known SET variables, searched in list order, so an earlier holder wins when
     * variables from two holders accept the same text.
     */
    final List<SetVariableHolder> setVariableHolders;

    private SetVariable variable;


    public SetCommandParser(Environment environment, String line, List<SetVariableHolder> setVariableHolders) {
        super(environment, line);
        this.setVariableHolders = setVariableHolders;
    }

    @Override
    public void parseCommand() throws SyntaxException {
        jumpSpace();
        readString(commandName, false);
        jumpSpace(true);

        // Guards the variable lookup: when nothing matches, readVariable indexes chrs[pos], so the
        // cursor must not be at the end here.
        if (pos == highIndex) {
            throw new UnexpectedEndException(pos);
        }

        variable = readVariable();

        // The variable name was the last token, so the value is missing, as in "SET x".
        if (pos == highIndex) {
            throw new UnexpectedEndException(pos, I18nHandler.i18n.tr("Wrong number of arguments. Expecting \"SET <var>"
                    + " <value>\"."));
        }

        // A variable without its own ParameterDefinition gets the generic readAnythingBut reader,
        // which is passed the single and double quote characters. Otherwise the definition reads
        // and converts the value using this parser's cursor.
        ParameterDefinition parameterDefinition = variable.getParameterDefinition();
        if (parameterDefinition == null) {
            value = readAnythingBut(new char[]{ '\'', '"' }, true, true, null, true);
        } else {
            value = parameterDefinition.readParameter(this);
        }

        // Trailing whitespace after the value is allowed; any other character left on the line is
        // reported, with the parsed value in the message.
        jumpSpace();

        if (pos != highIndex) {
            throw new SyntaxException(pos, I18nHandler.i18n.tr("Unexpected character after {0}", value.toString()));
        }
    }



    /**
     * Tries each name variation of each variable in order and returns the first one that
     * readString accepts. After a match the cursor skips the following whitespace unless the line
     * has already ended. If that skip throws, pos rewinds to where the name began and the search
     * continues with the next variation. On return, pos sits after the name and its spacing.
     */
    private SetVariable readVariable() throws SyntaxException {
        int oldPos = pos;
        for (Iterator<SetVariableHolder> itHolder = setVariableHolders.iterator(); itHolder.hasNext();) {
            SetVariableHolder holder = itHolder.next();
            for (Iterator<SetVariable> itSetVar = Arrays.asList(holder.getSetVariables()).iterator(); itSetVar.hasNext();) {
                SetVariable setVariable = itSetVar.next();
                for (Iterator<String> itVariant = Arrays.asList(Util.nameVariations(setVariable.getName(),
                        setVariable.getMinimalLength())).iterator(); itVariant.hasNext();) {
                    String variant = itVariant.next();
                    try {
                        readString(variant, false);
                    } catch (SyntaxException exception) {
                        continue;
                    }
                    try {
                        if (pos != highIndex) {
                            jumpSpace(true);
                        }
                        return setVariable;
                    } catch (SyntaxException exception) {
                        pos = oldPos;
                    }
                }
            }
        }
        // No variation matched, so the offending word is read for the error message; a fallback
        // message names the character at the cursor.
        String unexpected =
                readString(false, false, I18nHandler.i18n.tr("Unexpected character '{0}'").replace("{0}", String.valueOf(chrs[pos])));
        throw new SyntaxException(pos,
                I18nHandler.i18n.tr("There is no SET variable \"{0}\" for this configuration.", unexpected));
    }


    /**
     * Null until parseCommand has matched a variable.
     */
    public SetVariable getVariable() {
        return variable;
    }

    public Object getValue() {
        return value;
    }

}

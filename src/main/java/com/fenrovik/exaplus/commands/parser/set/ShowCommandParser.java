/*
 * Parses a SHOW command, which is either the bare keyword or the keyword followed by exactly one
 * SET variable name. parseCommand reads the keyword and returns early when the line ends there.
 * Otherwise it demands whitespace and hands the rest to readVariable, which matches the name
 * against the abbreviations of every variable in every holder. Leftover text after the name raises
 * a SyntaxException. After parsing, getVariable returns the matched variable, or null for a bare
 * SHOW.
 */
package com.fenrovik.exaplus.commands.parser.set;

import com.fenrovik.common.Environment;
import com.fenrovik.common.Util;
import com.fenrovik.common.commands.parser.CommandParser;
import com.fenrovik.common.commands.parser.SyntaxException;
import com.fenrovik.common.multilang.I18nHandler;
import com.fenrovik.exaplus.SetVariable;
import com.fenrovik.exaplus.SetVariableHolder;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class ShowCommandParser extends CommandParser {

    private String commandName = "SHOW";
    final List<SetVariableHolder> setVariableHolders;

    private SetVariable variable;

    public ShowCommandParser(Environment environment, String line, List<SetVariableHolder> setVariableHolders) {
        super(environment, line);
        this.setVariableHolders = setVariableHolders;
    }

    @Override
    public void parseCommand() throws SyntaxException {
        jumpSpace();
        // Remembers where the keyword starts, so an error can quote it exactly as the user typed
        // it.
        int oldPos = pos;
        readString(commandName, false);
        // jumpSpace reports whether any whitespace was skipped, which tells a separate argument
        // apart from characters glued to the keyword.
        boolean whiteSpace = jumpSpace();

        // A bare SHOW, with or without trailing spaces, is valid and leaves variable null.
        if (pos == highIndex) {
            return;
        }


        // For "SHOWX" the quoted text is chrs from oldPos to pos, which here is "SHOW".
        if (!whiteSpace) {
            throw new SyntaxException(pos, I18nHandler.i18n.tr("Unexpected character after {0}", new String(chrs,
                    oldPos, pos - oldPos)));
        }

        oldPos = pos;

        variable = readVariable();

        // readVariable has already consumed the whitespace after the name, so any text still left
        // is a second word, as in "SHOW a b".
        if (pos != highIndex) {
            throw new SyntaxException(pos, I18nHandler.i18n.tr("Unexpected character after {0}", variable.getName()));
        }

    }

    /**
     * Runs the same search as SetCommandParser: holders first, then their variables, then each
     * name variation in order, and the first accepted variation wins. A failing whitespace skip
     * after a match rewinds pos and the search continues. The caller guarantees pos is below
     * highIndex, which the failure path relies on when it reads chrs[pos].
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
        String unexpected =
                readString(false, false, I18nHandler.i18n.tr("Unexpected character '{0}'").replace("{0}", String.valueOf(chrs[pos])));
        throw new SyntaxException(pos,
                I18nHandler.i18n.tr("There is no SET variable \"{0}\" for this configuration.", unexpected));
    }


    /**
     * Null for a bare SHOW or before parseCommand has run.
     */
    public SetVariable getVariable() {
        return variable;
    }


}

/*
 * Implements the COLUMN command, which lists, defines, changes or clears per-column display
 * settings held in a shared ColumnSettings object. With no further tokens it prints every
 * definition, and with only a column name it prints that one. With options, it looks up the
 * column's ColParams (or starts a new one) and applies each option in order. Option words resolve
 * to indexes in ColCommands, and those indexes drive the switch in execute, so the array order and
 * the case numbers must stay in step. At the end the parameters are stored back and echoed, unless
 * CLEAR removed the column.
 */
package com.fenrovik.exaplus.commands;

import com.fenrovik.common.SyntaxError;
import com.fenrovik.common.Util;
import com.fenrovik.common.commands.AbstractCommand;
import com.fenrovik.common.executor.CommandTiming;
import com.fenrovik.common.executor.ExecutionFrame;
import com.fenrovik.common.executor.Executor;
import com.fenrovik.common.executor.ExecutorCharacterSequence;
import com.fenrovik.exaplus.ColParams;
import com.fenrovik.exaplus.ColumnSettings;
import com.fenrovik.exaplus.EXAplusEnvironment;
import com.fenrovik.exaplus.multilang.I18nHandler;

import java.io.IOException;
import java.sql.SQLException;

public class ColumnCommand extends AbstractCommand {

    /**
     * Shared store of column definitions, passed in by the constructor; execute both reads and
     * writes it.
     */
    ColumnSettings formatter;
    
    /**
     * The index in this array is the option code used by the switch in execute, e.g. ALIAS is 0,
     * FORMAT is 5 and NEWLINE is 19; ColCommandMin holds each entry's minimum abbreviation length
     * at the same index.
     */
    static public final String[] ColCommands =
    { "ALIAS", "CLEAR", "ENTMAP", "FOLD_AFTER", "FOLD_BEFORE", "FORMAT", "HEADING", "JUSTIFY", 
      "LIKE", "NEW_VALUE", "NOPRINT", "PRINT", "NULL", "OLD_VALUE", "ON",
      "OFF","WRAPPED","WORD_WRAPPED","TRUNCATED", "NEWLINE" };

    // minimum allowed character match
    private static final int ColCommandMin[] = { 3, 3, 6, 5, 5, 3, 3, 3, 4, 5, 5, 3, 3, 5, 2, 3, 3, 3, 3 , 3 };

    /**
     * Index order gives the justification code passed to setJustification: LEFT 0, CENTER 1, RIGHT
     * 2.
     */
    static public final String[] ColJusCommands =
    { "LEFT", "CENTER", "RIGHT" };

    // minimum allowed character match
    private static final int ColJusCommandMin[] = { 1, 1, 1 };

    public ColumnCommand(EXAplusEnvironment env, Executor exec, ColumnSettings formatter) {
        super(env, exec);
        this.formatter = formatter;
    }
    
    @Override
    public boolean match(ExecutorCharacterSequence cmd) { return Util.startsWithPrefix(cmd, "COLUMN", 3); }

    @Override
    public boolean execute(String cmd, ExecutionFrame frame, CommandTiming timing) throws SyntaxError, SQLException, IOException {
        String[] args = Util.tokenize(cmd);
        if (args.length==1) {
            if(formatter.hasColParams()) {
                executor.getOutput().print(1, formatter.toString());
            } else {
                throw new SyntaxError(I18nHandler.i18n.tr("* no COLUMN defined"));
            }
        } else if (args.length==2) {
            ColParams colparam = formatter.getColParams(args[1]);
            if(colparam==null) {
                throw new SyntaxError(I18nHandler.i18n.tr("COLUMN \"{0}\" not defined",args[1]));
            }
            executor.getOutput().print(1, colparam.toString());
        } else if (args.length>2) {

            String colName = args[1];
            int argc = 2;
            // argv counts the tokens after the current one. For example, COLUMN c FORMAT A10 has
            // four tokens, so argc is 2 and argv is 1. Each option consumes one or two tokens and
            // lowers argv to match, and the loop ends once argv drops below zero.
            int argv = args.length - argc - 1;
            String colString;
            boolean clear = false;
            Integer command;

            boolean newformat = false;
            // An unknown column gets a fresh ColParams flagged as newformat; it only enters the
            // store through setColParams after all options have parsed.
            ColParams colParam = formatter.getColParams(colName);
            if(colParam==null) {
                newformat = true;
                colParam = new ColParams(colName);
            }

            while (argv >= 0) {
                // An unrecognized word yields -1, which falls through to the default case and
                // raises an unknown-option error.
                command = ColumnCommand.getColCommandNumber(args[argc].toUpperCase());
                switch (command) {
                    case 5:
                        if (argv < 1) {
                            throw new SyntaxError(I18nHandler.i18n.tr("string expected but not found"));
                        }
                        colString = Util.unquote(args[++argc]);

                        try {
                            // For A<n> formats the text after A must parse as an integer, so A10
                            // passes while A or AX is rejected. Any exception from parsing or from
                            // setFormat becomes an illegal FORMAT error.
                            if (colString.toUpperCase().startsWith("A")) {
                                // validates the width of an "A<n>" format
                                Integer.parseInt(colString.substring(1));
                            }
                            colParam.setFormat(colString);
                        } catch (Exception e) {
                            throw new SyntaxError(I18nHandler.i18n.tr("Illegal FORMAT string \"{0}\"",colString));
                        }

                        argc++;
                        argv -= 2;
                        break;
                    case 8:
                        if (argv < 1) {
                            throw new SyntaxError(I18nHandler.i18n.tr("string expected but not found"));
                        }
                        // LIKE copies settings from an existing column definition; the error
                        // message shows the raw token, still quoted.
                        ColParams like = formatter.getColParams(Util.unquote(args[++argc]));
                        if(like == null) {
                            throw new SyntaxError(I18nHandler.i18n.tr("like COLUMN \"{0}\" not defined",args[argc]));
                        }
                        colParam.copy(like);

                        argc++;
                        argv -= 2;
                        break;
                    case 6:
                        if (argv < 1) {
                            throw new SyntaxError(I18nHandler.i18n.tr("string expected but not found"));
                        }
                        colString = args[++argc];
                        colParam.setHeader(Util.unquote(colString));

                        argc++;
                        argv -= 2;
                        break;
                    case 12:
                        if (argv < 1) {
                            throw new SyntaxError(I18nHandler.i18n.tr("string expected but not found"));
                        }
                        colString = args[++argc];
                        colParam.setNullValue(Util.unquote(colString));

                        argc++;
                        argv -= 2;
                        break;
                    case 15:
                        colParam.setOn(false);

                        argc++;
                        argv--;
                        break;
                    case 14:
                        colParam.setOn(true);

                        argc++;
                        argv--;
                        break;
                    case 1:
                        // CLEAR is only valid for a column that is already defined.
                        if(newformat) {
                            throw new SyntaxError(I18nHandler.i18n.tr("COLUMN \"{0}\" not defined",colParam.getName()));
                        }

                        // The definition is dropped from the store, and the clear flag stops it
                        // from being stored again after the loop.
                        formatter.remove(colParam.getName());
                        clear = true;

                        argv = -1; // CLEAR ends the option list
                        break;
                    case 4:
                    // NEWLINE is handled the same way as FOLD_BEFORE.
                    case 19:
                        colParam.setFoldBefore(true);
                        argc++;
                        argv -= 1;
                        break;
                    case 3:
                        colParam.setFoldAfter(true);
                        argc++;
                        argv--;
                        break;
                    case 0:
                        if (argv < 1) {
                            throw new SyntaxError(I18nHandler.i18n.tr("string expected but not found"));
                        }
                        // The mapping for the old alias is removed before the alias changes, and
                        // the new one is registered afterwards, so alias lookup follows the new
                        // name.
                        formatter.removeAlias(colParam);
                        colParam.setAlias(Util.unquote(args[++argc]));
                        formatter.putAlias(colParam);

                        argc++;
                        argv -= 2;
                        break;
                    case 9:
                        if (argv < 1) {
                            throw new SyntaxError(I18nHandler.i18n.tr("expected symbol name is missing"));
                        }
                        colString = args[++argc];
                        colParam.setNewValue(colString);

                        argc++;
                        argv -= 2;
                        break;
                    case 13:
                        if (argv < 1) {
                            throw new SyntaxError(I18nHandler.i18n.tr("expected symbol name is missing"));
                        }
                        colString = args[++argc];
                        colParam.setOldValue(colString);

                        argc++;
                        argv -= 2;
                        break;
                    case 10:
                        colParam.setNoPrint(true);

                        argc++;
                        argv -= 1;
                        break;
                    case 11:
                        colParam.setNoPrint(false);

                        argc++;
                        argv -= 1;
                        break;
                    case 7:
                        if (argv < 1) {
                            throw new SyntaxError(I18nHandler.i18n.tr("unknown COLUMN JUSTIFY option \"\""));
                        }
                        colString = args[++argc];
                        // Maps the abbreviation to 0, 1 or 2 in ColJusCommands order; anything
                        // else gives -1, which reaches the error.
                        int option = getColJusCommandNumber(colString.toUpperCase());
                        switch(option) {
                            case 0:
                            case 1:
                            case 2:
                                colParam.setJustification(option);
                                break;
                            default:
                                throw new SyntaxError(I18nHandler.i18n.tr("unknown COLUMN JUSTIFY option \"{0}\"", colString));
                        }

                        argc++;
                        argv -= 2;
                        break;
                    case 16:
                        // WRAPPED, WORD_WRAPPED and TRUNCATED store wrap modes 1, 2 and 3
                        // respectively.
                        colParam.setWrap(1);

                        argc++;
                        argv -= 1;
                        break;
                    case 17:
                        colParam.setWrap(2);

                        argc++;
                        argv -= 1;
                        break;
                    case 18:
                        colParam.setWrap(3);

                        argc++;
                        argv -= 1;
                        break;
                    case 2:
                        if (argv < 1) {
                            throw new SyntaxError(I18nHandler.i18n.tr("unknown ENTMAP option \"\""));
                        }
                        colString = args[++argc];
                        // ENTMAP takes ON or OFF in any letter case; anything else is an error.
                        if(colString.toUpperCase().equals("ON")) {
                            colParam.setEntmap(true);
                        } else if(colString.toUpperCase().equals("OFF")) {
                            colParam.setEntmap(false);
                        } else {
                            throw new SyntaxError(I18nHandler.i18n.tr("unknown ENTMAP option \"{0}\"", colString));
                        }

                        argc++;
                        argv -= 2;
                        break;
                    default:
                        throw new SyntaxError(I18nHandler.i18n.tr("unknown COLUMN option \"{0}\"", args[argc]));
                }
            }

            // The settings are written back even for an existing column, and the resulting
            // definition is echoed.
            if (!clear) {
                formatter.setColParams(colName,colParam);
                colString = colParam.toString();
                executor.getOutput().print(64, colString);
            } else {
                executor.getOutput().print(64, I18nHandler.i18n.tr("COLUMN \"{0}\" was cleared\n", colParam.getName()));
            }
        }
        return true;
    }

    /**
     * Returns the first option whose word Util.isPrefix accepts with that option's minimum length
     * from ColCommandMin. Array order therefore decides between options sharing a prefix; returns
     * -1 when none matches.
     */
    static public int getColCommandNumber(String command) {
        for (int i = 0; i < ColCommands.length; ++i) {
            if (Util.isPrefix(command, ColCommands[i], ColCommandMin[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Same scan over the justification words, each of which can be matched from a single
     * character.
     */
    static public int getColJusCommandNumber(String command) {
        for (int i = 0; i < ColJusCommands.length; ++i) {
            if (Util.isPrefix(command, ColJusCommands[i], ColJusCommandMin[i])) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean needsOpenConnection() { return false; }

}

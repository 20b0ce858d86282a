/*
 * Computes folds for SQL scripts: one per statement spanning several lines, plus folds for
 * multi-line parenthesised spans. A statement fold starts at its first non-comment token and
 * stretches to each later non-whitespace token. It ends at a `;`, or, once CREATE has been
 * followed by SCRIPT or FUNCTION, at a `/` that is first on its line. The three flags track that
 * keyword sequence and are reset at each statement end.
 */
package com.fenrovik.exaplus.gui.editor;

import java.util.ArrayList;
import java.util.List;

import javax.swing.text.BadLocationException;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.Token;
import org.fife.ui.rsyntaxtextarea.folding.Fold;
import org.fife.ui.rsyntaxtextarea.folding.FoldParser;
import org.fife.ui.rsyntaxtextarea.folding.FoldType;

public class EXASolutionSQLFoldParser implements FoldParser {

    private static final char[] KEYWORD_CREATE = "CREATE".toCharArray();
    private static final char[] KEYWORD_SCRIPT = "SCRIPT".toCharArray();
    private static final char[] KEYWORD_FUNCTION = "FUNCTION".toCharArray();


    /**
     * {@inheritDoc}
     */
    public List getFolds(RSyntaxTextArea textArea) {
        List folds = new ArrayList();
        // Open fold, statement or parenthesis, kept local, so no state survives between calls.
        Fold currentFold = null;
        
        int lineCount = textArea.getLineCount();

        // Flags for the current statement; they decide whether `;` or `/` ends it.
        boolean createSeen = false;
        boolean scriptSeen = false;
        boolean functionSeen = false;
        
        try {
            for (int line=0; line< lineCount; line++) {
                Token t = textArea.getTokenListForLine(line);
                while (t!=null && t.isPaintable()) {
                    // Once SCRIPT or FUNCTION is seen, `;` no longer ends the statement, so
                    // semicolons inside a script body stay in its fold until the closing `/`.
                    if (isEndOfSqlStatement(t) && (!(functionSeen||scriptSeen))
                        || (isEndOfScriptOrFunction(t) && (functionSeen || scriptSeen))) {
                        if (currentFold!=null) {
                            currentFold.setEndOffset(t.offset);
                            // Statement folds join the list only here and only if they span lines;
                            // a one-line statement is discarded.
                            if (!currentFold.isOnSingleLine()) {
                                folds.add(currentFold);
                            }
                            currentFold = null;
                        }
                        createSeen = false;
                        scriptSeen = false;
                        functionSeen = false;
                        // The rest of the line after the terminator is not scanned, so tokens
                        // following it on that line start no statement.
                        break;
                    }
                    else if (isLeftBrace(t)) {
                        if (currentFold==null) {
                            currentFold = new Fold(FoldType.CODE, textArea, t.offset);
                            folds.add(currentFold);
                        }
                        else {
                            currentFold = currentFold.createChild(FoldType.CODE, t.offset);
                        }
                    }
                    else if (isRightBrace(t)) {
                        if (currentFold!=null) {
                            currentFold.setEndOffset(t.offset);
                            Fold parent = currentFold.getParent();
                            // A one-line parenthesis fold is removed; a top-level one is the last
                            // list entry.
                            if (currentFold.isOnSingleLine()) {
                                if (parent!=null) {
                                    currentFold.removeFromParent();
                                }
                                else {
                                    folds.remove(folds.size()-1);
                                }
                            }
                            currentFold = parent;
                        }
                    }
                    else if (!t.isWhitespace()) {
                        if (isCreateKeyword(t)) {
                            createSeen = true;
                        }
                        if (isFunctionKeyword(t) && createSeen) {
                            functionSeen = true;
                        }
                        // SCRIPT and FUNCTION only count after CREATE in the statement.
                        if (isScriptKeyword(t) && createSeen) {
                            scriptSeen = true;
                        }
                        // A comment can extend an open statement but never start one, so comments
                        // between statements stay outside folds.
                        if (currentFold==null && !t.isComment()) {
                            currentFold = new Fold(FoldType.CODE, textArea, t.offset);
                        }
                        if (currentFold!=null) {
                            currentFold.setEndOffset(t.offset);
                        }
                    }
                    t = t.getNextToken();
                }
            }
        } catch (BadLocationException ble) {
            ble.printStackTrace();
        }
        
        return folds;
    }
    
    /**
     * Matches a single `)` separator.
     */
    private boolean isRightBrace(Token t) {
        return (t.type==Token.SEPARATOR && t.isSingleChar(')'));
    }

    private boolean isLeftBrace(Token t) {
        return (t.type==Token.SEPARATOR && t.isSingleChar('('));
    }

    /**
     * The `;` must be typed IDENTIFIER; a `;` of another type ends nothing.
     */
    public boolean isEndOfSqlStatement(Token t) {
        return (t.type==Token.IDENTIFIER && t.isSingleChar(';'));
    }

    /**
     * Example: after CREATE SCRIPT, a `/` alone on its own line ends the script, while a `/` with
     * any other character between it and the previous line break does not.
     */
    public boolean isEndOfScriptOrFunction(Token t) {
        if ( t.isSingleChar('/') && newLineBeforeToken(t)) {
            return true;
        }
        return false;
    }
    

    /**
     * Scans t.text backwards from just before the token, skipping spaces and tabs: a line feed
     * gives true and any other character false. Index 0 is never read, and reaching it without a
     * decision also gives true.
     */
    public boolean newLineBeforeToken(Token t) {
        int i = t.textOffset - 1;
        while (i>0) {
            if (t.text[i] == '\n') {
                return true;
            }
            if (t.text[i] == ' ' || t.text[i] == '\t') {
                i--;
            }
            else {
                return false;
            }
        }
        return true;
    }

    private boolean isFunctionKeyword(Token t) {
        return (isUpperCase(t, Token.RESERVED_WORD, KEYWORD_FUNCTION));
    }

    private boolean isScriptKeyword(Token t) {
        return (isUpperCase(t, Token.RESERVED_WORD, KEYWORD_SCRIPT));
    }

    private boolean isCreateKeyword(Token t) {
        return (isUpperCase(t, Token.RESERVED_WORD, KEYWORD_CREATE));
    }
    
    /**
     * Compares case-insensitively: type and length must match, then each character upper-cased
     * must equal the keyword's, so `create` and `Create` both match CREATE; keyword arrays must
     * therefore be upper case.
     */
    private boolean isUpperCase(Token t, int type, char[] keyword) {
        if (t.type == type && t.textCount == keyword.length) {
            for (int i=0;i<t.textCount;++i) {
                if (Character.toUpperCase(t.text[t.textOffset+i]) != keyword[i]) {
                    return false;
                }
            }
            return true;
        }
        else {
            return false;
        }
    }
    
    
    
}

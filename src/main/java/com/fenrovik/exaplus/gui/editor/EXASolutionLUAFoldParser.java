/*
 * Computes code folds for Lua text by walking each line's tokens in order, with open folds nested
 * through Fold parent links. The reserved words for, while, function, repeat and if open a fold
 * and end closes it, except that a fold opened by repeat is closed by until. Parentheses open and
 * close folds too, and a fold that starts and ends on one line is dropped. The fields hold the
 * innermost open fold and the open repeat fold, and getFolds resets both on each call.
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

public class EXASolutionLUAFoldParser implements FoldParser {

    private static final char[] KEYWORD_FUNCTION = "function".toCharArray();
    private static final char[] KEYWORD_FOR = "for".toCharArray();
    private static final char[] KEYWORD_WHILE = "while".toCharArray();
    private static final char[] KEYWORD_IF = "if".toCharArray();
    private static final char[] KEYWORD_REPEAT = "repeat".toCharArray();
    private static final char[] KEYWORD_UNTIL = "until".toCharArray();
    private static final char[] KEYWORD_END = "end".toCharArray();

    /**
     * Innermost open fold; its parent chain holds the enclosing open folds.
     */
    private Fold currentFold = null;
    /**
     * Fold opened by repeat; while it is innermost, isEndOfBlock waits for until instead of end.
     */
    private Fold repeatLoopFold = null;
    
    /**
     * {@inheritDoc}
     */
    public List getFolds(RSyntaxTextArea textArea) {
        currentFold=null;
        repeatLoopFold = null;
        List folds = new ArrayList();
        
        int lineCount = textArea.getLineCount();
        
        try {
            for (int line=0; line< lineCount; line++) {
                Token t = textArea.getTokenListForLine(line);
                while (t!=null && t.isPaintable()) {
                    // Only the listed keywords open blocks, so `for i=1,3 do ... end` is one fold
                    // from for to end, and do, then and else open nothing.
                    if (isStartOfBlock(t)) {
                        if (currentFold==null) {
                            currentFold = new Fold(FoldType.CODE, textArea, t.offset);
                            folds.add(currentFold);
                        }
                        else {
                            currentFold = currentFold.createChild(FoldType.CODE, t.offset);
                        }
                        // Example: `repeat` opens a fold that is marked here, so a nested `if ...
                        // end` inside still closes on end, and the repeat fold closes on until.
                        if (t.is(Token.RESERVED_WORD, KEYWORD_REPEAT)) {
                            repeatLoopFold = currentFold;
                        }
                    }
                    else if (isEndOfBlock(t)) {
                        if (currentFold!=null) {
                            // Clearing the marker once its fold closes sends later folds back to
                            // ending on end.
                            if (currentFold.equals(repeatLoopFold)) {
                                repeatLoopFold = null;
                            }
                            currentFold.setEndOffset(t.offset);
                            Fold parent = currentFold.getParent();
                            // A one-line block such as `if a then b() end` is dropped; a top-level
                            // one is the last list entry, since top-level folds are only appended
                            // while nothing is open.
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
                    t = t.getNextToken();
                }
            }
        } catch (BadLocationException ble) {
            ble.printStackTrace();
        }
        
        return folds;
    }

    private boolean isEndOfBlock(Token t) {
        // With nothing open neither word counts, so a stray end is skipped.
        if (currentFold!=null) {
            if (currentFold.equals(repeatLoopFold)) {
                return t.is(Token.RESERVED_WORD, KEYWORD_UNTIL);
            }
            else {
                return t.is(Token.RESERVED_WORD, KEYWORD_END);
            }
        }
        return false;
    }

    /**
     * Matching checks the token type as well as the text, so a keyword inside a string or comment
     * opens nothing.
     */
    private boolean isStartOfBlock(Token t) {
        return t.is(Token.RESERVED_WORD, KEYWORD_FOR) ||
            t.is(Token.RESERVED_WORD, KEYWORD_WHILE) ||
            t.is(Token.RESERVED_WORD, KEYWORD_FUNCTION) ||
            t.is(Token.RESERVED_WORD, KEYWORD_REPEAT) ||
            t.is(Token.RESERVED_WORD, KEYWORD_IF);
    }
    
    /**
     * Matches a single `)` separator, used to close parenthesis folds.
     */
    private boolean isRightBrace(Token t) {
        return (t.type==Token.SEPARATOR && t.isSingleChar(')'));
    }

    private boolean isLeftBrace(Token t) {
        return (t.type==Token.SEPARATOR && t.isSingleChar('('));
    }
    
    private boolean isFunctionKeyword(Token t) {
        return (t.is(Token.RESERVED_WORD, KEYWORD_FUNCTION));
    }
    
    
}

/*
 * Computes code folds for Java-like text by walking each line's tokens in order, with open folds
 * nested through Fold parent links. A `do` keyword or a left curly brace opens a fold and a right
 * curly brace closes one; parentheses open and close folds of their own. Any fold that ends on its
 * start line is dropped. Both fields carry state between tokens and are reset by getFolds, so
 * calls must not overlap.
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

public class EXASolutionJavaFoldParser implements FoldParser {

    private static final char[] KEYWORD_FOR = "for".toCharArray();
    private static final char[] KEYWORD_WHILE = "while".toCharArray();
    private static final char[] KEYWORD_IF = "if".toCharArray();
    private static final char[] KEYWORD_ELSE = "else".toCharArray();
    private static final char[] KEYWORD_DO = "do".toCharArray();
    private static final char[] KEYWORD_SWITCH = "switch".toCharArray();
    private static final char[] KEYWORD_CASE = "case".toCharArray();
    private static final char[] KEYWORD_TRY = "try".toCharArray();
    private static final char[] KEYWORD_CATCH = "catch".toCharArray();
    private static final char[] KEYWORD_FINALLY = "finally".toCharArray();

    private static final char[] BRACE_LEFT = "{".toCharArray();
    private static final char[] BRACE_RIGHT = "}".toCharArray();

    /**
     * Innermost open fold; its parent chain holds the enclosing open folds, and null means nothing
     * is open.
     */
    private Fold currentFold = null;
    /**
     * Fold opened by `do` that has not yet met its left brace; isStartOfBlock clears it on that
     * brace.
     */
    private Fold doWhileLoopFold = null;

    /**
     * {@inheritDoc}
     */
    public List getFolds(RSyntaxTextArea textArea) {
        currentFold=null;
        doWhileLoopFold = null;
        List folds = new ArrayList();

        int lineCount = textArea.getLineCount();

        try {
            for (int line=0; line< lineCount; line++) {
                Token t = textArea.getTokenListForLine(line);
                // Walking a line stops at null or at the first non-paintable token.
                while (t!=null && t.isPaintable()) {
                    if (isStartOfBlock(t)) {
                        // A fold opened with nothing else open is a new top-level list entry;
                        // otherwise it is a child reachable only through its parent.
                        if (currentFold==null) {
                            currentFold = new Fold(FoldType.CODE, textArea, t.offset);
                            folds.add(currentFold);
                        }
                        else {
                            currentFold = currentFold.createChild(FoldType.CODE, t.offset);
                        }
                        // Example: for `do {` the `do` opens fold F and is marked here, the `{`
                        // then makes isStartOfBlock return false, and the matching `}` closes F
                        // itself.
                        if (t.is(Token.RESERVED_WORD, KEYWORD_DO)) {
                            doWhileLoopFold = currentFold;
                        }
                    }
                    else if (isEndOfBlock(t)) {
                        if (currentFold!=null) {
                            if (currentFold.equals(doWhileLoopFold)) {
                                doWhileLoopFold = null;
                            }
                            currentFold.setEndOffset(t.offset);
                            Fold parent = currentFold.getParent();
                            // A top-level fold is always the last list entry, because top-level
                            // folds are only appended while nothing is open, so removing the tail
                            // drops exactly this fold.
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
        // A right curly brace counts only while a fold is open; otherwise it falls through the
        // other checks and is ignored.
        if (currentFold!=null) {
            return t.is(Token.SEPARATOR, BRACE_RIGHT);
        }
        return false;
    }

    /**
     * Clearing the marker is a side effect, so calling this twice for the same brace gives
     * different answers; getFolds calls it once per token.
     */
    private boolean isStartOfBlock(Token t) {
        // The brace right after "do" belongs to the fold the keyword opened, so its right brace
        // closes that fold.
        if (t.is(Token.SEPARATOR, BRACE_LEFT) && currentFold!=null && currentFold==doWhileLoopFold) {
            doWhileLoopFold = null;
            return false;
        }
        return t.is(Token.RESERVED_WORD, KEYWORD_DO) || t.is(Token.SEPARATOR, BRACE_LEFT);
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
}

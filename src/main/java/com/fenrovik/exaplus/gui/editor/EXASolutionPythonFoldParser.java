/*
 * Computes code folds for Python text from indentation. When a line's indent grows, a fold opens
 * at the start of the previous line, the header; when it shrinks, folds whose header indent is at
 * least the new indent are closed by walking up the Fold parent chain. foldIndentMap supplies each
 * fold's header indent for that walk.
 */
package com.fenrovik.exaplus.gui.editor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.text.BadLocationException;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.Token;
import org.fife.ui.rsyntaxtextarea.folding.Fold;
import org.fife.ui.rsyntaxtextarea.folding.FoldParser;
import org.fife.ui.rsyntaxtextarea.folding.FoldType;

public class EXASolutionPythonFoldParser implements FoldParser {

    /**
     * Header indent of each fold made in the current call; rebuilt at the start of getFolds.
     */
    private HashMap<Fold, Integer> foldIndentMap;
    private Fold currentFold = null;

    /**
     * {@inheritDoc}
     */
    public List getFolds(RSyntaxTextArea textArea) {
        currentFold=null;
        List folds = new ArrayList();

        int lineCount = textArea.getLineCount();

        // These describe the last counted line, not simply the line above, because skipped lines
        // leave them unchanged.
        int previousIndent = 0;
        int currentIndent = 0;
        int lastColonPos = -1;
        int previousLineStartOffset = 0;
        foldIndentMap = new HashMap<Fold, Integer>();
        
        try {
            for (int line=0; line< lineCount; line++) {
                Token t = textArea.getTokenListForLine(line);
                if (t.isPaintable()) {
                    int currentLineStartOffset = t.offset;
                    currentIndent = 0;
                    // Indent is a character count, so a tab counts as one, like a space.
                    while (t.isWhitespace()) {
                        currentIndent += t.textCount;
                        t = t.getNextToken();
                    }
                    // Blank and comment-only lines are skipped without updating previousIndent, so
                    // they never open or close a fold.
                    if (!t.isPaintable() || t.isComment()) {
                        continue;
                    }
                    
                    if (t.type == Token.LITERAL_STRING_DOUBLE_QUOTE || t.type == Token.LITERAL_CHAR) {
                        continue;
                    }
                    
                    // Example: `if x:` at indent 0 then `    y()` at 4 opens a fold at the start
                    // of the `if x:` line, mapped to 0.
                    if (currentIndent > previousIndent) {
                        if (currentFold==null) {
                            currentFold = new Fold(FoldType.CODE, textArea, previousLineStartOffset);
                            foldIndentMap.put(currentFold, previousIndent);
                            folds.add(currentFold);
                        }
                        else {
                            Fold newChild = currentFold.createChild(FoldType.CODE, previousLineStartOffset);
                            foldIndentMap.put(newChild, previousIndent);
                            currentFold = newChild;
                        }
                    }
                    else if (currentIndent < previousIndent) {
                        // Example: `def f():` (0), `    if x:` (4), `        y()` (8), `z()` (0):
                        // the `if` fold (header 4) ends at the `y()` line, the walk moves to the
                        // `def` fold (header 0), ends it there too, then steps to null.
                        if (currentFold!=null) {
                            currentFold.setEndOffset(previousLineStartOffset);
                        }
                        Fold oldFold = currentFold;
                        Integer foldIndent = foldIndentMap.get(oldFold);
                        // The null test must come first: past the top fold the map yields null and
                        // unboxing it would throw. The first ancestor with a shallower header
                        // stops the walk and becomes current.
                        while (oldFold != null && (foldIndent).intValue() >= currentIndent) {
                            oldFold = oldFold.getParent();
                            foldIndent = foldIndentMap.get(oldFold);
                            if (oldFold!=null) {
                                oldFold.setEndOffset(previousLineStartOffset);
                            }
                        }
                        if (currentIndent == 0) {
                            if (oldFold!=null) {
                                oldFold.setEndOffset(previousLineStartOffset);
                            }
                            currentFold = null;
                        }
                        else {
                            currentFold = oldFold;
                        }
                    }
                    
                    previousIndent = currentIndent;
                    previousLineStartOffset = currentLineStartOffset;
                }
            }
            // Folds still open at the end are closed at the start of the last counted line.
            while (currentFold != null) {
                currentFold.setEndOffset(previousLineStartOffset);
                currentFold = currentFold.getParent();
            }
        } catch (BadLocationException ble) {
            ble.printStackTrace();
        }
        
        return folds;
    }
    
}

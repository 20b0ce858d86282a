/*
 * Moves an editor's caret to the statement tied to an executor event. When the error message gives
 * a position, it moves the caret on to that position inside the statement. goToQuery checks the
 * context chain, brings the editor to front and finds the statement's lines. calculateErrorOffset
 * then adds an offset within that statement, and only when the editor text still matches the
 * executed command.
 */
package com.fenrovik.exaplus.gui.utils;

import com.fenrovik.common.executor.ExecutorEvent;
import com.fenrovik.exaplus.gui.EditorLinkContext;
import com.fenrovik.exaplus.gui.editor.EXAplusTextArea;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;

public class EditorLinkHelper {
    /**
     * Matches messages that contain "[line N, column M]" anywhere. Group 1 is the line and group 2
     * the column, both counted from 1.
     */
    private static Pattern errorLinePattern = Pattern.compile(".*\\[line (\\d+), column (\\d+)\\].*");
    /**
     * Matches messages that contain "error in line N". Group 1 is the line number.
     */
    private static Pattern luaErrorLinePattern = Pattern.compile(".*error in line (\\d+).*");
    
    public static void goToQuery(ExecutorEvent ev) {
        // Each failed precondition returns without moving the caret.
        if (ev == null || ev.getFrame() == null)
            return;
        if (ev.getFrame().getContextInfo() == null || !(ev.getFrame().getContextInfo() instanceof EditorLinkContext))
            return;
        EditorLinkContext linkInfo = (EditorLinkContext) ev.getFrame().getContextInfo();
        
        if (!linkInfo.isValid())
            return;
        if (linkInfo.getEditor() == null)
            return;
        if (!linkInfo.getEditor().getEXAplusTextArea().isDisplayable())
            return;
        if (linkInfo.getEditor().getContainer().getActualComponentShown() != linkInfo.getEditor().getComponent()) {
            linkInfo.getEditor().showContent(); // switch to editor
        }
        EXAplusTextArea textArea = linkInfo.getEditor().getEXAplusTextArea();
        int lineIndex = ev.getFrame().lineIndex;
        // A positive lineIndex locates the command relative to the caret line stored in the
        // context. Otherwise the command that contains the caret line is used, and the caret
        // position itself serves as the base.
        if (lineIndex > 0) {
            int element = textArea.getDocument().getDefaultRootElement().getElementIndex(linkInfo.getCaretPosition());
            // The returned array is used as the first and last line index of the command, and null
            // stops the jump.
            int command[] = textArea.getCommand(element + lineIndex);
            if (command == null)
                return;
            int startOffset = 0;
            try {
                // If the line is invalid, the base offset stays 0.
                startOffset = textArea.getLineStartOffset(command[0]);
            } catch (BadLocationException e) {
            }
            textArea.setCaretPosition(startOffset + calculateErrorOffset(command, ev));
        } else {
            textArea.setCaretPosition(linkInfo.getCaretPosition() + calculateErrorOffset(textArea.getCommand(textArea.getDocument().getDefaultRootElement().getElementIndex(linkInfo.getCaretPosition())), ev));
        }
    }
    
    /**
     * Returns 0 when there is no exception, when the editor text no longer equals the executed
     * command, or when neither pattern matches.
     */
    private static int calculateErrorOffset(int command[], ExecutorEvent ev) {
        if (ev.getException() == null)
            return 0;
        EditorLinkContext linkInfo = (EditorLinkContext) ev.getFrame().getContextInfo();
        EXAplusTextArea textArea = linkInfo.getEditor().getEXAplusTextArea();
        StringBuffer buf = new StringBuffer();
        for (int i = command[0]; i <= command[1]; i++) {
            Element lineElement = textArea.getDocument().getDefaultRootElement().getElement(i);
            try {
                // End offsets include the line break, so the joined text keeps the newlines and
                // can be compared with the command exactly.
                buf.append(textArea.getText(lineElement.getStartOffset(), lineElement.getEndOffset() - lineElement.getStartOffset()));
            } catch (BadLocationException e) {
            }
        }
        if (!buf.toString().equals(ev.getCommand()))
            return 0;
        Matcher errorLineMatcher = errorLinePattern.matcher(ev.getException().getMessage());
        if(errorLineMatcher.matches()) {
            int errorLine = Integer.parseInt(errorLineMatcher.group(1));
            int errorColumn = Integer.parseInt(errorLineMatcher.group(2));
            int errorOffset = 0;
            for (int i = 0; i <= errorLine - 2; i++) {
                Element lineElement = textArea.getDocument().getDefaultRootElement().getElement(command[0] + i);
                try {
                    errorOffset += textArea.getText(lineElement.getStartOffset(), lineElement.getEndOffset() - lineElement.getStartOffset()).length();
                } catch (BadLocationException e) {
                }
            }
            return errorOffset + (errorColumn - 1);
        } else {
            Matcher luaErrorLineMatcher = luaErrorLinePattern.matcher(ev.getException().getMessage());
            if (luaErrorLineMatcher.matches()) {
                int errorLine = Integer.parseInt(luaErrorLineMatcher.group(1));
                try {
                    // Gives the distance from the command's first line to the line errorLine
                    // further down. With lines of 10 characters each, errorLine 2 gives 20.
                    int offset = textArea.getLineStartOffset(command[0] + errorLine);
                    return offset - textArea.getLineStartOffset(command[0]);
                } catch (BadLocationException e) {
                    return 0;
                }
            } else
                return 0;
        }
    }
    
    /**
     * Runs the bracket pattern on a sample message and prints true, 1 and 17.
     */
    public static void main(String args[]) {
        Matcher m = errorLinePattern.matcher("Error: [42000] object C not found [line 1, column 17]");
        System.out.println(m.matches());
        System.out.println(m.group(1));
        System.out.println(m.group(2));
    }
    
}

/*
 * Keeps one PlainDocument as the only store of the line's text. The jline buffer operations are
 * turned into document edits, and the Document methods hand each call straight to that same
 * document. Both sides therefore always see the same characters, and document listeners hear of
 * every change jline makes. Bad offsets show up as StringIndexOutOfBoundsException on the buffer
 * side and as BadLocationException on the Document side.
 */
package com.fenrovik.exaplus.ac.jline;

import javax.swing.event.DocumentListener;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.PlainDocument;
import javax.swing.text.Position;
import javax.swing.text.Segment;

/**
 * The console line being edited, kept in a Swing Document: the jline reader edits it as its line
 * buffer (jline.CursorBuffer#setBuffer), and the autocompletion reads it as a Document and gets an
 * insert or remove event for every edit.
 */
public class DocumentStringBuffer extends jline.StringBuffer implements Document {

    /**
     * The methods overridden here read and write only this document, never the text storage
     * inherited from jline.StringBuffer.
     */
    private final PlainDocument document = new PlainDocument();

    @Override
    public int length() {
        return document.getLength();
    }

    @Override
    public char charAt(int index) {
        // Copies the whole text on each call, so a loop over n characters costs n copies. An index
        // outside the text throws from String.charAt.
        return toString().charAt(index);
    }

    @Override
    public jline.StringBuffer insert(int offset, String str) {
        try {
            // A BadLocationException, for example inserting at offset 5 into a 3-character line,
            // is rethrown as StringIndexOutOfBoundsException, which is what buffer-style callers
            // expect.
            document.insertString(offset, str, null);
        } catch (BadLocationException e) {
            throw new StringIndexOutOfBoundsException(offset);
        }
        return this;
    }

    @Override
    public jline.StringBuffer delete(int start, int end) {
        try {
            // Document.remove takes a length rather than an end, so delete(2, 5) removes the 3
            // characters at offsets 2 to 4.
            document.remove(start, end - start);
        } catch (BadLocationException e) {
            throw new StringIndexOutOfBoundsException(start);
        }
        return this;
    }

    @Override
    public String toString() {
        try {
            // The range is always 0 to the current length, so a BadLocationException here means
            // the document is inconsistent, and it is wrapped as IllegalStateException.
            return document.getText(0, document.getLength());
        } catch (BadLocationException e) {
            throw new IllegalStateException(e);
        }
    }

    public int getLength() {
        return document.getLength();
    }

    public void addDocumentListener(DocumentListener listener) {
        document.addDocumentListener(listener);
    }

    public void removeDocumentListener(DocumentListener listener) {
        document.removeDocumentListener(listener);
    }

    public void addUndoableEditListener(UndoableEditListener listener) {
        document.addUndoableEditListener(listener);
    }

    public void removeUndoableEditListener(UndoableEditListener listener) {
        document.removeUndoableEditListener(listener);
    }

    public Object getProperty(Object key) {
        return document.getProperty(key);
    }

    public void putProperty(Object key, Object value) {
        document.putProperty(key, value);
    }

    /**
     * Edits made through the Document side change the line jline works on as well, without going
     * through the buffer methods.
     */
    public void remove(int offs, int len) throws BadLocationException {
        document.remove(offs, len);
    }

    public void insertString(int offset, String str, AttributeSet a) throws BadLocationException {
        document.insertString(offset, str, a);
    }

    public String getText(int offset, int length) throws BadLocationException {
        return document.getText(offset, length);
    }

    public void getText(int offset, int length, Segment txt) throws BadLocationException {
        document.getText(offset, length, txt);
    }

    public Position getStartPosition() {
        return document.getStartPosition();
    }

    public Position getEndPosition() {
        return document.getEndPosition();
    }

    public Position createPosition(int offs) throws BadLocationException {
        return document.createPosition(offs);
    }

    public Element[] getRootElements() {
        return document.getRootElements();
    }

    public Element getDefaultRootElement() {
        return document.getDefaultRootElement();
    }

    public void render(Runnable r) {
        document.render(r);
    }
}

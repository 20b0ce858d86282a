/*
 * Implements Swing's Document over a single String so that listener code can be driven by plain
 * string edits. insertString and remove rebuild the string and then tell each registered
 * DocumentListener through a hand-built DocumentEvent carrying the offset and length. fireEvent
 * can also send events without touching the text, and sends a CHANGE as a removal followed by an
 * insertion. Most other Document methods return null or do nothing.
 */
package com.fenrovik.exaplus.oldlexer;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentEvent.EventType;
import javax.swing.event.DocumentListener;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.Segment;

public class MockDocument implements Document
{
    /**
     * Notified by fireEvent in the order they were added.
     */
    List<DocumentListener> documentListeners = new ArrayList<DocumentListener>();
    /**
     * The whole content; each edit replaces it with a new string.
     */
    String text = "";
    private static final boolean REWRITE_OLD_TESTS = false;

    @Override
    public void addDocumentListener(DocumentListener listener) {
        documentListeners.add(listener);
    }

    @Override
    public void addUndoableEditListener(UndoableEditListener listener) {
        documentListeners.remove(listener);
    }

    @Override
    public Position createPosition(int offset) throws BadLocationException {
        return null;
    }

    @Override
    public Element getDefaultRootElement() {
        return null;
    }

    @Override
    public Position getEndPosition() {
        return null;
    }

    @Override
    public int getLength() {
        return text.length();
    }

    @Override
    public Object getProperty(Object key) {
        return null;
    }

    @Override
    public Element[] getRootElements() {
        return null;
    }

    @Override
    public Position getStartPosition() {
        return null;
    }

    @Override
    public String getText(int start, int len) throws BadLocationException {
        // Indices outside the text throw StringIndexOutOfBoundsException from substring rather
        // than BadLocationException.
        return text.substring(start, start+len);
    }

    @Override
    public void getText(int start, int len, Segment dest) throws BadLocationException {
        
    }

    @Override
    public void insertString(int offset, String str, AttributeSet a)
            throws BadLocationException {
        // The text is updated before the event, so listeners calling getText see the inserted
        // string; offset must lie between 0 and getLength.
        text = text.substring(0,offset) + str + text.substring(offset);
        fireEvent(EventType.INSERT, offset, str.length());
    }

    @Override
    public void putProperty(Object key, Object value) {
        // nop
    }

    @Override
    public void remove(int start, int len) throws BadLocationException {
        // start and start+len must lie within the text; listeners are told the removed range after
        // the text has shrunk.
        text = text.substring(0, start) + text.substring(start + len);
        fireEvent(EventType.REMOVE, start, len);
    }

    @Override
    public void removeDocumentListener(DocumentListener listener) {
        // nop
    }

    @Override
    public void removeUndoableEditListener(UndoableEditListener listener) {
        // nop
    }

    @Override
    public void render(Runnable runnable) {
        // nop
    }

    public void setText(String text) {
        String oldText = this.text;
        // Unchanged text fires nothing.
        if (this.text.equals(text))
            return;
        this.text = text;
        if (REWRITE_OLD_TESTS)        
        fireEvent(EventType.CHANGE, 0, Integer.MAX_VALUE);
    }
    /**
     * Length reported as removed by the next CHANGE; only the CHANGE path updates it, so edits
     * through insertString and remove do not change it.
     */
    int lastEventLength = 0;
    
    public void fireEvent(final EventType type, final int offset, final int length) {
        // e.g. with lastEventLength 0 and text "abc", listeners get REMOVE(0,0) then INSERT(0,3)
        // and lastEventLength becomes 3; a later change to "de" sends REMOVE(0,3) then
        // INSERT(0,2).
        if (type == EventType.CHANGE) {
            // a change is sent as removal of the old text followed by insertion of the current text
            fireEvent(EventType.REMOVE, 0, lastEventLength);
            fireEvent(EventType.INSERT, 0, text.length());
            lastEventLength = text.length();
            return;
        }

        // The event captures this call's final parameters, so getOffset and getLength return them;
        // getChange returns null.
        DocumentEvent ev = new DocumentEvent() {
            @Override
            public ElementChange getChange(javax.swing.text.Element element) {
                return null;
            }

            @Override
            public Document getDocument() {
                return MockDocument.this;
            }

            @Override
            public int getLength() {
                return length;
            }

            @Override
            public int getOffset() {
                return offset;
            }

            @Override
            public EventType getType() {
                return type;
            }
        };

        if (type == EventType.CHANGE)
            for (DocumentListener l : documentListeners)
            l.changedUpdate(ev);
        if (type == EventType.INSERT)
            for (DocumentListener l : documentListeners)
            l.insertUpdate(ev);
        if (type == EventType.REMOVE)
            for (DocumentListener l : documentListeners)
            l.removeUpdate(ev);
    }

    public String getText() {
        return text;
    }

    /**
     * Tells listeners of an insertion without changing text, so the caller puts the text in place
     * first, e.g. through setText.
     */
    public void fireInsert(int offset, int len) {
        fireEvent(EventType.INSERT, offset, len);
    }

    /**
     * Empties the document with one REMOVE event at offset 0 carrying the old length; the
     * exception is declared by remove and caught here.
     */
    public void clear() {
        try {
            remove(0, text.length());
        } catch (BadLocationException e) {
            e.printStackTrace();
        }
    }
}

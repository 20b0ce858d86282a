/*
 * Presents two Swing documents as one read-only text made of doc1, a separator and doc2, read
 * through getLength and getText(int,int). Listeners registered on both sources at construction
 * wrap every change event so that its document is this object and its offset and length fit the
 * combined text. Each wrapped event is passed on to this object's own listeners. When
 * separatorIfFirstNotEmpty is true, the separator is left out while doc1 is empty; the public
 * constructor uses an empty separator with that flag. detach must be called to unregister from the
 * sources.
 */
package com.fenrovik.exaplus;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.Segment;

public class CombinedDocument implements Document {
    
    final Document doc1;
    final Document doc2;
    final DocumentListener doc1Listener;
    final DocumentListener doc2Listener;
    final String separator;
    final boolean separatorIfFirstNotEmpty;
    
    public CombinedDocument(Document doc1, Document doc2) {
        this(doc1, doc2, "", true);
    }
    private CombinedDocument(final Document doc1, final Document doc2, String separator, final boolean separatorIfFirstNotEmpty) {
        this.doc1 = doc1;
        this.doc2 = doc2;
        this.separator = separator;
        this.separatorIfFirstNotEmpty = separatorIfFirstNotEmpty;
        doc1Listener = new DocumentListener() {
            
            // Offsets in doc1 already match the combined text, so only the length can change. An
            // insert whose length equals doc1's new length means doc1 was empty before, so the
            // separator appears with it and is counted in. Example: inserting "abc" into an empty
            // doc1 with separator "; " reports length 5.
            public DocumentEvent transform(final DocumentEvent e) {
                return new DocumentEvent() {

                    public ElementChange getChange(Element elem) {
                        return e.getChange(elem);
                    }

                    public Document getDocument() {
                        return CombinedDocument.this;
                    }

                    public int getLength() {
                        if (separatorIfFirstNotEmpty &&
                                e.getType() == EventType.INSERT &&
                                e.getLength() == doc1.getLength()) {
                            return e.getLength() + separator.length();
                        }
                        return e.getLength();
                    }

                    public int getOffset() {
                        return e.getOffset();
                    }

                    public EventType getType() {
                        return e.getType();
                    }
                };
            }

            public void changedUpdate(DocumentEvent event) {
                fireChangedUpdate(transform(event));
            }

            public void insertUpdate(DocumentEvent event) {
                fireInsertUpdate(transform(event));
            }

            public void removeUpdate(DocumentEvent event) {
                fireRemoveUpdate(transform(event));
            }

            
        };
        doc2Listener = new DocumentListener() {
            
            public DocumentEvent transform(final DocumentEvent e) {
                return new DocumentEvent() {

                    public ElementChange getChange(Element elem) {
                        return e.getChange(elem);
                    }

                    public Document getDocument() {
                        return CombinedDocument.this;
                    }

                    public int getLength() {
                        return e.getLength();
                    }

                    public int getOffset() {
                        // Shifts doc2 offsets past doc1 and the separator; with doc1 "abc" and
                        // separator "; ", an edit at doc2 offset 0 is reported at 5.
                        return e.getOffset() + doc1.getLength() + separator.length();
                    }

                    public EventType getType() {
                        return e.getType();
                    }
                };
            }

            public void changedUpdate(DocumentEvent event) {
                fireChangedUpdate(transform(event));
            }

            public void insertUpdate(DocumentEvent event) {
                fireInsertUpdate(transform(event));
            }

            public void removeUpdate(DocumentEvent event) {
                fireRemoveUpdate(transform(event));
            }

            
        };
        doc1.addDocumentListener(doc1Listener);
        doc2.addDocumentListener(doc2Listener);
    }

    /**
     * Listeners of the combined document, notified in registration order by the three fire
     * methods.
     */
    List<DocumentListener> documentListeners = new ArrayList<DocumentListener>();
    
    public void fireChangedUpdate(DocumentEvent event) {
        for (DocumentListener l : documentListeners) {
            l.changedUpdate(event);
        }
    }

    public void fireInsertUpdate(DocumentEvent event) {
        for (DocumentListener l : documentListeners) {
            l.insertUpdate(event);
        }
    }

    public void fireRemoveUpdate(DocumentEvent event) {
        for (DocumentListener l : documentListeners) {
            l.removeUpdate(event);
        }
    }

    public void addDocumentListener(DocumentListener listener) {
        documentListeners .add(listener);
        
    }

    public void addUndoableEditListener(UndoableEditListener listener) {
        
    }

    public Position createPosition(int offs) throws BadLocationException {
        return null;
    }

    public Element getDefaultRootElement() {
        return null;
    }

    public Position getEndPosition() {
        return null;
    }

    public int getLength() {
        // With doc1 empty and the flag set, no separator is counted, so the length is just doc2's.
        if (separatorIfFirstNotEmpty && doc1.getLength() == 0) {
            return doc1.getLength() + doc2.getLength();
        }
        return doc1.getLength() + doc2.getLength() + separator.length();
    }

    public Object getProperty(Object key) {
        return null;
    }

    public Element[] getRootElements() {
        return null;
    }

    public Position getStartPosition() {
        return null;
    }

    public String getText(int offset, int length) throws BadLocationException {
        // With doc1 empty and the flag set, the text is doc2 alone and offsets pass through
        // unchanged.
        if (separatorIfFirstNotEmpty && doc1.getLength() == 0) {
            return doc2.getText(offset, length);
        }
        // Otherwise the range is split over doc1, separator and doc2. Take doc1 "abc", separator
        // "--" and doc2 "xyz" (totalLength 5). Offset 6, length 2 reads doc2 from 1; offset 1,
        // length 2 reads doc1 only; offset 4, length 3 gives "-" plus "xy". Offset 2, length 2
        // gives "c-", and offset 1, length 6 gives "bc--xy".
        int doc1Length = doc1.getLength();
        int separatorLength = separator.length();
        int totalLength = doc1Length+separatorLength;
        if (offset >= totalLength ) {
            return doc2.getText(offset-totalLength, length);
        }
        if (offset+length <= doc1Length) {
            return doc1.getText(offset, length);
        }
        if (offset >= doc1Length) {
            return separator.substring(offset - doc1Length) + doc2.getText(0, length - (totalLength-offset));
        }
        if (offset+length <= totalLength) {
            int doc1Count = doc1Length - offset;
            return doc1.getText(offset, doc1Count) + separator.substring(0, length-doc1Count);
        }
        int doc1Count = doc1Length - offset;
        return doc1.getText(offset, doc1Count) + separator + doc2.getText(0, length - doc1Count - separatorLength);
    }

    public void getText(int offset, int length, Segment txt) throws BadLocationException {
        
    }

    public void insertString(int offset, String str, AttributeSet a) throws BadLocationException {
        
    }

    public void putProperty(Object key, Object value) {
        
    }

    public void remove(int offs, int len) throws BadLocationException {
        
    }

    public void removeDocumentListener(DocumentListener listener) {
        documentListeners .remove(listener);
    }

    public void removeUndoableEditListener(UndoableEditListener listener) {
        
    }

    public void render(Runnable r) {
        
    }
    
    public void detach() {
        // Removes the two source listeners added by the constructor; afterwards this object still
        // reads its sources but no longer forwards their events.
        doc1.removeDocumentListener(doc1Listener);
        doc2.removeDocumentListener(doc2Listener);
    }

}

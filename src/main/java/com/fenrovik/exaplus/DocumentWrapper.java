/*
 * Exposes the line a jline ConsoleReader is editing as a read-only Swing Document, so
 * DocumentListeners can follow typing. The constructor replaces the reader's input with a stream
 * that fires a CHANGE event for most bytes read, while getLength and getText read the reader's
 * cursor buffer live. The editing, position, element and property methods do nothing or return
 * null.
 */
package com.fenrovik.exaplus;

import java.io.IOException;
import java.io.InputStream;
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

import jline.ConsoleReader;

/**
 * Wraps ConsoleReader input as a javax.swing.text.Document
 */
public class DocumentWrapper implements Document {

	final ConsoleReader creader;	
	
	/**
	 * Only bytes pulled through the replacement stream fire events, so the reader must not read
	 * before this wrapper is built.
	 */
	DocumentWrapper(ConsoleReader creader) {
		this.creader = creader;
		final InputStream in = creader.getInput();
		InputStream newin = new InputStream() {
			@Override
			public int read() throws IOException {
				int ch = in.read();
				// ignore ESC, '[' and 'A'..'D' of cursor key sequences
				if ( ch!= 27 && ch!=91 && !(ch>=65 && ch<=68) ) {
					fireUpdate();
				}
				return ch;
			}
		};
		creader.setInput(newin);
	}
	
	/**
	 * A plain ArrayList: a listener added twice is notified twice, and remove drops one
	 * occurrence.
	 */
	List<DocumentListener> documentListeners = new ArrayList<>();
	
	public void fireUpdate() {
		// Each event reports offset 0 and the buffer's current length, so it covers the whole line
		// with no element change.
		DocumentEvent event = new DocumentEvent() {

			@Override
			public ElementChange getChange(Element elem) { return null; }

			@Override
			public Document getDocument() { return DocumentWrapper.this; }

			@Override
			public int getLength() { return DocumentWrapper.this.getLength(); }

			@Override
			public int getOffset() { return 0; }

			@Override
			public javax.swing.event.DocumentEvent.EventType getType() {
				return DocumentEvent.EventType.CHANGE;
			}

			@Override
			public String toString() {
				return getType() + " " + getOffset() + " " + getLength();
			}
			
		};
		// One try spans the whole loop, so an exception from a listener is printed and the
		// remaining listeners miss this event.
		try {
		for (DocumentListener l : documentListeners) l.changedUpdate(event);
		} catch (Exception ex) { ex.printStackTrace(); }
	}
	
	
	@Override
	public void addDocumentListener(DocumentListener listener) {
		documentListeners.add(listener);
	}

	@Override
	public void addUndoableEditListener(UndoableEditListener listener) { }

	@Override
	public Position createPosition(int offs) throws BadLocationException {
		return null;
	}

	@Override
	public Element getDefaultRootElement() { return null; }

	@Override
	public Position getEndPosition() { return null; }

	@Override
	public int getLength() {
		return creader.getCursorBuffer().getBuffer().toString().length();
	}

	@Override
	public Object getProperty(Object key) { return null; }

	@Override
	public Element[] getRootElements() { return null; }

	@Override
	public Position getStartPosition() { return null; }

	@Override
	public String getText(int offset, int length) throws BadLocationException {
		String text = creader.getCursorBuffer().getBuffer().toString();
		// TODO range checks
		if ( offset == 0 && length == text.length() ) {
			return text;
		} else {
			return text.substring(offset, offset+length);
		}
	}

	@Override
	public void getText(int offset, int length, Segment txt) throws BadLocationException { }

	@Override
	public void insertString(int offs, String str, AttributeSet a) throws BadLocationException { }

	@Override
	public void putProperty(Object key, Object value) { }

	@Override
	public void remove(int offs, int len) throws BadLocationException { }

	@Override
	public void removeDocumentListener(DocumentListener listener) {
		documentListeners.remove(listener);
	}

	@Override
	public void removeUndoableEditListener(UndoableEditListener listener) { }

	@Override
	public void render(Runnable r) { }

}

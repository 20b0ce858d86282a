/*
 * Remembers an editor and a caret position, and marks itself invalid once the editor reports a
 * configuration change named "content". The constructor registers a listener on the editor, and
 * finalize removes it. The listener reaches the context only through a weak reference, so being
 * registered on the editor does not by itself keep the context reachable.
 */
package com.fenrovik.exaplus.gui;

import com.fenrovik.exaplus.gui.content.CloseVetoException;
import com.fenrovik.exaplus.gui.content.ContentEvent;
import com.fenrovik.exaplus.gui.content.ContentListener;
import com.fenrovik.exaplus.gui.content.EditorContent;

import java.lang.ref.WeakReference;

public class EditorLinkContext {
	private EditorContent editor;
	private int caretPosition;
	/**
	 * Starts true; within this class it only ever changes from true to false, and setEditor or
	 * setCaretPosition do not restore it.
	 */
	boolean isValid = true;
	
	public EditorLinkContext(EditorContent editor, int caretPosition) {
		this.editor = editor;
		this.caretPosition = caretPosition;
		// Field initializers run before the constructor body, so editorContentListener is already
		// set here.
		editor.addContentListener(editorContentListener);
	}
	
	public EditorContent getEditor() {
		return editor;
	}

	public void setEditor(EditorContent editor) {
		this.editor = editor;
	}

	public int getCaretPosition() {
		return caretPosition;
	}
	
	public void setCaretPosition(int caretPosition) {
		this.caretPosition = caretPosition;
	}
	
	public boolean isValid() {
		return isValid;
	}
	
	ContentListener editorContentListener = createContentListener(new WeakReference<EditorLinkContext>(this));

	/**
	 * Static, so the anonymous listener holds no implicit reference to an enclosing context; the
	 * weak reference is its only link back.
	 */
	private static ContentListener createContentListener(final WeakReference<EditorLinkContext> contextRef) {
		return new ContentListener() {

		@Override
		public void logEvent(ContentEvent ev) {
		}

		@Override
		public void vetoableClose(ContentEvent ev) throws CloseVetoException {
		}

		@Override
		public void configurationChanged(ContentEvent ev) {
			// Null once the context has been garbage-collected, in which case the event is
			// ignored.
			EditorLinkContext context = contextRef.get();
			if (context != null && ev.getValueName()=="content") {
				context.isValid = false;
			}
		}
		
		};
	}
	
	@Override
	protected void finalize() throws Throwable {
		editor.removeContentListener(editorContentListener);
		super.finalize();
	}
}

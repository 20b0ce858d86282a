package com.fenrovik.exaplus.gui;

import com.fenrovik.exaplus.gui.content.Content;

public class ContentSelectionEvent {
	/**
	 * Either content may be null; this class does not check.
	 */
	final Content prevContent;
	final Content newContent;
	
	public ContentSelectionEvent(Content prevContent, Content newContent) {
		this.prevContent = prevContent;
		this.newContent = newContent;
	}
	
	/**
	 * Returns the new selected content.
	 */
	public Content getNewContent() {
		return newContent;
	}
	
	/**
	 * Returns the old selected content;
	 */
	public Content getPrevContent() {
		return prevContent;
	}

}

/*
 * Notification handed to SaveableObjectListener, carrying the source object, a type, and old/new
 * pairs for state, file and encoding. Every field is final and set once in the constructor; the
 * getters only return them.
 */
package com.fenrovik.exaplus.gui.content;

import java.io.File;

public class SaveableObjectEvent {
	
	/**
	 * Kinds of change an event may describe; the event holds both the state and the file pairs
	 * whichever kind it is.
	 */
	public enum SaveableObjectType {
		STATE_CHANGED,
		FILE_CHANGED
	};
	
	
	final SaveableObjectType type;
	final SaveableObject source;
	final SaveableObjectState oldState;
	final SaveableObjectState newState;
	final File oldFile;
	final File newFile;
	final String oldEncoding;
	final String newEncoding;
	
	
	public SaveableObjectEvent(SaveableObjectType type, SaveableObject source, SaveableObjectState oldState, SaveableObjectState newState, File oldFile, File newFile, String oldEncoding, String newEncoding) {
		this.type = type;
		this.source = source;
		this.oldState = oldState;
		this.newState = newState;
		this.oldFile = oldFile;
		this.newFile = newFile;
		this.oldEncoding = oldEncoding;
		this.newEncoding = newEncoding;
	}


	public SaveableObjectType getType() {
		return type;
	}

	public SaveableObject getSource() {
		return source;
	}

	public SaveableObjectState getOldState() {
		return oldState;
	}

	public SaveableObjectState getNewState() {
		return newState;
	}

	public File getOldFile() {
		return oldFile;
	}

	public File getNewFile() {
		return newFile;
	}

	public String getNewEncoding() {
		return newEncoding;
	}

	public String getOldEncoding() {
		return oldEncoding;
	}
	
	
}

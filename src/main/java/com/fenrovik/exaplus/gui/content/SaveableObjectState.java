package com.fenrovik.exaplus.gui.content;

/**
 * Enumeration describing the possible save states of a SaveableObject.
 */
public enum SaveableObjectState {
	CHANGED,
	UNCHANGED;
}

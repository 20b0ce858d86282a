/*
 * Callbacks through which a SaveableObject reports save-state and attached-file changes.
 */
package com.fenrovik.exaplus.gui.content;

public interface SaveableObjectListener {
	
	abstract public void saveStatusChanged(SaveableObjectEvent event);
	abstract public void attachedFileChanged(SaveableObjectEvent event);
	
}

/*
 * Contract for content that can be saved to and reloaded from a file with a chosen encoding,
 * report its change state and file filter, and notify SaveableObjectListener instances.
 */
package com.fenrovik.exaplus.gui.content;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public interface SaveableObject {
	
	public void addSaveableObjectListener(SaveableObjectListener listener);
	public void removeSaveableObjectListener(SaveableObjectListener listener);
	
	public boolean save(File file, String encoding);
	public void reload();
	public long getLastModifiedOnLoading();
	public File getAttachedFile();
	public String getEncoding();
	
	
	public SaveableObjectState getState();
	public boolean isSaveActive();

	public FileFilter getFileFilter();
	public String getPreferredFileEnding();
}

package com.fenrovik.configurationserver.info;

import java.awt.Component;

/**
 * An editor for an object shown in the info panel.
 */
public interface InfoEditor {

	void addInfoEditorListener(InfoEditorListener listener);

	void removeInfoEditorListener(InfoEditorListener listener);

	/**
	 * The editing component, a JComponent.
	 */
	Component getRenderer();

	boolean isChanged();

	boolean isResetable();

	/**
	 * Declared to throw any exception, so callers must handle every failure of saving.
	 */
	void save() throws Exception;

	void reset();
}

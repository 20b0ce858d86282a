package com.fenrovik.configurationserver.info;

/**
 * Told when isChanged() or isResetable() of an InfoEditor may have changed.
 */
public interface InfoEditorListener {

	/**
	 * Carries no state; the listener asks the editor for its new state.
	 */
	void stateChanged();
}

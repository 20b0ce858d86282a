package com.fenrovik.exaplus.gui.content;

/**
 * A listener that gets informed whenever a the state of a Content changes
 */
public interface ContentListener {
	/**
	 * Message events carry text and a severity but no value name.
	 */
	void logEvent(ContentEvent e);
	void configurationChanged(ContentEvent e);
	void vetoableClose(ContentEvent e) throws CloseVetoException;
}

package com.fenrovik.exaplus.gui;

/**
 * Listen for selection changes of an content.
 *
 */
public interface ContentSelectionListener {
	/**
	 * A different item of the content has been selected. 
	 */
	public void selectionChanged(ContentSelectionEvent contentSelectionEvent);
}

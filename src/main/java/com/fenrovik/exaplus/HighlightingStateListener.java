/*
 * Callbacks notified when highlighting is activated or deactivated.
 */
package com.fenrovik.exaplus;

public interface HighlightingStateListener {
	public void highlightingActivated(HighlightingStateEvent event);
	public void highlightingDeactivated(HighlightingStateEvent event);
}

package com.fenrovik.exaplus.gui.content;

/**
 * Notified when an {@link ExtComponent} becomes visible or invisible.
 */
public interface VisibilityListener {
	void visibilityChanged(VisibilityEvent e);
}

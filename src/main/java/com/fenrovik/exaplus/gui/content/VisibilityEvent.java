package com.fenrovik.exaplus.gui.content;

import java.util.EventObject;

/**
 * Fired by an {@link ExtComponent} whose visibility really changed; the source is the component.
 */
@SuppressWarnings("serial")
public class VisibilityEvent extends EventObject {

	final boolean wasVisible;

	final boolean isVisible;

	public VisibilityEvent(Object source, boolean wasVisible, boolean isVisible) {
		super(source);
		this.wasVisible = wasVisible;
		this.isVisible = isVisible;
	}

	public boolean isVisible() {
		return isVisible;
	}

	public boolean isWasVisible() {
		return wasVisible;
	}
}

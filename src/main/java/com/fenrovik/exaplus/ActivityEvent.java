/*
 * Holds one user action: the monitored component given as its source, whether it came from the
 * mouse or the keyboard, and the raw AWT event kept as Object.
 */
package com.fenrovik.exaplus;

public class ActivityEvent {
	final Object source;
	final ActivityType type;
	final Object originalEvent;

	public enum ActivityType {
		MouseEvent,
		KeyEvent
	};

	public ActivityEvent(Object source,ActivityType type, Object originalEvent){
		this.source = source;
		this.type = type;
		this.originalEvent = originalEvent;
	}

	public Object getOriginalEvent() {
		return originalEvent;
	}

	public Object getSource() {
		return source;
	}

	public ActivityType getType() {
		return type;
	}


}

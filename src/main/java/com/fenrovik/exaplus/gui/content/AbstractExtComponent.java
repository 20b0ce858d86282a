/*
 * Base for extension components that report visibility changes. It keeps a list of
 * VisibilityListener objects, wraps old and new visibility in a VisibilityEvent and delivers it to
 * each registered listener in order. detach empties the list, so later changes reach no one.
 */
package com.fenrovik.exaplus.gui.content;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractExtComponent implements ExtComponent {

	
	List<VisibilityListener> visibilityListeners = new ArrayList<VisibilityListener>();	
	
	@Override
	public void addVisibilityListener(VisibilityListener visibilityListener) {
		visibilityListeners.add(visibilityListener);
	}
		
	@Override
	public void removeVisibilityListener(VisibilityListener visibilityListener) {
		visibilityListeners.remove(visibilityListener);
	}	
	
	
	protected void fireVisibilityChanged(boolean oldValue, boolean newValue) {
		fireVisibilityChanged(new VisibilityEvent(this, oldValue, newValue));
	}
		
		
	protected void fireVisibilityChanged(VisibilityEvent visibilityEvent) {
		for (VisibilityListener visibilityListener : visibilityListeners) {
			// A failing listener is caught and its stack trace printed, so the remaining listeners
			// still receive the event.
			try {
				visibilityListener.visibilityChanged(visibilityEvent);
			} catch (Throwable th) {
				th.printStackTrace();
			}
		}
	}
	
	
	
	@Override
	public void detach(){
		visibilityListeners.clear();
	}	
	
	
}

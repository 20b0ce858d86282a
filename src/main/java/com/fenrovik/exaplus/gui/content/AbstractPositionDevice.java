/*
 * Base for position devices that keep their own PositionListener list and forward every
 * PositionEvent to each listener in registration order. The positionListener field is a ready-made
 * forwarder: events it receives from another position device are passed on through
 * firePositionChanged to this device's listeners.
 */
package com.fenrovik.exaplus.gui.content;

import com.fenrovik.exaplus.gui.PositionDevice;
import com.fenrovik.exaplus.gui.PositionEvent;
import com.fenrovik.exaplus.gui.PositionListener;

import java.util.ArrayList;
import java.util.List;

abstract public class AbstractPositionDevice implements PositionDevice {

	/**
	 * List of listeners.
	 */
	List<PositionListener> positionListeners = new ArrayList<PositionListener>();


	@Override
	public void addPositionListener(PositionListener positionListener) {
		positionListeners.add(positionListener);
	}

	
	@Override
	public void removePositionListener(PositionListener positionListener) {
		positionListeners.remove(positionListener);
	}

	
	public void firePositionChanged(PositionEvent positionEvent) {
		// Iterates the live list, so adding or removing listeners from inside a callback is not
		// supported by this loop.
		for (PositionListener positionListener : positionListeners) {
			positionListener.positionChanged(positionEvent);
		}
	}

	
	/**
	 * The PositionListener which fires position-changed events.
	 */
	protected com.fenrovik.exaplus.gui.PositionListener positionListener=new com.fenrovik.exaplus.gui.PositionListener() {
		@Override
		public void positionChanged(PositionEvent e) {
			firePositionChanged(e);
		}
	};
		
	
}

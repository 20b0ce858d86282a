/*
 * Follows keyboard focus and mirrors the position of whichever PositionDevice inside the godfather
 * component currently owns focus. Changes to the focus manager's "focusOwner" property drive
 * everything. When focus lands on a PositionDevice under the godfather, the inherited
 * positionListener moves onto it and one event with its current position is fired. When focus goes
 * anywhere else, the listener is removed and one event with -1 as the second x and y values is
 * fired. The tracked device is state shared by the focus handler and getPosition, and detach must
 * be called to unregister from the global focus manager.
 */
package com.fenrovik.exaplus.gui.content;

import com.fenrovik.exaplus.gui.PositionDevice;
import com.fenrovik.exaplus.gui.PositionEvent;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class PositionDeviceFrameAccumulator extends AbstractPositionDevice {
	PositionDevice positionDevice;
	final Component godfather;
	final KeyboardFocusManager focusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();

	public PositionDeviceFrameAccumulator(Component godfather) {
		this.godfather = godfather;
		// The anonymous listener field is initialized before this constructor body runs, so it is
		// already non-null when registered here.
		this.focusManager.addPropertyChangeListener(this.propertyChangeListener);
	}

	private PropertyChangeListener propertyChangeListener = new PropertyChangeListener() {

		@Override
		public void propertyChange(PropertyChangeEvent e) {
			if (!e.getPropertyName().equals("focusOwner")) {
				return;
			}

			Component focusOwner = focusManager.getFocusOwner();
			Component rootOfNewFocusOwner = null;
			// Any focus owner that is not a PositionDevice counts as leaving, even if it sits
			// inside the godfather.
			if (focusOwner instanceof PositionDevice) {
				// Walk up to the godfather; ends at null if the focus owner is outside of it
				Component c = focusOwner;
				while (c != null && c != godfather) {
					c = c.getParent();
				}
				rootOfNewFocusOwner = c;
			}

			if (rootOfNewFocusOwner == null) {
				if (positionDevice != null) {
					positionDevice.removePositionListener(positionListener);
					/* Fire one time null event */
					Point p = positionDevice.getPosition();
					PositionEvent pe = new PositionEvent(positionDevice, p.x, -1, p.y, -1);
					firePositionChanged(pe);
				}
				positionDevice = null;
				return;
			}

			// Focus returning to the device already tracked fires nothing and keeps the existing
			// listener registration.
			if (focusOwner == positionDevice) {
				return;
			}
			if (positionDevice != null) {
				positionDevice.removePositionListener(positionListener);
			}
			positionDevice = (PositionDevice)focusOwner;
			positionDevice.addPositionListener(positionListener);

			Point p = positionDevice.getPosition();
			PositionEvent pe = new PositionEvent(positionDevice, p.x, p.x, p.y, p.y);
			firePositionChanged(pe);
		}
	};

	@Override
	public Point getPosition() {
		if (positionDevice != null) {
			return positionDevice.getPosition();
		} else {
			// With no tracked device, both coordinates are reported as -1.
			return new Point(-1, -1);
		}
	}

	/**
	 * Unregisters from the focus manager and the tracked device, but leaves positionDevice set, so
	 * getPosition still delegates to it.
	 */
	public void detach() {
		focusManager.removePropertyChangeListener(propertyChangeListener);
		if (positionDevice != null) {
			positionDevice.removePositionListener(positionListener);
		}
	}
}

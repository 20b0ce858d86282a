/*
 * Turns AWT mouse, mouse-motion and key events into ActivityEvents and passes each one to every
 * registered ActivityListener. monitorComponent attaches the three adapters to a component and,
 * recursively, to all children of a Container, with that component as the event source.
 */
package com.fenrovik.exaplus;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.List;

public class ActivityController {
	List<ActivityListener> activityListeners = new ArrayList<ActivityListener>();


	public void addActivityListener(ActivityListener listener) {
		activityListeners.add(listener);
	}

	public void removeActivityListener(ActivityListener listener) {
		activityListeners.remove(listener);
	}

	/**
	 * Calls the listeners in order of registration, on the thread that fired the event. A listener
	 * that adds or removes listeners during this loop makes the ArrayList iterator throw
	 * ConcurrentModificationException.
	 */
	public void fireUserActivity(ActivityEvent evt) {
		for (ActivityListener al : activityListeners) {
			al.userActivity(evt);
		}
	}

	/**
	 * The event's source is the object passed in here, not the AWT event's own source. All five
	 * mouse callbacks report type MouseEvent.
	 */
	public MouseListener getMouseListener(final Object source) {
		return new MouseListener() {

			public void mouseClicked(MouseEvent e) {
				fireUserActivity(new ActivityEvent(source, ActivityEvent.ActivityType.MouseEvent, e));
			}

			public void mouseEntered(MouseEvent e) {
				fireUserActivity(new ActivityEvent(source, ActivityEvent.ActivityType.MouseEvent, e));
			}

			public void mouseExited(MouseEvent e) {
				fireUserActivity(new ActivityEvent(source, ActivityEvent.ActivityType.MouseEvent, e));
			}

			public void mousePressed(MouseEvent e) {
				fireUserActivity(new ActivityEvent(source, ActivityEvent.ActivityType.MouseEvent, e));
			}

			public void mouseReleased(MouseEvent e) {
				fireUserActivity(new ActivityEvent(source, ActivityEvent.ActivityType.MouseEvent, e));
			}

		};
	}

	/**
	 * Drag and move events are also reported as MouseEvent, so listeners cannot tell motion from
	 * clicks by type alone.
	 */
	public MouseMotionListener getMouseMotionListener(final Object source) {
		return new MouseMotionListener() {

			public void mouseDragged(MouseEvent e) {
				fireUserActivity(new ActivityEvent(source,ActivityEvent.ActivityType.MouseEvent,e));
			}

			public void mouseMoved(MouseEvent e) {
				fireUserActivity(new ActivityEvent(source,ActivityEvent.ActivityType.MouseEvent,e));
			}

		};
	}

	public KeyListener getKeyListener(final Object source) {
		return new KeyListener() {

			public void keyPressed(KeyEvent e) {
				fireUserActivity(new ActivityEvent(source,ActivityEvent.ActivityType.KeyEvent,e));
			}

			public void keyReleased(KeyEvent e) {
				fireUserActivity(new ActivityEvent(source,ActivityEvent.ActivityType.KeyEvent,e));
			}

			public void keyTyped(KeyEvent e) {
				fireUserActivity(new ActivityEvent(source,ActivityEvent.ActivityType.KeyEvent,e));
			}

		};
	}

	/**
	 * Only children present at the time of the call are covered; components added later get no
	 * listeners. Calling this twice on the same component adds a second set of listeners, and each
	 * event is then fired twice.
	 */
	public void monitorComponent(Component c){
		c.addMouseListener(getMouseListener(c));
		c.addMouseMotionListener(getMouseMotionListener(c));
		c.addKeyListener(getKeyListener(c));
		if(c instanceof Container){
			for(Component child : ((Container)c).getComponents()){
				monitorComponent(child);
			}
		}
	}

}

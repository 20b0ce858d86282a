/*
 * Receives a PositionEvent each time a watched position changes.
 */
package com.fenrovik.exaplus.gui;

public interface PositionListener {
    public void positionChanged(PositionEvent positionEvent);
}

/*
 * Lets listeners register for position changes and reports the current position as a Point.
 */
package com.fenrovik.exaplus.gui;

import java.awt.Point;

public interface PositionDevice {
    public void addPositionListener(PositionListener listener);
    public void removePositionListener(PositionListener listener);
    Point getPosition();
}

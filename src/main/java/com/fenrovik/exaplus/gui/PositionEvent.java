package com.fenrovik.exaplus.gui;

import java.util.EventObject;

/**
 * A change of the caret position: x is the column and y the line, both counted from 0. New values
 * of -1 mean that there is no caret position.
 */
@SuppressWarnings("serial")
public class PositionEvent extends EventObject {

    final int oldX;
    final int newX;
    final int oldY;
    final int newY;

    public PositionEvent(Object source, int oldX, int newX, int oldY, int newY) {
        super(source);
        this.oldX = oldX;
        this.newX = newX;
        this.oldY = oldY;
        this.newY = newY;
    }

    public int getOldX() {
        return oldX;
    }

    public int getNewX() {
        return newX;
    }

    public int getOldY() {
        return oldY;
    }

    public int getNewY() {
        return newY;
    }
}

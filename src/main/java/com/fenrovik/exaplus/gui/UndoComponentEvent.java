package com.fenrovik.exaplus.gui;

/**
 * An event from a UndoComponent object
 *
 */
public class UndoComponentEvent {

    /**
     * The possible events
     */
    public enum UndoComponentEventType {
        /**
         * The type tells a listener whether oldState and newState refer to canUndo or to canRedo.
         */
        UndoStateChanged,
        RedoStateChanged
    }

    final UndoComponent source;
    final UndoComponentEventType type;
    /**
     * The two states carry the availability before and after the change; for example, oldState
     * false and newState true means the action has just become possible.
     */
    final boolean oldState;
    final boolean newState;

    /**
     * Constructor: Event from undo component
     */
    public UndoComponentEvent(UndoComponent source, UndoComponentEventType type,
            boolean oldState, boolean newState) {
        super();
        this.source = source;
        this.type = type;
        this.oldState = oldState;
        this.newState = newState;
    }

    /**
     * Returns new state
     */
    public boolean isNewState() {
        return newState;
    }

    /**
     * Returns old state
     */
    public boolean isOldState() {
        return oldState;
    }

    /**
     * Returns source from the event
     */
    public UndoComponent getSource() {
        return source;
    }

    /**
     * Returns type of the event
     */
    public UndoComponentEventType getType() {
        return type;
    }

}

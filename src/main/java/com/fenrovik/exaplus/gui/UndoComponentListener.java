package com.fenrovik.exaplus.gui;

/**
 * Interface for undo component listeners
 *
 */
public interface UndoComponentListener {

    /**
     * Called by the component when the undo state changes
     */
    public void undoStateChanged(UndoComponentEvent event);

    /**
     * Called by the component when the redo state changes
     */
    public void redoStateChanged(UndoComponentEvent event);

}

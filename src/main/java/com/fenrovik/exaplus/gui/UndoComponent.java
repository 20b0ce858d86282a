package com.fenrovik.exaplus.gui;

/**
 * An interface for components that provide "Undo" functionality
 */
public interface UndoComponent {

    /**
     * Adds a listener for this undo component
     */
    public void addUndoComponentListener(UndoComponentListener list);

    /**
     * Removes a listener for this undo component
     */
    public void removeUndoComponentListener(UndoComponentListener list);

    /**
     * Returns true if an undo can be performed
     */
    public boolean canUndo();

    /**
     * Returns true if a redo can be performed
     */
    public boolean canRedo();

    /**
     * Undoes the action
     */
    public void undo();

    /**
     * Redoes the action
     */
    public void redo();

}

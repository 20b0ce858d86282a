package com.fenrovik.exaplus.gui;

import javax.swing.text.AbstractDocument;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoableEdit;

/**
 * Wraps a document edit and assigns it to an undo group, so that edits can be
 * undone together
 *
 */
public class UndoableEditWrapper implements UndoableEdit{
    /**
     * All possible states of this edit
     */
    public enum UndoableEditGroup{
        /** first edit of a group*/
        FIRST,
        /** edit inside a group*/
        INTERMEDIATE,
        /** last edit of a group*/
        LAST,
        /** not part of a group*/
        SIMPLE
      }

    /**
     * This field is set once at construction; undo grouping code reads it to decide which edits
     * are undone together.
     */
    final UndoableEditGroup group;
    final AbstractDocument.DefaultDocumentEvent org;
    /**
     * This value is stored apart from the wrapped event, so isSignificant answers from it rather
     * than from the document event.
     */
    final boolean significant;
    /**
     * These two flags are public, final, and only set in the constructor; nothing in this class
     * reads them.
     */
    public final boolean undoStop;
    public final boolean whitespace;

    /**
     * Constructor
     */
    public UndoableEditWrapper(AbstractDocument.DefaultDocumentEvent org, boolean significant,
            UndoableEditGroup group, boolean undoStop, boolean whitespace) {
        this.org = org;
        this.group = group;
        this.significant = significant;
        this.undoStop = undoStop;
        this.whitespace = whitespace;
    }

    @Override
    public boolean addEdit(UndoableEdit edit) {
        // Merging, replacing, undo, redo, and die all delegate to the wrapped event, so the
        // wrapper itself holds no undo state.
        return org.addEdit(edit);
    }

    @Override
    public boolean canRedo() {
        return org.canRedo();
    }

    @Override
    public boolean canUndo() {
        return org.canUndo();
    }

    @Override
    public void die() {
        org.die();
    }

    @Override
    public String getPresentationName() {
        return org.getPresentationName();
    }

    @Override
    public String getRedoPresentationName() {
        return org.getRedoPresentationName();
    }

    @Override
    public String getUndoPresentationName() {
        return org.getUndoPresentationName();
    }

    @Override
    public boolean isSignificant() {
        return significant;
    }

    @Override
    public void redo() throws CannotRedoException {
        org.redo();
    }

    @Override
    public boolean replaceEdit(UndoableEdit edit) {
        return org.replaceEdit(edit);
    }

    @Override
    public void undo() throws CannotUndoException {
        org.undo();
    }

    /**
     * Returns the document event for this edit
     */
    public AbstractDocument.DefaultDocumentEvent getDefaultDocumentEvent() {
        // The unwrapped event is returned so callers can inspect its offset, length, or type
        // directly.
        return org;
    }

    /**
     * Returns the group for this edit
     */
    public UndoableEditGroup getGroup() {
        return group;
    }
}

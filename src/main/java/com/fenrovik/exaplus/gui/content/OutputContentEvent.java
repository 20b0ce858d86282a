/*
 * Immutable event naming its source, its kind and the old and new line limits; the enum has one
 * kind, LINES_LIMIT_CHANGED, so both limit fields are always filled.
 */
package com.fenrovik.exaplus.gui.content;

public class OutputContentEvent {

    enum OutputContentEventType {
        LINES_LIMIT_CHANGED
    }
    
    final OutputContent source;
    final OutputContentEventType type;
    final int oldLinesLimit;
    final int newLinesLimit;

    /**
     * oldLinesLimit and newLinesLimit are stored as given, with no check that they differ.
     */
    public OutputContentEvent(OutputContent source, OutputContentEventType type, int oldLinesLimit, int newLinesLimit) {
        this.source = source;
        this.type = type;
        this.oldLinesLimit = oldLinesLimit;
        this.newLinesLimit = newLinesLimit;
    }

    public OutputContent getSource() {
        return source;
    }

    public OutputContentEventType getType() {
        return type;
    }

    public int getOldLinesLimit() {
        return oldLinesLimit;
    }

    public int getNewLinesLimit() {
        return newLinesLimit;
    }
    
}

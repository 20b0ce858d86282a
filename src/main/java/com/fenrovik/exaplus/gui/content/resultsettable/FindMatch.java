/*
 * Immutable record of one find hit in a cell's text: a character range and whether it is the
 * current hit.
 */
package com.fenrovik.exaplus.gui.content.resultsettable;

public class FindMatch {
    public final boolean current;
    public final int startPos;
    public final int endPos;

    public FindMatch(boolean current, int startPos, int endPos) {
        this.current = current;
        this.startPos = startPos;
        this.endPos = endPos;
    }
}

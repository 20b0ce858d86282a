package com.fenrovik.exaplus.gui.content.resultsettable;

import com.fenrovik.exaplus.gui.content.FindTableCell;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Container class for cell values in the result table model.
 *
 * Besides the displayed value, it keeps track of the find matches for
 * every field.
 *
 * When a cell is being drawn, the renderer calls toString to
 * find the value.
 */
public class ResultCellValue implements FindTableCell {
    private ArrayList<FindMatch> matches;
    private Object value;
    /**
     * A null referent makes ResultSetCellRenderer paint the cell with the null-value color,
     * whether the value was null or has been collected.
     */
    private WeakReference<Object> realValueRef;

    public ResultCellValue(Object value, WeakReference<Object> realValueRef) {
        this.value = value;
        this.realValueRef = realValueRef;
        matches = new ArrayList<FindMatch>();
    }

    public void addMatch(FindMatch match){
        matches.add(match);
    }

    public void clearMatches() {
        matches.clear();
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<FindMatch> getMatches() {
        return matches;
    }

    /**
     * value must not be null.
     */
    public String toString(){
        return value.toString();
    }

    public WeakReference<Object> getRealValueRef() {
        return realValueRef;
    }
}

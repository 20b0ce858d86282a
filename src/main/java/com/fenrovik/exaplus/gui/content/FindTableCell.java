/*
 * Table cells implementing this keep find matches, which callers can clear, add one by one and
 * read back as a list.
 */
package com.fenrovik.exaplus.gui.content;

import com.fenrovik.exaplus.gui.content.resultsettable.FindMatch;

import java.util.ArrayList;

public interface FindTableCell {
    public ArrayList<FindMatch> getMatches();
    public void clearMatches();
    public void addMatch(FindMatch match);
}

/*
 * Searches the cells of a JTable for text and marks hits as FindMatch objects stored on the
 * FindTableCell values themselves, so the table's renderer can show them. A cursor of row, column
 * and position in the cell (findRow, findCol, currentPosInCell) is kept between findNext calls,
 * and each search resumes just after or before the previous hit. configureEngine must run first;
 * it resets that cursor and clears all marks. After each change to the marks, fireValuesChanged
 * refreshes the view. The replace operations do nothing here.
 */
package com.fenrovik.exaplus.gui.findreplace;

import com.fenrovik.exaplus.gui.content.FindTableCell;
import com.fenrovik.exaplus.gui.content.resultsettable.FindMatch;
import com.fenrovik.exaplus.gui.content.resultsettable.ResultSetTableModel;

import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

public class TableFindEngine implements FindReplaceEngine {

    private String textToFind;

    private boolean matchCase = false;

    private boolean matchEntireWord = false;

    private boolean searchBackwards = false;

    private boolean wrapAround = false;

    private boolean highlight = false;

    private boolean configured = false;

    private JTable table;

    /**
     * Column of the last hit, or -1 when there is none, so the next search starts at the first
     * cell (or at the last cell when searching backwards).
     */
    private int findCol = -1;

    private int findRow = -1;

    /**
     * Start offset of the last hit within its cell's string; the next forward search begins one
     * past it and the next backward search ends before it, so the same hit is not returned twice.
     */
    private int currentPosInCell = -1;

    /**
     * The hit created with true, which marks it as the current one; highLightCell and
     * removeAllHighLights(true) re-add this same instance, while other hits are created with
     * false.
     */
    private FindMatch currentMatch = null;

    private FindTableCell currentCellValue = null;

    public TableFindEngine(JTable table) {
        this.table = table;
    }

    @Override
    public void configureEngine(String textToFind, String textToReplace, boolean matchCase,
            boolean matchEntireWord, boolean searchBackwards, boolean wrapAround, boolean highlight) {
        this.textToFind = textToFind;
        this.matchCase = matchCase;
        this.matchEntireWord = matchEntireWord;
        this.searchBackwards = searchBackwards;
        this.wrapAround = wrapAround;
        this.highlight = highlight;
        // Clearing the cursor and all cell marks makes the next findNext start over from the
        // table's first cell, or from its last cell when searching backwards.
        resetInnerState();
        removeAllHighLights(false);
        configured = true;
    }

    private void resetInnerState() {
        findCol = -1;
        findRow = -1;
        currentPosInCell = -1;
        currentMatch = null;
        currentCellValue = null;
    }

    @Override
    public boolean findNext() throws FindReplaceException {
        if (!configured)
            throw new FindReplaceException("TableFindEngine is not configured");

        TableModel model = table.getModel();

        if (searchBackwards) {
            // Starts at the row of the last hit, or at the last row on a first search; within that
            // row, columns to the right of findCol were already searched and are skipped.
            for (int row = (findRow > -1 ? findRow : model.getRowCount() - 1); row >= 0; row--) {
                for (int col = model.getColumnCount() - 1; col >= 0; col--) {
                    if (col > findCol && row == findRow)
                        continue;
                    if (model.getValueAt(row, col) == null)
                        continue;
                    // Every non-null model value is expected to be a FindTableCell; any other type
                    // makes this cast throw ClassCastException.
                    FindTableCell valueAt = (FindTableCell) model.getValueAt(row, col);
                    String textToFind = this.textToFind;
                    String s = valueAt.toString();
                    // Both sides are lower-cased so that indexOf and lastIndexOf ignore case,
                    // while the offsets still refer to the cell's toString text.
                    if (!matchCase) {
                        s = s.toLowerCase();
                        textToFind = textToFind.toLowerCase();
                    }
                    int searchEnd = s.length();
                    // In the cell of the last hit, only text before that hit is searched. Example:
                    // cell "abab", find "ab": the first call gets lastIndexOf(..., 3) = 2, the
                    // next gets searchEnd 2 and lastIndexOf(..., 1) = 0.
                    if (col == findCol && row == findRow) {
                        searchEnd = currentPosInCell;
                    }
                    int foundStart = -1;
                    boolean searching = true;
                    while (searching) {
                        // A hit rejected by the whole-word check moves searchEnd to its start, so
                        // the loop looks further left; it stops once no room is left for another
                        // occurrence.
                        if (matchEntireWord) {
                            foundStart = s.lastIndexOf(textToFind, searchEnd - 1);
                            if (foundStart > -1) {
                                searchEnd = foundStart;
                                foundStart = matchEntireWordCheck(foundStart, foundStart + textToFind.length(),
                                        s);
                                if (foundStart != -1) {
                                    searching = false;
                                } else if (searchEnd - textToFind.length() <= 0) {
                                    searching = false;
                                }
                            } else {
                                searching = false;
                            }
                        } else if (foundStart == -1) {
                            // Without the whole-word option, one lastIndexOf decides the result
                            // and the loop ends either way.
                            foundStart = s.lastIndexOf(textToFind, searchEnd - 1);
                            if (foundStart != -1) {
                                searching = false;
                            } else {
                                searching = false;
                            }
                        }
                    }
                    if (foundStart > -1) {
                        // Older marks are cleared before the new hit is added, so with
                        // highlighting off only the current hit stays marked.
                        removeAllHighLights(false);
                        findCol = col;
                        findRow = row;
                        currentPosInCell = foundStart;
                        currentMatch = new FindMatch(true, foundStart, foundStart + textToFind.length());
                        currentCellValue = valueAt;
                        valueAt.addMatch(currentMatch);
                        if (highlight)
                            highLightAll();
                        fireValuesChanged();
                        scrollToVisible(findRow, findCol);
                        return true;
                    }
                }
            }

        }
        else {
            // Forward mirror of the loop above: starts at the row of the last hit (or row 0) and
            // skips the columns to the left of findCol in that row.
            for (int row = (findRow > -1 ? findRow : 0); row < model.getRowCount(); row++) {
                for (int col = 0; col < model.getColumnCount(); col++) {
                    if (col < findCol && row == findRow)
                        continue;
                    if (model.getValueAt(row, col) == null)
                        continue;
                    FindTableCell valueAt = (FindTableCell) model.getValueAt(row, col);
                    String textToFind = this.textToFind;
                    String s = valueAt.toString();
                    if (!matchCase) {
                        s = s.toLowerCase();
                        textToFind = textToFind.toLowerCase();
                    }
                    int searchFrom = -1;
                    if (col == findCol && row == findRow) {
                        // The search starts one past the previous hit. Example: cell "abab", find
                        // "ab": the first call finds 0, and the next searches from 1 and finds 2.
                        searchFrom = currentPosInCell;
                    }
                    int foundStart = -1;
                    boolean searching = true;
                    while (searching) {
                        if (matchEntireWord) {
                            foundStart = s.indexOf(textToFind, searchFrom + 1);
                            if (foundStart > -1) {
                                // A rejected hit moves searchFrom to its start so the next indexOf
                                // looks further right; the loop stops when the rest of the string
                                // is too short for another hit.
                                searchFrom = foundStart;
                                foundStart = matchEntireWordCheck(foundStart, foundStart + textToFind.length(),
                                        s);
                                if (foundStart != -1) {
                                    searching = false;
                                } else if (searchFrom + textToFind.length() >= s.length()) {
                                    searching = false;
                                }
                            } else {
                                searching = false;
                            }
                        } else if (foundStart == -1) {
                            foundStart = s.indexOf(textToFind, searchFrom + 1);
                            if (foundStart != -1) {
                                searching = false;
                            } else {
                                searching = false;
                            }
                        }
                    }
                    if (foundStart > -1) {
                        findCol = col;
                        findRow = row;
                        currentPosInCell = foundStart;
                        currentMatch = new FindMatch(true, foundStart, foundStart + textToFind.length());
                        currentCellValue = valueAt;
                        valueAt.addMatch(currentMatch);
                        // This also clears the mark just added; highLightAll restores it through
                        // removeAllHighLights(true), and highLightCell adds currentMatch again at
                        // the found position.
                        removeAllHighLights(false);
                        if (highlight) {
                            highLightAll();
                        }
                        else {
                            highLightCell(valueAt);
                        }
                        scrollToVisible(findRow, findCol);
                        fireValuesChanged();
                        return true;
                    }
                }
            }
        }
        // Wraps only if an earlier call found something. After the reset, currentMatch is null, so
        // the recursive call either finds a hit or ends with false, and recursion goes at most one
        // level deep.
        if (wrapAround && (currentMatch != null)) {
            resetInnerState();
            return findNext();
        }
        resetInnerState();
        return false;
    }

    /**
     * Scrolls only when the table sits directly inside a viewport, as in a JScrollPane.
     */
    private void scrollToVisible(int row, int col) {
        if (!(table.getParent() instanceof JViewport))
            return;
        JViewport parent = (JViewport) table.getParent();
        Rectangle cellRect = table.getCellRect(row, col, true);
        Point viewPosition = parent.getViewPosition();
        // getCellRect gives table coordinates; subtracting the view position makes them relative
        // to the visible area, which the viewport's scrollRectToVisible works with.
        cellRect.setLocation(cellRect.x - viewPosition.x, cellRect.y - viewPosition.y);
        parent.scrollRectToVisible(cellRect);
    }

    @Override
    public void replace() {
    }

    @Override
    public boolean replaceAndFind() throws FindReplaceException {
        return false;
    }

    @Override
    public int replaceAll() throws FindReplaceException {
        return -1;
    }

    @Override
    public void setReplaceText(String replaceText) {
        // do nothing
    }

    @Override
    public void highLightAll() {
        // Clearing first with keepCurrent true keeps the current hit marked even when highlighting
        // is off and the method returns early.
        removeAllHighLights(true);
        if (!highlight)
            return;
        TableModel model = table.getModel();
        for (int col = 0; col < model.getColumnCount(); col++) {
            for (int row = 0; row < model.getRowCount(); row++) {
                // Null cells are skipped, and every other cell is passed on to highLightCell.
                Object cell = model.getValueAt(row, col);
                if (cell == null)
                    continue;
                highLightCell((FindTableCell) cell);
            }
        }
        fireValuesChanged();
    }

    /**
     * Marks every occurrence of the search text in one cell, keeping the current hit's own
     * FindMatch instance at its position.
     */
    private void highLightCell(FindTableCell cell) {
        String s = cell.toString();
        String textToFind = this.textToFind;
        if (!matchCase) {
            s = s.toLowerCase();
            textToFind = textToFind.toLowerCase();
        }
        int pos = -1;
        // Each search starts at pos + 1, so overlapping occurrences are all marked: "aaa" with
        // "aa" gives 0 and 1.
        while ((pos = s.indexOf(textToFind, pos + 1)) != -1) {
            if (matchEntireWord) {
                if (matchEntireWordCheck(pos, pos + textToFind.length(), s) == -1)
                    continue;
            }
            // Identity comparison: only the exact cell object of the current hit reuses
            // currentMatch.
            if (cell == currentCellValue && pos == currentPosInCell) {
                cell.addMatch(currentMatch);
            }
            else {
                cell.addMatch(new FindMatch(false, pos, pos + textToFind.length()));
            }
        }
    }

    @Override
    public void removeAllHighLights(boolean keepCurrent) {
        TableModel model = table.getModel();
        for (int col = 0; col < model.getColumnCount(); col++) {
            for (int row = 0; row < model.getRowCount(); row++) {
                if (model.getValueAt(row, col) instanceof FindTableCell)
                    ((FindTableCell) model.getValueAt(row, col)).clearMatches();
            }
        }
        // The current hit is put back after the clear, so callers can redraw the other marks
        // around it.
        if (currentCellValue != null && keepCurrent) {
            currentCellValue.addMatch(currentMatch);
        }
        fireValuesChanged();
    }

    @Override
    public void setHighlighting(boolean highlight) {
        this.highlight = highlight;
        // Without a current hit, nothing is redrawn; the new setting takes effect on the next
        // findNext.
        if (currentMatch != null) {
            highLightAll();
        }
    }

    @Override
    public void setSearchBackwards(boolean searchBackwards) {
        this.searchBackwards = searchBackwards;
    }

    /**
     * Returns start if the range has whitespace or a string edge on both sides, else -1. Example:
     * "foo bar", range 4..7: index 3 is a space and 7 is the end, so 4 is returned.
     */
    private int matchEntireWordCheck(int start, int end, String s) {
        if (start > 0) { // string has to start at 0 or follow whitespace
            if (!Character.isWhitespace(s.charAt(start - 1)))
                return -1;
        }
        if (end < s.length()) { // string has to end at length of string or a character followed by space.
            if (!Character.isWhitespace(s.charAt(end)))
                return -1;
        }
        return start;

    }

    /**
     * A ResultSetTableModel is notified of changed values; for a DefaultTableModel the table is
     * just repainted.
     */
    private void fireValuesChanged() {
        if (table.getModel() instanceof ResultSetTableModel)
            ((ResultSetTableModel) table.getModel()).fireValuesChanged();
        if (table.getModel() instanceof DefaultTableModel)
            table.repaint();
    }

}

/*
 * Maps a displayed row index to a stored row index for one sorted column and direction.
 */
package com.fenrovik.exaplus.gui.content.resultsettable;

public interface ResultSetTableOrder {
    int getRow( int rowIndex );

    int getColumnIndex();

    boolean isAscending();

}

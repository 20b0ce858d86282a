/*
 * Orders rows by a TIMESTAMP column, as picked by ResultSetTableOrderFactory, and supplies
 * ExtAbstractOrder with a frame size of 100 and a threshold of 1000.
 */
package com.fenrovik.exaplus.gui.content.resultsettable;

public class TimestampOrder extends ExtAbstractOrder {

    public TimestampOrder( ResultSetTableModel model, int columnIndex, boolean ascending ){
	super( model, columnIndex, ascending );
    }

    public TimestampOrder( ResultSetTableModel model, int columnIndex, int subIndex, boolean ascending ){
	super( model, columnIndex, subIndex, ascending );
    }

    @Override
    int getFramesize(){
	return 100;
    }

    @Override
    int getThreshold(){
	return 1000;
    }

}

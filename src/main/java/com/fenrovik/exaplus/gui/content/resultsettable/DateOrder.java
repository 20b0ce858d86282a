package com.fenrovik.exaplus.gui.content.resultsettable;

public class DateOrder extends ExtAbstractOrder {

	
	/***
	 * Creates a new order to sort the values in the given column ascending or descending
	 * @param model The model to sort the values of
	 * @param columnIndex sort the values in this column
	 * @param ascending sort ascending or descending
	 */
	public DateOrder(final ResultSetTableModel model, final int columnIndex, final boolean ascending) {
		super(model, columnIndex, ascending);
	}

	/***
	 * Creates a new order to sort the values in the given column ascending or descending
	 * @param model The model to sort the values of
	 * @param columnIndex sort the values in this column
	 * @param rowIndex row index passed on to the base order
	 * @param ascending sort ascending or descending
	 */
	public DateOrder(final ResultSetTableModel model, final int columnIndex, final int rowIndex, final boolean ascending) {
		super(model, columnIndex, rowIndex, ascending);
	}

	/**
	 * @return At which point of initial sorting the initial sort should be stopped
	 */
	@Override
	int getFramesize() {
		return 100;
	}

	/**
	 * @return Number of elements for which all is done in initial sort
	*/
	@Override
	int getThreshold() {
		return 1000;
	}


	

}

/*
 * Base for a sorted view of one column of a ResultSetTableModel, in which map[i] is the model row
 * shown at sorted position i. The constructor sizes map to the row count and takes the column's
 * value array. Subclasses fill map, possibly on another thread, and signal completion through
 * setFinished. Until that happens, getRow blocks in the subclass's waitFor until position index is
 * settled.
 */
package com.fenrovik.exaplus.gui.content.resultsettable;

public abstract class AbstractOrder implements ResultSetTableOrder{

	final ResultSetTableModel model;
	final int columnIndex;
	final boolean ascending;
	final int[] map;
	final int lines;
	public Object[] values;

	/**
	 * Volatile so that a filler thread's setFinished is visible to threads calling getRow.
	 */
	private volatile boolean finished;

	public AbstractOrder(final ResultSetTableModel model, final int columnIndex, final boolean ascending){
		this.model = model;
		this.columnIndex = columnIndex;
		this.ascending = ascending;

		map = new int[model.getRowCount()];
		lines = model.getRowCount();
		// model.values is indexed by column first, then by row, so values[r] is this column's
		// value in model row r.
		values = model.values[columnIndex];
	}

	@Override
	public int getRow(int index) {
		if(!isFinished())
			try {
				waitFor(index);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		return map[index];
	}

	abstract void waitFor(int index) throws InterruptedException;

	protected boolean isFinished() {
		return finished;
	}

	protected void setFinished(boolean finished) {
		this.finished = finished;
	}

	@Override
	public int getColumnIndex() {
		return columnIndex;
	}

	@Override
	public boolean isAscending() { return ascending;
	}

}

/*
 * Base for formatters that turn one column value, given directly or read from a ResultSet, into
 * printed lines within a column width. Whichever of setColParams or setValueFormatter is called
 * last, the value formatter ends up holding the column parameters.
 */
package com.fenrovik.exaplus.formatter;

import com.fenrovik.exaplus.ColParams;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public abstract class AbstractFieldFormatter 
{
	/**
	 * Taken from the column parameters and possibly capped for Unicode; setWidth overrides it
	 * until the next setColParams.
	 */
	protected int width;
	protected ColParams colParams = null;
	
	protected ValueFormatter valueFormatter;
	
	/**
	 * Returns the lines this field takes up when printed.
	 */
	abstract public List<String> format(Object value);
	
	abstract public List<String> format(ResultSet resultSet, int i) throws SQLException;
	
	public ValueFormatter getValueFormatter() {
		return valueFormatter;
	}

	public void setValueFormatter(ValueFormatter valueFormatter) {
		this.valueFormatter = valueFormatter;
		if (valueFormatter!=null && colParams != null)
			valueFormatter.setColParams(colParams);
	}

	public int getWidth() {
		return width;
	}

	
	public void setWidth(int width) {
		this.width = width;
	}
	
	
	public ColParams getColParams() {
		return colParams;
	}

	/** says, if the column contains Unicode characters, which require 2 bytes per character */
	public abstract boolean isUnicode();

	public void setColParams(ColParams colParams) {
		this.colParams = colParams;
		// colParams is dereferenced at once, so it must be non-null.
		this.width = colParams.getColWidth();
		// Keeps two bytes per character within the maximum display size: with column width 100 and
		// maximum 120, 200 exceeds 120, so width becomes 60.
		if (isUnicode() && width*2 > colParams.getMaxDisplaySize())
			width = colParams.getMaxDisplaySize()/2;
		if (valueFormatter!=null)
			valueFormatter.setColParams(colParams);
	}
}

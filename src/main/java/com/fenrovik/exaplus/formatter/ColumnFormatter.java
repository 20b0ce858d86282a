/*
 * Turns one cell value into the list of text lines for its column. The value formatter renders it
 * to a string, a null is replaced by the configured null string, and FormatterUtils.textWrap
 * splits it to the column width using the justification and wrap style. Settings come from the
 * setters or from ColParams.
 */
package com.fenrovik.exaplus.formatter;

import com.fenrovik.exaplus.ColParams;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class ColumnFormatter extends AbstractFieldFormatter {

	private int justification;

	private int wrapStyle;

	private String nullString;
	
	public ColumnFormatter(final ValueFormatter vf) {
		setValueFormatter(vf);
	}

	@Override
	public List<String> format(final Object obj) {
		List<String> list = null;
		Object tmpNullString = null;
		// A null object never reaches the value formatter; the null string, which may itself be
		// null, is wrapped instead.
		if (obj == null)
			tmpNullString = nullString;
		else
			tmpNullString = valueFormatter.format(obj);
		list = FormatterUtils.textWrap(isUnicode(), (String) tmpNullString, width, justification, wrapStyle);
		return list;
	}

	@Override
	public List<String> format(final ResultSet rs, final int index) throws SQLException {
		List<String> list = null;
		String tmpNullString = valueFormatter.format(rs, index);
		// Here any null from the value formatter, SQL NULL included, is replaced, whereas
		// format(Object) substitutes only for a null object.
		if (tmpNullString == null)
			tmpNullString = nullString;

		list = FormatterUtils.textWrap(isUnicode(), tmpNullString, width, justification, wrapStyle);
		return list;
	}

	public int getJustification() {
		return justification;
	}

	public void setJustification(final int justification) {
		this.justification = justification;
	}

	public String getNullString() {
		return nullString;
	}

	public void setNullString(final String nullString) {
		this.nullString = nullString;
	}

	public int getWrapStyle() {
		return wrapStyle;
	}

	public void setWrapStyle(final int wrapStyle) {
		this.wrapStyle = wrapStyle;
	}

	@Override
	public void setValueFormatter(final ValueFormatter vf) {
		super.setValueFormatter(vf);
	}

	@Override
	public void setColParams(final ColParams colParams) {
		super.setColParams(colParams);
		// Only settings flagged as set in colParams override the current values; the rest keep
		// what the setters gave.
		if (colParams.justificationWasSet())
			justification = colParams.getJustification();
		if (colParams.wrapWasSet())
			wrapStyle = colParams.getWrap();
		if (colParams.nullValueWasSet())
			nullString = colParams.getNullValue();
	}

	@Override
	public boolean isUnicode() {
		// A full-width value formatter makes this column count double when AbstractRowFormatter
		// fits columns into a line.
		return valueFormatter.isFullWidth();
	}

}

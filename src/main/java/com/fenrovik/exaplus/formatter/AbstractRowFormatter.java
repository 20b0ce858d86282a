/*
 * Lays out a result set as text lines. A subclass's fetchData supplies each column's already
 * wrapped lines, and format packs consecutive columns into groups whose total width fits lineSize.
 * It then emits one text line per row of each group, padding short or absent columns with blanks.
 * lineSize and separator are read on each call, so set them before format runs; a null separator
 * joins columns with nothing.
 */
package com.fenrovik.exaplus.formatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractRowFormatter {

	/**
	 * One per column in output order; format indexes fetchData's array with the same positions.
	 */
	protected AbstractFieldFormatter[] formatters;

	private int lineSize;

	private String separator;

	public AbstractRowFormatter(final AbstractFieldFormatter[] formatters) {
		this.formatters = formatters;
	}

	protected abstract List<String>[] fetchData(ResultSet rs) throws SQLException;

	public List<String> format(final ResultSet rs) throws SQLException {
		List<String> rows = new ArrayList<String>();
		List<String>[] dataColumns = fetchData(rs);
		final int separatorSize = separator == null ? 0 : separator.length();
		StringBuffer line = new StringBuffer();
		int k = 0;
		while (k < formatters.length) {
			int first = k;
			int lineLength = 0;
			// collect as many columns as fit into one line; unicode columns count twice
			do {
				lineLength += formatters[k].width;
				if (formatters[k].isUnicode())
					lineLength += formatters[k].width;
				// The separator is counted only if the next column still fits after it. E.g.
				// lineSize 20, separator size 1, widths 8, 8, 8: first 8+1=9, then 9+8=17, then
				// 17+1+8 exceeds 20 so no separator, and 17+8=25 stops the group at two columns.
				if (k < formatters.length - 1)
					if (!formatters[k + 1].isUnicode()) {
						if (lineLength + separatorSize + formatters[k + 1].width <= lineSize)
							lineLength += separatorSize;
					} else if (lineLength + separatorSize + formatters[k + 1].width * 2 <= lineSize)
						lineLength += separatorSize;
				// The column that overflows is not taken, so it starts the next group.
				if (lineLength <= lineSize)
					++k;
			} while (k < formatters.length && lineLength <= lineSize);
			// a column wider than the line still gets a line of its own
			if (k == first)
				++k;
			// The group is as tall as its tallest column; null columns add no rows.
			int nRows = 0;

			for (int i = first; i < k; ++i) {
				if (dataColumns[i] == null)
					continue;
				int rowsInColumn = dataColumns[i].size();
				if (nRows < rowsInColumn)
					nRows = rowsInColumn;
			}

			for (int i = 0; i < nRows; ++i) {
				line.setLength(0);
				for (int j = first; j < k; ++j) {
					int columnWidth = formatters[j].getWidth();
					if (dataColumns[j] == null || dataColumns[j].size() <= i)
						line.append(FormatterUtils.textAlign(formatters[j].isUnicode(), null, columnWidth, 0,
								' '));
					else
						line.append(FormatterUtils.textAlign(formatters[j].isUnicode(), dataColumns[j].get(i), columnWidth, 0,
								' '));
					// Separators go only between columns of one group, never after the last.
					if (separatorSize > 0 && j < k - 1)
						line.append(separator);
				}
				rows.add(line.toString());
			}

		}
		return rows;
	}

	public int getLineSize() {
		return lineSize;
	}

	public void setLineSize(final int newLineSize) {
		this.lineSize = newLineSize;
	}

	public String getSeparator() {
		return separator;
	}

	public void setSeparator(final String separator) {
		this.separator = separator;
	}

}

/*
 * Formats one column's header as two lines: the label padded to the column width, then a rule of
 * '-' of the same width. The width is doubled when the value formatter reports full width.
 */
package com.fenrovik.exaplus.formatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Class for field formatter in header
 */
public class HeaderFieldFormatter extends AbstractFieldFormatter {

    public HeaderFieldFormatter(ValueFormatter valueFormatter) {
        // Only the full-width flag of the given formatter is kept; labels always go through a new
        // DefaultFormatter.
        this.valueFormatter = new DefaultFormatter(valueFormatter.isFullWidth());
    }

    @Override
    public Vector format(Object o) {
        Vector lines = new Vector();
        lines.addElement(FormatterUtils.textAlign(valueFormatter.isFullWidth(), valueFormatter.format(o), width, 0, ' '));
        // A null string counts as empty, so the whole line is filled with '-'.
        lines.addElement(FormatterUtils.textAlign(valueFormatter.isFullWidth(), null, width, 0, '-'));
        return lines;
    }

    @Override
    public Vector format(ResultSet rs, int ind) throws SQLException {
        // Uses the label of the 1-based column ind as the value.
        return format(rs.getMetaData().getColumnLabel(ind));
    }

    @Override
    public boolean isUnicode() {
        return valueFormatter.isFullWidth();
    }
}

/*
 * Turns the current result-set row into per-column lines by asking each field formatter to format
 * its own column.
 */
package com.fenrovik.exaplus.formatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class RowFormatter extends AbstractRowFormatter {

    public RowFormatter(AbstractFieldFormatter[] formatters) {
        super(formatters);
    }

    /**
     * fetches data from result set and prints it formatted
     */
    @SuppressWarnings("unchecked")
	@Override
    protected List<String>[] fetchData(ResultSet rs) throws SQLException {
        // The array length follows the formatters, not the metadata; creating a generic array is
        // why the unchecked warning is suppressed.
        List<String>[] res = new List[formatters.length];
        for (int i = 0; i < formatters.length; ++i) {
            // Formatter i reads the 1-based column i + 1.
            res[i] = formatters[i].format(rs, i + 1);
        }
        return res;
    }
}

/*
 * Builds the header block of a result table. For each column it takes the user-set header from the
 * column parameters, or else the JDBC column label, and lets that column's formatter turn it into
 * lines.
 */
package com.fenrovik.exaplus.formatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Vector;

public class HeaderFormatter extends AbstractRowFormatter {

    public HeaderFormatter(HeaderFieldFormatter[] formatters) {
        super(formatters);
    }

    /**
     * fetches column labels as header
     */
    @Override
    protected List<String>[] fetchData(ResultSet rs) throws SQLException {
        int colCount = rs.getMetaData().getColumnCount();
        // One entry per result column, so formatters must hold at least colCount entries or the
        // indexing below fails.
        List<String>[] res = new Vector[colCount];
        for (int i = 0; i < colCount; ++i) {
            String label;
            if (formatters[i].colParams.getHeader() != null) {
                // user provided header
                label = formatters[i].colParams.getHeader();
            }
            else {
                // JDBC columns are 1-based, so array slot i reads column i + 1.
                label = rs.getMetaData().getColumnLabel(i + 1);
            }
            res[i] = formatters[i].format(label);
        }
        return res;
    }
   }

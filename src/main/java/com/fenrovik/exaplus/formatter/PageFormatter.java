package com.fenrovik.exaplus.formatter;

import com.fenrovik.common.Output;
import com.fenrovik.jdbc.EXAResultSet;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * Class for formatting pages (result sets)
 */
public class PageFormatter {

    /**
     * Number of rows displayed on one page. If <b>-1</b>, then never add header again
     */
    private int pageSize;

    private ResultSet rs;

    private HeaderFormatter headerFormatter;

    private RowFormatter rowFormatter;

    private int lineCount;

    private boolean headerOn;

    private List<String> header;

    private int feedbackLimit;

    /**
     *
     * @param rs result set
     * @param headerFormatter header formatter
     * @param rowFormatter row formatter
     * @throws SQLException on any SQL error
     */
    public PageFormatter(ResultSet rs, HeaderFormatter headerFormatter, RowFormatter rowFormatter) throws SQLException {
        this.rs = rs;
        this.headerFormatter = headerFormatter;
        this.rowFormatter = rowFormatter;
        // Header lines are counted toward pageSize, so a page holds the header plus pageSize minus
        // the header line count rows.
        lineCount = 0; // we start from 0, because also header should be counted to the page size
        headerOn = true;
        header = this.headerFormatter.format(rs);
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    private boolean hideOutput() {
        // A feedbackLimit of -1 always shows output and 0 always hides it. A positive limit hides
        // output only when an EXAResultSet reports more rows than the limit.
        switch (feedbackLimit) {
            case -1:
                return false;
            case 0:
                return true;
            default:
                boolean hide = false;
                if (rs instanceof EXAResultSet) {
                    hide = feedbackLimit < ((EXAResultSet) rs).getNumberOfRows();
                }

                return hide;
        }
    }

    /**
     * Outputs header
     *
     * @param output {@link Output} output
     * @throws IOException on error
     */
    public void outputHeader(Output output) throws IOException {
        // The header is skipped when it would fill the whole page. A negative pageSize means the
        // header is printed once and never repeated.
        if (headerOn && (header.size() < pageSize || pageSize < 0)) {

            boolean hideOutput = hideOutput();
            
            output.newline(1);
            for (String s : header) {
                if (!hideOutput) {
                    output.printRSln(1, s, false);
                }
                // lineCount goes up even when output is hidden, so paging stays the same either
                // way.
                ++lineCount;
            }
        }
    }

    /**
     * Outputs current row.
     * <ul>If current row is the first on the page, then header will be added first.</ul>
     *
     * @param output {@link Output} output
     * @throws SQLException on any SQL error
     * @throws IOException on error
     */
    public void outputLine(Output output) throws SQLException, IOException {
        List<String> lst = rowFormatter.format(rs);
        boolean hideOutput = hideOutput();
        for (String s : lst) {
            // With pageSize 0 or less, lineCount is never reset, so the header is printed only
            // before the first line.
            if (pageSize > 0 && lineCount >= pageSize) {
                lineCount = 0;
            }
            if (lineCount == 0) {
                outputHeader(output);
            }
            if (!hideOutput) {
                output.printRSln(1, s, false);
            }
            ++lineCount;
        }
    }
    
    public void setFeedbackLimit(int feedbackLimit) {
        this.feedbackLimit = feedbackLimit;
    }
    
    public int isFeedbackLimit() {
        return feedbackLimit;
    }

    public boolean isHeaderOn() {
        return headerOn;
    }

    public void setHeaderOn(boolean headerOn) {
        this.headerOn = headerOn;
    }
}

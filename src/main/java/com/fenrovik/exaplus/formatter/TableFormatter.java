/*
 * Renders a JDBC result set as a text table. The constructor reads the metadata and session
 * settings once. For each column it builds one value formatter, shared by a header-field formatter
 * and a column formatter. Both are configured with a single ColParams object that merges defaults,
 * the user's active column settings and width adjustments. These are wired into a HeaderFormatter
 * and a RowFormatter, which a PageFormatter drives over the same result set. output then moves the
 * cursor, feeds each row to the page formatter, stops at an optional row limit and prints a
 * row-count line.
 */
package com.fenrovik.exaplus.formatter;

import com.fenrovik.common.Output;
import com.fenrovik.exaplus.BooleanVariable;
import com.fenrovik.exaplus.ColParams;
import com.fenrovik.exaplus.EXAplusExecutor;
import com.fenrovik.exaplus.NumericVariable;
import com.fenrovik.exaplus.StringVariable;
import com.fenrovik.exaplus.configuration.LocalizationConfiguration;
import com.fenrovik.exaplus.multilang.I18nHandler;
import com.fenrovik.exaplus.triggers.FeedbackVariable;
import com.fenrovik.exaplus.triggers.PageSizeVariable;
import com.fenrovik.jdbc.EXAResultSet;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

public class TableFormatter {

  private EXAplusExecutor executor;
  private ResultSet rs;
  private HeaderFieldFormatter[] headerFormatters;
  private ColumnFormatter[] columnFormatters;
  private RowFormatter rowFormatter;
  private PageFormatter pageFormatter;
  private ValueFormatterFactory factory;
  /**
   * Stays null when the FEEDBACK lookup fails; output then always prints the row-count line.
   */
  private FeedbackVariable feedback = null;
  /**
   * Defaults to true and keeps that value if the TRUNCATE HEADING lookup throws; when false,
   * columns are widened to fit their labels.
   */
  private boolean truncateHeading = true;


  /**
   * Builds the whole formatter chain immediately, so metadata errors surface here as SQLException
   * rather than during output.
   */
  public TableFormatter(EXAplusExecutor executor, ResultSet rs) throws SQLException {
    this.executor = executor;
    this.rs = rs;
    factory = new ValueFormatterFactory( executor );
    init();
  }

  /*
   * Creates formatters for the given resultset and initializes the format chain.
   * In addition, column parameters are reflected and initialized.
   */
  private void init() throws SQLException {
    ResultSetMetaData metaData = rs.getMetaData();
    int columnCount = metaData.getColumnCount();

    /* retrieve some necessary environment settings */
    String numFormat = (String) ((StringVariable) executor.findVariable("NUMFORMAT")).getValue();
    // A number format only counts as set when it is non-null and non-empty.
    boolean numFormatSet = numFormat != null && numFormat.length() > 0;
    // nullString is never null after this block, which the width check further down relies on when
    // it calls length().
    String nullString = "";
    try {
      nullString = (String) ((StringVariable) executor.findVariable("NULL")).getValue();
      if (nullString == null) nullString = "";
    } catch (Exception e) {
    }
    try {
      truncateHeading = (Boolean) ((BooleanVariable) executor.findVariable("TRUNCATE HEADING")).getValue();
    } catch (Exception e) {
    }
    try {
      feedback = (FeedbackVariable) executor.findVariable("FEEDBACK");
    } catch (Exception e) {
    }
    // Each failed lookup keeps its default: page size 0, separator null, line size -1 and heading
    // on.
    int pageSize = 0;
    try {
      pageSize = (Integer) ((PageSizeVariable) executor.findVariable("PAGESIZE")).getValue();
    } catch (Exception e) {
    }
    String colSeparator = null;
    try {
      colSeparator = (String) ((StringVariable) executor.findVariable("COLSEPARATOR")).getValue();
    } catch (Exception e) {
    }
    int lineSize = -1;
    try {
      lineSize = (Integer) ((NumericVariable) executor.findVariable("LINESIZE")).getValue();
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Takes the first character of the NLS numeric characters, e.g. ",." gives ","; if there are
    // none, "." is used.
    String decimalSeparator = ".";
    String nlsNumericCharacters = executor.getNLSNumericCharacters();
    if (nlsNumericCharacters != null && nlsNumericCharacters.length() > 0) {
      decimalSeparator = nlsNumericCharacters.substring(0, 1);
    }
    boolean headingOn = true;
    try {
      headingOn = (Boolean) ((BooleanVariable) executor.findVariable("HEADING")).getValue();
    } catch (Exception e) {
      e.printStackTrace();
    }

    /* create formatters */

    headerFormatters = new HeaderFieldFormatter[columnCount];
    columnFormatters = new ColumnFormatter[columnCount];
    // col indexes the arrays from zero, while JDBC metadata counts from one, hence col + 1.
    for (int col = 0; col < columnCount; col++) {
      /* create value formatter */
      ValueFormatter valueFormatter =
          factory.createFormatter(
              (executor.getEnvironment().getLocalizationConfiguration().getCharacterWidth() == LocalizationConfiguration.CharacterWidth.FULL),
              metaData,
              col + 1);
      /* create column formatters and associate them with one value formatter */
      headerFormatters[col] = new HeaderFieldFormatter(valueFormatter);
      // Header and column formatter wrap the same ValueFormatter instance for this column.
      columnFormatters[col] = new ColumnFormatter(valueFormatter);
      columnFormatters[col].setNullString(nullString);
      /* get column parameters */
      ColParams activeColParams = executor.getEnvironment().getActiveColParams(metaData.getColumnLabel(col+1));
      int columnType = metaData.getColumnType(col+1);
      // A fresh ColParams per column receives the defaults first; the user's active settings,
      // found by column label, are applied over them afterwards.
      ColParams params = new ColParams(metaData.getColumnLabel(col+1));
      /* set default parameters for current column - may be overwritten below */
      params.setWrap(1);
      boolean formatSet = false; 
      // If setFormat rejects NUMFORMAT, formatSet stays false and metadata defaults are used
      // instead: display size one more than the metadata display size, at most precision integer
      // digits and at most scale fraction digits.
      if (isNumericType(columnType)) {
        // try to apply format string first
        if (numFormatSet) try {
          params.setFormat(numFormat);
          formatSet = true;
        } catch (Exception e) {}
        // set default parameters if no format is given
        if (!numFormatSet || !formatSet) {
          params.setDisplaySize(1 + metaData.getColumnDisplaySize(col + 1), lineSize);
          params.setMinInt(1);
          params.setMinFraction(0);
          params.setMaxInt(metaData.getPrecision(col + 1));
          params.setMaxFraction(metaData.getScale(col + 1));
          params.setDecimalSeparator(decimalSeparator);
        }
      } else if (columnType == Types.DATE || columnType == Types.TIMESTAMP) {
        // The factory creates a DateFormatter, or its subclass TimestampFormatter, for these two
        // types, so the cast holds; the length comes from the parsed date format.
        int dateLength = ((DateFormatter) columnFormatters[col].valueFormatter).getLength();
        params.setDisplaySize(dateLength, dateLength);
      } else {
        params.setDisplaySize(metaData.getColumnDisplaySize(col + 1), lineSize);
      }
      /* now apply user parameters to default ones */
      if (activeColParams != null && activeColParams.isOn()) {
        activeColParams.applyTo(params);
      }
      /* set exponent width for numeric datatypes */
      if (isNumericType(columnType)) {
        params.setExponentWidth( ((AbstractNumberFormatter) valueFormatter).getExpWidth());
      } 
      /* set special number format for decimal columns */
      if (columnType == Types.DECIMAL && !params.numFormatWasSet()) {
        int scale = metaData.getScale(col + 1);
        int intDigits = metaData.getPrecision(col + 1) - scale;
        String maskStr = FormatterUtils.textAlign(false, null, intDigits > 0 ? intDigits-1 : 0, 0, '9') + "0";
        maskStr += scale > 0 ? "D" : "";         
        maskStr += FormatterUtils.textAlign(false, null, scale, 0, '0');
        try {
          params.setFormat( maskStr );
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      /* add default justification if not set yet */
      if (!params.justificationWasSet()) {
        if (isNumericType(columnType)) {
          params.setJustification(2);
        } else {
          params.setJustification(0);
        }        
      }
      /* add NULL description if not set yet and ensure that it will fit heading and data. */
      if (!params.nullValueWasSet()) {
        params.setNullValue(nullString);
        // adapt display size to null value if necessary
        if (params.getSuggestedDisplaySize() <= nullString.length()) {
          params.setDisplaySize(nullString.length()+1, lineSize);
        }        
      }
      
      // Both formatters receive the same ColParams object, so header and data share one width.
      headerFormatters[col].setColParams(params);
      columnFormatters[col].setColParams(params);

      /* add extra width for truncate heading. */
      if (headingOn && (!truncateHeading)) {
        int uniLen = FormatterUtils.uniLen(metaData.getColumnLabel(col+1));
        if (headerFormatters[col].isUnicode()) {
          // enlarge width for unicode  
          if (params.getColWidth() * 2 < uniLen) {
            headerFormatters[col].setWidth( (uniLen + 1) / 2 );
            columnFormatters[col].setWidth( (uniLen + 1) / 2 );
          }
        } else {
          // enlarge width for ASCII  
          if (params.getColWidth() < uniLen) {
            headerFormatters[col].setWidth(uniLen);
            columnFormatters[col].setWidth(uniLen);
          }
        }
      }
    }

    // Header and row formatters get the same line size and separator so their columns line up; the
    // page formatter reads from the same result set.
    HeaderFormatter headerFormatter = new HeaderFormatter(headerFormatters);
    headerFormatter.setLineSize(lineSize);
    headerFormatter.setSeparator(colSeparator);
    rowFormatter = new RowFormatter(columnFormatters);
    rowFormatter.setLineSize(lineSize);
    rowFormatter.setSeparator(colSeparator);
    pageFormatter = new PageFormatter(rs, headerFormatter, rowFormatter);
    pageFormatter.setPageSize(pageSize);
    pageFormatter.setHeaderOn(headingOn);
  }

  /**
   * Returns the internal array itself, so callers see and change the live formatters.
   */
  public ColumnFormatter[] getColumnFormatters() {
    return columnFormatters;
  }

  /**
   * -1 for both means no skipping and no row limit.
   */
  public Long output(Output output) throws SQLException, IOException {
    return output( output, -1, -1 );
  }

  
  
  /**
   * availableRows stays -1 unless the result set is an EXAResultSet; -1 makes toSkip negative, so
   * no rows are skipped.
   */
  public Long output(Output output, long first, long number) throws SQLException, IOException {
    long rowCount = 0L;
    long availableRows = -1;
    if(rs instanceof EXAResultSet) {
    	availableRows = ((EXAResultSet)rs).getNumberOfRows();
    }
    
    // Scrollable result sets are rewound so that repeated calls start from the first row.
    if (rs.getType() != ResultSet.TYPE_FORWARD_ONLY) rs.beforeFirst();
    // DATAFEEDBACK is read on every call, unlike the settings read once in init.
    pageFormatter.setFeedbackLimit((Integer) ((NumericVariable) executor.findVariable("DATAFEEDBACK")).getValue());
    // Only with a negative page size is the header written here, once, before any row.
    if (pageFormatter.getPageSize() < 0) pageFormatter.outputHeader(output);
    
    // Skipped rows are added to rowCount, so they count toward the limit and the final total.
    // Example: with 100 rows, first 10 and no limit, toSkip is 90 and the last 10 rows print. With
    // limit 5 and first 2, toSkip is 3 and two rows print before "...".
    if (first != -1) {
      long toSkip = -1;
    	if (number != -1) {
        toSkip = Math.min(availableRows, number) - first;
    	} else {
    		toSkip = availableRows - first;
    	}
    	// move cursor
      if (toSkip > 0) {
        rowCount += toSkip;
        rs.relative((int)toSkip);
      }
    }
    
    // "..." appears only when a row beyond the limit exists, because the check runs after next()
    // has succeeded.
    while (rs.next()) {
      if (number != -1) {
        if (rowCount >= number) {
          output.println(1, "...");
          break;
        }
      }
      rowCount++;
      pageFormatter.outputLine(output);
    }
    
    // Exactly one row uses the singular text; zero and all larger counts use the plural.
    if ((feedback == null) || feedback.feedbackEnabled(rowCount)) {
      output.newline(1);
      if (rowCount == 1) {
        output.println(1, I18nHandler.i18n.tr("{0} row in resultset.", I18nHandler.i18n.getLocalizedNumber(rowCount)));
      } else {
        output.println(1, I18nHandler.i18n.tr("{0} rows in resultset.", I18nHandler.i18n.getLocalizedNumber(rowCount)));
      }
    }
    
    // The returned count includes the rows passed over by the cursor move.
    output.newline(1);
    return rowCount;
    
  }

  /**
   * The nine integer, decimal and floating-point JDBC types count as numeric; BOOLEAN, DATE,
   * TIMESTAMP and all other types return false.
   */
  public static final boolean isNumericType(int type) {
    switch (type) {
      case Types.DECIMAL:
      case Types.DOUBLE:
      case Types.FLOAT:
      case Types.BIGINT:
      case Types.NUMERIC:
      case Types.REAL:
      case Types.TINYINT:
      case Types.INTEGER:
      case Types.SMALLINT:
        return true;
      default:
        // assume char data
        return false;
    }
  }

}

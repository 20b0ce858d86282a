package com.fenrovik.exaplus.formatter;

import com.fenrovik.common.SyntaxError;
import com.fenrovik.exaplus.EXAplusExecutor;
import com.fenrovik.exaplus.multilang.I18nHandler;
import com.fenrovik.jdbc.EXAResultSet;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

public class ValueFormatterFactory {

  EXAplusExecutor executor;

  public ValueFormatterFactory(EXAplusExecutor executor) {
    this.executor = executor;
  }

  /**
   * Creates a generic value formatter based on SQL type.
   * After doing that, it configures date and timestamp formatters with values from NLS.
   * @param fullWidth whether full width characters are used
   * @param meta resultset metadata to access the column type
   * @param column starting by index 1.
   * @return an object of a class based on ValueFormatter
   * @throws SQLException
   */
  public ValueFormatter createFormatter(boolean fullWidth, ResultSetMetaData meta, int column) throws SQLException {
    int type = meta.getColumnType(column);
    // Full width is turned off for ASCII columns, but only when the metadata is an EXAResultSet.
    if (meta instanceof EXAResultSet) {
      if (((EXAResultSet) meta).isAscii( column )) {
        fullWidth = false;
      }
    }
    ValueFormatter formatter = createGenericFormatter(fullWidth, type);
    if (formatter instanceof TimestampFormatter) {
      TimestampFormatter tsFormatter = (TimestampFormatter) formatter;
      try {
        // The language is set before the format string because setFormatString adds up element
        // lengths using it.
        tsFormatter.setLanguage(executor.getNLSDateLanguage());
        tsFormatter.setFormatString(executor.getNLSDateTimeFormat());
      } catch (SyntaxError e) {
        // An invalid NLS format falls back to the built-in default; if that also fails, only a
        // message is printed.
        try {
          ((TimestampFormatter) formatter).setFormatString("YYYY-MM-DD HH:MI:SS.FF3");
        } catch (SyntaxError se) {
          System.err.println(I18nHandler.i18n.tr("Cannot apply default format: {0}", se));
        }
      }
    } else if (formatter instanceof DateFormatter) {
      DateFormatter dateformatter = (DateFormatter) formatter;
      try {
        dateformatter.setLanguage(executor.getNLSDateLanguage());
        dateformatter.setFormatString(executor.getNLSDateFormat());
      } catch (SyntaxError e) {
        try {
          ((DateFormatter) formatter).setFormatString("YYYY-MM-DD");
        } catch (SyntaxError se) {
          System.err.println(I18nHandler.i18n.tr("Cannot apply default format: {0}", se));
        }
      }
    }
    return formatter;
  }

  /**
   * Creates a generic value formatter based on SQL type.
   * Not configured. {@link #createFormatter(boolean, ResultSetMetaData, int)} is prefered instead.
   * @param fullWidth whether full width characters are used
   * @param type sql type
   * @return an object of a class based on ValueFormatter
   */
  public static ValueFormatter createGenericFormatter(boolean fullWidth, int type) {
    // Types not listed, including character types, get a DefaultFormatter, so the result is never
    // null.
    ValueFormatter formatter = null;
    switch (type) {
      case Types.REAL: {
        formatter = new RealFormatter();
        break;
      }
      case Types.BOOLEAN:
      case Types.BIT: {
        formatter = new BooleanFormatter(fullWidth);
        break;
      }
      case Types.BIGINT: {
        formatter = new LongFormatter();
        break;
      }
      case Types.FLOAT:
      case Types.DOUBLE: {
        formatter = new DoubleFormatter();
        break;
      }
      case Types.INTEGER: {
        formatter = new IntegerFormatter();
        break;
      }
      case Types.SMALLINT: {
        formatter = new ShortFormatter();
        break;
      }
      case Types.DECIMAL:
      case Types.NUMERIC: {
        formatter = new DecimalFormatter();
        break;
      }
      case Types.TIMESTAMP: {
        formatter = new TimestampFormatter(fullWidth);
        break;
      }
      case Types.DATE: {
        formatter = new DateFormatter(fullWidth);
        break;
      }
      default: {
        formatter = new DefaultFormatter(fullWidth);
        break;
      }
    }
    return formatter;
  }

}

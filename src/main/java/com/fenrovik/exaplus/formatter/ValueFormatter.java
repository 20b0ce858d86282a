package com.fenrovik.exaplus.formatter;

import com.fenrovik.exaplus.ColParams;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Base class for all field value formatters. Currently, we convert everything to String objects.
 */

public abstract class ValueFormatter {

  /**
   * Set after construction with setColParams; it can be null until then.
   */
  protected ColParams colParams;

  /**
   * Formats a value
   * @param value any object
   * @return string representation of it
   */
  public abstract String format(Object value);

  /**
   * Formats a column from a resultset directly
   * @param rs resultset
   * @param column index starting from 1.
   * @return string representation of it or null if it's null
   * @throws SQLException
   */
  public abstract String format(ResultSet rs, int column) throws SQLException;

  /**
   * Tells callers whether the output uses full-width characters, which changes how widths are
   * counted.
   */
  public abstract boolean isFullWidth();

  public void setColParams(ColParams colParams) {
    this.colParams = colParams;
  }

}

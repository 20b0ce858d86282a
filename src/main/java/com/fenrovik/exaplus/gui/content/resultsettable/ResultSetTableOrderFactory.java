/*
 * Builds the row order for one model column, choosing the implementation from that column's
 * java.sql.Types code in the model's types array; both overloads return null for any type they
 * don't list.
 */
package com.fenrovik.exaplus.gui.content.resultsettable;

import java.sql.Types;

public class ResultSetTableOrderFactory {

  static final int DEFAULT_TRASHHOLD = 1000;

  final ResultSetTableModel model;

  public ResultSetTableOrderFactory( ResultSetTableModel model ){
    this.model = model;
  }

  /**
   * Integer and DECIMAL columns share BigDecimalOrder; a FLOAT, BLOB or other unlisted type yields
   * null, which ResultSetTableModel.orderby stores as no order.
   */
  public ResultSetTableOrder createOrder( int columnIndex, boolean ascending ){
    switch( model.types[columnIndex] ){
      case Types.BOOLEAN:
      case Types.BIT:
        return new BooleanOrder( model, columnIndex, ascending );
      case Types.BIGINT:
      case Types.SMALLINT:
      case Types.INTEGER:
      case Types.DECIMAL:
        return new BigDecimalOrder( model, columnIndex, ascending );
      case Types.CHAR:
      case Types.VARCHAR:
        return new StringOrder( model, columnIndex, ascending );
      case Types.DATE:
        return new DateOrder( model, columnIndex, ascending );
      case Types.TIMESTAMP:
        return new TimestampOrder( model, columnIndex, ascending );
      case Types.DOUBLE:
        return new DoubleOrder( model, columnIndex, ascending );
      default:
        return null;
    }
  }

  /**
   * Same mapping with a sub-index, except that BIGINT, SMALLINT and INTEGER are not listed here
   * and so yield null.
   */
  public ResultSetTableOrder createOrder( int columnIndex, int subIndex, boolean ascending ){
    switch( model.types[columnIndex] ){
      case Types.BOOLEAN:
      case Types.BIT:
        return new BooleanOrder( model, columnIndex, subIndex, ascending );
      case Types.DECIMAL:
        return new BigDecimalOrder( model, columnIndex, subIndex, ascending );
      case Types.CHAR:
      case Types.VARCHAR:
        return new StringOrder( model, columnIndex, subIndex, ascending );
      case Types.DATE:
        return new DateOrder( model, columnIndex, subIndex, ascending );
      case Types.TIMESTAMP:
        return new TimestampOrder( model, columnIndex, subIndex, ascending );
      case Types.DOUBLE:
        return new DoubleOrder( model, columnIndex, subIndex, ascending );
      default:
        return null;
    }
  }

}

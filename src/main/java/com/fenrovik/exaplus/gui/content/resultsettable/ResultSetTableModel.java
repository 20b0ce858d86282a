/*
 * Loads at most maxLines rows of a JDBC ResultSet and serves them to a Swing table as formatted,
 * cached cells. init must run first: it reads column names and types, buffers the rows, transposes
 * them into values[column][row] and takes one ColumnFormatter per column. getValueAt maps the
 * displayed row through the current order, then formats the cell lazily in buildValue. Memory is
 * checked before and during loading, and a shortfall or OutOfMemoryError becomes
 * InsufficientMemoryException.
 */
package com.fenrovik.exaplus.gui.content.resultsettable;

import com.fenrovik.exaplus.EXAplusExecutor;
import com.fenrovik.exaplus.InsufficientMemoryException;
import com.fenrovik.exaplus.formatter.AbstractNumberFormatter;
import com.fenrovik.exaplus.formatter.ColumnFormatter;
import com.fenrovik.exaplus.formatter.DefaultFormatter;
import com.fenrovik.exaplus.formatter.TableFormatter;
import com.fenrovik.exaplus.formatter.ValueFormatter;

import java.lang.ref.WeakReference;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class ResultSetTableModel implements TableModel {

    public static final int MAX_CHAR_DISPLAY_LENGTH = 1000;

    int[] types;
    Object[][] values;

    /**
     * Row-major cache of formatted cells indexed [row][column]; each row array is created on first
     * access and each cell is filled on its first read.
     */
    private ResultCellValue[][] shownValues;

    ResultSetTableOrderFactory orderFactory = null;
    /**
     * Null keeps rows in load order; otherwise getValueAt routes every displayed row index through
     * it.
     */
    ResultSetTableOrder order = null;

    /**
     * The {@link ColumnFormatter} for each column.
     */
    ColumnFormatter[] formatter;

    final EXAplusExecutor executor;

    ResultSet rs;

    int rowCount;
    int columnCount;
    String[] header;
    /**
     * Caps the rows init loads and sets the last row of the update event; the array constructor
     * sets it to -1.
     */
    private final int maxLines;

    public static final long MEM_THRESHOLD = 5000000;

    boolean stopLoading = false;

    List<TableModelListener> tableModelListeners = new ArrayList<TableModelListener>();

    /**
     * Only stores its arguments; init must run before the table asks for any row, column or cell.
     */
    public ResultSetTableModel(EXAplusExecutor executorArg, ResultSet rsArg, int maxLines) throws SQLException {
        executor = executorArg;
        rs = rsArg;
        this.maxLines = maxLines;
    }

    protected ResultSetTableModel(Object[][] values, int[] types) {
        this.values = values;
        this.types = types;
        executor = null;
        maxLines = -1;
        // Row count comes from the first column's length, so values needs at least one column.
        rowCount = values[0].length;

    }

    /**
     * Choosing the same column again flips the direction, and another column starts ascending:
     * orderby(2) then orderby(2) gives ascending, then descending. The factory is built lazily
     * because it reads types, and a null order for an unsupported type falls back to load order.
     */
    public void orderby(int columnIndex) {
        if (orderFactory == null) {
            orderFactory = new ResultSetTableOrderFactory(this);
        }
        if (order != null && order.getColumnIndex() == columnIndex) {
            order = orderFactory.createOrder(columnIndex, !order.isAscending());
        } else {
            order = orderFactory.createOrder(columnIndex, true);
        }
        fireValuesChanged();
    }

    /**
     * @return the {@link EXAplusExecutor} for this model
     */
    public EXAplusExecutor getExecutor() {
        return executor;
    }

    public void fireValuesChanged() {
        for (final TableModelListener l : tableModelListeners) {
            // One UPDATE event spanning rows 0 to maxLines and all columns, so the table redraws
            // everything after a reorder.
            l.tableChanged(new TableModelEvent(this, 0, maxLines, TableModelEvent.ALL_COLUMNS, TableModelEvent.UPDATE));
        }
    }

    public void init() throws SQLException, InsufficientMemoryException {

        try {
            checkMem(0);
            int linecount = 0;
            columnCount = rs.getMetaData().getColumnCount();
            // Estimate for row references plus row arrays: with maxLines 1000 and 10 columns,
            // 1000*4+16 + (10*4+16)*1000 = 60016 bytes.
            checkMem(maxLines * 4 + 16 + (columnCount * 4 + 16) * maxLines);
            header = new String[columnCount];
            types = new int[columnCount];
            for (int i = 0; i < columnCount; ++i) {
                header[i] = rs.getMetaData().getColumnName(i + 1);
                types[i] = rs.getMetaData().getColumnType(i + 1);
            }
            final Object[][] rowsBuffer = new Object[maxLines][];
            // The same 1000 rows and 10 columns give (1000*4+16)*11 = 44176 bytes, which is
            // rechecked during the loop.
            final int bufferSize = (maxLines * 4 + 16) * (columnCount + 1);
            checkMem(bufferSize);
            int checkCounter = 0;

            // Rewinds the cursor so loading starts at the first row; JDBC throws SQLException here
            // for a forward-only result set.
            rs.beforeFirst();
            // next() runs before the limit test, so reaching maxLines still advances the cursor
            // one row.
            while (rs.next() && linecount < maxLines) {
                rowsBuffer[linecount] = new Object[columnCount];
                for (int i = 0; i < columnCount; ++i) {
                    rowsBuffer[linecount][i] = rs.getObject(i + 1);
                }
                // a stop request discards the row just read
                if (stopLoading) {
                    break;
                }
                checkCounter++;
                if (checkCounter == 100) {
                    checkMem(bufferSize);
                    checkCounter = 0;
                }
                linecount++;
            }
            rowCount = linecount;
            // Transposes the row buffer into one array per column; buffer rows past linecount were
            // never filled and are skipped.
            values = new Object[columnCount][];
            for (int i = 0; i < columnCount; ++i) {
                values[i] = new Object[linecount];
                for (int y = 0; y < linecount; ++y) {
                    this.values[i][y] = rowsBuffer[y][i];
                }
            }

            shownValues = new ResultCellValue[linecount][];
            final TableFormatter formatter = new TableFormatter(executor, rs);
            this.formatter = new ColumnFormatter[columnCount];
            for (int i = 0; i < columnCount; i++) {
                this.formatter[i] = formatter.getColumnFormatters()[i];
            }
        }
        catch (final OutOfMemoryError e) {
            throw new InsufficientMemoryException(e);
        }
    }

    /**
     * Forced garbage collections left for this model; once it reaches zero, checkMem fails as soon
     * as headroom runs short.
     */
    int gcs = 3;

    private void checkMem(int bytes) throws InsufficientMemoryException {
        // Obtainable heap is max - total + free: with max 100,000,000, total 60,000,000 and free
        // 10,000,000 it is 50,000,000, which passes for any request below 45,000,000.
        if (Runtime.getRuntime().maxMemory() - Runtime.getRuntime().totalMemory() + Runtime.getRuntime().freeMemory() > MEM_THRESHOLD
                + bytes) { return; }
        if (gcs > 0) {
            System.gc();
            gcs--;
            if (Runtime.getRuntime().maxMemory() - Runtime.getRuntime().totalMemory() + Runtime.getRuntime().freeMemory() > MEM_THRESHOLD
                    + bytes) { return; }
        }
        throw new InsufficientMemoryException();
    }

    /*
     * Implementation of the javax.swing.table.TableModel interface:
     */
    @Override
    public void addTableModelListener(TableModelListener listener) {
        tableModelListeners.add(listener);
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return String.class;
    }

    @Override
    public int getColumnCount() {
        return columnCount;
    }

    @Override
    public String getColumnName(int columnIndex) {
        return header[columnIndex];
    }

    @Override
    public int getRowCount() {
        return rowCount;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // map the displayed row to the underlying row of the current order
        if (order != null) {
            rowIndex = order.getRow(rowIndex);
        }
        if (shownValues[rowIndex] == null) {
            return buildValue(rowIndex, columnIndex);
        }
        if (shownValues[rowIndex][columnIndex] == null) {
            return buildValue(rowIndex, columnIndex);
        }
        return shownValues[rowIndex][columnIndex];
    }

    public int getAlignment(int columnIndex) {
        return formatter[columnIndex].getJustification();
    }

    /**
     * Formats the value of a cell and caches it in the shown values.
     */
    private Object buildValue(int rowIndex, int columnIndex) {
        String value;
        if (this.values[columnIndex][rowIndex] == null) {
            value = formatter[columnIndex].getNullString();
        }
        else {
            final ValueFormatter f = formatter[columnIndex].getValueFormatter();
            value = f.format(this.values[columnIndex][rowIndex]);
            if (f instanceof AbstractNumberFormatter) {
                // Number output is trimmed of surrounding whitespace before display.
                value = value.trim();
            }
            // Text over the limit is cut: a 1500-character string shows its first 1000 characters
            // plus "...", 1003 in all.
            if (f instanceof DefaultFormatter && value.length() > MAX_CHAR_DISPLAY_LENGTH) {
                value = value.substring(0, MAX_CHAR_DISPLAY_LENGTH) + "...";
            }
        }
        if (shownValues[rowIndex] == null) {
            shownValues[rowIndex] = new ResultCellValue[columnCount];
        }
        // The cell keeps the formatted text and only a weak reference to the raw value.
        final ResultCellValue cell = new ResultCellValue(value, new WeakReference<Object>(
                this.values[columnIndex][rowIndex]));
        shownValues[rowIndex][columnIndex] = cell;
        return cell;

    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

    @Override
    public void removeTableModelListener(TableModelListener listener) {
        tableModelListeners.remove(listener);
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        // not implemented
    }

    public ValueFormatter getValueFormatter(int columnIndex) {
        return formatter[columnIndex].getValueFormatter();
    }

    public void stopLoading() {
        this.stopLoading = true;
    }

}

package com.fenrovik.exaplus.gui.content.resultsettable;

import com.fenrovik.exaplus.gui.utils.ArrowIcon;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Class that wraps a TableCellRenderer delegating the renderer for
 * rendering all the columns but if the column is sorted, then adds an
 * arrow to the column name showing the state of the sorting.
 */
public class OrderByTableHeaderCellRenderer implements TableCellRenderer {
    private final TableCellRenderer defaultRenderer;

    public OrderByTableHeaderCellRenderer(TableCellRenderer tableCellRenderer) {
        this.defaultRenderer = tableCellRenderer;
    }

    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        Component c = defaultRenderer.getTableCellRendererComponent(table, value,
                isSelected, hasFocus, row, column);
        // Only a JLabel can carry the arrow icon, so any other component is returned unchanged.
        if( !( c instanceof JLabel ) ) {
            return c;
        }

        JLabel l = (JLabel)c;
        // Assumes the table's model is a ResultSetTableModel.
        ResultSetTableModel tableModel = (ResultSetTableModel)table.getModel();

        if( tableModel.order != null ){
            int colIndex = tableModel.order.getColumnIndex();
            boolean ascending = tableModel.order.isAscending();

            if( table.convertColumnIndexToModel(column) == colIndex ) {
                // An ascending order shows a DOWN arrow and a descending order shows an UP arrow.
                if( ascending ){
                    l.setIcon(new ArrowIcon(ArrowIcon.DOWN, l.getForeground()));
                }else{
                    l.setIcon(new ArrowIcon(ArrowIcon.UP, l.getForeground()));
                }
                // Puts the text left of the icon, so the arrow appears after the column name.
                l.setHorizontalTextPosition(JLabel.LEFT);
                l.setIconTextGap(4);
            }
        }
        return l;
    }
}

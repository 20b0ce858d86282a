package com.fenrovik.exaplus.gui.content.resultsettable;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Extension of the standard Table header with the following features:
 *
 *  <ul>
 *  <li> Sorting results by clicking on Columnheader.
 *  <li> Optimal Column width by double clicking border (see {@link EnhancedJTableHeader#doMouseClicked(java.awt.event.MouseEvent)}).
 *  </ul>
 */
public class EnhancedJTableHeader extends JTableHeader {


    private JTable table;


    public EnhancedJTableHeader(TableColumnModel columnModel, JTable table) {
        super(columnModel);

        this.table = table;


        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                doMouseClicked(e);
            }

        });
    }


    /**
     * Sorts by the clicked column on a single click; on a double click on a column border
     * adjusts the width for optimal display of the longest text in the column
     */
    public void doMouseClicked(MouseEvent clickevent) {
        if (!getResizingAllowed()) {
            return;
        }

        if (clickevent.getButton() != MouseEvent.BUTTON1) {
            return;
        }

        if (clickevent.getClickCount() == 1){
            // A single click on a column border is meant as a resize, so it must not sort.
            TableColumn mouseOnBorder = getResizingColumn(clickevent.getPoint(), columnAtPoint(clickevent.getPoint()));
            if (mouseOnBorder != null) {
                return;
            }

            table.clearSelection();

            // The X position is mapped through the view's column model, and that view index is
            // converted to the model's before it goes to orderby.
            int mouseOnColumn = table.getColumnModel().getColumnIndexAtX(clickevent.getX());
            if(mouseOnColumn == -1) {
                return;
            }
            ((ResultSetTableModel) table.getModel()).orderby(table.convertColumnIndexToModel(mouseOnColumn));


            // The repaint is queued so the header draws after the new order is applied.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    EnhancedJTableHeader.this.repaint();
                }
            });

        } else if (clickevent.getClickCount()>= 2){
            TableColumn col = getResizingColumn(clickevent.getPoint(), columnAtPoint(clickevent.getPoint()));
            if (col == null) {
                return;
            }
            // Temporarily raising the minimum width forces the layout to widen the column, after
            // which the old minimum is restored so the user can shrink it again.
            int oldWidth = col.getMinWidth();
            col.setMinWidth(getRequiredColumnWidth(col));
            setResizingColumn(col);
            table.doLayout();
            col.setMinWidth(oldWidth);
        }

    }

    /**
     * Widest preferred renderer width over all rows plus 2 pixels of margin; the header text is
     * not measured, and an empty table gives 0.
     */
    private int getRequiredColumnWidth(TableColumn col) {
        int index = table.convertColumnIndexToView(col.getModelIndex());
        int maxWidth = 0;

        for (int r = 0; r < table.getRowCount(); r++) {
             TableCellRenderer renderer = table.getCellRenderer(r, index);
             Object value = table.getValueAt(r, index);
             Component comp = renderer.getTableCellRendererComponent(table, value, false, false, r, index);
             maxWidth = Math.max(maxWidth, comp.getPreferredSize().width + 2);
        }
        return maxWidth;
    }

    private TableColumn getResizingColumn(Point p, int column) {
        if (column == -1) {
            return null;
        }
        Rectangle r = getHeaderRect(column);
        // Shrinking the rectangle by 3 pixels per side leaves a 3-pixel zone at each edge that
        // counts as the border.
        r.grow(-3, 0);

        if (r.contains(p)){
             return null;
        }

        int midPoint = r.x + r.width / 2;
        int columnIndex;
        if (getComponentOrientation().isLeftToRight()){
             // Near the left edge the border belongs to the previous column; in right-to-left
             // layouts the sides swap.
             columnIndex = (p.x < midPoint) ? column - 1 : column;
        } else {
             columnIndex = (p.x < midPoint) ? column : column - 1;
        }

        if (columnIndex == -1) {
             return null;
        }

        return getColumnModel().getColumn(columnIndex);
    }


}

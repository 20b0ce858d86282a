package com.fenrovik.exaplus.gui.content.resultsettable;

import com.fenrovik.exaplus.gui.color._EDC;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicBorders;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;

/**
 * Text field based renderer for result set cells. Highlights find matches
 * and colors cells holding null values.
 */
public class ResultSetCellRenderer extends JTextField implements TableCellRenderer{

    private static final Border SAFE_NO_FOCUS_BORDER = new EmptyBorder(0, 0, 0, 0);

    private static final Border DEFAULT_NO_FOCUS_BORDER = new EmptyBorder(0, 3, 0, 0);


    protected static Border noFocusBorder = DEFAULT_NO_FOCUS_BORDER;

    private Highlighter.HighlightPainter normalFindMatch = new DefaultHighlighter.DefaultHighlightPainter
            (_EDC.MATCH_HIGHLIGHT);

    /**
     * The color is read once, at construction.
     */
    private Highlighter.HighlightPainter currentFindMatch = new DefaultHighlighter.DefaultHighlightPainter
            (UIManager.getColor("Table.focusCellBackground"));

    // We need a place to store the color the JLabel should be returned
    // to after its foreground and background colors have been set
    // to the selection background color. These Fields are set in the
    // method updateUI.
    private  Color unselectedForeground;
    private  Color unselectedBackground;
    private Color nullBackground;

    /**
     * Drawn in the current background color, so unfocused cells show no visible frame.
     */
    private Border getNoFocusBorder() {
        return new BasicBorders.FieldBorder(getBackground(),
                getBackground(),
                getBackground(),
                getBackground());
    }
    
    /**
     * Creates a default table cell renderer.
     */
    public ResultSetCellRenderer() {
        super();
        setHighlighter(new DefaultHighlighter());
        nullBackground = new Color(255,255,238);
    }

    /**
     * Overrides <code>JComponent.setForeground</code> to assign
     * the unselected-foreground color to the specified color.
     *
     * @param c set the foreground color to this value
     */
    public void setForeground(Color c) {
        super.setForeground(c);
        // Only outside callers reach this. The renderer itself calls super.setForeground for each
        // cell, so per-cell colors never overwrite the stored default.
        unselectedForeground = c;
    }

    /**
     * Overrides <code>JComponent.setBackground</code> to assign
     * the unselected-background color to the specified color.
     *
     * @param c set the background color to this value
     */
    public void setBackground(Color c) {
        super.setBackground(c);
        unselectedBackground = c; 
    }

    /**
     * Notification from the <code>UIManager</code> that the L&F has changed.
     * Replaces the current UI object with the latest version from the 
     * <code>UIManager</code>.
     *
     * @see JComponent#updateUI
     */
    public void updateUI() {
        super.updateUI();
        // Clearing both colors makes each cell fall back to the table's colors.
        setForeground(null);
        setBackground(null);
    }
    
    /**
     * Returns the default table cell renderer.
     *
     * @param table  the <code>JTable</code>
     * @param value  the value to assign to the cell at 
     *			<code>[row, column]</code>
     * @param isSelected true if cell is selected
     * @param hasFocus true if cell has focus
     * @param row  the row of the cell to render
     * @param column the column of the cell to render
     * @return the default table cell renderer
     */
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {

        Color fg = null;
        Color bg = null;

        // A drop target on a cell, not between rows or columns, is painted as selected in the drop
        // colors.
        JTable.DropLocation dropLocation = table.getDropLocation();
        if (dropLocation != null
                && !dropLocation.isInsertRow()
                && !dropLocation.isInsertColumn()
                && dropLocation.getRow() == row
                && dropLocation.getColumn() == column) {

            fg = UIManager.getDefaults().getColor("Table.dropCellForeground");
            bg = UIManager.getDefaults().getColor("Table.dropCellBackground");

            isSelected = true;
        }

        if (isSelected) {
            super.setForeground(fg == null ? table.getSelectionForeground()
                    : fg);
            super.setBackground(bg == null ? table.getSelectionBackground()
                    : bg);
        }
        else {

            Color background = unselectedBackground != null
                    ? unselectedBackground
                    : table.getBackground();
            // On this path value must be a ResultCellValue.
            ResultCellValue cellValue = (ResultCellValue) value;
            // Cells whose real value is null use the configured null-value color.
            if( cellValue.getRealValueRef().get() == null ) {
                background = ((ResultSetTableModel) table.getModel()).getExecutor().getEnvironment().getOtherConfiguration().getNullValueColor();
            }
            // The alternate row color applies only when no explicit, non-UIResource background is
            // set.
            if (background == null || background instanceof UIResource) {

                Color alternateColor = UIManager.getColor("Table.alternateRowColor");

                if (alternateColor != null && row%2 == 0) {
                    background = alternateColor;
                }
            }
            super.setForeground(unselectedForeground != null
                    ? unselectedForeground
                    : table.getForeground());
            super.setBackground(background);
        }

        setFont(table.getFont());
        setMargin(new Insets(0, 0, 0, 0));

        if (hasFocus) {

            Border border = null;
            if (isSelected) {
                border = UIManager.getBorder("Table.focusSelectedCellHighlightBorder");
            }
            if (border == null) {
                border = UIManager.getBorder("Table.focusCellHighlightBorder");
            }
            setBorder(border);

            // The focus colors apply only to cells that are unselected and editable.
            if (!isSelected && table.isCellEditable(row, column)) {
                Color col1;
                col1 = UIManager.getColor("Table.focusCellForeground");
                if (col1 != null) {
                    super.setForeground(col1);
                }
                col1 = UIManager.getColor("Table.focusCellBackground");
                if (col1 != null) {
                    super.setBackground(col1);
                }
            }
        } else {
            setBorder(getNoFocusBorder());
        }

        setEditable(false);
        
        ResultSetTableModel model = (ResultSetTableModel) table.getModel();
        int alignment = model.getAlignment(table.convertColumnIndexToModel(column));
        // Alignment code 1 centers the text, 2 aligns it trailing, and any other value aligns it
        // left.
        switch (alignment) {
            case 1:
                if ( getHorizontalAlignment() != SwingConstants.CENTER ) {
                    setHorizontalAlignment(SwingConstants.CENTER);
                }
                break;
            case 2:
                if ( getHorizontalAlignment() != SwingConstants.TRAILING ) {
                    setHorizontalAlignment(SwingConstants.TRAILING);
                }
                break;
            default:
                if ( getHorizontalAlignment() != SwingConstants.LEFT ) {
                    setHorizontalAlignment(SwingConstants.LEFT);
                }
                break;
        }
        // The text must be set before the highlights are added, because match offsets refer to
        // this text. A match outside the text throws BadLocationException and is skipped.
        setValue(value);
        getHighlighter().removeAllHighlights();
        if( value instanceof ResultCellValue ){
            ResultCellValue cell = (ResultCellValue) value;
            for( FindMatch match : cell.getMatches() ){
                try {
                    if( match.current ){
                        getHighlighter().addHighlight(match.startPos, match.endPos, currentFindMatch);
                    } else {
                        getHighlighter().addHighlight(match.startPos, match.endPos, normalFindMatch);
                    }
                } catch (BadLocationException e) {}
            }
        }
        return this;
    }


    /**
     * Overridden for performance reasons: not opaque when the background
     * matches an opaque table.
     */
    public boolean isOpaque() { 
        // The parent's parent is the table, since the renderer is painted through the table's cell
        // renderer pane.
        Color back = getBackground();
        Component p = getParent(); 
        if (p != null) {
            p = p.getParent();
        }

	// p should now be the JTable. 
        boolean colorMatch = (back != null) && (p != null) &&
            back.equals(p.getBackground()) &&
                        p.isOpaque();
        return !colorMatch && super.isOpaque(); 
    }
    
    /**
     * Overridden for performance reasons.
     */ 
    public void validate() {}
    
    /**
     * Overridden for performance reasons.
     */ 
	public void invalidate() {}

    /**
     * Overridden for performance reasons.
     */ 
    public void revalidate() {}

    /**
     * Overridden for performance reasons.
     */ 
    public void repaint() {}

    /**
     * Overridden for performance reasons.
     */ 
    public void repaint(long tm, int x, int y, int width, int height) {}

    /**
     * Overridden for performance reasons.
     */ 
    public void repaint(Rectangle r) { }


    /**
     * Overridden for performance reasons.
     */ 
    public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {}

    /**
     * Sets the <code>String</code> object for the cell being rendered to
     * <code>value</code>.
     * 
     * @param value  the string value for this cell; if value is 
     * 		<code>null</code> it sets the text value to an empty string
     * @see #setText
     * 
     */
    protected void setValue(Object value) {
        // A null value shows as empty text.
        setText((value == null) ? "" : value.toString());
    }
}

/*
 * Shows console output as a read-only three-column Swing table (status icon, timestamp, message)
 * inside a scroll pane. The print and println methods lock on the executor holder and pick devices
 * with getDevices. Text is handed to the inner TextFieldOutputDevice, which queues row additions
 * onto the event thread; each new row's height is then recomputed, and the next newline trims the
 * oldest rows to the configured limit. AdvancedLogTableRenderer draws alternating backgrounds,
 * error colouring and find-match highlights, and the mouse listeners make rows that carry an
 * ExecutorEvent act as links to the query in the editor. Result sets go to resultSetTable, with
 * the registered listeners told before and after; once detached, output goes to standard output.
 */
package com.fenrovik.exaplus.gui.content;

import com.fenrovik.common.UIOutputDevice;
import com.fenrovik.common.executor.ExecutorEvent;
import com.fenrovik.configurationserver.IconProvider;
import com.fenrovik.configurationserver.IconProviderUtils;
import com.fenrovik.exaplus.ConsoleOutput;
import com.fenrovik.exaplus.EXAplusEnvironment;
import com.fenrovik.exaplus.EXAplusEnvironmentGUI;
import com.fenrovik.exaplus.Utils;
import com.fenrovik.exaplus.gui.EditorLinkContext;
import com.fenrovik.exaplus.gui.MainWindow;
import com.fenrovik.exaplus.gui.PopupMouseListener;
import com.fenrovik.exaplus.gui.StatusBar;
import com.fenrovik.exaplus.gui.color._EDC;
import com.fenrovik.exaplus.gui.content.resultsettable.FindMatch;
import com.fenrovik.exaplus.gui.editor.EXAplusTextArea;
import com.fenrovik.exaplus.gui.findreplace.FindReplaceDialog;
import com.fenrovik.exaplus.gui.findreplace.TableFindEngine;
import com.fenrovik.exaplus.gui.utils.EditorLinkHelper;
import com.fenrovik.exaplus.history.IdentifiedByParserRegex;
import com.fenrovik.exaplus.multilang.I18nHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.print.PrinterException;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.standard.JobName;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;

public class SplitContentOutput extends ConsoleOutput {

    /**
     * Static, so every instance shares one provider; it is loaded once by the static initializer
     * below.
     */
    public static IconProvider saveLogIcon;
    IconProvider clearIcon;
    IconProvider findIcon;
    IconProvider printIcon;
    ImageIcon errorIcon;
    ImageIcon okIcon;

    static {
        SplitContentOutput.saveLogIcon = IconProviderUtils
                .getIconshockIconProvider("log_save");
    }

    {
        // Instance initializer, run before the constructor body. errorIcon is the status-column
        // icon for rows whose colour is above zero.
        clearIcon = IconProviderUtils.getIconshockIconProvider("clear");
        findIcon = IconProviderUtils.getIconshockIconProvider("zoom");
        printIcon = IconProviderUtils.getIconshockIconProvider("printer");
        errorIcon = IconProviderUtils.getIconshockIconProvider("stop")
                .getIcon(IconProviderUtils.TREE_DIM);
        okIcon = IconProviderUtils.getIconshockIconProvider("ok")
                .getIcon(IconProviderUtils.TREE_DIM);
    }

    final StatusBar statusBar;
    /**
     * Starts as null. printResultSet and stopOutput call through it with no null check, so it must
     * hold a printer before either runs.
     */
    ResultSetPrinter resultSetTable = null;

    /**
     * Wraps the panel that holds the table; getOutputComponent hands this out for embedding.
     */
    JScrollPane scrollPane;
    JTable outputComponent;
    List<SplitContentOutputListener> splitContentOutputListeners;
    final AbstractContent content;
    /**
     * Once true, the queued append and newline runners write to System.out instead of the table,
     * and printResultSet returns without printing.
     */
    boolean detached;
    /**
     * Read by scrollToEnd on every print; the popup's Autoscroll check item sets it.
     */
    boolean autoScrolling;

    /**
     * One renderer serves every column of the log table. Columns 0 and 1 use the shared JLabel
     * from the wrapped default renderer. Column 2 uses one of two reused, line-wrapping text
     * areas, so long messages wrap and find matches can be painted.
     */
    static class AdvancedLogTableRenderer implements TableCellRenderer {

        JTextArea noFocusSqlRenderer;
        EXAplusTextArea focusSqlRenderer;
        DefaultTableCellRenderer defaultRenderer;
        Color defaultForeground;
        Color defaultBackground;
        /**
         * Background for odd-numbered rows; even rows keep the background captured in the
         * constructor.
         */
        Color alternativeBackground;
        /**
         * normalFindMatch paints every match; currentFindMatch paints the match flagged as
         * current, in the look-and-feel's focus-cell colour.
         */
        Highlighter.HighlightPainter normalFindMatch;
        Highlighter.HighlightPainter currentFindMatch;
        {
            alternativeBackground = _EDC.CURRENT_COMMAND;
            normalFindMatch = new DefaultHighlighter.DefaultHighlightPainter(_EDC.MATCH_HIGHLIGHT);
            currentFindMatch = new DefaultHighlighter.DefaultHighlightPainter(UIManager.getColor("Table.focusCellBackground"));
        }

        /**
         * The default renderer's background is read before any per-row colour is set on it, so
         * even rows can go back to it later. Both text areas are read-only and wrap lines, which
         * the line estimate in setRowHeight relies on.
         */
        public AdvancedLogTableRenderer(EXAplusEnvironmentGUI gui,
                                        DefaultTableCellRenderer defaultRenderer) {
            super();
            this.defaultRenderer = defaultRenderer;
            defaultBackground = this.defaultRenderer.getBackground();
            this.defaultRenderer.setText(null);
            this.defaultRenderer.setFont(new Font("Monospaced", Font.PLAIN, 12));
            noFocusSqlRenderer = new JTextArea();
            noFocusSqlRenderer.setEditable(false);
            noFocusSqlRenderer.setLineWrap(true);
            focusSqlRenderer = new EXAplusTextArea(gui, null);
            focusSqlRenderer.setEditable(false);
            focusSqlRenderer.setLineWrap(true);
        }

        /**
         * Every cell holds a LogMessage added by the output device, so the cast is expected to
         * hold. The default renderer runs first to apply selection and focus colours, then its
         * background, foreground and border are copied onto both text areas so column 2 matches
         * the label columns.
         */
        public Component getTableCellRendererComponent(
                JTable table,
                Object value,
                boolean isSelected,
                boolean hasFocus,
                int row,
                int column) {

            JLabel comp = null;
            LogMessage message = (LogMessage) value;
            defaultRenderer.setForeground(defaultForeground);
            // Example: row 3 gives 3 % 2 = 1, so it gets alternativeBackground; row 4 gives 0 and
            // keeps the default.
            if (row % 2 == 0) {
                defaultRenderer.setBackground(defaultBackground);
            } else {
                defaultRenderer.setBackground(alternativeBackground);
            }
            defaultRenderer.setVerticalAlignment(JLabel.TOP);
            comp = (JLabel) defaultRenderer
                    .getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            noFocusSqlRenderer.setBackground(comp.getBackground());
            noFocusSqlRenderer.setForeground(comp.getForeground());
            noFocusSqlRenderer.setBorder(comp.getBorder());
            focusSqlRenderer.setBackground(comp.getBackground());
            focusSqlRenderer.setBorder(comp.getBorder());
            // Column 0 carries only the icon: errorIcon for rows with colour above zero, null
            // otherwise.
            if (column == 0) {
                comp.setIcon(message.icon);

                return comp;
            } else if (column == 1) {
                comp.setText(message.timestamp);
                // Error rows use the error colour only while neither selected nor focused, so the
                // selection colours stay readable.
                if (message.color > 0 && !hasFocus && !isSelected) {
                    comp.setForeground(_EDC.ERROR);
                }
                return comp;

            } else if (column == 2) {
                String messageString = message.message;
                // The event is only set on rows added through the three-argument appendText, which
                // println uses for the table device.
                if (message.event != null) {
                    if (message.color > 0) {
                        noFocusSqlRenderer.setText(messageString);
                        if (!hasFocus && !isSelected) {
                            noFocusSqlRenderer.setForeground(_EDC.ERROR);
                        }
                        return addHighlighting(noFocusSqlRenderer, message);
                    } else {
                        // Selected cells, and cells holding find matches, use the editor-style
                        // text area; the focused one gets a white background so the find dialog's
                        // current entry stands out.
                        if (isSelected || message.getMatches().size() > 0) {
                            focusSqlRenderer.setText(message.message);
                            // highlight the find dialog entry
                            if (hasFocus) {
                                focusSqlRenderer.setBackground(Color.WHITE);
                            }
                            return addHighlighting(focusSqlRenderer, message);
                        } else if (!isSelected) {
                            noFocusSqlRenderer.setText(messageString);
                            return addHighlighting(noFocusSqlRenderer, message);
                        }
                    }
                } else {
                    // Plain log lines without an event always use the simple text area.
                    noFocusSqlRenderer.setText(messageString);
                    if (message.color > 0 && !hasFocus && !isSelected) {
                        noFocusSqlRenderer.setForeground(_EDC.ERROR);
                    }
                    return addHighlighting(noFocusSqlRenderer, message);
                }

            } else {
                // Any other column falls back to the cell's toString, which depends on the
                // LogMessage column field.
                comp.setText(value.toString());
                return comp;
            }
            return null;
        }

        /**
         * The same text area draws every cell, so old highlights must be removed first or one
         * row's matches would show on the next. A match whose offsets lie outside the text throws
         * BadLocationException and is skipped on its own; the rest are still painted.
         */
        private Component addHighlighting(JTextArea area, FindTableCell cell) {
            ArrayList<FindMatch> entries = cell.getMatches();
            area.getHighlighter().removeAllHighlights();
            for (FindMatch entry : entries) {
                try {
                    if (entry.current) {
                        area.getHighlighter().addHighlight(entry.startPos, entry.endPos,
                                currentFindMatch);
                    } else {
                        area.getHighlighter().addHighlight(entry.startPos, entry.endPos,
                                normalFindMatch);
                    }
                } catch (BadLocationException e) {

                }
            }
            return area;
        }
    }

    /**
     * Builds the table, its model columns, widths, renderer, popup, scroll pane and mouse
     * listeners. getEnvironment is called here, so the executor holder must already have an
     * executor.
     */
    public SplitContentOutput(ExecutorHolder executorHolder,
                              AbstractContent content, StatusBar statusBar) {
        super(executorHolder);

        splitContentOutputListeners = new ArrayList<SplitContentOutputListener>();
        // Every cell is reported non-editable, so clicks select cells instead of starting an
        // editor.
        outputComponent = new JTable() {

            private static final long serialVersionUID = 1L;

            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }

        };
        autoScrolling = true;
        detached = false;
        this.statusBar = statusBar;
        this.content = content;

        outputComponent.setFont(new Font("Monospaced", Font.PLAIN, 12));
        //Row height should not really matter if we always change this.
        outputComponent.setRowHeight(0, 16);

        // Dropping onto the table is turned off, while dragging selected cells out stays on
        // through setDragEnabled.
        outputComponent.setDropTarget(null);
        outputComponent.setCellSelectionEnabled(true);
        outputComponent.setDragEnabled(true);
        // With auto-resize off, the table keeps the fixed widths set below instead of squeezing
        // columns to fit.
        outputComponent.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        ((DefaultTableModel) outputComponent.getModel()).addColumn(""
                + "Status");
        ((DefaultTableModel) outputComponent.getModel()).addColumn(""
                + "Timestamp");
        ((DefaultTableModel) outputComponent.getModel()).addColumn(""
                + "Log-Message");

        // The status column is fixed at 20 px and the timestamp at 100 px. The message column is
        // at least 500 px, which also keeps the divisor in setRowHeight nonzero.
        outputComponent.getColumnModel().getColumn(0).setMinWidth(20);
        outputComponent.getColumnModel().getColumn(0).setMaxWidth(20);
        outputComponent.getColumnModel().getColumn(1).setMinWidth(100);
        outputComponent.getColumnModel().getColumn(1).setMaxWidth(100);
        outputComponent.getColumnModel().getColumn(2).setMinWidth(500);

        // DefaultTableModel reports Object for every column, so this renderer replaces the default
        // for all three columns. The wrapped default renderer is fetched as an argument, before
        // the replacement takes effect.
        outputComponent.setDefaultRenderer(outputComponent.getColumnClass(0),
                new AdvancedLogTableRenderer((EXAplusEnvironmentGUI) getEnvironment(),
                        (DefaultTableCellRenderer) outputComponent.getDefaultRenderer(Object.class)));

        this.addPopup(outputComponent);
        outputComponent.setBackground(Color.WHITE);

        // The table sits in a panel rather than directly in the viewport, so JTable does not
        // install its header into the scroll pane.
        JPanel pnl = new JPanel();
        pnl.setLayout(new BorderLayout());
        pnl.add(outputComponent);
        scrollPane = new JScrollPane(pnl);

        outputComponent.addMouseListener(new MouseListener() {
            // a double click on an error entry jumps to the query in the editor

            @Override
            public void mouseClicked(MouseEvent ev) {
                if (ev == null)
                    return;
                if (ev.isConsumed())
                    return;
                if (!SwingUtilities.isLeftMouseButton(ev))
                    return;
                if (ev.getClickCount() != 2)
                    return;
                if (!outputComponent.equals(ev.getComponent()))
                    return;
                // Uses the lead row and column of the selection rather than the click point; x is
                // the row index and y the column index.
                int x = outputComponent.getSelectionModel().getLeadSelectionIndex();
                int y = outputComponent.getColumnModel().getSelectionModel().getLeadSelectionIndex();
                Object obj = outputComponent.getModel().getValueAt(x, y);
                if ((obj == null)
                        || !(obj instanceof LogMessage)
                        || (((LogMessage) obj).event == null))
                    return;
                // Only LogMessage cells that carry an event reach here, and that event drives the
                // jump to the query.
                EditorLinkHelper.goToQuery(((LogMessage) obj).event);
            }

            @Override
            public void mousePressed(MouseEvent e) {
            }

            @Override
            public void mouseReleased(MouseEvent e) {
            }

            @Override
            public void mouseEntered(MouseEvent e) {
            }

            @Override
            public void mouseExited(MouseEvent e) {
            }
        });

        //Shows a hand cursor over log entries that link to a query in the editor
        outputComponent.addMouseMotionListener(new MouseMotionListener() {

            private boolean isMoving = false;

            public void mouseDragged(MouseEvent ev) {
            }

            // A cell counts as a link when its LogMessage has an event whose frame has context
            // info. If that context has an editor with a text area, the cell is a link only while
            // the context is valid and the text area is displayable; if either is missing, the
            // earlier true result stands.
            public void mouseMoved(MouseEvent ev) {
                if (ev == null)
                    return;
                if (ev.isConsumed())
                    return;
                if (!outputComponent.equals(ev.getComponent()))
                    return;

                int x = outputComponent.rowAtPoint(ev.getPoint());
                int y = outputComponent.columnAtPoint(ev.getPoint());

                // rowAtPoint and columnAtPoint return -1 outside the table's cells, for example
                // below the last row; the cursor is then left as it is.
                if (x == -1 || y == -1) {
                    return;
                }

                Object obj = outputComponent.getValueAt(x, y);
                boolean isLink = (obj != null && obj instanceof LogMessage);
                if (isLink) {
                    ExecutorEvent event = ((LogMessage) obj).event;
                    if (event == null || event.getFrame() == null || event.getFrame().getContextInfo() == null) {
                        isLink = false;
                    } else {
                        EditorLinkContext cobj = (EditorLinkContext)
                                event.getFrame().getContextInfo();
                        if (cobj.getEditor() != null && cobj.getEditor().getEXAplusTextArea() != null) {
                            isLink = cobj.isValid() && cobj.getEditor().getEXAplusTextArea().isDisplayable();
                        }
                    }
                }

                if (isLink) {
                    outputComponent
                            .setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                } else {
                    outputComponent
                            .setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                }
            }
        });
    }

    /**
     * Sets row x's height from a line estimate of its message column. prepareRenderer runs the
     * renderer, so comp is the text area holding that row's text. The estimate is 1 plus text
     * width divided by column width (integer division), plus one per newline beyond the first,
     * since the count starts at -1. Each line then takes the font height plus one pixel. Example:
     * font height 15, text 1200 px wide in a 500 px column gives 1 + 2 = 3 lines; with two
     * newlines that becomes 4, so the height is 15 * 4 + 4 = 64. A renderer that is not a text
     * area leaves the table's default row height.
     */
    protected void setRowHeight(int x) {
        int heightSum = 0;
        int rowHeight = outputComponent.getRowHeight();
        Component comp = outputComponent.prepareRenderer(
                outputComponent.getCellRenderer(x, 2), x, 2);

        int logMessageColumnWidth = outputComponent.getTableHeader().getColumnModel().getColumn(2).getWidth();
        if (comp instanceof JTextArea || comp instanceof EXAplusTextArea) {

            JTextArea textArea = (JTextArea) comp;

            heightSum = textArea.getFontMetrics(
                    textArea.getFont()).getHeight();
            int lineCount = 1 + textArea.getFontMetrics(textArea.getFont()).stringWidth(textArea.getText())
                    / logMessageColumnWidth;

            int countNewLines = -1;
            char chars[] = textArea.getText().toCharArray();
            for (char ch : chars) {
                if (ch == '\n') {
                    countNewLines += 1;
                }
            }
            if (countNewLines > 0) {
                lineCount += countNewLines;
            }

            // one extra pixel per line
            rowHeight = heightSum * lineCount + lineCount;

        }
        outputComponent.setRowHeight(x, rowHeight);
    }

    /**
     * Drops rows from the top until the count is within getMaxLinesLog, which is read again on
     * each pass. Example: limit 1000 with 1003 rows removes the three oldest.
     */
    protected void cutToMaxLines() {

        DefaultTableModel model = (DefaultTableModel) outputComponent.getModel();
        int countLines = model.getRowCount();
        while (countLines > getEnvironment().getOtherConfiguration().getMaxLinesLog()) {
            model.removeRow(0);
            countLines = model.getRowCount();
        }
    }

    /**
     * Called by the popup listener on every right-click, so each menu is new and the Autoscroll
     * item starts from the current autoScrolling value.
     */
    protected void fillPopupMenu(JPopupMenu popupMenu) {
        JMenuItem saveItem = new JMenuItem(
                I18nHandler.i18n.tr("Save Log..."));
        saveLogIcon.applyToButton(saveItem, IconProviderUtils.CONTEXT_MENU);

        JMenuItem clearItem = new JMenuItem(I18nHandler.i18n.tr("Clear Log"));
        clearIcon.applyToButton(clearItem, IconProviderUtils.CONTEXT_MENU);

        JMenuItem findItem = new JMenuItem(I18nHandler.i18n.tr("Find"));
        findIcon.applyToButton(findItem, IconProviderUtils.CONTEXT_MENU);

        JMenuItem printItem = I18nHandler.i18n.createJMI("&Print...");
        printIcon.applyToButton(printItem, getEnvironment().getAppearanceConfiguration().getMenuDimension());

        JCheckBoxMenuItem autoScrollItem = new JCheckBoxMenuItem(I18nHandler.i18n.tr("Autoscroll"),
                autoScrolling);

        popupMenu.add(saveItem);
        popupMenu.add(clearItem);
        popupMenu.add(findItem);
        popupMenu.add(printItem);
        popupMenu.add(autoScrollItem);

        saveItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                saveOutput(true);
            }
        });
        clearItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                erase();
            }
        });

        findItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {

                // The dialog opens on a later event-thread pass, after the table has asked for
                // focus. Matches stored on LogMessage cells through addMatch are what the
                // renderer's addHighlighting paints.
                SwingUtilities.invokeLater(new Runnable() {

                    public void run() {
                        outputComponent.requestFocusInWindow();
                        new FindReplaceDialog(
                                (MainWindow) getExecutorHolder(), null,
                                new TableFindEngine(outputComponent), true)
                                .setVisible(true);
                    }
                });
            }
        });

        autoScrollItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // updateAutoScrolling does nothing; the new value takes effect the next time
                // scrollToEnd runs.
                autoScrolling = autoScrollItem.getState();
                updateAutoScrolling();
            }
        });

        // Prints the table scaled to the page width, with the print dialog shown and a footer of
        // "Log - " plus JTable's page number in place of {0}.
        printItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                MessageFormat headerFormat = null;
                MessageFormat footerFormat = new MessageFormat("Log" + " - {0}");
                boolean showPrintDialog = true;
                HashPrintRequestAttributeSet printAttrs = ((MainWindow) executorHolder).getEnvironment().getPrintAttributes();
                boolean interactive = true;
                Object selectedService = null;
                printAttrs.add(new JobName("Log", I18nHandler.i18n.getLocale()));

                try {
                    outputComponent.print(JTable.PrintMode.FIT_WIDTH, headerFormat, footerFormat, showPrintDialog, null,
                            interactive);
                } catch (PrinterException pe) {
                }

            }
        });
    }

    /**
     * Resolved through the executor holder on each call, not cached.
     */
    protected EXAplusEnvironment getEnvironment() {
        return getExecutorHolder().getExecutor().getEnvironment();
    }

    /**
     * Passes a minimal SaveableObject to ContentUtils.saveFile. Only save, the text file filter
     * and the "txt" ending do real work; the other members are empty or return null, zero or
     * false.
     */
    public void saveOutput(boolean showDialog) {
        ContentUtils.saveFile(outputComponent, getEnvironment(),
                I18nHandler.i18n.tr("Save output to file"),
                new SaveableObject() {

                    public boolean save(File file, String encoding) {
                        return saveOutput(file, encoding);
                    }

                    @Override
                    public void addSaveableObjectListener(
                            SaveableObjectListener l) {
                    }

                    @Override
                    public String getEncoding() {
                        return null;
                    }

                    @Override
                    public File getAttachedFile() {
                        return null;
                    }

                    @Override
                    public long getLastModifiedOnLoading() {
                        return 0;
                    }

                    @Override
                    public void reload() {
                    }

                    @Override
                    public SaveableObjectState getState() {
                        return null;
                    }

                    @Override
                    public boolean isSaveActive() {
                        return false;
                    }

                    @Override
                    public void removeSaveableObjectListener(
                            SaveableObjectListener l) {
                    }

                    @Override
                    public FileFilter getFileFilter() {
                        return ContentUtils.TXT_FILTER;
                    }

                    @Override
                    public String getPreferredFileEnding() {
                        return "txt";
                    }
                }, showDialog);
    }

    /**
     * Overwrites the file (append is false) using the load/save encoding from the window
     * configuration. getText's "\n" breaks are converted to the platform line separator. On
     * IOException it shows an error dialog, fires an Error message event and returns false; on
     * success it fires an Info event and returns true.
     */
    public boolean saveOutput(File file, String encoding) {
        try {
            FileOutputStream fos = new FileOutputStream(file, false);
            BufferedWriter out = new BufferedWriter(new OutputStreamWriter(fos,
                    getEnvironment().getWindowConfiguration().getLoadSaveEncoding()));
            Utils.writeWithConvertedLineBreak(getText(),
                    System.getProperty("line.separator"), out);
            out.close();
            fos.close();
            content.fireMessageEvent(I18nHandler.i18n
                            .tr("Output sucessfully saved to disk."),
                    ContentEvent.MessageType.Info);
            return true;
        } catch (IOException e) {
            JOptionPane.showMessageDialog(outputComponent,
                    e.getMessage(), I18nHandler.i18n.tr("Error"),
                    JOptionPane.ERROR_MESSAGE);
            content.fireMessageEvent(I18nHandler.i18n
                            .tr("Failed to save output."),
                    ContentEvent.MessageType.Error);
        }
        return false;
    }

    /**
     * PopupMouseListener calls showPopup, which fills a new menu each time and shows it at the
     * mouse position.
     */
    private void addPopup(Component component) {
        component.addMouseListener(new PopupMouseListener() {
            public void showPopup(MouseEvent e) {
                JPopupMenu popupMenu = new JPopupMenu();
                fillPopupMenu(popupMenu);
                popupMenu.show(e.getComponent(), e.getX(), e.getY());
            }
        });
    }

    /**
     * Listeners are told in printResultSet when result printing starts and stops.
     */
    public void addSplitContentOutputListener(SplitContentOutputListener l) {
        splitContentOutputListeners.add(l);
    }

    public void removeSplitContentOutputListener(SplitContentOutputListener l) {
        splitContentOutputListeners.remove(l);
    }

    public JComponent getOutputComponent() {
        return scrollPane;
    }

    /**
     * Returns the table itself, while getOutputComponent returns the scroll pane that wraps it.
     */
    public JTable getLogTextPane() {
        return outputComponent;
    }

    /**
     * Clears the model's backing vector directly, which fires no table-model event; the repaint
     * makes the emptied table redraw.
     */
    public void erase() {
        ((DefaultTableModel) outputComponent.getModel()).getDataVector().removeAllElements();
        outputComponent.repaint();
    }

    public void updateAutoScrolling() {
    }

    /**
     * Size of the array getDevices returns; at most two slots are filled, and callers skip the
     * null ones.
     */
    int MAXDEVICES = 4;

    /**
     * Each table row holds three LogMessage objects with the same data, told apart by column (1 to
     * 3, against table columns 0 to 2). The matches list holds find results for this cell only.
     */
    class LogMessage implements FindTableCell {
        String message;
        int color;
        ExecutorEvent event;
        ImageIcon icon;
        String timestamp;
        int column;
        private ArrayList<FindMatch> matches;

        public LogMessage(String message,
                          int color,
                          ExecutorEvent event,
                          ImageIcon icon,
                          String timestamp,
                          int column) {

            this.message = message;
            this.color = color;
            this.event = event;
            this.icon = icon;
            this.timestamp = timestamp;
            this.column = column;
            this.matches = new ArrayList<FindMatch>();
        }

        /**
         * Per-column text for getText and copying: column 1 gives "", 2 the timestamp, 3 the
         * message. Example: a row with timestamp T and message "x" comes out as "\tT\tx".
         */
        public String toString() {
            if (column == 1)
                return "";
            if (column == 2)
                return timestamp;
            if (column == 3)
                return message;
            else
                return "";
        }
        // for Replace Dialog

        public void addMatch(final FindMatch m) {
            matches.add(m);
        }

        public void clearMatches() {
            matches.clear();
        }

        public ArrayList<FindMatch> getMatches() {
            return matches;
        }
    }

    /**
     * Device that turns each appendText call into one table row. Appends are always queued with
     * invokeLater, so rows appear in call order but only after the call returns.
     */
    class TextFieldOutputDevice implements UIOutputDevice {

        /**
         * Rows added here carry no event, so they are never links and always use the simple
         * message renderer.
         */
        public void appendText(Object text, int color) throws IOException {
            class AppendTextRunner implements Runnable {

                public void run() {
                    if (detached) {
                        System.out.println(text.toString());
                        return;
                    }
                    // The timestamp is taken when the runner executes on the event thread, not
                    // when appendText was called.
                    String currentSystemTime = Utils.getCurrentSystemTimeInMilliseconds();
                    // A colour above zero picks the error icon for all three cells of the row.
                    if (color > 0) {
                        ((DefaultTableModel) outputComponent.getModel()).addRow(new Object[]{
                                new LogMessage(text.toString(), color, null, errorIcon, currentSystemTime, 1),
                                new LogMessage(text.toString(), color, null, errorIcon, currentSystemTime, 2),
                                new LogMessage(text.toString(), color, null, errorIcon, currentSystemTime, 3)});
                    } else {
                        ((DefaultTableModel) outputComponent.getModel()).addRow(new Object[]{
                                new LogMessage(text.toString(), color, null, null, currentSystemTime, 1),
                                new LogMessage(text.toString(), color, null, null, currentSystemTime, 2),
                                new LogMessage(text.toString(), color, null, null, currentSystemTime, 3)});

                    }

                    // Height is set only after the row exists, because prepareRenderer needs the
                    // row in the model.
                    setRowHeight(outputComponent.getRowCount() - 1);

                }

            }
            SwingUtilities.invokeLater(new AppendTextRunner());
        }

        public void flush() throws IOException {
        }

        /**
         * Only trims the table to the line limit; rows are added by appendText. Called on the
         * event thread it trims at once, before any row queued by an earlier appendText has been
         * added.
         */
        public void newline() throws IOException {

            class NewLineRunner implements Runnable {
                public void run() {
                    if (detached) {
                        System.out.println();
                        return;
                    }
                    cutToMaxLines();
                }
            }

            NewLineRunner runnable = new NewLineRunner();
            if (SwingUtilities.isEventDispatchThread()) {
                runnable.run();
            } else {
                SwingUtilities.invokeLater(runnable);
            }
        }

        /**
         * Colour is carried by each appendText call instead, so resetColor and setColor have
         * nothing to do.
         */
        public void resetColor() {
        }

        public void setColor(int color) {
        }

        /**
         * Same as the two-argument form, but the event is stored on all three cells, which enables
         * error colouring by event, link cursors and double-click jumps.
         */
        public void appendText(Object text, int color, ExecutorEvent event) {
            class AppendTextRunner implements Runnable {

                public void run() {
                    if (detached) {
                        System.out.println(text.toString());
                        return;
                    }

                    final String currentSystemTime = Utils
                            .getCurrentSystemTimeInMilliseconds();
                    if (color > 0) {
                        ((DefaultTableModel) outputComponent.getModel())
                                .addRow(new Object[]{
                                        new LogMessage(text.toString(), color,
                                                event, errorIcon,
                                                currentSystemTime, 1),
                                        new LogMessage(text.toString(), color,
                                                event, errorIcon,
                                                currentSystemTime, 2),
                                        new LogMessage(text.toString(), color,
                                                event, errorIcon,
                                                currentSystemTime, 3)});
                    } else {
                        ((DefaultTableModel) outputComponent.getModel())
                                .addRow(new Object[]{
                                        new LogMessage(text.toString(), color,
                                                event, null, currentSystemTime,
                                                1),
                                        new LogMessage(text.toString(), color,
                                                event, null, currentSystemTime,
                                                2),
                                        new LogMessage(text.toString(), color,
                                                event, null, currentSystemTime,
                                                3)});

                    }
                    setRowHeight(outputComponent.getRowCount() - 1);
                }

            }
            SwingUtilities.invokeLater(new AppendTextRunner());
        }
    }

    /**
     * The single table device; println compares against it to call the event-carrying appendText.
     */
    private TextFieldOutputDevice tableOutputDevice = new TextFieldOutputDevice();
    private boolean lineCompleted = true;

    /**
     * Bit 0x40 marks verbose-only messages. Example: type 0x41 with verbose off returns four
     * nulls, so nothing is printed. Otherwise the table comes first, then the inherited fileOutput
     * if set.
     */
    protected UIOutputDevice[] getDevices(int messageType) {
        UIOutputDevice[] ret = new UIOutputDevice[MAXDEVICES];
        int i = 0;
        // 0x40: message is only shown in verbose mode
        if (((messageType & 0x40) == 0)
                || (getExecutorHolder().getExecutor().isVerbose())) {
            ret[i++] = tableOutputDevice;
            if (fileOutput != null) {
                ret[i++] = fileOutput;
            }
        }
        return ret;
    }

    /**
     * Builds tab-separated cells with one "\n" per row from each cell's toString. A null cell adds
     * neither text nor tab.
     */
    public String getText() {
        StringBuffer strbuf = new StringBuffer();
        for (int x = 0; x < outputComponent.getRowCount(); x++) {
            for (int y = 0; y < outputComponent.getColumnCount(); y++) {
                if (outputComponent.getValueAt(x, y) != null) {
                    strbuf.append(outputComponent.getValueAt(x, y).toString());
                    if (y < outputComponent.getColumnCount() - 1)
                        strbuf.append("\t");
                }
            }
            strbuf.append("\n");
        }
        return strbuf.toString();
    }

    /**
     * Uses exact type equality, unlike the bit test in getDevices: type 32 prints only in debug
     * mode, type 64 only in verbose mode. Output is the translated "Rows affected:" label, a space
     * and the count.
     */
    public void printRowCount(int messageType, long rowCount) throws IOException {
        if ((messageType == 32) && (!env.isDebug())) {
            return;
        }
        if ((messageType == 64)
                && (!getExecutorHolder().getExecutor().isVerbose()))
            return;
        println(messageType, I18nHandler.i18n.tr("Rows affected:") + " " + rowCount);
    }

    /**
     * run is called directly, not through start, so printing happens on the calling thread and has
     * finished before this method returns. rows stays null when detached. The stop notification is
     * in finally, so listeners get it even when printing throws.
     */
    public Long printResultSet(int messageType, ResultSet rset,
                               ExecutorEvent event) throws IOException, SQLException {
        class PrintResultSetRunner extends Thread {

            SQLException sqlException = null;
            IOException ioException = null;
            Long rows = null;

            public void run() {
                if (detached) {
                    return;
                }
                firePrintResultStart();
                ResultSetPrinter printer = resultSetTable;
                try {
                    rows = printer.printResultSet(rset, event);
                } finally {
                    firePrintResultStop();
                }
            }
        }
        PrintResultSetRunner r = new PrintResultSetRunner();
        r.run();
        if (r.sqlException != null)
            throw r.sqlException;
        if (r.ioException != null)
            throw r.ioException;
        return r.rows;

    }

    /**
     * Notifies listeners in the order they were added.
     */
    private void firePrintResultStart() {
        for (SplitContentOutputListener l : splitContentOutputListeners) {
            l.printResultStart();
        }
    }

    private void firePrintResultStop() {
        for (SplitContentOutputListener l : splitContentOutputListeners) {
            l.printResultStop();
        }
    }

    /**
     * Delegates straight to resultSetTable.
     */
    public void stopOutput() {
        resultSetTable.stopResult();
    }

    /**
     * Prints through the superclass, then queues a scroll to the newest row.
     */
    public void print(int messageType, Object text) throws IOException {
        super.print(messageType, text);
        scrollToEnd();
    }

    /**
     * Queued after the rows that appendText queued earlier, so by the time it runs the last model
     * row is the newest one, and that row's rectangle is scrolled into view.
     */
    private void scrollToEnd() {
        if (autoScrolling) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    outputComponent
                            .scrollRectToVisible(
                                    outputComponent.getCellRect(
                                            outputComponent.getModel().getRowCount() - 1,
                                            outputComponent.getModel().getColumnCount(),
                                            true)
                            );
                }
            });
        }
    }

    /**
     * Synchronizing on the executor holder keeps concurrent writers from interleaving their device
     * loops. Passwords are masked before any device sees the text. When stack traces are enabled,
     * the event's exception trace is printed once per device used.
     */
    public void println(int messageType, Object text, ExecutorEvent event)
            throws IOException {
        synchronized (this.executorHolder) {
            UIOutputDevice[] devices = getDevices(messageType);
            for (int i = 0; i < devices.length; i++) {
                if (devices[i] == null)
                    continue;
                devices[i].setColor(getColor(messageType));
                try {
                    String modText = IdentifiedByParserRegex.replaceAllPasswords(text.toString());
                    if (devices[i].equals(tableOutputDevice)) {
                        tableOutputDevice.appendText(modText, getColor(messageType), event);
                    } else {
                        devices[i].appendText(modText, getColor(messageType));
                    }
                    devices[i].newline();
                } catch (IOException ex) {
                    handleError(ex);
                }
                if (env.isPrintStackTraces()) {
                    event.getException().printStackTrace();
                }
            }
        }
        scrollToEnd();
    }

    /**
     * Like the text println, but the text is the formatted exception of the event, and the table
     * rows keep the event.
     */
    public void println(int messageType, ExecutorEvent event)
            throws IOException {
        synchronized (this.executorHolder) {
            UIOutputDevice[] devices = getDevices(messageType);
            for (int i = 0; i < devices.length; i++) {
                if (devices[i] == null)
                    continue;
                devices[i].setColor(getColor(messageType));
                try {
                    if (devices[i].equals(tableOutputDevice)) {
                        tableOutputDevice.appendText(formatException(
                                event.getException()), getColor(messageType), event);
                    } else {
                        devices[i].appendText(formatException(
                                event.getException()), getColor(messageType));
                    }
                    devices[i].newline();
                } catch (IOException ex) {
                    handleError(ex);
                }
                if (env.isPrintStackTraces()) {
                    event.getException().printStackTrace();
                }
            }
        }
        scrollToEnd();
    }

    /**
     * Delegates to the superclass, then marks the current line as complete.
     */
    @Override
    public void newline(int messageType) throws IOException {
        super.newline(messageType);
        lineCompleted = true;
    }

    /**
     * Writes two newlines, then the formatted exception, to each device. On the table device
     * newline only trims, so the exception still gets its own row, as every append does. No event
     * is attached, so these rows are never links.
     */
    public void print(int messageType, Exception ex) throws IOException {
        synchronized (this.executorHolder) {
            UIOutputDevice[] devices = getDevices(messageType);
            for (int i = 0; i < devices.length; i++) {
                if (devices[i] == null)
                    continue;
                devices[i].setColor(getColor(messageType));
                try {
                    // ensure that exception is printed in a new line
                    devices[i].newline();
                    devices[i].newline();
                    devices[i].appendText(formatException(ex),
                            getColor(messageType));
                } catch (IOException ioEx) {
                    handleError(ioEx);
                }
                devices[i].resetColor();
                devices[i].flush();
            }
        }
        scrollToEnd();
    }

    /**
     * Delegates to the superclass, then queues a scroll to the newest row.
     */
    public void println(int messageType, Object text) throws IOException {
        super.println(messageType, text);
        scrollToEnd();
    }

    /**
     * The flag is set before the superclass detach, so runners already queued and any later output
     * go to standard output instead of the table.
     */
    public void detach() {
        detached = true;
        super.detach();
    }
}

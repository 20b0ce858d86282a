package com.fenrovik.exaplus.gui.content;

import com.fenrovik.common.Output;
import com.fenrovik.common.Util;
import com.fenrovik.common.executor.CommandTiming;
import com.fenrovik.common.executor.ExecutorEvent;
import com.fenrovik.common.executor.ExecutorListener;
import com.fenrovik.configurationserver.IconProvider;
import com.fenrovik.configurationserver.IconProviderUtils;
import com.fenrovik.exaplus.Utils;
import com.fenrovik.exaplus.configuration.AppearanceConfiguration;
import com.fenrovik.exaplus.configuration.listener.OtherConfigurationEvent;
import com.fenrovik.exaplus.configuration.listener.OtherConfigurationListener;
import com.fenrovik.exaplus.formatter.DefaultFormatter;
import com.fenrovik.exaplus.gui.EditorLinkContext;
import com.fenrovik.exaplus.gui.MainWindow;
import com.fenrovik.exaplus.gui.PopupMenuCreator;
import com.fenrovik.exaplus.gui.PopupMouseListener;
import com.fenrovik.exaplus.gui.PositionListener;
import com.fenrovik.exaplus.gui.TabbedPaneCloseable;
import com.fenrovik.exaplus.gui.content.resultsettable.ResultCellValue;
import com.fenrovik.exaplus.gui.content.resultsettable.ResultSetTableModel;
import com.fenrovik.exaplus.gui.findreplace.FindReplaceDialog;
import com.fenrovik.exaplus.gui.findreplace.TableFindEngine;
import com.fenrovik.exaplus.gui.findreplace.TextFindReplaceEngine;
import com.fenrovik.exaplus.gui.utils.EditorLinkHelper;
import com.fenrovik.exaplus.history.HistoryCommand;
import com.fenrovik.exaplus.history.HistoryCommandExecutionType;
import com.fenrovik.exaplus.multilang.I18nHandler;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.print.PrinterException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.print.PrintService;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.standard.JobName;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.text.JTextComponent;

/**
 * This content wraps all the outputs like the log, tab with execution results...
 * The tables which are shown as tab-panes are stored in a linked hash map.
 *
 */
public class OutputContent extends AbstractContent {

    /**
     * Icon for this object.
     */
    public static final IconProvider outputIcon = IconProviderUtils.getIconshockIconProvider("write");
    
    /**
     * The icon for resultset tables.
     */
    final ImageIcon table = IconProviderUtils.getIconshockIconProvider("table").getIcon(IconProviderUtils.COMBOBOX_FULL_DIM);
    
    /**
     * The icon for the main-window's output content.
     */
    final ImageIcon console = IconProviderUtils.getIconshockIconProvider("command_line").getIcon(IconProviderUtils.COMBOBOX_FULL_DIM);
    
    /**
     * The icon for the menu button copy.
     */
    final IconProvider copyHeaderIcon = IconProviderUtils.getIconshockIconProvider("copy");
    
    /**
     * The icon for the menu button "Go to query".
     */
    final IconProvider goToQueryIcon = IconProviderUtils.getIconshockIconProvider("arrow_next");
    
    /**
     * The icon for the menu button "Find".
     */
    final IconProvider findIcon = IconProviderUtils.getIconshockIconProvider("zoom");
    
    /**
     * The icon for the menu button "Print".
     */
    IconProvider printIcon = IconProviderUtils.getIconshockIconProvider("printer");
            
    
    /**
     * Holds the log output and handles things like "save output".
     */
    final SplitContentOutput splitContentOutput;
    
    /**
     * This panel is shown in the panel of "output-aware" panels in the main-window.
     * Its single child will be the {@link #outputFieldScroller} as long as there are
     * no tables in the output, but when the first table is shown, the child is
     * removed and {@link #tabbedOutput} added.
     */
    final JPanel contentPanel;
    
    /**
     * The maximum number of tables that are opened. Older tables are closed
     * automatically on script-execution when a new table is opened.
     */
    int maxOpenResults;


    /**
     * Map from tables to the scroll-pane which contains them.
     */
    final LinkedHashMap<JTable, Component> tables = new LinkedHashMap<JTable, Component>();

    /**
     * Numbering the result windows such that even after switching the 1. and 2. window in the
     * tab pane one can still distinguish when two results from same statement via "derived query".
     */
    final LinkedHashMap<JTable, Integer> tableIdentifier = new LinkedHashMap<JTable, Integer>();
    
    /**
     * Kind of commands of the table
     */
    final LinkedHashMap<JTable, HistoryCommandExecutionType> types = new LinkedHashMap<JTable, HistoryCommandExecutionType>();
    
    /**
     * The {@link ExecutorEvent} of the event
     */
    final LinkedHashMap<JTable, ExecutorEvent> events = new LinkedHashMap<JTable, ExecutorEvent>();
    
    /**
     * Contains a map for each table and the row counts
     */
    final LinkedHashMap<JTable, Long> rows = new LinkedHashMap<JTable, Long>();
    
    /**
     * Contains a map for each table and the loaded row counts
     */
    final LinkedHashMap<JTable, Long> loadedRows = new LinkedHashMap<JTable, Long>();
    
    /**
     * List of all visible components in this content.
     * Can be either the {@link #outputFieldScroller} as well as
     * all components of {@link #tables} which represent a result-tab.
     * The index of a component in this list matches the index of the tab
     * in {@link #tabbedOutput}.
     */
    final List<Component> visibleComponents = new ArrayList<Component>();
    
    
    /**
     * The scroll-pane which contains the log-output is a component of this content.
     */
    final JComponent outputFieldScroller;
    
    /**
     * This pane is shown when there are results to be shown.
     * Its first tab is the {@link #outputFieldScroller}.
     */
    final TabbedPaneCloseable tabbedOutput = new TabbedPaneCloseable();
    
    /**
     * All registered listeners
     */    
    List<OutputContentListener> outputContentListeners = new ArrayList<OutputContentListener>();
    
    /**
     * Registers an OutputContentListener
     * 
     * @param listener The listener to be registered
     */
    public void addOutputContentListener(OutputContentListener listener){
    	// Listeners are called in the order they were registered, and the same listener can be
    	// added twice.
    	outputContentListeners.add(listener);
    }
    
    /**
     * Unregisters an OutputContentListener
     * 
     * @param listener the listener to unregister
     */
    public void removeOutputContentListener(OutputContentListener listener){
    	outputContentListeners.remove(listener);
    }
    
    /**
     * Fires the event of a lines limit change
     * This is called by {@link #setMaxLines(int)} when new
     * Lines limit differs from old Lines limit
     * 
     * @param old The old Lines limit
     * @param newVal The new Lines limit
     */
    public void fireLinesLimitChanged(int old, int newVal){
    	fireLinesLimitChanged(new OutputContentEvent(this, OutputContentEvent.OutputContentEventType.LINES_LIMIT_CHANGED, old, newVal));
    }
    
    /**
     * Fires an output content event.
     * By now this method does only fire events caused by a changed Lines limit
     * 
     * @param event The event which is passed to
     * 			{@link OutputContentListener#linesLimitChanged(OutputContentEvent)}
     */
    public void fireLinesLimitChanged(OutputContentEvent event){
    	// The list is walked directly, so a listener must not add or remove listeners while it is
    	// being notified.
    	for (OutputContentListener listener : outputContentListeners)
    		listener.linesLimitChanged(event);
    }
    
    
    
    boolean printingResult = false;
    
    TableResultSetPrinter tableRedirect = null;
    
    ExecutorHolder executorHolder;

    /**
     * Handling of {@link SplitContentOutputListener#printResultStop()} and
     * {@link SplitContentOutputListener#printResultStart()}.
     * These events are invoked by {@link SplitContentOutput} and will be used by
     * this content to mark that a result is being printed.
     */
    private SplitContentOutputListener spitContentOutputListener = new SplitContentOutputListener(){

        // This flag marks the time between the start and stop callbacks while SplitContentOutput
        // prints a result.
        public void printResultStart() {
            printingResult = true;
        }

        public void printResultStop() {
            printingResult = false;
        }
        
    };
    
    private OtherConfigurationListener otherConfigurationListener = new OtherConfigurationListener() {
        
        public void valueChanged(OtherConfigurationEvent e) {
            
            // Only real value changes matter here, and only the maxOpenResults setting is taken
            // from them. The new limit applies the next time a table is added.
            if(e.getType() != OtherConfigurationEvent.OtherConfigurationEventType.VALUE_CHANGED) return;
            
            if(e.getValueName().equalsIgnoreCase("maxOpenResults")){
                maxOpenResults = (Integer)e.getNewValue();
            }
        }
    };
    
    private ExceptionExecutionListener exceptionExecutorListener = new ExceptionExecutionListener();

    
    
    private final class ExceptionExecutionListener implements ExecutorListener{
        
        int executionCountInCurrentRun = 0;
        int resultsetCounter = 0;
        int exceptionCounter = 0;

        public void batchClosed(ExecutorEvent e) {
        }

        public void batchOpened(ExecutorEvent e) {
        }

        public void comment(ExecutorEvent e) {
        }

        public void executeCommandFinished(ExecutorEvent e) {
        }

        public void executeCommandStarted(ExecutorEvent e) {
            executionCountInCurrentRun++;
        }

        public void executeLineFinished(ExecutorEvent e) {
        }

        public void executeLineStarted(ExecutorEvent e) {
        }

        /**
         * The counters cover one run, from one state change to the next. The log is brought to the
         * front when any exception occurred, when the run had a command count other than one, or
         * when it had a result-set count other than one. Only a single command that printed
         * exactly one result set with no error leaves the result tab selected.
         */
        public void executionStateChanged(ExecutorEvent e) {
            //this is the case when we have either an exception, or when we have more than one command to execute
            //(if there are more than one commands to execute, we might not have exception, but log and maybe EXAplus command echos...)
            if(!(     exceptionCounter>0 
                    || executionCountInCurrentRun != 1 
                    || resultsetCounter != 1)){
                
            }else{
                // showLog changes Swing components, so it is queued on the event dispatch thread
                // instead of running on the executor's thread.
                SwingUtilities.invokeLater(new Runnable(){
                    public void run() {
                        OutputContent.this.showLog();
                    }
                });
            }
            // The counters are reset after every state change so that the next run starts counting
            // from zero.
            executionCountInCurrentRun = 0;
            resultsetCounter = 0;
            exceptionCounter = 0;
        }

        public void frameClose(ExecutorEvent e) {
        }

        public void frameOpened(ExecutorEvent e) {
        }

        public void ioException(ExecutorEvent e) {
            exceptionCounter++;
        }

        
        public void runtimeException(ExecutorEvent e) {
            exceptionCounter++;
        }

        public void sqlException(ExecutorEvent e) {
            exceptionCounter++;
        }

        public void syntaxError(ExecutorEvent e) {
            exceptionCounter++;
        }
        
        public void preResultSetPrinting(ExecutorEvent e){
            resultsetCounter++;
        }
        
        public void postResultSetPrinting(ExecutorEvent e){}
        
        
    }
    
    /**
     * Creates a content for the given executorHolder.
     * This will create a {@link TabbedPaneCloseable tabbed-pane} with preliminary
     * only one tab for the log.
     * Results will later be added as separate tabs.
     * @param executorHolder The executorHolder whose output should be shown.
     */
    public OutputContent(ExecutorHolder executorHolder){

        this.executorHolder = executorHolder;
        
        tabbedOutput.setTabPlacement(JTabbedPane.BOTTOM);
        
        splitContentOutput = new SplitContentOutput(executorHolder, this, null);
        splitContentOutput.addSplitContentOutputListener(spitContentOutputListener);

        outputFieldScroller = splitContentOutput.getOutputComponent();
        visibleComponents.add(outputFieldScroller);
        
        //create the panel which will contain the log 
        contentPanel = new JPanel_FocusableContentComponent(this, null);
        contentPanel.setLayout(new BorderLayout());
        //at the beginning, the log is the only output-component, so add the 
        //tableScrollPane to the (Center of the) panel.
        contentPanel.add(outputFieldScroller);
        
        // The printer has to exist before it is handed to splitContentOutput. It starts with the
        // maximum line count from the window configuration.
        buildTableRedirect();
        splitContentOutput.resultSetTable = tableRedirect;

        //if there are SQL-exceptions etc., we want to show the output 
        executorHolder.getExecutor().addExecutorListener(exceptionExecutorListener);
        
        executorHolder.getExecutor().getEnvironment().getOtherConfiguration().addOtherConfigurationListener(otherConfigurationListener);
        // The listener is registered before the initial value is read, so any change made after
        // this point updates maxOpenResults.
        maxOpenResults = executorHolder.getExecutor().getEnvironment().getOtherConfiguration().getMaxOpenResults();
        
    }
    
    private void buildTableRedirect() {
        tableRedirect = new TableResultSetPrinter(executorHolder, ((MainWindow)executorHolder).getEnvironment().getWindowConfiguration().getMaxLines()){

            public void addTableTab(JTable table, ExecutorEvent e, Long rows, Long loadedRows, HistoryCommandExecutionType commandType) {
                OutputContent.this.addTableTab(table, e, rows, loadedRows, commandType);
                // Tabs are evicted oldest first: the linked map keeps insertion order, so its
                // first key is the earliest table still open. The loop runs until at most
                // maxOpenResults tables remain, so a lowered limit can close several tabs at once.
                // A limit of 0 closes the table that was just added.
                while(tables.size()>maxOpenResults){
                    removeTableTab(tables.keySet().iterator().next());
                }
            }
            public void printSQLException(SQLException e) {
                try{
                    splitContentOutput.print(4, e);
                }catch(IOException e1){
                    e1.printStackTrace();
                }
            }
            public void printInsufficientMemoryException() {
                try{
                    splitContentOutput.println(4, I18nHandler.i18n.tr("Insufficient memory to display result."));
                }catch(IOException e1){
                    e1.printStackTrace();
                }
                
            }
            
        };

    }

    /**
     * Create the popup context menu of a result
     * 
     * @param table The properties are related to this result
     * @return The context menu
     */
    private JPopupMenu createPopUp(final JTable table) {
        JPopupMenu menu = new JPopupMenu();
        
        JMenuItem infoItem = new JMenuItem(I18nHandler.i18n.tr("Info"));
        infoItem.addActionListener(new ActionListener() {
            
            public void actionPerformed(ActionEvent e) {
                openPseudoHistoryInfo(table);
            }
            
        });
        InfoContent.infoIcon.applyToButton(infoItem, IconProviderUtils.CONTEXT_MENU);
        
        menu.add(infoItem);
        
        JMenuItem copyItem = new JMenuItem(I18nHandler.i18n.tr("Copy"));
        copyItem.addActionListener(new ActionListener() {
            
            public void actionPerformed(ActionEvent e) {
                copy(table, false);
            }
            
        });
        copyHeaderIcon.applyToButton(copyItem, IconProviderUtils.CONTEXT_MENU);
        menu.add(copyItem);
        
        JMenuItem copyItem2 = new JMenuItem(I18nHandler.i18n.tr("Copy with column names"));
        copyItem2.addActionListener(new ActionListener(){
            
            public void actionPerformed(ActionEvent e) {
                copy(table, true);
            }
        });
        copyHeaderIcon.applyToButton(copyItem2, IconProviderUtils.CONTEXT_MENU);
        menu.add(copyItem2);
        
        //Item "go to query"
        if (events.get(table) != null && events.get(table).getFrame() != null
        		&& events.get(table).getFrame().getContextInfo() != null
        		&& ((EditorLinkContext)events.get(table).getFrame().getContextInfo()).isValid()
        		&& ((EditorLinkContext)events.get(table).getFrame().getContextInfo()).getEditor().getEXAplusTextArea().isDisplayable())
        {
	        JMenuItem goToQueryItem = new JMenuItem(I18nHandler.i18n.tr("Go to query"));
	        goToQueryItem.addActionListener(new ActionListener() {
	
	            public void actionPerformed(ActionEvent e) {
	            	EditorLinkHelper.goToQuery(events.get(table));
	            }
	        });
	        
	        goToQueryIcon.applyToButton(goToQueryItem, IconProviderUtils.CONTEXT_MENU);
	        
	        menu.add(goToQueryItem);
        }
        
        //Item "Find"
        JMenuItem findItem = new JMenuItem(I18nHandler.i18n.tr("Find"));
        findItem.addActionListener(new ActionListener() {
            
            public void actionPerformed(ActionEvent e) {
                // The find dialog is opened later on the event dispatch thread, after the popup's
                // action handling has finished.
                SwingUtilities.invokeLater(new Runnable(){
                    public void run() {
                        TableFindEngine tableFindEngine = new TableFindEngine(table);
                        FindReplaceDialog dialog = new FindReplaceDialog((MainWindow)executorHolder, "", tableFindEngine, true);
                        dialog.setVisible(true);
                    }
                });
            }
        });
        findIcon.applyToButton(findItem, IconProviderUtils.CONTEXT_MENU);
        menu.add(findItem);
       
        JMenuItem printItem = I18nHandler.i18n.createJMI("&Print...");
        printIcon.applyToButton(printItem, executorHolder.getExecutor().getEnvironment().getAppearanceConfiguration().getMenuDimension());
        printItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The print title is taken from the tooltip of the tab that is currently selected.
                // The footer adds the page number through {0}.
                String title = getTabbedOutput().getToolTipTextAt(getTabbedOutput().getSelectedIndex()).trim();
                MessageFormat headerFormat = null;    
                MessageFormat footerFormat = new MessageFormat(title + " - {0}");
                boolean showPrintDialog = true;    
                HashPrintRequestAttributeSet attr  = ((MainWindow)executorHolder).getEnvironment().getPrintAttributes();
                boolean interactive = true;    
                PrintService service = null;    

                // The job name is added to the environment's shared print attribute set, so it
                // replaces the name left by the previous print.
                attr.add(new JobName(title, I18nHandler.i18n.getLocale()));
                try{
                	table.print(JTable.PrintMode.FIT_WIDTH , headerFormat, footerFormat, showPrintDialog, attr,  interactive );
                }catch(PrinterException e1){
                	//do nothing, what else can we do?
                }

            }
        });

        menu.add(printItem);
        
        return menu;
    }
    
    /**
     * Removes the tab with the results from the tabbed output. Also removes
     * the fields like {@link #tables}, {@link #types} and so on.
     * If no result is left, the log is shown alone again.
     * <br/>
     * Be sure the finalizes funcionality of {@link #addTableTab(JTable, ExecutorEvent, Long, Long, HistoryCommandExecutionType)} is kept also here
     * 
     * @param table The result to be removed. Log is not concerned by this call.
     */
    protected void removeTableTab(JTable table){
        // The index is looked up before any map is changed. Index 0 of visibleComponents is always
        // the log, and each later entry matches the tab at the same position in tabbedOutput, so
        // the two must be removed together to stay aligned.
        int index = visibleComponents.indexOf(tables.get(table));
        tabbedOutput.removeTabAt(index);
        
        types.remove(table);
        events.remove(table);
        rows.remove(table);
        loadedRows.remove(table);
        
        // This removal must use the same index as the tab removal above. Otherwise every later tab
        // would map to the wrong scroll pane.
        visibleComponents.remove(index);
        tables.remove(table);
        tableIdentifier.remove(table);
        
        // When the last result is gone, the log tab at index 0 is removed as well. The bare log
        // scroller then replaces the tabbed pane, which reverses what addTableTab does for the
        // first table.
        if (tables.size() == 0){
            //where the last table-tab removed?
            //then the tabbedOutput is not needed, the log is shown alone.
            tabbedOutput.removeTabAt(0);
            contentPanel.remove(tabbedOutput);
            contentPanel.add(outputFieldScroller);
        }
        contentPanel.revalidate();
    }
    
    /**
     * Add a result to this content. A new tab is added to
     * {@link #tabbedOutput} and {@link #tables} / {@link #visibleComponents} are kept consistent.
     * The {@link #tabbedOutput} will immediatly show the new tab.
     * <br/>
     * Be sure the initializing functionality of {@link #removeTableTab(JTable)} is kept also here
     * 
     * @param table The result table which contains all the data.
     */
    protected void addTableTab(final JTable table, final ExecutorEvent event, final Long rows, final Long loadedRows, final HistoryCommandExecutionType commandType){
    	
        JTableHeader header = table.getTableHeader();        
        
        header.addMouseListener(new PopupMouseListener(){
            public void showPopup(MouseEvent e) {
                createPopUp(table).show(e.getComponent(), e.getX(), e.getY());
            } 
        });

        
        table.addMouseListener(new PopupMouseListener() {
            public void showPopup(MouseEvent e) {
                createPopUp(table).show(e.getComponent(), e.getX(), e.getY());
            }            
        });
        
        //when the MouseEvent happened on the table (or its header), also put the input focus on the window with the
        //result.
        MouseListener focusTransfer = new MouseListener(){

            public void mouseClicked(MouseEvent e) {
                table.requestFocus();
            }

            public void mouseEntered(MouseEvent e) {
            }

            public void mouseExited(MouseEvent e) {
            }

            public void mousePressed(MouseEvent e) {
            }

            public void mouseReleased(MouseEvent e) {
            }
            
        };
        
        header.setResizingAllowed(true);
        JScrollPane tableScroll = new JScrollPane(table);
        header.addMouseListener(focusTransfer);
        tableScroll.addMouseListener(focusTransfer);
                
        tables.put(table, tableScroll);
        tableIdentifier.put(table,getNewIdentifier());
        
        types.put(table, commandType);
        
        this.events.put(table, event);
        this.rows.put(table, rows);
        this.loadedRows.put(table, loadedRows);
        
        visibleComponents.add(tableScroll);
        
        // The log tab is created only when the first result arrives. Before that the log sits
        // directly in contentPanel. It becomes tab 0 here, so results start at index 1.
        if (tables.size() == 1){
            tabbedOutput.addTab(I18nHandler.i18n.tr("Log"), console, 
                    outputFieldScroller, I18nHandler.i18n.tr("Log"), null, null, new PopupMenuCreator(){
                        public JPopupMenu createPopupMenu() {
                            JPopupMenu menu = new JPopupMenu();
                            splitContentOutput.fillPopupMenu(menu);
                            return menu;
                        }                           
                    }, new WeakReference<Content>(OutputContent.this), true, false
            );
            contentPanel.remove(outputFieldScroller);
            contentPanel.add(tabbedOutput);
        }
        
        String toolTip;
        
        // Rows above the limit mean only part of the result was loaded. The tooltip then names the
        // limit instead of the command text, and the icon and title below change in the same way.
        if( rows > tableRedirect.getMaxLines()){
        	toolTip = I18nHandler.i18n.tr("Result is displayed partially (result limit is set to {0}).", I18nHandler.i18n.getLocalizedNumber(tableRedirect.getMaxLines()));
        }else{
        	toolTip = Util.shortenOneLine(event.getCommand().replace('\n', ' '), 80);
        }
        
        ImageIcon icon;
        if(rows > tableRedirect.getMaxLines()){
            icon = IconProviderUtils.getIconshockIconProvider("info").getIcon(IconProviderUtils.TABBED_PANE_DIM);
        }else{
            icon = IconProviderUtils.getIconshockIconProvider("table").getIcon(IconProviderUtils.TABBED_PANE_DIM);
        }
        
        String title = "";
        
        // With 1500 rows and a limit of 1000, the title reads "1,000 from 1,500 rows", using the
        // locale's number format.
        if( rows > tableRedirect.getMaxLines()){
        	title += I18nHandler.i18n.tr("{0} from ", I18nHandler.i18n.getLocalizedNumber(tableRedirect.getMaxLines()));
        }
        
        // A count of exactly one row uses the singular text. Every other count, including zero,
        // uses "{0} rows".
        if(rows == 1){
            title += I18nHandler.i18n.tr("1 row");
        }else{
            title += I18nHandler.i18n.tr("{0} rows", I18nHandler.i18n.getLocalizedNumber(rows.longValue()));
        }
        
        // The duration is added to the title only when a "query" timing exists. It is end minus
        // start, so 1200 and 3700 give 2500 before formatting.
        if(event.getCommandTiming() !=null && event.getCommandTiming().get("query") != null)
        {
        	long duration = event.getCommandTiming().get("query").getEnd() - event.getCommandTiming().get("query").getStart();
        	title += " / " + Utils.formatDuration(duration);
        }
        
        tabbedOutput.addTab(title, icon, tables.get(table),  toolTip, new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                removeTableTab(table);
            }
        }, new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                openPseudoHistoryInfo(table);
            }
        }, new PopupMenuCreator(){
            public JPopupMenu createPopupMenu() {
                return createPopUp(table);
            }                           
        }, new WeakReference<Content>(this), true, true);
        // The new result is selected straight away, so the user sees it in front of the log and of
        // older results.
        tabbedOutput.setSelectedComponent(tables.get(table));
        contentPanel.revalidate();
        
    }
    
    /**
     * Creates some info-item from the result and fires {@link #fireObjectInfoRequest(Object)}
     * with this new created object.
     * @param table The table whose info should be displayed. This internally calls
     * {@link #createPseudoHistoryInfo(String, CommandTiming, Long, Long, HistoryCommandExecutionType)}
     * with the correct parameters to create the history-item.
     */
    protected void openPseudoHistoryInfo(JTable table){
        // This expects the table to still be in the maps. For a removed table, events.get returns
        // null.
        fireObjectInfoRequest(createPseudoHistoryInfo(events.get(table).getCommand(), events.get(table).getCommandTiming(), rows.get(table), loadedRows.get(table), types.get(table)));
    }

    /**
     * Copy the given table's content to the clipboard
     *
     * @param table The result
     * @param withColumnNames If true, the name of the columns is also put to the clipboard 
     */
    private void copy(JTable table, boolean withColumnNames){
    	// A column selection means only the selected rows and columns are copied. Without one, the
    	// whole table is copied.
    	if(table.getSelectedColumnCount() > 0)
    		exportClipboard(table, withColumnNames, true);
    	else
    		exportClipboard(table, withColumnNames, false);
    }
    
    private void exportClipboard(JTable table, boolean withColumnNames, boolean onlySelected){
    	StringBuilder sb = new StringBuilder();
    	StringBuilder sb2 = new StringBuilder();
    	int[] selectedRows = table.getSelectedRows();
    	int[] selectedColumns = table.getSelectedColumns();
    	
    	sb2.append("<html><body><table>");
    	
    	if(withColumnNames){
    		sb2.append("<tr>");
    		int columnCount;
    		if(onlySelected)
    			columnCount = table.getSelectedColumnCount();
    		else
    			columnCount = table.getColumnCount();
    		for(int i=0; i < columnCount; i++){
    			String name;
    			// In selection mode, the header names come from the selected column indices, so
    			// they follow the same columns as the cell values below.
    			if(onlySelected)
    				name = table.getModel().getColumnName(selectedColumns[i]);
    			else
    				name = table.getModel().getColumnName(i);
    			sb2.append("<th style = 'background-color: #fafafa'>" + name + "</th>");	// Header background: #fafafa
    			sb.append(name+"\t");
    		}
    		// The last column is followed by a tab, which is replaced by the row's line break. The
    		// plain text therefore reads "a\tb\nc\td" for a 2x2 block.
    		sb.deleteCharAt(sb.length()-1).append("\n");
    		sb2.append("</tr>");
    	}
    	ResultSetTableModel model = ((ResultSetTableModel)table.getModel());
    	
    	if(onlySelected)
	    	for(int i=0; i < selectedRows.length; i++){
	    		sb2.append("<tr>");
	    		for(int j=0; j < selectedColumns.length; j++){
	    			Object value;
	    			int rowIndex = selectedRows[i];
	    			int colIndex = selectedColumns[j];
	    			
	    			//with the default formatter, copy the real cell value
	            	if(model.getValueFormatter(colIndex) instanceof DefaultFormatter && (model.getValueAt(rowIndex, colIndex) instanceof ResultCellValue)){
	            		value = ((ResultCellValue)model.getValueAt(rowIndex, colIndex)).getRealValueRef().get();
	            	}else{
	            		value = model.getValueAt(rowIndex, colIndex);
	            	}
	            	
	            	String toInsert;
	            	// A null cell becomes an empty string, so the row keeps its column count in
	            	// both the text and the HTML.
	            	if(value == null)
	            		//clipboard cannot handle null, so insert "" instead
	            		toInsert = "";
	            	else
	            		toInsert = value.toString();
		            sb.append(toInsert+"\t");
		            sb2.append("<td>" + toInsert + "</td>");
	    		}
	    		sb.deleteCharAt(sb.length()-1).append("\n");
	    		sb2.append("</tr>");
	    	}
    	else
    		for(int i=0; i < table.getRowCount(); i++){
	    		sb2.append("<tr>");
	    		for(int j=0; j < table.getColumnCount(); j++){
	    			Object value;
	    			
	    			//with the default formatter, copy the real cell value
	            	if(model.getValueFormatter(j) instanceof DefaultFormatter && (model.getValueAt(i, j) instanceof ResultCellValue)){
	            		value = ((ResultCellValue)model.getValueAt(i, j)).getRealValueRef().get();
	            	}else{
	            		value = model.getValueAt(i, j);
	            	}
	            	
	            	String toInsert;
	            	if(value == null)
	            		//clipboard cannot handle null, so insert "" instead
	            		toInsert = "";
	            	else
	            		toInsert = value.toString();
		            sb.append(toInsert+"\t");
		            sb2.append("<td>" + toInsert + "</td>");
	    		}
	    		sb.deleteCharAt(sb.length()-1).append("\n");
	    		sb2.append("</tr>");
	    	}
        // The trailing line break of the last row is dropped, so pasting does not add an empty
        // line.
        if(sb.length() > 0)
            sb.deleteCharAt(sb.length()-1);
        sb2.append("</table></body></html>");
        
        
        // The clipboard gets both an HTML table and tab-separated text, and the receiving
        // application picks the flavor it supports.
        java.awt.Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new BasicTransferable(sb2.toString(), sb.toString()), null);
    }
    
    /**
     * Creates an object representing an item of history for a given query and its result.
     * 
     * @param query is the command that is to be treated as history-query.
     * @param duration is the execution timing for this command.
     * @param rsfc is the number of result-set-lines.
     * @param lrsfc is the number of loaded result-set-lines.
     * @param commandType is the kind of the command.
     * @return the History-representation of the given query.
     */
    public static HistoryCommand createPseudoHistoryInfo(String query, CommandTiming duration, Long rsfc, Long lrsfc, HistoryCommandExecutionType commandType){
        HistoryCommand info = new HistoryCommand(null, null, query, null, null, duration, rsfc, lrsfc);
        info.setType(commandType);
        return info;
    }
    
    /**
     * For having quickly a list of all tables in the tabbedOutput
     * 
     * @return a new not-yet-used identifier
     */
    private Integer getNewIdentifier() {
        // The new identifier is one more than the largest identifier in use. Identifiers 1 and 3
        // give 4, and an empty map gives 1. Numbers are not reused while a higher one is still
        // open.
        Integer max = new Integer(0);
        for(Map.Entry<JTable, Integer>entry : tableIdentifier.entrySet() ){
            Integer timeStamp = entry.getValue();
            if(timeStamp.intValue()>max.intValue())
                max = timeStamp;
        }
        return (max = max.intValue()+1);
    }

    /**
     * Show the log (even if there are tabs with results).
     * 
     */
    public void showLog() {
        // With no results there is no tabbed pane, and the log is already the only thing shown.
        if(tables.size()>=1)
            tabbedOutput.setSelectedComponent(outputFieldScroller);
    }

    /**
     * The OutputContent has only one central {@link #contentPanel}.
     */
    public JComponent getComponent() {
        return contentPanel;
    }

    /**
     * OutputContent's are called "Output".
     */
    public String getName() {
        return I18nHandler.i18n.tr("Output");
    }

    /**
     * Erase the output.
     */
    public void clearOutput() {
        splitContentOutput.erase();
    }

    /**
     * Stop the output of the current command.
     */
    public void cancelOutput() {
        splitContentOutput.stopOutput();
    }

    /**
     * Does nothing.
     */
    public void apply(AppearanceConfiguration config) {
    }

    /**
     * Does nothing.
     */
    public void setCursor(Cursor normal) {
    }

    public IconProvider getIcon() {
        return outputIcon;
    }

    public boolean isHideOnClose() {
        return true;
    }

    public ContentType getType() {
        return ContentType.Output;
    }

    public boolean hasToolbar() {
        return false;
    }

    /**
     * Saves the output.
     * @see SplitContentOutput#saveOutput(boolean)
     */
    public void saveOutput() {
        splitContentOutput.saveOutput(true);
    }

    /**
     * Returns the {@link SplitContentOutput} holding the log.
     */
    public Output getOutput() {
        return splitContentOutput;
    }

    public boolean isCloseable() {
        // This Content can't be closed...
        return false;
    }

    public boolean hasPosition() {
        return true;
    }

    public JToolBar createToolBar() {
        return null;
    }

    public void addPositionListener(PositionListener listener) {
        // can't listen on caret or selection - the log-window does not have one

    }

    public void removePositionListener(PositionListener listener) {
        // can't listen on caret or selection - the log-window does not have one

    }

    public void insertText(String text) {
    }
    
    /**
     * 
     * Sets the maximum count of result lines <br />
     * If newMaxLines differs from maximum count of result lines actual value determined by WindowConfiguration an OutputContentEvent is fired.
     * 
     * @param newMaxLines The maximum count of result lines to set
     */
    public void setMaxLines(int newMaxLines) {
    	// Nothing happens when the value is unchanged, so listeners hear only real changes. The
    	// printer's limit and the stored window configuration are both updated before the event is
    	// fired.
    	if(newMaxLines == tableRedirect.getMaxLines())
    		return;
    	
        int oldMaxLines = tableRedirect.getMaxLines();
    	tableRedirect.setMaxLines(newMaxLines);
        ((MainWindow)executorHolder).getEnvironment().getWindowConfiguration().setMaxLines(newMaxLines);
        
        this.fireLinesLimitChanged(oldMaxLines, newMaxLines);
    }
    
    /**
     * Gets the maximum count of result lines
     * 
     * @return the maximum count of result lines
     */
    public int getMaxLines(){
    	return ((MainWindow)executorHolder).getEnvironment().getWindowConfiguration().getMaxLines();
    }

    public void dropAllTables() {
        // The keys are copied first because removeTableTab changes the map during the loop. Tabs
        // marked as fixed are skipped and stay open.
        List<JTable> tables2 = new ArrayList<JTable>(tables.keySet());
        for(JTable table : tables2){
            int index = visibleComponents.indexOf(tables.get(table));
            TabbedPaneCloseable.TabbedPaneCloseablePanel tp = (TabbedPaneCloseable.TabbedPaneCloseablePanel) tabbedOutput.getTabComponentAt(index);
            if (tp.isFixed())
                continue;
            removeTableTab(table);
        }
    }

    public String getTooltip() {
        return I18nHandler.i18n.tr("Results from SQL editors");
    }

    
    /**
     * We don't want the log window to be focussed if an editor window
     * is present (which will very likely produce the results).
     * @return 4 as low priority.
     */
    public int focusPriority() {
        // The value 4 is a low priority, so an editor window that produces the results gets the
        // focus ahead of the log.
        return 4;
    }

    /**
     * The output-content usually uses a tabbed pane where all the result-tables
     * are shown. The first tab is the log (there is an own icon and tooltip text).
     * @return the tabbed pane with all result-tables.
     */
    public TabbedPaneCloseable getTabbedOutput() {
        return tabbedOutput;
    }

    /**
     * The output-content usually uses a tabbed pane where all the result-tables
     * are shown. The first tab is the log, and every added tab is having a table
     * shown.
     * @return a set of all these result-tables (result of SELECT statements etc).
     * The table can be chosen from the ui, so
     * {@link TabbedPaneCloseable#getSelectedIndex()} gives the index of the 
     * selected tab (0 is the log, 1 is the first result etc.).
     */
    public Set<JTable> getTables() {
        return tables.keySet();
    }
    

    /**
     * @return The current visible Component.
     * Note: has to be called in the Event Dispatch Thread
     */
    public Component getCurrentShownComponent() {
    	// This method reads Swing state and therefore refuses to run off the event dispatch
    	// thread.
    	if (!SwingUtilities.isEventDispatchThread())
    		throw new RuntimeException("no event dispatch thread");
    	
        final Component result;
        if (tabbedOutput != null  && tabbedOutput.isShowing()) {
            // Every tab's component is assumed to be a scroll pane. Its view is a table for
            // results, and for a panel the panel's first child is returned.
            Component c = ((JScrollPane)tabbedOutput.getSelectedComponent()).getViewport().getComponent(0);
            if (c instanceof JTable) {
                result = c;
            }else if (c instanceof JPanel){
                result = ((JPanel)c).getComponent(0);
            }else{
                result = null;
            }
        }else{
            // When the tabbed pane is not showing, only the log exists, so its text pane is the
            // visible component.
            result = splitContentOutput.getLogTextPane();
        }
        
        return result;
    }
    
    public void detach() {
        // The listeners are removed while executorHolder is still set, because reaching the
        // executor and its configuration goes through it.
        splitContentOutput.removeSplitContentOutputListener(spitContentOutputListener);
        splitContentOutput.detach();
        this.executorHolder.getExecutor().getEnvironment().getOtherConfiguration().removeOtherConfigurationListener(otherConfigurationListener);
        executorHolder.getExecutor().removeExecutorListener(exceptionExecutorListener);
        if( tableRedirect != null){
        	tableRedirect.detach();
        }
        // executorHolder is cleared only after every listener has been unregistered. Methods that
        // use it must not be called after detach.
        executorHolder = null;
        super.detach();
    }
    
    public void copy(){
        Component comp = tabbedOutput.getSelectedComponent();
        
        JTable targetTable = null;
        
        // This finds the table whose scroll pane is the selected tab. When the log tab is
        // selected, nothing matches and nothing is copied.
        for(JTable candidate : tables.keySet()){
            if(tables.get(candidate).equals(comp)){
                targetTable = candidate;
                break;
            }
        }
        
        if(targetTable != null)
            copy(targetTable, false);
    }
    
    /**
     * Copy the contents of the selected result with column names
     */
    public void copyWithColumnNames(){
        Component comp = tabbedOutput.getSelectedComponent();
        
        JTable targetTable = null;
        
        for(JTable candidate : tables.keySet()){
            if(tables.get(candidate).equals(comp)){
                targetTable = candidate;
                break;
            }
        }
        
        if(targetTable != null)
            copy(targetTable, true);
    }

    
    public void doPostShowAction() {
    }
    
    /**
     * Similar to the {@link EditorContent#triggerFindDialog(MainWindow)} method, this method
     * is used to trigger the find action in the log window.
     * <br/>
     * The find action is either performed on the text in the {@link SplitContentOutput} or on
     * the selected resultset table, depending on which one is shown.
     * 
     * @param mainWindow The main-window used as in {@link EditorContent#triggerFindDialog(MainWindow)}
     * @see EditorContent#triggerFindDialog(MainWindow)
     */
    public void triggerFindDialog(MainWindow mainWindow){
        Component component = getCurrentShownComponent();
        if (component instanceof JTextComponent) {
            JTextComponent text = (JTextComponent) component;
            new FindReplaceDialog(mainWindow, text.getSelectedText(), new TextFindReplaceEngine((JTextComponent) text), true).setVisible(true);
        }else if (component instanceof JTable) {
            JTable result = (JTable) component;
            new FindReplaceDialog(mainWindow, null, new TableFindEngine(result), true).setVisible(true);
        }
    }

    public void postFindAction() {
    }

    @Override
    public void setSplitContainer(SplitContainer splitContainer) {
    }

    @Override
    public void triggerFindNext() {
    }

    @Override
    public void triggerFindPrevious() {
    }

    @Override
    public void triggerClearSearchEngine() {
    }

    @Override
    public boolean isInActiveSearchState() {
        return false;
    }

}

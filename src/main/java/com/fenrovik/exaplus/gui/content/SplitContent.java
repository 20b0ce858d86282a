/*
 * Builds an SQL editor tab with a text editor, its toolbar and its status bar in the upper half of
 * a vertical split, and executor output in the lower half. Editor text goes to the executor.
 * Printed output lands in the log component from SplitContentOutput. Result sets arrive through
 * TableResultSetPrinter and become closable table tabs beside a Log tab. The class keeps parallel
 * maps for each result table, and tracks whether a command runs or a result is printing to drive
 * the execute and stop buttons. It saves the editor text, divider position and row limit as XML
 * and restores them from it.
 */
package com.fenrovik.exaplus.gui.content;

import com.fenrovik.common.Util;
import com.fenrovik.common.executor.CommandTiming;
import com.fenrovik.common.executor.ExecutorEvent;
import com.fenrovik.configurationserver.IconProvider;
import com.fenrovik.configurationserver.IconProviderUtils;
import com.fenrovik.configurationserver.execeptions.ConfigFileException;
import com.fenrovik.connectionpool.ExtDBAccess;
import com.fenrovik.exaplus.EXAplusEnvironmentGUI;
import com.fenrovik.exaplus.Utils;
import com.fenrovik.exaplus.configuration.AppearanceConfiguration;
import com.fenrovik.exaplus.gui.MainWindow;
import com.fenrovik.exaplus.gui.PopupMenuCreator;
import com.fenrovik.exaplus.gui.TabbedPaneCloseable;
import com.fenrovik.exaplus.gui.editor.EXAplusTextArea;
import com.fenrovik.exaplus.history.HistoryCommandExecutionType;
import com.fenrovik.exaplus.multilang.I18nHandler;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;

import org.w3c.dom.Element;

/**
 * Split Content container, keeps SQL box and logger at the same time.
 */
public class SplitContent extends AbstractQueryContent
{

	/**
	 * Output-mode selector over the three icons below; its selection decides which extra control
	 * rebuildOutputToolbarElements puts on the toolbar.
	 */
	JComboBox comboBox;
	final ImageIcon table = IconProviderUtils.getIconshockIconProvider("table").getIcon(
			IconProviderUtils.COMBOBOX_FULL_DIM);
	final ImageIcon console = IconProviderUtils.getIconshockIconProvider("command_line").getIcon(
			IconProviderUtils.COMBOBOX_FULL_DIM);
	final ImageIcon file = IconProviderUtils.getIconshockIconProvider("editor_new").getIcon(
			IconProviderUtils.COMBOBOX_FULL_DIM);
	final JTextField fileField = new JTextField();
	/**
	 * Row-limit spinner for the table printer; all three size queries return width 100, so the
	 * GridBag toolbar neither stretches nor squeezes it, while the height still comes from Swing.
	 */
	final JSpinner linesSpinner = new JSpinner()
	{
		@Override
		public Dimension getPreferredSize()
		{
			return new Dimension(100, super.getPreferredSize().height);
		}

		@Override
		public Dimension getMinimumSize()
		{
			return new Dimension(100, super.getMinimumSize().height);
		}

		@Override
		public Dimension getMaximumSize()
		{
			return new Dimension(100, super.getMaximumSize().height);
		}
	};

	final JPanel inputPanel = new JPanel();
	final JPanel outputPanel = new JPanel();

	final EXAplusTextArea inputArea;

	final SplitContentOutput splitContentOutput;
	final JSplitPane splitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT);

	final JPanel contentPanel;

	/**
	 * Maps each result table to the scroll pane shown as its tab; the five maps below use the same
	 * key and hold the query, execution type, timing, total rows and loaded rows that
	 * openPseudoHistoryInfo reports. All six are filled in addTableTab and emptied together in
	 * removeTableTab.
	 */
	final LinkedHashMap<JTable, Component> tables = new LinkedHashMap<JTable, Component>();
	final LinkedHashMap<JTable, String> queries = new LinkedHashMap<JTable, String>();
	final LinkedHashMap<JTable, HistoryCommandExecutionType> types = new LinkedHashMap<JTable, HistoryCommandExecutionType>();
	final LinkedHashMap<JTable, CommandTiming> timings = new LinkedHashMap<JTable, CommandTiming>();
	final LinkedHashMap<JTable, Long> rows = new LinkedHashMap<JTable, Long>();
	final LinkedHashMap<JTable, Long> loadedRows = new LinkedHashMap<JTable, Long>();
	/**
	 * Mirrors the tab order of tabbedOutput: index 0 is the log component, then one scroll pane
	 * per table, so an index here is also a tab index.
	 */
	final List<Component> visibleComponents = new ArrayList<Component>();

	final JComponent outputFieldScroller;

	final TabbedPaneCloseable tabbedOutput = new TabbedPaneCloseable();

	JButton executeButton, executeSelectionButton, openButton, saveButton,
			saveOutputButton, clearButton;
	/**
	 * Read by updateState to lock the editor and by updateButtons to disable both execute buttons.
	 */
	boolean executionInProcess = false;

	/**
	 * True between printResultStart and printResultStop; while it is set, the stop button cancels
	 * printing instead of interrupting the executor.
	 */
	boolean printingResult = false;

	/**
	 * Initial value of the row-limit spinner and therefore of the table printer's line limit.
	 */
	public static int DEFAULT_MAX_ROWS = 100;
	protected File linkedFile = null;

	TableResultSetPrinter tableRedirect = null;

	public SplitContent(ExecutorHolder execHolder, EXAplusEnvironmentGUI env)
	{

		super(execHolder, env);

		tabbedOutput.setTabPlacement(SwingConstants.BOTTOM);

		// The output object must exist before the executor receives it as its sink; its listener
		// toggles printingResult and refreshes the stop button.
		splitContentOutput = new SplitContentOutput(execHolder, this, statusBar);
		getExecutor().setOutput(splitContentOutput);
		splitContentOutput.addSplitContentOutputListener(new SplitContentOutputListener()
		{

			public void printResultStart()
			{
				printingResult = true;
				updateStopButton();

			}

			public void printResultStop()
			{
				printingResult = false;
				updateStopButton();
			}
		});

		inputArea = new EXAplusTextArea(env, getExecutor());
		inputArea.addPositionListener(positionListener);
		// Every insert, removal or attribute change reports the whole editor text as the new
		// "content" value, with no old value.
		inputArea.getDocument().addDocumentListener(new DocumentListener()
		{
			public void changedUpdate(DocumentEvent e)
			{
				try
				{
					fireConfigurationChanged("content", null,
							inputArea.getDocument().getText(0, inputArea.getDocument().getLength()));
				}
				catch (BadLocationException e1)
				{
					e1.printStackTrace();
				}
			}

			public void insertUpdate(DocumentEvent e)
			{
				try
				{
					fireConfigurationChanged("content", null,
							inputArea.getDocument().getText(0, inputArea.getDocument().getLength()));
				}
				catch (BadLocationException e1)
				{
					e1.printStackTrace();
				}
			}

			public void removeUpdate(DocumentEvent e)
			{
				try
				{
					fireConfigurationChanged("content", null,
							inputArea.getDocument().getText(0, inputArea.getDocument().getLength()));
				}
				catch (BadLocationException e1)
				{
					e1.printStackTrace();
				}
			}
		});

		contentPanel = new JPanel_FocusableContentComponent(this, inputArea);
		contentPanel.setLayout(new BorderLayout());
		contentPanel.add(splitter);

		inputPanel.setLayout(new BorderLayout());
		inputPanel.add(getToolBar(), BorderLayout.NORTH);
		inputPanel.add(statusBar, BorderLayout.SOUTH);
		inputPanel.add(new JScrollPane(inputArea));

		// Built before the two toolbar calls below because rebuildOutputToolbarElements reads its
		// selection; a combo box filled from an array starts on its first item, so table mode and
		// the row spinner are shown first.
		comboBox = new JComboBox(new Object[] { table, console, file });
		addToolbarOutputElements();
		rebuildOutputToolbarElements();

		// Until a result table exists the log component sits directly in the output panel;
		// addTableTab moves it into tabbedOutput.
		outputFieldScroller = splitContentOutput.getOutputComponent();
		visibleComponents.add(outputFieldScroller);

		outputPanel.setLayout(new BorderLayout());
		outputPanel.add(outputFieldScroller);

		splitter.add(inputPanel, JSplitPane.TOP);
		splitter.add(outputPanel, JSplitPane.BOTTOM);
		splitter.setOneTouchExpandable(true);
		// Divider moves are reported as configuration changes with old and new positions as
		// strings.
		splitter.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY,
				new PropertyChangeListener()
				{
					public void propertyChange(PropertyChangeEvent evt)
					{
						fireConfigurationChanged("splitter", evt.getOldValue().toString(), evt.getNewValue().toString());
					}
				});
		splitter.setDividerLocation(200);

		// Set before buildTableRedirect, which reads the spinner to give the printer its starting
		// limit.
		linesSpinner.setValue(DEFAULT_MAX_ROWS);
		buildTableRedirect();

		// Runs last because it touches the editor and the execute buttons that the toolbar
		// created.
		updateState();
	}

	/**
	 * Creates the result-set printer that routes tables to addTableTab and SQL or memory errors to
	 * the log, then ties the spinner to its line limit, so a change applies to later results.
	 */
	private void buildTableRedirect()
	{
		this.tableRedirect = new TableResultSetPrinter(executorHolder, (Integer) linesSpinner.getValue())
		{
			@Override
			public void addTableTab(JTable table, ExecutorEvent event, Long numRows, Long loadedRows,
					HistoryCommandExecutionType type)
			{
				SplitContent.this.addTableTab(table, event.getCommand(), event.getCommandTiming(), numRows,
						loadedRows, type);
			}

			@Override
			public void printSQLException(SQLException e)
			{
				try
				{
					splitContentOutput.print(4, e);
				}
				catch (IOException ioe)
				{
					ioe.printStackTrace();
				}
			}

			@Override
			public void printInsufficientMemoryException()
			{
				try
				{
					splitContentOutput.println(4, I18nHandler.i18n.tr("Insufficient memory to display result."));
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		};
		linesSpinner.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				tableRedirect.setMaxLines((Integer) linesSpinner.getValue());
			}
		});
	}

	/**
	 * Lays out the controls left to right with zero horizontal weight; addToolbarOutputElements
	 * later adds a weighted empty label that pushes the output controls to the right. The tooltip
	 * call must follow the button creation because it dereferences both execute buttons.
	 */
	@Override
	public JToolBar createToolBar()
	{
		JToolBar toolbar = new JToolBar();
		toolbar.setRollover(true);
		toolbar.setFloatable(false);

		toolbar.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();

		c.fill = GridBagConstraints.BOTH;
		c.weightx = 0;

		toolbar.add(new JToolBar.Separator(), c);
		toolbar.add(createSaveButton(), c);
		toolbar.add(new JToolBar.Separator(), c);

		toolbar.add(createExecuteButton(), c);
		toolbar.add(createExecuteSelectedButton(), c);
		toolbar.add(stopButton, c);
		toolbar.add(new JToolBar.Separator(), c);
		toolbar.add(historyBackButton, c);
		toolbar.add(historyForwardButton, c);
		toolbar.add(new JToolBar.Separator(), c);

		toolbar.add(connectionList, c);
		toolbar.add(new JToolBar.Separator(), c);

		updateToolbarTooltips();

		return toolbar;
	}

	/**
	 * The empty label with weight 1 takes all spare width; the mode combo box is added only when
	 * that system property is set.
	 */
	public void addToolbarOutputElements()
	{
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1;
		getToolBar().add(new JLabel(), c);
		c.weightx = 0;

		if (System.getProperty("srp.devil") != null)
		{
			getToolBar().add(comboBox, c);
		}
	}

	/**
	 * Starts disabled; updateButtons enables it once the executor has a connected access.
	 */
	private Component createExecuteButton()
	{

		IconProvider iconshockIconProvider = IconProviderUtils
				.getIconshockIconProvider("execution_execute_selection");
		
		
		executeButton = new JButton();
		iconshockIconProvider.applyToButton(executeButton, IconProviderUtils.SECTION_TOOLBAR_DIM);
		executeButton.setEnabled(false);
		executeButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				executeBuffer();
			}
		});

		return executeButton;

	}

	private Component createExecuteSelectedButton()
	{

		IconProvider iconshockIconProvider = IconProviderUtils
				.getIconshockIconProvider("execution_execute_selection");
		executeSelectionButton = new JButton();
		iconshockIconProvider.applyToButton(executeSelectionButton, IconProviderUtils.SECTION_TOOLBAR_DIM);
		executeSelectionButton.setEnabled(false);

		executeSelectionButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				executeSelectedBuffer();
			}
		});

		return executeSelectionButton;

	}

	private Component createSaveButton()
	{
		IconProvider iconshockIconProvider = IconProviderUtils.getIconshockIconProvider("floppy_disk");
		saveButton = new JButton();
		iconshockIconProvider.applyToButton(saveButton, IconProviderUtils.SECTION_TOOLBAR_DIM);
		saveButton.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent e)
			{
				saveFile(false);
			}

		});
		return saveButton;
	}

	private Component createSaveOutputButton()
	{
		IconProvider iconshockIconProvider = IconProviderUtils
				.getIconshockIconProvider("floppy_disk");
		saveOutputButton = new JButton();
		iconshockIconProvider.applyToButton(saveOutputButton, IconProviderUtils.SECTION_TOOLBAR_DIM);
		saveOutputButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				splitContentOutput.saveOutput(true);
			}
		});
		return saveOutputButton;
	}

	private Component createClearButton()
	{
		IconProvider iconshockIconProvider = IconProviderUtils
				.getIconshockIconProvider("trash");
		clearButton = new JButton();
		iconshockIconProvider.applyToButton(clearButton, IconProviderUtils.SECTION_TOOLBAR_DIM);
		clearButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				clearOutput();
			}
		});
		return clearButton;
	}

	/**
	 * Matches the toolbar to the chosen mode: table shows the spinner, console shows neither, file
	 * shows the file field. Removing an absent child has no effect in Swing, so the method can run
	 * again for any selection.
	 */
	protected void rebuildOutputToolbarElements()
	{
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 0;

		Object selected = comboBox.getSelectedItem();

		if (selected == table)
		{
			getToolBar().remove(fileField);
			getToolBar().add(linesSpinner, c);
		}

		if (selected == console)
		{
			getToolBar().remove(fileField);
			getToolBar().remove(linesSpinner);
		}

		if (selected == file)
		{
			getToolBar().add(fileField, c);
			getToolBar().remove(linesSpinner);
		}

		// Revalidate and repaint so the changed toolbar children are laid out and drawn again.
		getToolBar().revalidate();
		getToolBar().repaint();
	}

	/**
	 * Finds the tab through the table's scroll pane in visibleComponents. Example: with the log, A
	 * and B shown, removing A gives index 1, which is also A's tab. When the last table goes, the
	 * Log tab at 0 is removed and the log component returns directly to the output panel.
	 */
	protected void removeTableTab(JTable table)
	{
		int index = visibleComponents.indexOf(tables.get(table));
		tabbedOutput.removeTabAt(index);

		types.remove(table);
		queries.remove(table);
		timings.remove(table);
		rows.remove(table);
		loadedRows.remove(table);
		// Removed by the same index as the tab, so the list and the tabs stay aligned.
		visibleComponents.remove(index);
		tables.remove(table);
		if (tables.size() == 0)
		{ // reset to console view
			tabbedOutput.removeTabAt(0);
			outputPanel.remove(tabbedOutput);
			outputPanel.add(outputFieldScroller);
		}
		contentPanel.revalidate();
	}

	/**
	 * Registers the table in all maps, wraps it in a scroll pane, then adds and selects a closable
	 * tab. The first table switches the output panel from the bare log component to tabbedOutput,
	 * with the Log tab first.
	 */
	protected void addTableTab(JTable table, String query, CommandTiming timing, Long numRows, Long loadedRows,
			HistoryCommandExecutionType type)
	{
		table.getTableHeader().setResizingAllowed(true);
		final JScrollPane scrollPane = new JScrollPane(table);
		tables.put(table, scrollPane);
		types.put(table, type);
		queries.put(table, query);
		this.timings.put(table, timing);
		rows.put(table, numRows);
		this.loadedRows.put(table, loadedRows);
		visibleComponents.add(scrollPane);

		if (tables.size() == 1)
		{
			tabbedOutput.addTab(I18nHandler.i18n.tr("Log"), console, outputFieldScroller);
			outputPanel.remove(outputFieldScroller);
			outputPanel.add(tabbedOutput);
		}

		// Newlines become spaces so the query fits on one line; it is then shortened to 80
		// characters for the tab tooltip.
		String shortQuery = Util.shortenOneLine(query.replace('\n', ' '), 80);

		ImageIcon icon = null;
		// Shows a table icon when all rows were loaded, and a row-limit icon when the load stopped
		// short, e.g. 5000 rows with 100 loaded.
		if (numRows.equals(loadedRows))
		{
			icon = IconProviderUtils.getIconshockIconProvider("table").getIcon(
					IconProviderUtils.TABBED_PANE_DIM);
		}
		else
		{
			icon = IconProviderUtils.getIconshockIconProvider("row_limit").getIcon(
					IconProviderUtils.TABBED_PANE_DIM);
		}

		// The label reads "1 row" or the localized count followed by "rows". When a timing exists,
		// " / " and the formatted difference of end minus start are added.
		String tabName = "";
		if (numRows.longValue() == 1)
		{
			tabName = tabName + I18nHandler.i18n.tr("1 row");
		}
		else
		{
			tabName = tabName + I18nHandler.i18n.tr("{0} rows", I18nHandler.i18n.getLocalizedNumber(numRows.longValue()));
		}
		if (timing != null)
		{
			long durationVal = timing.getEnd() - timing.getStart();
			tabName += " / " + Utils.formatDuration(durationVal);
		}

		// The listeners close the tab, open the info view, and build a context menu with an Info
		// item; this content is passed through a weak reference.
		tabbedOutput.addTab(tabName, icon, tables.get(table), shortQuery, new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				removeTableTab(table);
			}
		}, new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				openPseudoHistoryInfo(table);
			}
		}, new PopupMenuCreator()
		{
			public JPopupMenu createPopupMenu()
			{
				JPopupMenu pm = new JPopupMenu();
				JMenuItem infoItem = new JMenuItem(I18nHandler.i18n.tr("Info"));
				infoItem.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						openPseudoHistoryInfo(table);
					}
				});
				InfoContent.infoIcon.applyToButton(infoItem, IconProviderUtils.CONTEXT_MENU);
				pm.add(infoItem);
				
				return pm;
			}
		}, new WeakReference<Content>(this), true, true);

		tabbedOutput.setSelectedComponent(tables.get(table));
		contentPanel.revalidate();
	}

	/**
	 * Sends this table's stored metadata as an info request; the table must still be present in
	 * all five maps.
	 */
	protected void openPseudoHistoryInfo(JTable table)
	{
		fireObjectInfoRequest(OutputContent.createPseudoHistoryInfo(queries.get(table), timings.get(table),
				rows.get(table), loadedRows.get(table), types.get(table)));
	}

	/**
	 * Acts only when table tabs exist, since otherwise the log is the only view and no tabbed pane
	 * is shown.
	 */
	protected void showLog()
	{
		if (tables.size() >= 1)
		{
			tabbedOutput.setSelectedComponent(outputFieldScroller);
		}
	}

	/**
	 * chooseName is passed on to ContentUtils; the toolbar save button passes false.
	 */
	public void saveFile(boolean chooseName)
	{
		ContentUtils.saveFile(getComponent(), environment, I18nHandler.i18n.tr("Save SQL File"), inputArea, chooseName);
	}

	@Override
	public void updateToolbarTooltips()
	{
		
		this.executeButton.setToolTipText(I18nHandler.i18n.tr("Execute contents of SQL editor - Shift-Enter"));
		this.executeSelectionButton.setToolTipText(I18nHandler.i18n.tr("Execute selected contents of SQL editor"));
		super.updateToolbarTooltips();
	}

	@Override
	public JComponent getComponent()
	{
		return this.contentPanel;
	}

	/**
	 * Uses the linked file's name once one is set, else a fixed localized label.
	 */
	@Override
	public String getName()
	{
		if (linkedFile != null)
		{
			return linkedFile.getName();
		}
		else
		{
			return I18nHandler.i18n.tr("Ext. editor");
		}

	}

	public EXAplusTextArea getInputBox()
	{
		return inputArea;
	}

	public void clearOutput()
	{
		splitContentOutput.erase();
	}

	/**
	 * With no selection, getSelectedText returns null, and that value is passed to the executor
	 * unchanged.
	 */
	public void executeSelectedBuffer()
	{
		 getExecutor().executeText(null, inputArea.getSelectedText());
	}

	public void executeBuffer()
	{
		getExecutor().executeText(null, inputArea.getText());
	}

	@Override
	synchronized protected void updateState()
	{
		super.updateState();
		// editable state must be the opposite of the execution state
		if (executionInProcess == inputArea.isEditable())
		{
			// Changes editability only when it equals the execution flag; e.g. a running command
			// with an editable area makes the area read-only.
			if (executionInProcess)
			{
				inputArea.setEditable(false);
			}
			else
			{
				inputArea.setEditable(true);
			}
		}
		updateButtons();
	}

	/**
	 * Both execute buttons are enabled only when no command runs and the executor has an access
	 * that reports itself connected.
	 */
	protected void updateButtons()
	{
		if (executionInProcess)
		{
			executeButton.setEnabled(false);
			executeSelectionButton.setEnabled(false);
		}
		else
		{
			ExtDBAccess access = getExecutor().getAccess();

			if (access != null && access.isConnected())
			{
				executeButton.setEnabled(true);
				executeSelectionButton.setEnabled(true);
			}
			else
			{
				executeButton.setEnabled(false);
				executeSelectionButton.setEnabled(false);
			}
		}

	}

	public void cancelOutput()
	{
		splitContentOutput.stopOutput();
	}

	@Override
	public void apply(AppearanceConfiguration conf)
	{
		conf.applyTo(splitter);
	}

	public void setCursor(Cursor cur)
	{
		;
	}

	public boolean hasToolbar()
	{
		return true;
	}

	public void nextCommand()
	{

	}

	public void prevCommand()
	{

	}

	/**
	 * While a result is printing, the stop request cancels the printing; otherwise it interrupts
	 * the running command.
	 */
	public void stopCommand()
	{
		if (printingResult)
		{
			cancelOutput();
		}
		else
		{
			getExecutor().interupt();
		}
	}

	/**
	 * Reports the inherited running-command flag; printingResult is not included.
	 */
	public boolean isProcessing()
	{
		return commandBeingExecuted;
	}

	public IconProvider getIcon()
	{
		return IconProviderUtils.getIconshockIconProvider("write");
	}

	/**
	 * Inserts at the caret while holding the AWT tree lock; a bad offset only prints a stack
	 * trace.
	 */
	public void insertText(String value)
	{
		synchronized (inputArea.getTreeLock())
		{
			int caretPosition = inputArea.getCaretPosition();
			try
			{
				inputArea.getDocument().insertString(caretPosition, value, null);
			}
			catch (BadLocationException e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean isHideOnClose()
	{
		return false;
	}

	/**
	 * Also active while results print, even if no command is running.
	 */
	@Override
	protected boolean isStopButtonActive()
	{
		if (printingResult)
		{
			return true;
		}
		return super.isStopButtonActive();
	}

	@Override
	public ContentType getType()
	{
		return ContentType.ExtendedEditor;
	}

	/**
	 * Reads the Content, Divider and Rows children that serialize writes, matching names without
	 * regard to case. Content is inserted at offset 0, ahead of any existing text, and empty
	 * Content is skipped. An unparsable divider or row number leaves the current value.
	 */
	@Override
	public void apply(Element e)
	{
		super.apply(e);
		for (org.w3c.dom.Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (!(n instanceof org.w3c.dom.Element))
				continue;
			org.w3c.dom.Element el = (org.w3c.dom.Element) n;
			if (el.getNodeName().equalsIgnoreCase("Content"))
			{
				String nodeVal = el.getTextContent();
				if (nodeVal == null || nodeVal.length() == 0)
				{
					continue;
				}
				try
				{
					inputArea.getDocument().insertString(0, nodeVal, null);
				}
				catch (BadLocationException e1)
				{
					// no way to handle it, simply ignore
				}
			}
			if (el.getNodeName().equalsIgnoreCase("Divider"))
			{
				String nodeVal = el.getAttribute("location");
				try
				{
					int value = Integer.parseInt(nodeVal);
					splitter.setDividerLocation(value);
				}
				catch (NumberFormatException nfe)
				{
					// no way to handle it, simply ignore
				}
			}
			if (el.getNodeName().equalsIgnoreCase("Rows"))
			{
				String nodeVal = el.getAttribute("max");
				try
				{
					int value = Integer.parseInt(nodeVal);
					linesSpinner.setValue(value);
				}
				catch (NumberFormatException nfe)
				{
					// no way to handle it, simply ignore
				}
			}
		}

	}

	/**
	 * Adds Content with the full editor text, Divider with the split location and Rows with the
	 * spinner value to the superclass element; apply reads the same names back.
	 */
	@Override
	public org.w3c.dom.Element serialize(org.w3c.dom.Document doc,
			Collection<ConfigFileException> exceptionCollector)
	{
		org.w3c.dom.Element e = super.serialize(doc, exceptionCollector);
		org.w3c.dom.Element content = doc.createElement("Content");
		try
		{
			content.setTextContent(inputArea.getDocument().getText(0, inputArea.getDocument().getLength()));
		}
		catch (Exception t)
		{
			// should really never happen
		}
		e.appendChild(content);
		org.w3c.dom.Element divider = doc.createElement("Divider");
		divider.setAttribute("location", "" + splitter.getDividerLocation());
		e.appendChild(divider);
		org.w3c.dom.Element rows = doc.createElement("Rows");
		rows.setAttribute("max", "" + linesSpinner.getValue());
		e.appendChild(rows);
		return e;
	}

	public void setAccess(ExtDBAccess access)
	{
		connectionList.setSelectedItem(access);
	}

	public void saveOutput()
	{
		splitContentOutput.saveOutput(true);
	}

	@Override
	public boolean isCloseable()
	{
		return true;
	}

	@Override
	public boolean hasPosition()
	{
		return true;
	}

	@Override
	public Point getPosition()
	{
		return inputArea.getPosition();
	}

	@Override
	public String getTooltip()
	{
		return I18nHandler.i18n.tr("Extended SQL editor (Fix association with )");
	}

	@Override
	public int focusPriority()
	{
		return 18;
	}

	/**
	 * Releases the output, the editor and the table printer before the superclass detaches.
	 */
	@Override
	public void detach()
	{

		if (splitContentOutput != null)
		{
			splitContentOutput.detach();
		}
		if (inputArea != null)
		{
			inputArea.detach();
		}
		if (tableRedirect != null)
		{
			this.tableRedirect.detach();
		}
		super.detach();
	}

	@Override
	public void triggerFindDialog(MainWindow mainWindow)
	{
	}

	@Override
	public void postFindAction()
	{
	}

	@Override
	public void setSplitContainer(SplitContainer splitContainer)
	{
	}

	@Override
	public void triggerFindNext()
	{
	}

	@Override
	public void triggerFindPrevious()
	{
	}

	@Override
	public void triggerClearSearchEngine()
	{
	}

	@Override
	public boolean isInActiveSearchState()
	{
		return false;
	}

	@Override
	public void doPostShowAction()
	{
	}

	@Override
	public void doPostInactiveAction()
	{
	}
}

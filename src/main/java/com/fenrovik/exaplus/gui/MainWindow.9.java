package com.fenrovik.exaplus.gui;

import com.fenrovik.common.Output;
import com.fenrovik.common.Util;
import com.fenrovik.configurationserver.IconProvider;
import com.fenrovik.configurationserver.IconProviderUtils;
import com.fenrovik.exaplus.EXAplus;
import com.fenrovik.exaplus.EXAplusEnvironmentGUI;
import com.fenrovik.exaplus.EXAplusExecutor;
import com.fenrovik.exaplus.configuration.WindowConfiguration;
import com.fenrovik.exaplus.gui.content.CloseVetoException;
import com.fenrovik.exaplus.gui.content.Content;
import com.fenrovik.exaplus.gui.content.ContentContainer;
import com.fenrovik.exaplus.gui.content.EditorContent;
import com.fenrovik.exaplus.gui.content.ExecutorHolder;
import com.fenrovik.exaplus.gui.content.ExtComponent;
import com.fenrovik.exaplus.gui.content.HistoryContent;
import com.fenrovik.exaplus.gui.content.OutputContent;
import com.fenrovik.exaplus.gui.content.databaseBrowser.DatabaseBrowserContent;
import com.fenrovik.exaplus.gui.content.favorites.Directory;
import com.fenrovik.exaplus.gui.content.favorites.DirectoryEditor;
import com.fenrovik.exaplus.gui.content.favorites.Favorite;
import com.fenrovik.exaplus.gui.content.favorites.FavoriteConfiguration;
import com.fenrovik.exaplus.gui.content.favorites.FavoriteEditor;
import com.fenrovik.exaplus.gui.content.templates.TemplateContent;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.lang.reflect.InvocationTargetException;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import org.xnap.commons.i18n.LocaleChangeListener;

/**
 * Main window of EXAplus
 * 
 */
public class MainWindow extends javax.swing.JFrame 
											implements ExecutorHolder, LocaleChangeListener, TooltipEngine {
	/**
	 * Each click builds a new dialog and disposes it as soon as setVisible returns.
	 */
	private class AboutAdapter implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			AboutDialog about = new AboutDialog(MainWindow.this);
			about.setVisible(true);
			about.dispose();
		}
	}

	IconProvider systemMonitorIcon = IconProviderUtils.getIconshockIconProvider("statistic");
	IconProvider helpIcon = IconProviderUtils.getIconshockIconProvider("help");
	IconProvider historyIcon = IconProviderUtils.getIconshockIconProvider("history");
	IconProvider aboutIcon = IconProviderUtils.getIconshockIconProvider("about");
	IconProvider refreshIcon = IconProviderUtils.getIconshockIconProvider("refresh");
	IconProvider clearIcon = IconProviderUtils.getIconshockIconProvider("clear");

    /**
     * Debug output is on when global debug is on or when the property is present; any value, even
     * an empty one, counts.
     */
    final static boolean DEBUG = EXAplus.DEBUG || System.getProperty("com.fenrovik.exaplus.debug.mainwindow") != null;
  
    /**
     * Starts null and must be set before showContent or any View menu action runs, because those
     * call straight into it.
     */
    ExtComponent mainExtComponent = null;
	private GUIInput input;
	WindowConfiguration windowConfiguration;
	EXAplusEnvironmentGUI env;

	public JButton executeButton = new javax.swing.JButton();
	private JButton executeSelectionButton = new javax.swing.JButton();
	private JButton stopButton = new javax.swing.JButton();

	private JMenuItem exit;
	protected JMenu syntaxMenu;

	private JMenuItem execSQLCmd;
	private JMenuItem execSelectedCmd;
	private JMenuItem stopSQLCmd;
	private JMenuItem exportSelectedCmd;
	
	private JMenu viewMenu;
	private JMenuItem systemMonitoring;
	private JMenu codeFoldingMenu;
	
	/**
	 * Window state and position are kept in these cached fields, and storeWindowLayout saves them
	 * instead of reading the frame's current values.
	 */
	int cacheExtState;
	Point cachePositionOnScreen;

	JComboBox connectionList;

	EXAplusExecutor executor;

	private ContentContainer _leftContainer;
	private ContentContainer _rightDownContainer;
	private static String exaplus = "EXAplus";
	
	/**
	 * Creates menu "View" with items
	 * Database Browser, Refresh Database Browser, Show Only Current Schema, History, Clear History,
	 * Favorites, Add Favorite, Add Directory, Templates, Log, Clear Log, Editor Mode, Code Folding,
	 * System Monitor
	 */
	private JMenu createViewMenu() {
		// The menu is also kept in a field, so building it a second time replaces the earlier
		// reference.
		viewMenu = com.fenrovik.exaplus.multilang.I18nHandler.i18n.createJM("&View");
		JMenuItem schemaBrowser = com.fenrovik.exaplus.multilang.I18nHandler.i18n.createJMI("&Database Browser");
		schemaBrowser.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Reopen-split is switched on only for this one showContent call and switched off
				// right after, so other showContent calls run with it off.
				_leftContainer
						.setReopenSplit(true);
				showContent(getSchemaBrowserContent(),
						false);
				_leftContainer
						.setReopenSplit(false);
			}
		});
		DatabaseBrowserContent.schemaBrowserIcon.applyToButton(schemaBrowser, getEnvironment().getAppearanceConfiguration().getMenuDimension());
		viewMenu.add(schemaBrowser);
		
		JMenuItem importTransparent = com.fenrovik.exaplus.multilang.I18nHandler.i18n.createJMI("&Refresh Database Browser");
		refreshIcon.applyToButton(importTransparent, getEnvironment().getAppearanceConfiguration().getMenuDimension());
		importTransparent.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				_leftContainer.setReopenSplit(true);
				// The browser is refreshed before it is shown, so it appears with fresh data. F5
				// triggers this from anywhere in the window.
				MainWindow.this.getSchemaBrowserContent().refresh();
				MainWindow.this.showContent(MainWindow.this.getSchemaBrowserContent(), false);
				_leftContainer.setReopenSplit(false);
			}});
		importTransparent.setAccelerator(KeyStroke
				.getKeyStroke(KeyEvent.VK_F5, 0));
		viewMenu.add(importTransparent);

		
		final JCheckBoxMenuItem showOnlyRelevantSchemas = com.fenrovik.exaplus.multilang.I18nHandler.i18n.createJCBMI("&Show Only Current Schema");
		IconProviderUtils.getIconshockIconProvider("enttity_relationship_model").applyToButton(showOnlyRelevantSchemas, IconProviderUtils.CONTEXT_MENU);
		// refresh the checkbox state from the configuration whenever the menu opens
		viewMenu.addMenuListener(new MenuListener() {

			// The checkbox is reloaded from the configuration each time the menu opens, so a
			// change made elsewhere appears the next time it opens.
			public void menuSelected(MenuEvent e) {
				showOnlyRelevantSchemas.setSelected(windowConfiguration.isShowOnlyCurrentSchema());
			}

			public void menuDeselected(MenuEvent e) {
			}

			public void menuCanceled(MenuEvent e) {
			}});

		showOnlyRelevantSchemas.addActionListener(new java.awt.event.ActionListener() {
			// The checkbox state is read when the queued runnable runs, not when the click
			// happens, and it is then written to the configuration.
			Runnable r = new Runnable(){
				public synchronized void run() {
					boolean showOnlyRelevantSchemas2 = showOnlyRelevantSchemas.isSelected();
					windowConfiguration.setShowOnlyCurrentSchema(showOnlyRelevantSchemas2);
				}};
			public void actionPerformed(java.awt.event.ActionEvent e) {
				SwingUtilities.invokeLater(r);
			}
		});
		viewMenu.add(showOnlyRelevantSchemas);

		viewMenu.add(new JSeparator());
		
		JMenuItem history = com.fenrovik.exaplus.multilang.I18nHandler.i18n.createJMI("&History");
		history.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				_leftContainer.setReopenSplit(true);
				showContent(getHistoryContent(), false);
				// The last entry is selected and focused only after the history view is shown.
				getHistoryContent().selectLastEntry();
				getHistoryContent().getFirstFocusComponent().requestFocusInWindow();
				_leftContainer.setReopenSplit(false);
			}
		});
		HistoryContent.historyIcon.applyToButton(history, getEnvironment().getAppearanceConfiguration().getMenuDimension());
		viewMenu.add(history);
		
		JMenuItem clearHistory = com.fenrovik.exaplus.multilang.I18nHandler.i18n.createJMI("&Clear History");
		clearHistory.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				getHistoryContent().clearHistory(false);
			}
		});
		clearIcon.applyToButton(clearHistory, getEnvironment().getAppearanceConfiguration().getMenuDimension());
		viewMenu.add(clearHistory);

		viewMenu.add(new JSeparator());

		JMenuItem favorites = com.fenrovik.exaplus.multilang.I18nHandler.i18n.createJMI("&Favorites");
		favorites.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				_leftContainer.setReopenSplit(true);
				showContent(getFavoriteContent(), false);
				_leftContainer.setReopenSplit(false);
			}
		});
		Favorite.favoriteIcon.applyToButton(favorites, getEnvironment().getAppearanceConfiguration().getMenuDimension());
		viewMenu.add(favorites);

		JMenuItem addFavorite = com.fenrovik.exaplus.multilang.I18nHandler.i18n.createJMI("&Add Favorite");
		Favorite.favoriteIcon.applyToButton(addFavorite, IconProviderUtils.CONTEXT_MENU);
		addFavorite.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A null result means the editor produced no favorite. In that case nothing is
				// added and the view stays as it is.
				Favorite newFavorite = FavoriteEditor.addFavorite(MainWindow.this, MainWindow.this, MainWindow.this.env, "");
				if (newFavorite==null){
					return;
				}
				FavoriteConfiguration favoriteConfiguration = (FavoriteConfiguration) getEnvironment().getConfigurationServer().getConfiguration("favorites");
				// New favorites always go into the root directory. The change event tells
				// listeners to rebuild their views.
				favoriteConfiguration.getRootFavoriteDirectory().add(newFavorite);
				favoriteConfiguration.fireFavoritesChanged();
				_leftContainer.setReopenSplit(true);
				showContent(getFavoriteContent(), false);
				_leftContainer.setReopenSplit(false);
			}
		});
		viewMenu.add(addFavorite);

		JMenuItem addDirectory = com.fenrovik.exaplus.multilang.I18nHandler.i18n.createJMI("Add D&irectory");
		Directory.directoryIcon.applyToButton(addDirectory, IconProviderUtils.CONTEXT_MENU);
		addDirectory.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A null result means no directory was created. In that case the configuration is
				// left unchanged.
				Directory newDirectory = DirectoryEditor.addDirectory(MainWindow.this, MainWindow.this, MainWindow.this.env);
				if (newDirectory==null){
					return;
				}
				FavoriteConfiguration favoriteConfiguration = (FavoriteConfiguration) getEnvironment().getConfigurationServer().getConfiguration("favorites");
				favoriteConfiguration.getRootFavoriteDirectory().add(newDirectory);
				favoriteConfiguration.fireFavoritesChanged();
				_leftContainer.setReopenSplit(true);
				showContent(getFavoriteContent(), false);
				_leftContainer.setReopenSplit(false);
			}
		});
		viewMenu.add(addDirectory);

		viewMenu.add(new JSeparator());
		
		JMenuItem templates = com.fenrovik.exaplus.multilang.I18nHandler.i18n.createJMI("&Templates");
		templates.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				_leftContainer.setReopenSplit(true);
				showContent(getTemplateContent(), false);
				_leftContainer.setReopenSplit(false);
			}
		});
		TemplateContent.templateIcon.applyToButton(templates, getEnvironment().getAppearanceConfiguration().getMenuDimension());
		viewMenu.add(templates);

		viewMenu.add(new JSeparator());
		
		JMenuItem logOutput = com.fenrovik.exaplus.multilang.I18nHandler.i18n.createJMI("&Log");
		OutputContent.outputIcon.applyToButton(logOutput, getEnvironment().getAppearanceConfiguration().getMenuDimension());
		logOutput.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				_rightDownContainer.setReopenSplit(true);
				// The log is switched to before the output content is shown, and the reopen flag
				// is set on the lower right container, not the left one.
				getOutputContent().showLog();
				showContent(getOutputContent(), false);
				_rightDownContainer.setReopenSplit(false);
			}
		});
		viewMenu.add(logOutput);
		
		JMenuItem clearLog = com.fenrovik.exaplus.multilang.I18nHandler.i18n.createJMI("Cl&ear Log");
		clearIcon.applyToButton(clearLog, getEnvironment().getAppearanceConfiguration().getMenuDimension());
		clearLog.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				getOutputContent().clearOutput();
			}
		});
		viewMenu.add(clearLog);

		viewMenu.add(new JSeparator());

		// add Syntax Color switch
		syntaxMenu = com.fenrovik.exaplus.multilang.I18nHandler.i18n.createJM("Editor &Mode");

		// These labels are mode names and are not translated. Each item changes only the selected
		// editor; if anything else is selected, it does nothing.
		JMenuItem sql = new JMenuItem("SQL");
		sql.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				if (!(MainWindow.this.getSelectedContent() instanceof EditorContent)) return;
				((EditorContent)MainWindow.this.getSelectedContent()).getEXAplusTextArea().setSQLmode();
			}
		});
		syntaxMenu.add(sql);
		JMenuItem lua = new JMenuItem("LUA");
		lua.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				if (!(MainWindow.this.getSelectedContent() instanceof EditorContent)) return;
				((EditorContent)MainWindow.this.getSelectedContent()).getEXAplusTextArea().setLUAmode();
			}
		});
		syntaxMenu.add(lua);
		JMenuItem python = new JMenuItem("Python");
		python.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				if (!(MainWindow.this.getSelectedContent() instanceof EditorContent)) return;
				((EditorContent)MainWindow.this.getSelectedContent()).getEXAplusTextArea().setPythonMode();
			}
		});
		syntaxMenu.add(python);
		JMenuItem r = new JMenuItem("R");
		r.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				if (!(MainWindow.this.getSelectedContent() instanceof EditorContent)) return;
				((EditorContent)MainWindow.this.getSelectedContent()).getEXAplusTextArea().setRMode();
			}
		});
		syntaxMenu.add(r);
		JMenuItem java = new JMenuItem("Java");
		java.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				if (!(MainWindow.this.getSelectedContent() instanceof EditorContent)) return;
				((EditorContent)MainWindow.this.getSelectedContent()).getEXAplusTextArea().setJavaMode();
			}
		});
		syntaxMenu.add(java);
		viewMenu.add(syntaxMenu);

		codeFoldingMenu = com.fenrovik.exaplus.multilang.I18nHandler.i18n.createJM("Code F&olding");
		
		JMenuItem collapseAll = com.fenrovik.exaplus.multilang.I18nHandler.i18n.createJMI("Collapse &All");
		// Ctrl+Alt with minus or plus acts on all folds, and Ctrl alone acts on the current fold,
		// as set below. The action names must match keys in the text area's action map.
		collapseAll.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK));
		collapseAll.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				if (!(MainWindow.this.getSelectedContent() instanceof EditorContent)) return;
				((EditorContent)MainWindow.this.getSelectedContent()).getEXAplusTextArea()
					.getActionMap().get("RSTA.CollapseAllFoldsAction").actionPerformed(e);
			}
		});
		codeFoldingMenu.add(collapseAll);
		JMenuItem expandAll = com.fenrovik.exaplus.multilang.I18nHandler.i18n.createJMI("Expand A&ll");
		expandAll.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_PLUS, InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK));
		expandAll.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				if (!(MainWindow.this.getSelectedContent() instanceof EditorContent)) return;
				((EditorContent)MainWindow.this.getSelectedContent()).getEXAplusTextArea()
					.getActionMap().get("RSTA.ExpandAllFoldsAction").actionPerformed(e);
			}
		});
		codeFoldingMenu.add(expandAll);
		JMenuItem collapse = com.fenrovik.exaplus.multilang.I18nHandler.i18n.createJMI("&Collapse current level");
		collapse.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, InputEvent.CTRL_DOWN_MASK));
		collapse.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				if (!(MainWindow.this.getSelectedContent() instanceof EditorContent)) return;
				((EditorContent)MainWindow.this.getSelectedContent()).getEXAplusTextArea()
					.getActionMap().get("RSTA.CollapseFoldAction").actionPerformed(e);
			}
		});
		codeFoldingMenu.add(collapse);
		JMenuItem expand = com.fenrovik.exaplus.multilang.I18nHandler.i18n.createJMI("&Expand current level");
		expand.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_PLUS, InputEvent.CTRL_DOWN_MASK));
		expand.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				if (!(MainWindow.this.getSelectedContent() instanceof EditorContent)) return;
				((EditorContent)MainWindow.this.getSelectedContent()).getEXAplusTextArea()
					.getActionMap().get("RSTA.ExpandFoldAction").actionPerformed(e);
			}
		});
		codeFoldingMenu.add(expand);
		
		viewMenu.add(codeFoldingMenu);
		
		viewMenu.add(new JSeparator());

		systemMonitoring = com.fenrovik.exaplus.multilang.I18nHandler.i18n.createJMI("S&ystem Monitor");
		systemMonitorIcon.applyToButton(systemMonitoring, getEnvironment().getAppearanceConfiguration().getMenuDimension());
		systemMonitoring.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				openSystemMonitor();
				
			}
		});
		// The item starts disabled, and nothing in this method enables it.
		systemMonitoring.setEnabled(false);

		viewMenu.add(systemMonitoring);
		return viewMenu;
	}

	/**
	 * Shows the given content in the main component
	 * @param c Content
	 * @param showCompileError
	 */
	public void showContent(Content c, boolean showCompileError) {
			// Passes the request straight on without a null check, so mainExtComponent must
			// already be set.
			mainExtComponent.showContent(c, showCompileError);
	}

	private JMenu createHelpMenu() {
		JMenu helpMenu = com.fenrovik.exaplus.multilang.I18nHandler.i18n.createJM("&Help");

		JMenuItem about = com.fenrovik.exaplus.multilang.I18nHandler.i18n.createJMI("&About EXAplus...");
		aboutIcon.applyToButton(about, getEnvironment().getAppearanceConfiguration().getMenuDimension());
		about.addActionListener(new AboutAdapter());

		JMenuItem manual = com.fenrovik.exaplus.multilang.I18nHandler.i18n.createJMI("EXASolution &Manual");
		helpIcon.applyToButton(manual, getEnvironment().getAppearanceConfiguration().getMenuDimension());
		manual.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				openHandbook();
			}
		});
		// Manual is added before About, so menu order follows these add calls, not the order the
		// items were created in.
		helpMenu.add(manual);

		helpMenu.add(about);

		return helpMenu;
	}

	public void stopCommand() {
		// The stop controls are disabled before the interrupt, so the stop command cannot be fired
		// again while the interrupt is running.
		stopSQLCmd.setEnabled(false);
		stopButton.setEnabled(false);
		executor.interupt();
	}

	public void enableComponent(final Component c, final boolean b){
		// invokeAndWait must not be called from the event dispatch thread, so that case sets the
		// state directly. Other threads block until the change is applied.
		if (SwingUtilities.isEventDispatchThread()){
			c.setEnabled(b);
		} else {
			try {
				SwingUtilities.invokeAndWait(new Runnable(){
					public void run(){
						c.setEnabled(b);
					}
				});
			} catch (InterruptedException e) {
				// Failures are only logged, so the component can keep its old state and the caller
				// is not told.
				Util.dumpStackToFile(env, getOutput(), e);
			} catch (InvocationTargetException e) {
				Util.dumpStackToFile(env, getOutput(), e);
			}
		}
	}
	
	protected void secureConnectionList(){
		// Goes through enableComponent, so it is safe to call from a thread other than the event
		// dispatch thread.
		enableComponent(connectionList, false);
	}
	
	protected void secureExecutionButtons(){
		// Disable execute button  
		executeButton.setEnabled(false);
		execSQLCmd.setEnabled(false);
		
		// Disable execute selection button 
		executeSelectionButton.setEnabled(false);
		execSelectedCmd.setEnabled(false);
		
		exportSelectedCmd.setEnabled(false);
		
	}
	
	public GUIInput getInput() {
		return input;
	}

	public Output getOutput() {
		// Reaches into the executor, so it must not be called before the executor is set.
		return executor.getOutput();
	}

	public void storeWindowLayout() {
		Dimension mainFrameDimension = this.getSize();
		Point p;
		// Without a cached position, the previously stored X and Y stay in the configuration. The
		// window state is always written.
		if (this.cachePositionOnScreen != null){
			p = cachePositionOnScreen;
		} else {
			p = null;
		}
		windowConfiguration.setWindowState(cacheExtState);
		
		if (p != null) {
			windowConfiguration.setWindowPosX(p.x);
			windowConfiguration.setWindowPosY(p.y);
		}
	
		// The size comes from the live frame, while the state and position come from the cached
		// fields.
		windowConfiguration.setWindowHeight(mainFrameDimension.height);
		windowConfiguration.setWindowWidth(mainFrameDimension.width);
	}		
		
			
	boolean exited = false;
	
	public void exit(){
		// Checking and setting the flag under the lock lets only one caller go on to close the
		// environment. Any later or concurrent call returns at once.
		synchronized (this) {
			if (exited) {
				return;
			}
			exited = true;
		}
		
		// The layout is stored before the close is tried, so it is written even if the close is
		// vetoed.
		storeWindowLayout();
		try {
			getEnvironment().close(this);
		} catch (CloseVetoException e) {
			if (DEBUG)
				System.out
						.println("[MainWindow.exit] Abort exit because of close veto from user.");
			// After a veto the flag is cleared again, so a later exit attempt can try once more.
			synchronized (this){
				exited = false;
			}
		}
	}
	
	boolean detached = false;

}

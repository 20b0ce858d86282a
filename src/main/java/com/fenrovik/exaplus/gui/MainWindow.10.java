package com.fenrovik.exaplus.gui;
import com.fenrovik.common.Util;
import com.fenrovik.common.access.SimpleAccess;
import com.fenrovik.configurationserver.Configuration;
import com.fenrovik.connectionpool.ExtDBAccess;
import com.fenrovik.connectionpool.events.ConnectionStateListener;
import com.fenrovik.connectionpool.exasolution.ExtEXAAccess;
import com.fenrovik.connectionpool.multilang.I18nHandler;
import com.fenrovik.exaplus.EXAplus;
import com.fenrovik.exaplus.EXAplusEnvironmentGUI;
import com.fenrovik.exaplus.EXAplusExecutor;
import com.fenrovik.exaplus.ac.AutoCompletionFactory;
import com.fenrovik.exaplus.configuration.WindowConfiguration;
import com.fenrovik.exaplus.gui.content.ConnectionComboBoxModel;
import com.fenrovik.exaplus.gui.content.Content;
import com.fenrovik.exaplus.gui.content.ContentContainer;
import com.fenrovik.exaplus.gui.content.EditorContent;
import com.fenrovik.exaplus.gui.content.ExecutorHolder;
import com.fenrovik.exaplus.gui.content.ExtComponent;
import com.fenrovik.exaplus.gui.content.PositionDeviceFrameAccumulator;
import com.fenrovik.exaplus.gui.content.SplitContainer;
import com.fenrovik.exaplus.gui.content.SplitContent;
import com.fenrovik.exaplus.gui.content.SystemMonitorContent;
import com.fenrovik.exaplus.gui.editor.EXAplusTextArea;
import com.fenrovik.exaplus.gui.utils.GUIUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.im.InputContext;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.text.Caret;
import javax.swing.text.JTextComponent;

import org.xnap.commons.i18n.I18nManager;
import org.xnap.commons.i18n.LocaleChangeEvent;
import org.xnap.commons.i18n.LocaleChangeListener;

/**
 * The main frame of EXAplus.
 *
 */
public class MainWindow extends JFrame implements ExecutorHolder, LocaleChangeListener, TooltipEngine {

    ObjectInfoController objectInfoController;
    
    ContentLogController contentLogController;

    

    /** List of registered listeners that receive notifications of a new content selection */
    List<ContentSelectionListener> contentSelectionListeners = new ArrayList<ContentSelectionListener>();

    /** The currently active/selected tab */
    private Content selectedContent = null;     

    
    
    /** Debug-Flag **/
    static final boolean DEBUG = EXAplus.DEBUG || System.getProperty("com.fenrovik.exaplus.debug.mainwindow") != null;


    
    /**
     * This component contains the main layout of exaplus (ContentContainers wrapped in a SplitContainer).
     */    
    ExtComponent mainExtComponent = null;
    
    SystemMonitorContent systemMonitor;
    ContentContainer sysmonStandaloneContainer = null;
    private GUIInput input;
    
    WindowConfiguration windowConfiguration;
   
    private boolean isBusy = false; // holds the current state (busy or not)
    private Cursor waitCursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
    private Cursor defaultCursor = null;

    
    
    EXAplusEnvironmentGUI env;

    
    // Toolbar

    private JToolBar toolbar;
    public JButton editorButton;
    private JButton openButton = new JButton();
    private JButton saveButton = new JButton();
    private JButton prefsButton = new JButton();
    public JButton executeButton = new JButton();
    private JButton executeSelectionButton = new JButton();
    private JButton stopButton = new JButton();
    public JButton connectButton;
    public JButton disconnectButton;
    private JButton deleteConnectionButton;
    // BEGIN SYSTEM MONITOR BUTTON
    private JButton systemMonitorButton;
    private JFrame sysmonWindow;

    // END
    protected StatusBar statusBar;

    // Menu
    private JMenuBar menubar;
    private JMenuItem connectMenuItem;
    private JMenuItem prefs;
    private JMenuItem exit;
    private JMenuItem newWindow;
    protected JMenu connectMenu;
    protected JMenu profilesMenu;
    protected Map<Configuration, JMenuItem> connectMenuMap = new LinkedHashMap<Configuration, JMenuItem>();
    protected Map<Configuration, JMenu> profilesMenuMap = new LinkedHashMap<Configuration, JMenu>();
    protected JMenuItem customConnect;

    protected JMenuItem disconnectMenuItem;
    protected JMenu disconnectMenu;
    protected Map<ExtDBAccess, JMenuItem> disconnectMenuMap = new LinkedHashMap<ExtDBAccess, JMenuItem>();
    protected Map<ExtDBAccess, ConnectionStateListener> disconnectMenuUpdateMap = new LinkedHashMap<ExtDBAccess, ConnectionStateListener>();
    private JMenuItem execSQLCmd;
    private JMenuItem execSelectedCmd;
    private JMenuItem exportSelectedCmd;
    private JMenuItem openSQLMenuItem;
    private JMenuItem saveSQLCmd;
    private JMenuItem saveAsSQLCmd;
    private JMenuItem closeTab;
    private JMenu exaplusMenu;
    private JMenu actionMenu;
    private JMenu editMenu;
    private JMenuItem undo;
    private JMenuItem redo;
    public static boolean nimbus;
    private JMenu viewMenu;

    private JMenuItem systemMonitoring;

    Point cachePositionOnScreen;

    // BEGIN connection list
    JComboBox connectionList;
    // END

    EXAplusExecutor executor;

    private JTextComponent focusHolderTextComponent = null;

    private static String exaplus = "EXAplus";

    UndoComponent undoComponent = null;

    private PositionDeviceFrameAccumulator positionDeviceFrameAccumulator = new PositionDeviceFrameAccumulator(this);
    private ConnectionComboBoxModel connectionComboBoxModel;

    private Action cutAction = new CutAction();

    private Action copyAction = new CopyAction();

    private Action pasteAction = new PasteAction();

    /**
     * Set once by detach, under the lock on this window.
     */
    boolean detached = false;
    
    /**
     * Detach all listeners
     */
    public void detach() {
    	if ( DEBUG ) {
    		System.out.println("MainWindow.detach()");
    	}
    	// Only the flag test and set run under the lock. Of repeated or concurrent calls, exactly
    	// one does the teardown and the others return at once.
    	synchronized ( this ) {
    		if ( this.detached == true ) {
    			return;
    		}
    		this.detached = true;
    	}
    	
    	if ( this.autoCompletionFactory != null ) {
    		this.autoCompletionFactory.detach();
    	}
    	if ( this.focusHolderTextComponent != null ) {
    		this.focusHolderTextComponent.removeCaretListener(this.selectionChanged);
    		this.focusHolderTextComponent = null;
    	}
    	
    	EXAplusExecutor executor = this.getExecutor();
    	if ( executor != null ) {
    		executor.dispose();
    	}

    	// This output is used only for dumping stack traces. Each step below has its own try
    	// block, so one failing step is logged and the remaining listeners are still removed.
    	GUIOutput nullOutput = new GUIOutput(this);
    	
    	try  { this.getEnvironment().getWindowConfiguration().removeWindowConfigurationListener(this.recentFileController); 	
		} catch ( Exception e ) { Util.dumpStackToFile(this.env, nullOutput, e); }

    	try  { this.positionDeviceFrameAccumulator.detach();
    	} catch ( Exception e ) { Util.dumpStackToFile(this.env, nullOutput, e); }
    	try  { this.mainExtComponent.detach();
    	} catch ( Exception e ) { Util.dumpStackToFile(this.env, nullOutput, e); }
    	
    	try  { this.statusBar.detach();
    	} catch ( Exception e ) { Util.dumpStackToFile(this.env, nullOutput, e); }
    	
    	try { if ( this.connectionComboBoxModel != null ) {this.connectionComboBoxModel.detach();}
    	} catch ( Exception e ) { Util.dumpStackToFile(this.env, nullOutput, e); }

		try { I18nManager.getInstance().removeLocaleChangeListener(this);
		} catch ( Exception e ) { Util.dumpStackToFile(this.env, nullOutput, e); }
    	
    	try {
	    	KeyboardFocusManager.getCurrentKeyboardFocusManager()
	    	.removePropertyChangeListener(this.propertyChangeListener);
	    	if ( this.undoComponent != null ) {
	    		undoComponent.removeUndoComponentListener(this.undoComponentListener);
	    	}
    	}
    	catch ( Exception e ) { Util.dumpStackToFile(this.env, nullOutput, e); }
    	try {KeyboardFocusManager.getCurrentKeyboardFocusManager().removePropertyChangeListener(this.contentSupervisor);
    	}
    	catch ( Exception e ) { Util.dumpStackToFile(this.env, nullOutput, e); }
    	try {
    		this.getEnvironment().getConnectionPool().getConnectionPoolConfiguration().removeConfigurationListener(this.configurationListener);
    	} catch ( Exception e ) { Util.dumpStackToFile(this.env, nullOutput, e); }

    	
    	
    	try {
	    	executor.removeExecutorAccessListener(this.executorConnectionListener_updateState);
	    	executor.removeExecutorListener(this.executionListener_updateState);
			executor.setAccess(null);
    	} catch ( Exception e ) { Util.dumpStackToFile(this.env, nullOutput, e); }


    	
    	try {
    		for (Map.Entry<ExtDBAccess, ConnectionStateListener> e : this.disconnectMenuUpdateMap.entrySet() ) {
    			e.getKey().removeConnectionStateListener( e.getValue() );
    		}
    		this.disconnectMenuUpdateMap.clear();


            // This step acts only when exactly one connection is open. With none or several, it
            // does nothing.
            if ( getOpenConnections().size() == 1 ) {
    		    getOpenConnections().get(0).removeConnectionStateListener(this.disconnectMenuItemConnectionStateListener);
            }
    	} catch ( Exception e ) { Util.dumpStackToFile(this.env, nullOutput, e); }

    	
    	
    	try {
	    	this.env.getConnectionPool().removeConnectionPoolListener(this, this.connectionPoolListener);
	    	this.env.getConnectionPool().removeAccessOwner(this);
    	} catch ( Exception e ) { Util.dumpStackToFile(this.env, nullOutput, e); }
    	
    	// The environment is detached last because the steps above still reach the connection pool
    	// and the window configuration through it.
    	this.env.detach();
    }   

    
    @Override
    public void dispose() {
    	if ( DEBUG ) {
    		System.out.println("MainWindow.super.dispose()");
    	}
    	// The system monitor frame is created without an owner, so disposing this frame does not
    	// close it. It is therefore disposed and cleaned up separately, and first.
    	if ( sysmonWindow != null ) {
    		sysmonWindow.dispose();
    		GUIUtils.nukeJFrame(sysmonWindow);
    	}
    	
    	// The input method is read through a private field before super.dispose() and is handed to
    	// cleanupInputMethod only after the frame and its global state have been cleaned up.
    	InputContext ic = this.getInputContext();
    	Object inputMethod = GUIUtils.getPrivateField(ic.getClass(), "inputMethod", ic);
    	
    	super.dispose();
    	
    	if ( DEBUG ) {
    		System.out.println("MainWindow.dispose() - nuke frame");
    	}
    	GUIUtils.nukeJFrame(this);
    	GUIUtils.cleanupAppContext(this);
    	GUIUtils.cleanupJPopupMenuGlobals(true, this);
    	
    	GUIUtils.cleanupInputMethod(inputMethod, this);
    	GUIUtils.cleanupCursorManager(this);
		
    	GUIUtils.cleanupTooltipManager(this);

    	
    	// From here on most fields are null. Methods such as buildUI, setCursor or
    	// setExecuteEnabled throw if they are called on a disposed window.
    	this.contentSelectionListeners = null;
    	    	
    	this.mainExtComponent = null;
    	
    	this.statusBar = null;
    	this.objectInfoController = null;
    	this.contentLogController = null;
    	
    	this.selectedContent = null;    // the currently active/selected tab

    	this.input = null;
    	this.windowConfiguration = null;
    	this.env = null;
    	this.toolbar = null;
    	this.statusBar = null;
    	this.menubar = null;
    	this.connectMenuItem = null;
    	this.profilesMenu = null;
    	this.profilesMenuMap = null;
    	this.prefs = null;
    	this.exit = null;
    	this.newWindow = null;
    	this.connectMenu = null;
    	this.connectMenuMap = null;
    	this.customConnect = null;
    	this.disconnectMenuItem = null;
    	this.disconnectMenu = null;
    	this.disconnectMenuMap = null;
    	this.disconnectMenuUpdateMap = null;
    	this.execSQLCmd = null;
    	this.execSelectedCmd = null;
    	this.openSQLMenuItem = null;
    	this.saveSQLCmd = null;
    	this.saveAsSQLCmd = null;
    	this.closeTab = null;
    	this.exaplusMenu = null;
    	this.actionMenu = null;
    	this.editMenu = null;
    	this.undo = null;
    	this.redo = null;
    	this.viewMenu = null;
    	this.cachePositionOnScreen = null;
    	this.connectionList = null;
    	this.executor = null;
    	this.windowListener = null;
    	this.propertyChangeListener = null;
    	this.configurationListener = null;
    	this.contentSupervisor = null;
    	this.editorButton = null;
    	this.focusHolderTextComponent = null;
    	this.selectionChanged = null;
    	this.cutAction = null;
    	this.copyAction = null;
    	this.pasteAction = null;
    	this.openButton = null;
    	this.saveButton = null;
    	this.prefsButton = null;
    	this.executeButton = null;
    	this.executeSelectionButton = null;
    	this.stopButton = null;
    	this.connectButton = null;
    	this.disconnectButton = null;
    	this.deleteConnectionButton = null;
    	this.connectionComboBoxModel = null;
    	this.positionDeviceFrameAccumulator = null;
    	this.connectionPoolListener = null;
    	this.executionListener_updateState = null;
    	this.executorConnectionListener_updateState = null;
    	this.undoComponentListener = null;
    }

    
    
    private class AboutAdapter implements ActionListener {
        AboutAdapter() {
        }

        public void actionPerformed(ActionEvent ae) {
            AboutDialog about = new AboutDialog(MainWindow.this);
            about.setVisible(true);
            about.dispose();
        }
    }
    
    public void setStatusbarVisible(boolean statusbarVisible){
        // Does nothing when the value is unchanged; otherwise the whole content pane is rebuilt.
        if ( this.windowConfiguration.isStatusbarVisible() == statusbarVisible) {
            return;
        }
        this.windowConfiguration.setStatusbarVisible(statusbarVisible);
        rebuildUI();
    }

    public boolean isStatusbarVisible(){
        return this.windowConfiguration.isStatusbarVisible();
    }

    /**
     * Unlike the status bar setter, this only stores the flag. The toolbar appears or disappears
     * on the next buildUI.
     */
    public void setToolbarVisible(boolean toolbarVisible){
        if ( this.windowConfiguration.isToolbarVisible() == toolbarVisible) {
            return;
        }
        this.windowConfiguration.setToolbarVisible(toolbarVisible);
    }

    public boolean isToolbarVisible(){
        return this.windowConfiguration.isToolbarVisible();
    }

    
    /**
     * Removes all components from the content pane and build a new UI.
     */
    public void rebuildUI(){
        this.getContentPane().removeAll();
        buildUI();
        ((JComponent)this.getContentPane()).updateUI();
    }


    /**
     * Builds the UI of the window based on the current statusbar/toolbar settings.
     */
    public void buildUI(){
        Container c = this.getContentPane();

        // With either bar shown, the main area goes into a nested panel in the centre of a
        // BorderLayout. With neither bar, it fills the content pane directly.
        if(isStatusbarVisible() || isToolbarVisible()) {
            c.setLayout(new BorderLayout());
            if(isStatusbarVisible()){
                c.add(statusBar, BorderLayout.SOUTH);
            }
            if(isToolbarVisible()){
                c.add(toolbar, BorderLayout.NORTH);
            }

            Container panelForMainAreaWithoutStatusbar = new JPanel();
            c.add(panelForMainAreaWithoutStatusbar);
            c = panelForMainAreaWithoutStatusbar;
        }
        c.setLayout(new BorderLayout());
        c.add(mainExtComponent.getComponent());
    }


    /**
     * The toolbar gets the same cursor, so the toolbar must already exist when this is called.
     */
    public void setCursor(Cursor cursor) {
        super.setCursor(cursor);
        this.toolbar.setCursor(cursor);
    }

    
    /**
     * Changes the cursor for the main frame to reflect the busy state of EXAplus. 
     * 
     * @param isBusy
     */
    public void setBusy(boolean isBusy) {
    	// Only a change of state touches the cursor.
    	if ( this.isBusy == isBusy ) {
    		return;
    	}
    	this.isBusy = isBusy;
    	if ( isBusy ) {
    		this.setCursor(this.waitCursor);
    	}
    	else {
    		// For a null cursor, AWT falls back to the parent's cursor.
    		this.setCursor(this.defaultCursor);
    	}
    }
       
    /**
     * Checks if EXAplus is busy (no more user actions required, the cursor should reflect it).
     */
    public boolean isBusy() {
    	return this.isBusy;
    }
    
    public void updateSettings() {
        // The Thread is never started. invokeLater only calls its run method on the event dispatch
        // thread.
        SwingUtilities.invokeLater(new Thread() {
            public void run() {
                mainExtComponent.apply(env.getAppearanceConfiguration());
            }
        });
    }

    
    public EXAplusEnvironmentGUI getEnvironment() {
        return env;
    }

    
    public void setExecuteEnabled(boolean enabled){
        this.execSQLCmd.setEnabled(enabled);
        this.execSelectedCmd.setEnabled(enabled);
        this.exportSelectedCmd.setEnabled(enabled);
    }    
    
    /**
     * The menu bar is rebuilt, and tooltips and button states are refreshed, so every label picks
     * up the new locale. paintAll then repaints at once.
     */
    public void localeChanged(LocaleChangeEvent event) {
        UIManagerCustomizations.installUIManagerCustomizations(nimbus);
        this.getContentPane().remove(menubar);
        createMenuBar();
        updateToolbarTooltips();
        checkDisconnectButtonState();
        updateExecutionButtons();        
        paintAll(getGraphics());
    }

    private boolean underGUITesting = false;
    public void setGUITesting(boolean underGUITesting) {
    	this.underGUITesting = underGUITesting;
    }
    public boolean isUnderGUITesting() {
    	return this.underGUITesting;
    }
    
    String tooltipTxt=null;
    EXAplusTextArea tooltip;
    boolean tooltipEnabled=false;
    long startTooltip=-1;
    Point tooltipPoint = null;
    Caret tooltipDisabledCaret = null; // the caret which is disabled because of a tooltip hides it (disable case) OR the last used caret (enable case)
    Component tooltipSourceComponent = null; // the component, on which the source component has requested a tooltip
    private AutoCompletionFactory autoCompletionFactory = null;
    
    public void setTooltip(String txt, Point tooltipPoint, Component tooltipSourceComponent){
        if(txt==null){
            return;
        }
        
        if(txt.length() == 0){
            return;
        }
        
        // Identical text returns before the timestamp, point and source component are updated, so
        // a new position for the same text has no effect.
        if ( this.tooltipTxt != null && this.tooltipTxt.equals(txt) ) {
        	// no repaint() required, since the tooltip is already shown
        	return;
        }
        
        // The tooltip area is created once and reused. Its background is fully transparent, so
        // only the fills drawn in paint show behind the text.
        if(tooltip==null){
            tooltip = new EXAplusTextArea(env, null);
            tooltip.setBackground(new Color(0,0,0,0));
            tooltip.setOpaque(false);
 
        }
        startTooltip=System.currentTimeMillis();
        tooltip.setText(txt);
        tooltip.setSize(tooltip.getPreferredSize());
        tooltip.setSize(tooltip.getPreferredSize());
        tooltipEnabled=true;        
        this.tooltipSourceComponent = tooltipSourceComponent;
        this.tooltipPoint = tooltipPoint;

        // find out if the tooltip overlaps with the active caret 
        Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        if ( focusOwner instanceof JTextComponent ) {
        	JTextComponent focusCmp = (JTextComponent)focusOwner;
        	// Work is done only when the focused caret differs from the remembered one. A
        	// previously hidden caret is made visible again before the new one is tracked.
        	if ( this.tooltipDisabledCaret != focusCmp.getCaret() ) {
        		if ( this.tooltipDisabledCaret != null ) {
        			// re-enable previous caret
        			this.tooltipDisabledCaret.setVisible(true);        		}
        		this.tooltipDisabledCaret = focusCmp.getCaret();
        		if ( focusCmp.isEditable() ) {
        			Point caretPos = this.tooltipDisabledCaret.getMagicCaretPosition();
        			if ( caretPos != null  ) {
        				Point compPos = focusCmp.getLocationOnScreen();
        				Point windowPos = this.getLocationOnScreen();
        				Point srcCmpPos = this.tooltipSourceComponent.getLocationOnScreen();
        				
        				// The caret and the tooltip are both converted to window coordinates.
        				// Example: a text component at screen (300,200), the window at (100,50)
        				// and the caret at (40,15) give caretX 240 and caretY 165.
        				int caretX = compPos.x - windowPos.x + caretPos.x;
        				int caretY = compPos.y - windowPos.y + caretPos.y;
        				int toolX = srcCmpPos.x - windowPos.x + this.tooltipPoint.x;
        				int toolY = srcCmpPos.y - windowPos.y + this.tooltipPoint.y;
        				// The caret is treated as a 10 by 20 pixel box. If it overlaps the tooltip
        				// rectangle, the caret is hidden; otherwise it is forgotten and stays
        				// visible.
        				if ( // caret lies on tooltip, ...
        				     caretX + 10 > toolX && caretX < toolX+this.tooltip.getWidth() 
        			         &&
        			         caretY+20 > toolY && caretY < toolY+this.tooltip.getHeight()
        				) {
            				// ... so disable the caret so that the tooltip can be read
            				this.tooltipDisabledCaret.setVisible(false);
        				} else {
        					// tooltip irrelevant
        					this.tooltipDisabledCaret = null;
        				}        					
        			} else {
        				// in case of invisible caret the magic caret position is not available and the tooltip would always appear, 
        				// so in this case, disable always the caret
        				this.tooltipDisabledCaret.setVisible(false);
        			}
        		} else {
        			// text component which is not editable - this mean no caret -> no change necessary
        			this.tooltipDisabledCaret = null;
        		}
        	}
        }
        
        repaint();
    }
    /**
     * Does nothing when no tooltip is shown. Otherwise the hidden caret is restored and
     * highlighting is reset to SQL.
     */
    public void killTooltip(){
        if(!tooltipEnabled){
            return;
        }
        tooltipEnabled=false;        
        if ( tooltipDisabledCaret != null ) {
        	// re-enable previous caret
        	tooltipDisabledCaret.setVisible(true);
        	tooltipDisabledCaret=null;
        }
        setSyntaxHighlightingMode("SQL"); // reset the syntax highlighting
        repaint();
    }
    public void setSyntaxHighlightingMode(String type){
    	if ( tooltip == null ) {
    		return;
    	}
    	// Any type other than "LUA" selects SQL mode. Once the tooltip exists, type must not be
    	// null.
    	if ( type.equals("LUA") ) {
            tooltip.setLUAmode();
    	} else {
            tooltip.setSQLmode();    		    		
    	}
    }
    public void paint(Graphics g){
        // getLocationOnScreen, used further down, throws IllegalComponentStateException when the
        // frame is not showing, so nothing is painted then.
        if(!isShowing()){
            return;
        }
        if(!tooltipEnabled){
            super.paint(g);
            return;
        }
                
        // The tooltip is rendered into an ABGR image so the two fills below stack: mostly opaque
        // white, then a blue tint with alpha 5.
        BufferedImage image = new BufferedImage(tooltip.getWidth(),tooltip.getHeight(), BufferedImage.TYPE_4BYTE_ABGR);
        Graphics gImage = image.getGraphics();
        Color color[] = new Color[] {
                new Color(255,255,255, 220),
                new Color(0,150,200, 5),                    
        };
        
        for(Color col:color){
            gImage.setColor(col);
            gImage.fillRect(0, 0, tooltip.getWidth(), tooltip.getHeight());    
        }
        
        tooltip.paint(gImage);
        Point windowLoc = this.getLocationOnScreen();

        Point srcCmpPos = this.tooltipSourceComponent.getLocationOnScreen();
        
        // The frame is painted first so the tooltip image is drawn on top of it.
        super.paint(g);

        int tooltipXPosition = srcCmpPos.x - windowLoc.x + this.tooltipPoint.x;
        int tooltipYPosition = srcCmpPos.y - windowLoc.y + this.tooltipPoint.y;
        
        // Under Nimbus the tooltip is drawn 2 pixels lower.
        if ( nimbus ) {
        	tooltipYPosition+=2;
        }

        g.drawImage(image, tooltipXPosition,tooltipYPosition, null); // (x,y)         
    }
    
    public EditorContent createEditor(String txt){
        EditorContent editor = createEditor(); 
        editor.setText(txt);
        // The caret starts at the beginning of the new text.
        editor.getEXAplusTextArea().setCaretPosition(0);
        return editor;
    }
    public void createEditor(String txt, String mode){
        EditorContent editor = createEditor(txt); 
        // "R" and "PYTHON" select those modes. Every other value, null included, falls through to
        // LUA.
        if ( "R".equals(mode) ) { 
            editor.getEXAplusTextArea().setRMode();
        } else if ( "PYTHON".equals(mode) ) {
            editor.getEXAplusTextArea().setPythonMode();
        } else {
            editor.getEXAplusTextArea().setLUAmode();
        }            
    }

    
    public EditorContent createEditor(){
        final EditorContent editor = new EditorContent(this, env);
        // The new number is the highest open editor number plus one. With editors 1, 2 and 3 open,
        // closing 2 gives 4 next, while closing 3 gives 3 again.
        int currentEditorNumber = getCurrentMaximumEditorNumber();
        editor.setNumber(currentEditorNumber+1);
        
        addRightmostUppermost(mainExtComponent, editor);
        editor.requestFocusInWindow();
        
        return editor;
    }

    

    public void openSystemMonitor() {
        // An existing monitor is reused. A new monitor is set up only if the executor already
        // holds a connected access, and that access must be an ExtEXAAccess.
        if ( systemMonitor == null ) {
            systemMonitor = new SystemMonitorContent(this, env);
            
            if ( this.getExecutor() != null && this.getExecutor().getAccess() != null && this.getExecutor().getAccess().isConnected()){
                systemMonitor.setup((ExtEXAAccess)this.getExecutor().getAccess());
            }
        }
        showSystemMonitorWindow();
    }

    
    
    private void closeSystemMonitorWindow() {
        // Each part is released only if it is present, so this also works when only some parts
        // were created.
        if ( systemMonitor != null ) {
            closeContent(systemMonitor);
            systemMonitor = null;
        }
        if ( sysmonStandaloneContainer != null ) {
            sysmonStandaloneContainer.detach();
            sysmonStandaloneContainer = null;
        }
        if ( sysmonWindow != null ) {
            sysmonWindow.dispose();
            sysmonWindow = null;
        }

        enableSystemMonitor();
    }
    
    
    
    public void showSystemMonitorWindow() {
        sysmonStandaloneContainer = new ContentContainer();

        sysmonStandaloneContainer.add(systemMonitor);
        sysmonWindow = new JFrame(com.fenrovik.exaplus.multilang.I18nHandler.i18n.tr("System Monitor"));
        sysmonWindow.setIconImage(getImage("exaplus.png"));
        // Closing goes through the listener, so closeSystemMonitorWindow closes the content,
        // detaches the container and disposes the frame together.
        sysmonWindow.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        sysmonWindow.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e){
                closeSystemMonitorWindow();
            }
        });
        sysmonWindow.add(sysmonStandaloneContainer.getComponent());
        
        sysmonWindow.pack();
        Toolkit tk = Toolkit.getDefaultToolkit();  
        Dimension dim = tk.getScreenSize();
        // Centres the window on the screen. A 1920 by 1080 screen and an 800 by 600 window give
        // (560, 240).
        sysmonWindow.setLocation( dim.width/2-sysmonWindow.getSize().width/2, dim.height/2-sysmonWindow.getSize().height/2 );
                       
        sysmonWindow.setVisible(true);  
        // While the window is open, the toolbar button and the menu item are both disabled.
        // Closing the window calls enableSystemMonitor.
        systemMonitorButton.setEnabled(false);
        systemMonitoring.setEnabled(false);
    }    
    

    
    private int getCurrentMaximumEditorNumber(){
        // mainExtComponent must be a SplitContainer, and only the contents of its right side are
        // counted.
        List<Content> contents = ((SplitContainer)mainExtComponent).getRight().getContent();
        int currentEditorNumber = 0;
        for(int i=0;i<contents.size();i++){
            if(contents.get(i) instanceof EditorContent){
                EditorContent temp = (EditorContent)contents.get(i);
                if(temp.getNumber()>currentEditorNumber){
                    currentEditorNumber=temp.getNumber();
                }
            }
        }
        
        return currentEditorNumber;
    }
    
    public void createExtendedEditor(ExtDBAccess access){
        SplitContent splitcontent = new SplitContent(this, getEnvironment());
        addRightmostUppermost(mainExtComponent, splitcontent);
        splitcontent.requestFocusInWindow();
    
        // With a null access, the split content is added without one.
        if(access!=null){
            splitcontent.setAccess(access);        
        }        
    }

    
    public EXAplusExecutor getExecutor() {
        return this.executor;
    }

    /**
     * Looks up the executor by access, independently of this window's own executor.
     */
    public EXAplusExecutor getExecutor(SimpleAccess c) {
    	return EXAplusExecutor.getEXAplusExecutorOfAccess(c);
    }


}

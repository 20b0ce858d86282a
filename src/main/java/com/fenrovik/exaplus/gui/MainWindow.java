/*
 * Builds and runs the main Swing frame of the SQL client. The constructor restores the saved
 * window size and position, then deserializes the content layout. If that fails, it builds a
 * default split of browser tabs on the left, an editor above and an output pane below. Menus,
 * toolbar and status bar are then wired to one EXAplusExecutor. Two listeners on the global
 * keyboard focus manager work together: one tracks the focused text, table, tree or undo component
 * to enable edit actions, the other records the enclosing content as the selected content and
 * notifies selection listeners. Pool, configuration and executor listeners keep the connect,
 * disconnect and execute controls in step; detach unregisters them and dispose releases the frame.
 */
package com.fenrovik.exaplus.gui;
import com.fenrovik.common.Output;
import com.fenrovik.common.Util;
import com.fenrovik.common.access.SimpleAccess;
import com.fenrovik.common.executor.ExecutorEvent;
import com.fenrovik.common.executor.ExecutorListener;
import com.fenrovik.configurationserver.Configuration;
import com.fenrovik.configurationserver.ConfigurationEvent;
import com.fenrovik.configurationserver.ConfigurationListener;
import com.fenrovik.configurationserver.ConfigurationUtils;
import com.fenrovik.configurationserver.IconProvider;
import com.fenrovik.configurationserver.IconProviderUtils;
import com.fenrovik.configurationserver.gui.ConfigurationType;
import com.fenrovik.configurationserver.util.questions.ConfigurationQuestion;
import com.fenrovik.connectionpool.AbstExtDBAccess;
import com.fenrovik.connectionpool.ConnectionCloseCallback;
import com.fenrovik.connectionpool.ConnectionPoolEvent;
import com.fenrovik.connectionpool.ConnectionPoolListener;
import com.fenrovik.connectionpool.ConnectionProfile;
import com.fenrovik.connectionpool.ConnectionProfileEditDialog;
import com.fenrovik.connectionpool.DefaultGUIConnectionCloseCallback;
import com.fenrovik.connectionpool.ExtDBAccess;
import com.fenrovik.connectionpool.configuration.ConnectionPoolConfiguration;
import com.fenrovik.connectionpool.events.ConnectionState;
import com.fenrovik.connectionpool.events.ConnectionStateEvent;
import com.fenrovik.connectionpool.events.ConnectionStateListener;
import com.fenrovik.connectionpool.events.TransactionStateEvent;
import com.fenrovik.connectionpool.events.TransactionStateListener;
import com.fenrovik.connectionpool.exasolution.EXASolutionConnectionConfiguration;
import com.fenrovik.connectionpool.exasolution.EXASolutionJDBCWrapper;
import com.fenrovik.connectionpool.exasolution.ExtEXAAccess;
import com.fenrovik.exaplus.EXAplus;
import com.fenrovik.exaplus.EXAplusEnvironmentGUI;
import com.fenrovik.exaplus.EXAplusExecutor;
import com.fenrovik.exaplus.ac.AutoCompletionFactory;
import com.fenrovik.exaplus.configuration.WindowConfiguration;
import com.fenrovik.exaplus.configuration.listener.WindowConfigurationEvent;
import com.fenrovik.exaplus.configuration.listener.WindowConfigurationListener;
import com.fenrovik.exaplus.executor.ExecutorConnectionListener;
import com.fenrovik.exaplus.gui.content.CloseVetoException;
import com.fenrovik.exaplus.gui.content.ConnectionComboBoxModel;
import com.fenrovik.exaplus.gui.content.ConnectionListCellRenderer;
import com.fenrovik.exaplus.gui.content.Content;
import com.fenrovik.exaplus.gui.content.ContentContainer;
import com.fenrovik.exaplus.gui.content.ContentSerializer;
import com.fenrovik.exaplus.gui.content.ContentType;
import com.fenrovik.exaplus.gui.content.ContentUtils;
import com.fenrovik.exaplus.gui.content.EditorContent;
import com.fenrovik.exaplus.gui.content.ExecutorHolder;
import com.fenrovik.exaplus.gui.content.ExtComponent;
import com.fenrovik.exaplus.gui.content.FocusableContentComponent;
import com.fenrovik.exaplus.gui.content.HistoryContent;
import com.fenrovik.exaplus.gui.content.InfoContent;
import com.fenrovik.exaplus.gui.content.OutputContent;
import com.fenrovik.exaplus.gui.content.OutputContentEvent;
import com.fenrovik.exaplus.gui.content.OutputContentListener;
import com.fenrovik.exaplus.gui.content.PositionDeviceFrameAccumulator;
import com.fenrovik.exaplus.gui.content.SaveableObject;
import com.fenrovik.exaplus.gui.content.SaveableObjectEvent;
import com.fenrovik.exaplus.gui.content.SaveableObjectListener;
import com.fenrovik.exaplus.gui.content.SaveableObjectState;
import com.fenrovik.exaplus.gui.content.SplitContainer;
import com.fenrovik.exaplus.gui.content.SplitContent;
import com.fenrovik.exaplus.gui.content.SplitContentOutput;
import com.fenrovik.exaplus.gui.content.SystemMonitorContent;
import com.fenrovik.exaplus.gui.content.databaseBrowser.DatabaseBrowserContent;
import com.fenrovik.exaplus.gui.content.favorites.Directory;
import com.fenrovik.exaplus.gui.content.favorites.DirectoryEditor;
import com.fenrovik.exaplus.gui.content.favorites.Favorite;
import com.fenrovik.exaplus.gui.content.favorites.FavoriteConfiguration;
import com.fenrovik.exaplus.gui.content.favorites.FavoriteContent;
import com.fenrovik.exaplus.gui.content.favorites.FavoriteEditor;
import com.fenrovik.exaplus.gui.content.templates.TemplateContent;
import com.fenrovik.exaplus.gui.editor.EXAplusTextArea;
import com.fenrovik.exaplus.gui.utils.GUIUtils;
import com.fenrovik.exaplus.multilang.I18nHandler;
import com.fenrovik.jdbc.EXADatabaseMetaData;
import com.fenrovik.meta.HierarchyInternalNode;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FocusTraversalPolicy;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.event.WindowStateListener;
import java.awt.im.InputContext;
import java.awt.image.BufferedImage;
import java.awt.print.PrinterException;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.net.URISyntaxException;
import java.net.URL;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import javax.print.PrintService;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.standard.JobName;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.MenuSelectionManager;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.plaf.basic.BasicComboPopup;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.JTextComponent;
import org.xnap.commons.i18n.I18nManager;
import org.xnap.commons.i18n.LocaleChangeEvent;
import org.xnap.commons.i18n.LocaleChangeListener;

/**
 * Main window of EXAplus GUI.
 */
public class MainWindow extends JFrame implements ExecutorHolder, LocaleChangeListener, TooltipEngine {

    /**
     * The focused UndoComponent that currently carries undoComponentListener. It is null while
     * focus is on anything else.
     * <p>
     * the component receiving undo/redo requests of the edit popup menu
     * <p>
     * Undo and redo do nothing while this is null.
     */
    UndoComponent undoComponent = null;

    /*------------------------------------------------------------------------*
     * MENU ACTION OBJECTS
     *------------------------------------------------------------------------*/
    private Action cutAction = new CutAction();
    /**
     * The cut, copy and paste actions are shared by the Edit menu, the toolbar and every edit
     * popup. Enabling or disabling one of them here therefore changes every button and menu item
     * bound to it; the focus and caret listeners below are what flip their state.
     */
    private Action copyAction = new CopyAction();
    private Action pasteAction = new PasteAction();

    /** Debug flag for AWT queue handling. */
    private static final boolean debugAwtQueue = false;

    /**
     * a controller for the execution actions of this window
     */
    public MainWindowExecutorController mainWindowExecutorController = new MainWindowExecutorController(this);

    /**
     * Defaults to true and is only read or written through getFlashAfterExecute and
     * setFlashAfterExecute.
     */
    private boolean flashAfterExecute = true;

    /**
     * getImage returns this 1x1 premultiplied ARGB image for the key trasparent-1px instead of
     * loading a resource. A new BufferedImage starts with every pixel cleared, so the image is
     * fully transparent.
     */
    private static final Image trasparent1px = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB_PRE);

    /**
     * different icons used inside this class
     */
    IconProvider connectIcon = IconProviderUtils.getIconshockIconProvider("connection_connect");
    /**
     * Each provider is looked up by name once per window. Callers then ask it for an icon at
     * either the toolbar dimension or the menu dimension, so one provider serves both sizes.
     */
    IconProvider cutIcon = IconProviderUtils.getIconshockIconProvider("cut");
    IconProvider copyIcon = IconProviderUtils.getIconshockIconProvider("copy");
    IconProvider pasteIcon = IconProviderUtils.getIconshockIconProvider("paste");
    IconProvider closeIcon = IconProviderUtils.getIconshockIconProvider("close2");
    IconProvider disconnectIcon = IconProviderUtils.getIconshockIconProvider("connection_disconnect");
    IconProvider systemMonitorIcon = IconProviderUtils.getIconshockIconProvider("statistic");
    IconProvider executeIcon = IconProviderUtils.getIconshockIconProvider("execution_execute");
    IconProvider executeSelectionIcon = IconProviderUtils.getIconshockIconProvider("execution_execute_selection");
    IconProvider stopIcon = IconProviderUtils.getIconshockIconProvider("execution_stop");
    IconProvider exitIcon = IconProviderUtils.getIconshockIconProvider("exit");
    IconProvider helpIcon = IconProviderUtils.getIconshockIconProvider("help");
    IconProvider historyIcon = IconProviderUtils.getIconshockIconProvider("history");
    IconProvider infoIcon = IconProviderUtils.getIconshockIconProvider("summary");
    IconProvider aboutIcon = IconProviderUtils.getIconshockIconProvider("about");
    IconProvider licenseIcon = IconProviderUtils.getIconshockIconProvider("info");
    IconProvider nextIcon = IconProviderUtils.getIconshockIconProvider("command_next");
    IconProvider openIcon = IconProviderUtils.getIconshockIconProvider("editor_open");
    IconProvider prefsIcon = IconProviderUtils.getIconshockIconProvider("preferences");
    IconProvider prevIcon = IconProviderUtils.getIconshockIconProvider("command_previous");
    IconProvider refreshIcon = IconProviderUtils.getIconshockIconProvider("refresh");
    IconProvider saveAsIcon = IconProviderUtils.getIconshockIconProvider("floppy_disk_add");
    IconProvider saveMenuIcon = IconProviderUtils.getIconshockIconProvider("floppy_disk");
    IconProvider saveIcon = IconProviderUtils.getIconshockIconProvider("save");
    IconProvider saveOutput = IconProviderUtils.getIconshockIconProvider("table_save");
    IconProvider editorIcon = IconProviderUtils.getIconshockIconProvider("editor_new");
    IconProvider unsplitIcon = IconProviderUtils.getIconshockIconProvider("command_line");
    IconProvider clearIcon = IconProviderUtils.getIconshockIconProvider("clear");
    IconProvider windowAddIcon = IconProviderUtils.getIconshockIconProvider("windows_add");
    IconProvider windowCloseIcon = IconProviderUtils.getIconshockIconProvider("windows_close");
    /**
     * Looked up with the same names as nextIcon and prevIcon; these two decorate the Redo and Undo
     * items of the Edit menu and the edit popup.
     */
    IconProvider fwdIcon = IconProviderUtils.getIconshockIconProvider("command_next");
    IconProvider backIcon = IconProviderUtils.getIconshockIconProvider("command_previous");
    IconProvider findReplaceIcon = IconProviderUtils.getIconshockIconProvider("zoom");
    IconProvider newProfileIcon = IconProviderUtils.getIconshockIconProvider("connection_new");
    IconProvider editProfileIcon = IconProviderUtils.getIconshockIconProvider("connection_manager");
    IconProvider deleteProfileIcon = IconProviderUtils.getIconshockIconProvider("connection_close");
    IconProvider printIcon = IconProviderUtils.getIconshockIconProvider("printer");

    /**
     * Both controllers are created in the constructor from the root split container, once the info
     * and output contents exist. dispose sets both to null.
     */
    ObjectInfoController objectInfoController;
    ContentLogController contentLogController;

    /** Maximum number of parallel database accesses. */
    protected int maxParallelAccess = 1;

    /** List of registered listeners that receive notifications of a new content selection */
    List<ContentSelectionListener> contentSelectionListeners = new ArrayList<>();
    /**
     * reference to the currently selected/active {@link Content} inside the GUI
     * <p>
     * Null until a content is selected.
     * <p>
     * The currently active/selected tab
     */
    private Content selectedContent = null;

    /**
     * Debugging is on if the global flag is set or the property exists, whatever its value,
     * including an empty one.
     * <p>
     * Any value of the system property turns debugging on, even an empty one.
     * <p>
     * Debug output is on if the global flag is set or if the system property is present, whatever
     * its value.
     * <p>
     * Debug output is on when global debug is on or when the property is present; any value, even
     * an empty one, counts.
     * <p>
     * Debug-Flag
     */
    static final boolean DEBUG = EXAplus.DEBUG || System.getProperty("com.fenrovik.exaplus.debug.mainwindow") != null;

    /**
     * Starts null and must be set before showContent or any View menu action runs, because those
     * call straight into it.
     * <p>
     * This component contains the main layout of exaplus (ContentContainers wrapped in a SplitContainer).
     */
    ExtComponent mainExtComponent = null;
    /**
     * Created lazily by openSystemMonitor and reset to null by closeSystemMonitorWindow.
     * enableSystemMonitor turns the monitor controls on only while this is null, and
     * showSystemMonitorWindow turns them off, so these paths open one monitor window at a time.
     */
    SystemMonitorContent systemMonitor;
    /**
     * Wraps the monitor content inside its own frame; showSystemMonitorWindow creates it and
     * closeSystemMonitorWindow detaches it.
     */
    ContentContainer sysmonStandaloneContainer = null;
    /**
     * Handed to the executor in the constructor as its input source and returned by getInput.
     */
    private GUIInput input;

    /**
     * Per-window persisted settings: geometry and extended state, bar visibility, error-handling
     * modes, recent files, output mode and the serialized content layout.
     */
    WindowConfiguration windowConfiguration;

    /**
     * setBusy compares against this flag and returns early when the state does not change, so the
     * cursor is only swapped on a real transition.
     */
    private boolean isBusy = false; // holds the current state (busy or not)
    private Cursor waitCursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
    /**
     * Left null, so leaving the busy state passes null to setCursor; for an AWT component a null
     * cursor means the parent's cursor is inherited.
     */
    private Cursor defaultCursor = null;

    /** The EnvironmentGUI object this GUI belongs to. */
    EXAplusEnvironmentGUI env;

    // Toolbar
    private JToolBar toolbar;
    // GUI-Handlers
    /** New, Open, Save buttons, mainly acting on Editor content */
    public JButton editorButton;
    /**
     * These buttons exist from construction on; the create helpers called from createToolBar add
     * icon and listener in place, and updateToolbarTooltips needs all of them non-null.
     */
    private JButton openButton = new JButton();
    private JButton saveButton = new JButton();
    private JButton prefsButton = new JButton();
    /** Execute and stop buttons */
    public JButton executeButton = new JButton();
    /**
     * Toggled by updateExecutionButtons, by the caret listener and by the focus listener; all
     * three require an executable selection.
     */
    private JButton executeSelectionButton = new JButton();
    private JButton stopButton = new JButton();
    /** Connection buttons */
    public JButton connectButton;
    /**
     * connectButton and disconnectButton are assigned in createToolBar. checkDisconnectButtonState
     * and the pool listener update the disconnect button afterwards.
     */
    public JButton disconnectButton;
    private JButton deleteConnectionButton;
    // BEGIN SYSTEM MONITOR BUTTON
    private JButton systemMonitorButton;
    /**
     * Separate frame showing systemMonitor. closeSystemMonitorWindow disposes it and clears the
     * field; dispose of this window also disposes it if it still exists.
     */
    private JFrame sysmonWindow;
    // END

    /** The main window status bar */
    protected StatusBar statusBar;

    // Menu
    private JMenuBar menubar;
    /**
     * Exactly one of this single item or connectMenu sits at index 3 of the application menu. The
     * single item is used when no profile is shown. configurationListener and rebuildConnectMenue
     * swap them as the count of shown profiles changes.
     */
    private JMenuItem connectMenuItem;
    private JMenuItem prefs;
    private JMenuItem exit;
    private JMenuItem newWindow;
    private JMenuItem closeAllWindows;
    /**
     * Submenu with one item per shown profile, then a separator and Custom; used instead of
     * connectMenuItem once at least one profile is shown.
     */
    protected JMenu connectMenu;
    protected JMenu profilesMenu;
    /**
     * Linked maps keep insertion order, so iterating them visits the menu entries in the order the
     * profiles were added.
     * <p>
     * LinkedHashMap keeps insertion order, so iterating these maps follows the menu order.
     */
    protected Map<Configuration, JMenuItem> connectMenuMap = new LinkedHashMap<>();
    // please note: the keys (type Configuration) in the profilesMenuMap have to be the same
    // as the keys in the connectMenuMap because they are accessed over the same entries in the
    // configurationListener
    protected Map<Configuration, JMenu> profilesMenuMap = new LinkedHashMap<>();
    /**
     * Custom entry at the end of connectMenu; like connectMenuItem it starts the login without a
     * profile.
     */
    protected JMenuItem customConnect;
    /**
     * Same swap pattern as connect, at index 4. The single item is shown while at most one
     * connection is open, and the submenu with one item per access is shown when two or more are
     * open.
     */
    protected JMenuItem disconnectMenuItem;
    protected JMenu disconnectMenu;
    /**
     * Enabled and disabled together with the disconnect button by checkDisconnectButtonState.
     */
    protected JMenuItem currentSchemaMenuItem;
    /**
     * Its items are rebuilt by StatusBar.buildAutoCommitMenuItems whenever the transaction state
     * or the executor state changes.
     */
    protected JMenu autoCommitModeMenuItem;
    protected JMenu errorHandlingMenu;
    /**
     * Holds the two copy items, the result format submenu and the row limit item. Copying is
     * enabled only through selectedOutputTabChanged.
     */
    protected JMenuItem resultTablesMenuItem;
    protected JMenuItem copyColumnNames;
    protected JMenuItem copyResult;
    protected JMenuItem removeOldResult;
    protected JMenuItem maximumNumberToFetch;
    protected JMenu syntaxMenu;

    // Edit-Menu
    private JMenuItem favoriteMenuItem;

    public void setFlashAfterExecute(boolean flashAfterExecute) {
        this.flashAfterExecute = flashAfterExecute;
    }

    public boolean getFlashAfterExecute() {
        return flashAfterExecute;
    }

    /**
     * Keyed by access and kept in insertion order. Each access has one menu item and one state
     * listener.
     * <p>
     * Keyed by access in insertion order; entries are removed when their access leaves the pool.
     */
    protected Map<ExtDBAccess, JMenuItem> disconnectMenuMap = new LinkedHashMap<>();
    /**
     * Holds the listener registered on each access by createDisconnectMenuItem. The removal path
     * and createDisconnectItems can then detach the exact same instance.
     */
    protected Map<ExtDBAccess, ConnectionStateListener> disconnectMenuUpdateMap = new LinkedHashMap<>();

    /**
     * Shared listener that is registered only on the sole open connection while exactly one is
     * open. It keeps the single Disconnect item and the controls of checkDisconnectButtonState in
     * step with that connection's state.
     */
    ConnectionStateListener disconnectMenuItemConnectionStateListener = new ConnectionStateListener() {
        @Override
        public void stateChanged(ConnectionStateEvent e) {
            disconnectMenuItem.setEnabled(e.getSource().isConnected());
            checkDisconnectButtonState();
            // a closed access is dropped from the pool when only one access is allowed
            if (e.getNewState() == ConnectionState.CLOSED && maxParallelAccesses() == 1) {
                getEnvironment().getConnectionPool().removeDBAccess(e.getSource(), false);
            }
        }
    };

    /**
     * Registered on the output's tabbed pane in createSQLMenu. The copy items are additionally
     * disabled when that pane is removed from the component hierarchy.
     */
    SelectedTabChangedListener selectedOutputTabChanged = new SelectedTabChangedListener() {
        @Override
        public void selectTabChanged(int i) {
            // copying is offered for every output tab but the first one
            if (i > 0) {
                copyColumnNames.setEnabled(true);
                copyResult.setEnabled(true);
            } else {
                copyColumnNames.setEnabled(false);
                copyResult.setEnabled(false);
            }
        }
    };

    /*------------------------------------------------------------------------*
     * Edit SQL menu items
     *------------------------------------------------------------------------*/
    private JMenuItem execSQLCmd;
    /**
     * Execute, export and stop items mirror the toolbar buttons. updateExecutionButtons,
     * secureExecutionButtons and setExecuteEnabled set them together.
     */
    private JMenuItem execSelectedCmd;
    private JMenuItem stopSQLCmd;
    private JMenuItem exportSelectedCmd;
    private JMenuItem openSQLMenuItem;
    private JMenuItem saveSQLCmd;
    private JMenuItem saveAsSQLCmd;
    private JMenuItem closeTab;
    /**
     * Rebuilt from the recent-file map when the File menu is built, each time this submenu is
     * selected, and when the window configuration reports changed recent files.
     */
    private JMenu openRecent;
    /**
     * The connect and disconnect entries live at fixed indices 3 and 4 of this menu, after New
     * Window, Close Window and a separator; the listeners insert at those indices when swapping
     * entries.
     */
    private JMenu exaplusMenu;
    private JMenu actionMenu;
    private JMenu editMenu;

    /*------------------------------------------------------------------------*
     * Edit menu items
     *------------------------------------------------------------------------*/
    private JMenuItem undo;
    /**
     * Main-menu undo and redo items. createEditPopUp copies their enabled state into its own local
     * items when a popup is built.
     */
    private JMenuItem redo;
    private JMenuItem selectAll;
    private JMenuItem findReplace;
    private JMenuItem findNext;
    private JMenuItem findPrevious;
    /**
     * Find next, find previous and clear search are enabled only while the selected content
     * reports an active search state.
     */
    private JMenuItem clearSearch;
    private JMenuItem format;
    private JMenuItem indent;
    private JMenuItem unIndent;
    private JMenuItem comment;
    private JMenuItem commentBlock;
    /**
     * Enabled only while the SQL editor holds focus; the action then delegates to the selected
     * editor content.
     */
    private JMenuItem goToLineNumber;

    /** Cache of loaded images. */
    private static HashMap imageCache = new HashMap();

    /**
     * Passed to UIManagerCustomizations when a window is created; shared by all windows.
     * <p>
     * True only after the Nimbus look and feel was installed successfully.
     * <p>
     * Static, so the setting applies to every window.
     */
    public static boolean nimbus;

    /**
     * Set on the first setlaf call, before the install is attempted, so later calls return at once
     * even if that attempt failed.
     */
    private static volatile boolean isLafSet = false;

    private JMenu viewMenu;
    private JMenuItem systemMonitoring;
    private JMenu codeFoldingMenu;

    /**
     * Kept current by the window state listener. storeWindowLayout saves this value instead of
     * querying the frame.
     */
    int cacheExtState;
    /**
     * Set only by componentMoved. It stays null until the window has moved, and in that case
     * storeWindowLayout leaves the stored position unchanged.
     */
    Point cachePositionOnScreen;

    // Handler:
    // BEGIN connection list
    JComboBox connectionList;
    // END
    EXAplusExecutor executor;

    /**
     * Registered in the constructor. Opening the window starts automatic login and the initial
     * content selection, and the close button goes through exit.
     */
    WindowListener windowListener = new WindowListener() {
        public void windowOpened(WindowEvent e) {
            // Deferred to a later event so the frame is already visible, as the assert checks,
            // before dialogs are shown or the login starts.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    assert MainWindow.this.isVisible();

                    // Display a possible java defaults file issue
                    final String errorFile = System.getProperty("com.fenrovik.invalidDefaults");
                    // The property is only set when an invalid defaults file was detected; its
                    // value is the path of the saved log.
                    if (errorFile != null) {
                        JOptionPane.showMessageDialog(getRootPane(),
                                        "EXAplus detected an invalid java property configuration.\n"
                                                        + "The log is saved in " + errorFile + "\n"
                                                        + "Please check your preferences under EXAplus -> Preferences... -> Other.",
                                        I18nHandler.i18n.tr("JVM properties error"), JOptionPane.ERROR_MESSAGE);
                    }
                    // A default profile wins. With none, the login dialog opens only when no
                    // profile is shown at all. If profiles are shown but none is the default, no
                    // login starts and the user picks one from the menu.
                    final ConnectionPoolConfiguration config = getEnvironment().getConnectionPool()
                                    .getConnectionPoolConfiguration();
                    if (config.findDefaultProfile() != null) {
                        performLogin(getEnvironment().getConnectionPool().getConnectionPoolConfiguration()
                                .findDefaultProfile());
                    } else if (config.getNumberOfShownSubConfigurations() == 0) {
                        performLogin(null);
                    }

                    // The schema browser is brought forward first, then the first editor if the
                    // layout has one. This way the editor is shown in its own container after the
                    // browser has been shown in the left one.
                    showContent(getSchemaBrowserContent(), false);
                    List<Content> editors = getContent(ContentType.Editor);
                    if (editors.size() > 0) {
                        showContent(editors.get(0), true);
                    }
                }
            });
        }

        public void windowClosing(WindowEvent e) {
            // The constructor sets DO_NOTHING_ON_CLOSE, so the frame only closes if exit's close
            // request to the environment is not vetoed.
            exit();
        }

        public void windowClosed(WindowEvent e) {

        }

        public void windowIconified(WindowEvent e) {

        }

        public void windowDeiconified(WindowEvent e) {

        }

        public void windowActivated(WindowEvent e) {
            // reset the console input; failures are ignored
            try {
                // InputStream.reset throws IOException when no mark is set or marking is not
                // supported, which is why every exception is swallowed here.
                System.in.reset();
            } catch (Exception ex) {

            }
        }

        public void windowDeactivated(WindowEvent e) {

        }
    };

    /**
     * Tree that currently holds the focus; its selection decides whether copying is possible.
     */
    private JTree focusTree = null;
    /**
     * The focus listener moves this listener from tree to tree, so only the focused tree drives
     * the copy action.
     */
    private TreeSelectionListener treeSelectionListener = new TreeSelectionListener() {
        public void valueChanged(TreeSelectionEvent e) {
            if (e.getPaths() != null) {
                copyAction.setEnabled(true);
            } else {
                copyAction.setEnabled(false);
            }
        }

    };

    /**
     * The text component that currently carries selectionChanged. The focus listener removes the
     * caret listener from the old holder before switching, and detach removes it for good.
     */
    private JTextComponent focusHolderTextComponent = null;
    /**
     * Runs on every caret move of the focused text component; dot != mark means a non-empty
     * selection. Indent and unindent need a selection containing a line break: selecting a,
     * newline, b enables them, while selecting ab does not.
     */
    private CaretListener selectionChanged = new CaretListener() {
        public void caretUpdate(CaretEvent e) {
            if (e.getDot() != e.getMark()) {
                copyAction.setEnabled(true);
                if (focusHolderTextComponent instanceof EXAplusTextArea) {
                    if (((EXAplusTextArea) focusHolderTextComponent).getSelectedText().contains("\n")) {
                        indent.setEnabled(true);
                        unIndent.setEnabled(true);
                    } else {
                        indent.setEnabled(false);
                        unIndent.setEnabled(false);
                    }
                    commentBlock.setEnabled(true);
                }

                // Cutting needs both a selection and an editable component; a read-only text
                // component only allows copy.
                if (focusHolderTextComponent != null && focusHolderTextComponent.isEditable()) {
                    cutAction.setEnabled(true);
                } else {
                    cutAction.setEnabled(false);
                }

            } else {

                copyAction.setEnabled(false);

                cutAction.setEnabled(false);
                // No commenting if no text is selected.
                if (focusHolderTextComponent instanceof EXAplusTextArea) {
                    indent.setEnabled(false);
                    unIndent.setEnabled(false);
                    commentBlock.setEnabled(false);
                }
            }

            // For the SQL editor, the execute-selection and export items also need a connected
            // access and an idle executor. Format and favourite only check whether the selection
            // is executable.
            if (focusHolderTextComponent instanceof EXAplusTextArea) {
                EXAplusTextArea textArea = (EXAplusTextArea) focusHolderTextComponent;

                // A null access means this window has no connection selected, so the selection
                // cannot be executed.
                ExtDBAccess access = executor.getAccess();
                if (access == null || !access.isConnected() || !executor.isReady()) {
                    // not connected = no execution of SQL
                    executeSelectionButton.setEnabled(false);
                    execSelectedCmd.setEnabled(false);
                    exportSelectedCmd.setEnabled(false);
                } else {
                    // ok check if the selection is executable
                    executeSelectionButton.setEnabled(textArea.isSelectionExecutable());
                    execSelectedCmd.setEnabled(textArea.isSelectionExecutable());
                    exportSelectedCmd.setEnabled(textArea.isSelectionExecutable());
                }
                // Formatting for SQL editor
                format.setEnabled(textArea.isSelectionExecutable());
                // Saving of favourite queries
                favoriteMenuItem.setEnabled(textArea.isSelectionExecutable());

            }
        }
    };

    /**
     * Listens on the global keyboard focus manager, so it sees focus changes in every window of
     * the application, not only this one. Menus, root panes and a null owner are skipped before
     * any enabled state is touched.
     */
    private PropertyChangeListener propertyChangeListener = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent event) {
            KeyboardFocusManager focusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();

            // Only focusOwner changes matter; the focus manager also fires permanent focus owner,
            // active window and other property changes.
            if (!event.getPropertyName().equals("focusOwner")) {
                return;
            }
            if (focusManager.getFocusOwner() instanceof JMenu) {
                // We don't need to handle a JMenu as the focus owner.
                return;
            }
            if (focusManager.getFocusOwner() instanceof JRootPane) {
                // We don't need to handle a JRootPane as the focus owner.
                return;
            }
            if (focusManager.getFocusOwner() == null) {
                // not interested in that case --> avoids null pointer exceptions below
                return;
            }

            // The caret listener is always detached first, so at most one text component carries
            // it. It is attached again below only if the new owner is a text component.
            if (focusHolderTextComponent != null) {
                focusHolderTextComponent.removeCaretListener(selectionChanged);
                focusHolderTextComponent = null;
            }

            // Decision by owner type: editable text allows cut, copy and paste; read-only text
            // allows copy only; tables always allow copy; trees allow copy with a selection;
            // anything else disables all four.
            if (focusManager.getFocusOwner() instanceof JTextComponent) {
                JTextComponent textComponent = (JTextComponent) focusManager.getFocusOwner();
                if (textComponent.isEditable()) {
                    if (textComponent.getSelectedText() != null && textComponent.getSelectedText().length() > 0) {
                        // text selection is available, so we can enable the cut
                        copyAction.setEnabled(true);
                        cutAction.setEnabled(true);
                    } else {
                        copyAction.setEnabled(false);
                        cutAction.setEnabled(false);
                    }

                    if (textComponent instanceof EXAplusTextArea) {
                        EXAplusTextArea textArea = (EXAplusTextArea) textComponent;
                        // An executable selection together with a ready executor enables both
                        // execute-selection controls.
                        boolean enable = textArea.isSelectionExecutable() && executor.isReady();
                        executeSelectionButton.setEnabled(enable);
                        execSelectedCmd.setEnabled(enable);
                    }

                    // and certainly we can always enable paste
                    pasteAction.setEnabled(true);

                } else {
                    if (textComponent.getSelectedText() != null && textComponent.getSelectedText().length() > 0) {
                        // text selection is available, so we can enable copy
                        copyAction.setEnabled(true);
                    } else {
                        copyAction.setEnabled(false);
                    }

                    // as we are not editable we cannot cut at all and we are not interested in pasting just disable
                    // relevant menu items
                    cutAction.setEnabled(false);
                    pasteAction.setEnabled(false);
                }
                // The new holder gets the caret listener, so later selection changes keep copy,
                // cut and the editor items current without another focus change.
                focusHolderTextComponent = textComponent;
                focusHolderTextComponent.addCaretListener(selectionChanged);
                selectAll.setEnabled(true);
            } else if (focusManager.getFocusOwner() instanceof JTable) {
                // table sub components?
                copyAction.setEnabled(true);
                cutAction.setEnabled(false);
                pasteAction.setEnabled(false);
                selectAll.setEnabled(true);
            } else if (focusManager.getFocusOwner() instanceof JTree) {
                // ok tree component -> does the tree have a selection at all?
                JTree tree = (JTree) focusManager.getFocusOwner();
                tree.addTreeSelectionListener(treeSelectionListener);
                if (focusTree != null) {
                    focusTree.removeTreeSelectionListener(treeSelectionListener);
                }
                focusTree = tree;
                if (tree.getSelectionPaths() != null) {
                    // selection is available, so we can copy
                    copyAction.setEnabled(true);
                } else {
                    // no selection so copy is not available
                    copyAction.setEnabled(false);
                }
                cutAction.setEnabled(false);
                pasteAction.setEnabled(false);
                selectAll.setEnabled(true);
            } else {
                copyAction.setEnabled(false);
                cutAction.setEnabled(false);
                pasteAction.setEnabled(false);
                selectAll.setEnabled(false);
            }

            // only do something if something has changed
            if (focusManager.getFocusOwner() == undoComponent) {
                return;
            }

            if (undoComponent != null) {
                undoComponent.removeUndoComponentListener(undoComponentListener);
            }
            undoComponent = null;
            undo.setEnabled(false);
            redo.setEnabled(false);

            // Only a focus owner that itself implements UndoComponent is tracked; undo and redo
            // stay disabled while focus is anywhere else.
            if (focusManager.getFocusOwner() instanceof UndoComponent) {
                undoComponent = (UndoComponent) focusManager.getFocusOwner();
                undo.setEnabled(undoComponent.canUndo());
                redo.setEnabled(undoComponent.canRedo());
                undoComponent.addUndoComponentListener(undoComponentListener);
            }

            // Editor-only items are reset to disabled for every new focus owner and re-enabled
            // below only when the owner is the SQL editor.
            indent.setEnabled(false);
            unIndent.setEnabled(false);
            comment.setEnabled(false);
            commentBlock.setEnabled(false);
            format.setEnabled(false);
            favoriteMenuItem.setEnabled(false);
            goToLineNumber.setEnabled(false);
            codeFoldingMenu.setEnabled(false);
            syntaxMenu.setEnabled(false);

            if (focusManager.getFocusOwner() instanceof EXAplusTextArea) {
                if (((EXAplusTextArea) focusManager.getFocusOwner()).hasSelection()) {
                    if (((EXAplusTextArea) focusManager.getFocusOwner()).getSelectedText().contains("\n")) {
                        indent.setEnabled(true);
                        unIndent.setEnabled(true);
                    }
                    commentBlock.setEnabled(true);
                }
                comment.setEnabled(true);
                format.setEnabled(((EXAplusTextArea) focusManager.getFocusOwner()).isSelectionExecutable());

                // The search items reflect whatever content getSelectedContent returns at this
                // moment; with no selected content they keep their previous state.
                if (getSelectedContent() != null) {
                    findNext.setEnabled(getSelectedContent().isInActiveSearchState());
                    findPrevious.setEnabled(getSelectedContent().isInActiveSearchState());
                    clearSearch.setEnabled(getSelectedContent().isInActiveSearchState());
                }
                goToLineNumber.setEnabled(true);
                codeFoldingMenu.setEnabled(true);
                syntaxMenu.setEnabled(true);
            }
            // Repaints the frame so the menu and toolbar items show their changed enabled states.
            repaint();
        }

    };

    /**
     * Built in the constructor after env.register and handed out by getAutoCompletionFactory;
     * detach releases it.
     */
    private AutoCompletionFactory autoCompletionFactory = null;

    /**
     * 
     * Create the initial MainWindow.
     * 
     * @param env the hand-build environment.
     */
    public MainWindow(EXAplusEnvironmentGUI env) throws HeadlessException {
        // exaplus is a static field, so it is already initialized when the super call reads it,
        // before any instance field exists.
        super(exaplus);
        // The executor is created first because the error-mode restore, the listeners and later UI
        // code all reach it; it gets an empty argument array.
        executor = new EXAplusExecutor(this, new String[] {}, env);
        input = new GUIInput(this);
        executor.setInput(input);

        // this.env is only assigned further down, so the code up to that point uses the env
        // parameter, and getEnvironment still returns null here.
        windowConfiguration = env.getWindowConfiguration();
        // restore last OnError behavior from Profile
        executor.setOsErrorAction(windowConfiguration.getOnOsError().getIntValue());
        executor.setSqlErrorAction(windowConfiguration.getOnSqlError().getIntValue());
        // Whenever the executor reports a changed WHENEVER action, the matching persisted mode is
        // updated. New windows restore these modes from the configuration.
        executor.addWheneverErrorListener(new EXAplusExecutor.WheneverErrorListener() {
            @Override
            public void processWheneverErrorChanged(String whenever, int action) {
                if (whenever.equals("OSERROR")) {
                    windowConfiguration.setOnOsError(WindowConfiguration.WheneverAction.getAction(action));
                } else if (whenever.equals("SQLERROR")) {
                    windowConfiguration.setOnSqlError(WindowConfiguration.WheneverAction.getAction(action));
                }
            }
        });
        // Rebuilds the frame title on every access change, connection state change and reconnect.
        executor.addExecutorAccessListener(new ExecutorConnectionListener() {
            @Override
            public void accessChanged(ExtDBAccess originalAccess, ExtDBAccess newAccess) {
                setTitle(newAccess);
            }

            @Override
            public void stateChanged(ConnectionStateEvent event) {
                setTitle(executor.getAccess());
            }

            @Override
            public void reconnected(ExtDBAccess access) {
                setTitle(access);
            }

            // A null access leaves the title unchanged and a disconnected one resets it to the
            // plain name. For a connected access, user sys on database db1 with profile prod gives
            // the plain name followed by - SYS@db1 [prod]; a null profile name drops the bracket
            // part.
            private void setTitle(ExtDBAccess access) {
                if (access != null) {
                    if (access.isConnected() == false) {
                        MainWindow.this.setTitle(exaplus);
                    } else {
                        try {
                            // The casts need a JDBC-backed access whose metadata object is the
                            // driver's own metadata class. A SQLException keeps the previous
                            // title.
                            String dbName = ((EXADatabaseMetaData) ((AbstExtDBAccess) access).getConnection()
                                    .getMetaData()).getDatabaseName();
                            String hostAndPort = access.getConfiguration().getUserToUpperCase() + "@" + dbName;
                            String title = exaplus + " - " + hostAndPort;
                            String profileName = ((EXASolutionConnectionConfiguration) access.getConfiguration())
                                    .getName();
                            if (profileName != null) {
                                title += " [" + profileName + "]";
                            }
                            MainWindow.this.setTitle(title);
                        } catch (SQLException e) {
                            // Just don't update the title
                        }
                    }
                }
            }
        });

        this.env = env;
        // Registers this window with the environment before the layout is built, because the
        // layout code receives the environment and this window.
        env.register(this);
        autoCompletionFactory = new AutoCompletionFactory(env, executor);
        // Set the preferences sync interval to 20s
        System.setProperty("java.util.prefs.syncInterval", "20000");

        // Size and position are restored before the layout is built, because the fallback layout
        // derives its divider positions from the frame's width and height.
        restoreWindowLayout();

        EXAplusSplashScreen.getInstance().updateSplash(
                com.fenrovik.exaplus.multilang.I18nHandler.i18n.tr("Loading GUI..."), 50);
        try {
            // Deserializes the saved layout. Any exception, for example a missing or unreadable
            // element, falls back to the default layout in the catch block.
            mainExtComponent = new ContentSerializer(this, env, getRootPane()).deserialize(
                    windowConfiguration.getMainExtComponentElement(), this);
            EXAplusSplashScreen.getInstance().updateSplash(
                    com.fenrovik.exaplus.multilang.I18nHandler.i18n.tr("Loading GUI..."), 60);
        } catch (Exception e) {
            // Fallback layout: a horizontal split with the browser tabs on the left and, on the
            // right, a vertical split of the editor area above the output area.
            _leftContainer = new ContentContainer();
            ContentContainer cont = new ContentContainer();
            _rightDownContainer = new ContentContainer();

            SplitContainer rightContainer = new SplitContainer(JSplitPane.VERTICAL_SPLIT, cont, _rightDownContainer);
            // With a 480-pixel-high frame the output pane gets min(160, 300) = 160 pixels, so the
            // divider sits at 480 - 160 - 50 = 270. Frames of 900 pixels or more cap the pane at
            // 300.
            rightContainer.setDividerLocation(this.getHeight() - Math.min(this.getHeight() / 3, 300) - 50);

            // The left side gets a third of the width, capped at 300 pixels; a 640-pixel frame
            // puts the divider at 213.
            mainExtComponent = new SplitContainer(JSplitPane.HORIZONTAL_SPLIT, _leftContainer, rightContainer);
            ((SplitContainer) mainExtComponent).setDividerLocation(Math.min(this.getWidth() / 3, 300));

            // The info content starts hidden; ObjectInfoController is later built around it.
            InfoContent infoContent = new InfoContent(this, env);
            infoContent.setVisible(false);
            _leftContainer.setTabPlacement(SwingConstants.LEFT);
            // Tabs of the left container are placed on its left edge; the schema browser is added
            // first, then history, favorites and templates.
            _leftContainer.add(ContentType.SchemaBrowser.getInstance(this, env, null, this, getRootPane()));

            _leftContainer.add(ContentType.History.getInstance(this, env, null, this, getRootPane()));
            _leftContainer.add(ContentType.Favorites.getInstance(this, env, null, this, getRootPane()));
            _leftContainer.add(ContentType.Templates.getInstance(this, env, null, this, getRootPane()));

            // If com.fenrovik.exaplus.gui.content.outline is set, add the
            // outline content to the left container
            if (System.getProperty("com.fenrovik.exaplus.gui.content.outline") != null) {
                // The outline tab is added only when the system property exists, whatever its
                // value.
                _leftContainer.add(ContentType.Outline.getInstance(this, env, null, this, getRootPane()));
            }
            // The editor container shows its tab strip even with a single tab.
            cont.setShowSingleTab(true);
            cont.add(infoContent);
            cont.add(new EditorContent(this, env));
            _rightDownContainer.add(new OutputContent(this));
            EXAplusSplashScreen.getInstance().updateSplash(
                    com.fenrovik.exaplus.multilang.I18nHandler.i18n.tr("Loading GUI..."), 60);
        }
        // Both casts require the root of the layout to be a SplitContainer, whether it was
        // deserialized or built as the fallback; getCurrentMaximumEditorNumber relies on the same.
        objectInfoController = new ObjectInfoController((SplitContainer) mainExtComponent, getInfoContent(), this);
        contentLogController = new ContentLogController((SplitContainer) mainExtComponent, getOutputContent(), this);

        // contentSupervisor derives the selected content from keyboard focus; it is registered
        // before the menus exist because it only reads the layout.
        KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        kfm.addPropertyChangeListener(contentSupervisor);

        // Closing is handled by windowListener calling exit, which can be vetoed; the frame itself
        // does nothing on close.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

        // localeChanged rebuilds the menus and tooltips when the locale changes.
        I18nManager.getInstance().addLocaleChangeListener(this);

        setIconImage(getImage("exaplus.png"));

        // Menus are built before the toolbar. createToolBar calls enableSystemMonitor and
        // registers executor listeners that set enabled state on menu items such as
        // systemMonitoring and execSQLCmd, which would otherwise still be null.
        createMenuBar();
        createStatusBar(getOutputContent());

        EXAplusSplashScreen.getInstance().updateSplash(
                com.fenrovik.exaplus.multilang.I18nHandler.i18n.tr("Loading GUI..."), 70);
        this.addWindowListener(windowListener);
        this.addWindowStateListener(new WindowStateListener() {
            @Override
            public void windowStateChanged(WindowEvent e) {
                cacheExtState = getExtendedState();
            }
        });
        cacheExtState = getExtendedState();

        this.addComponentListener(new ComponentListener() {
            @Override
            public void componentHidden(ComponentEvent e) {
            }

            @Override
            public void componentResized(ComponentEvent e) {
            }

            @Override
            public void componentShown(ComponentEvent e) {
            }

            @Override
            public void componentMoved(ComponentEvent e) {
                cachePositionOnScreen = getLocation();
            }
        });

        // The toolbar and all of its children are made non-focusable, so clicking a button leaves
        // keyboard focus, and with it the focus-driven menu state, on the editor.
        toolbar = createToolBar();
        toolbar.setFocusable(false);
        Component[] components = toolbar.getComponents();
        for (Component c : components) {
            c.setFocusable(false);
        }

        // Build UI
        EXAplusSplashScreen.getInstance().updateSplash(
                com.fenrovik.exaplus.multilang.I18nHandler.i18n.tr("Loading GUI..."), 80);
        // Only queued here; the appearance settings are applied to the layout on a later event.
        updateSettings();
        buildUI();
        // Registered only now, after menus and toolbar exist, since the listener sets enabled
        // state on their items.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener(propertyChangeListener);

        EXAplusSplashScreen.getInstance().updateSplash(
                com.fenrovik.exaplus.multilang.I18nHandler.i18n.tr("Loading GUI..."), 90);
        // The frame's original policy is kept and used for every case the custom policy does not
        // handle.
        final FocusTraversalPolicy orgFocusTraversalPolicy = getFocusTraversalPolicy();

        // With a custom policy, traversing out of the SQL editor cycles through the tabs of the
        // tabbed pane holding the selected content instead of moving to another component; other
        // components traverse as before.
        setFocusTraversalPolicy(new FocusTraversalPolicy() {

            @Override
            public Component getComponentAfter(Container aContainer, final Component aComponent) {

                // ignore if it isn't a textarea
                if (!(aComponent instanceof EXAplusTextArea)) {
                    return orgFocusTraversalPolicy.getComponentAfter(aContainer, aComponent);
                }

                // ignore if auto transfer of outdated table rows or cols is performed
                StackTraceElement[] stck = Thread.currentThread().getStackTrace();
                for (StackTraceElement element : stck) {
                    if (element.getMethodName().equals("doAutoTransfer")) {
                        return orgFocusTraversalPolicy.getComponentAfter(aContainer, aComponent);
                    }
                }

                // The container of the selected content must currently show a JTabbedPane for this
                // cast to hold.
                final JTabbedPane tabpane = (JTabbedPane) getSelectedContent().getContainer().getActualComponentShown();
                orgFocusTraversalPolicy.getComponentAfter(aContainer, aComponent);
                if (tabpane.getTabCount() < 2) {
                    return orgFocusTraversalPolicy.getComponentAfter(aContainer, aComponent);
                }
                // With 3 tabs and tab 2 selected, (2 + 1) % 3 wraps to tab 0.
                final int nextIndex = (tabpane.getSelectedIndex() + 1) % tabpane.getTabCount();
                // The tab switch runs on a later event. The checks guard against the content or
                // the tabs having changed in between, and any exception is ignored.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        try {
                            if (getSelectedContent() != null && getSelectedContent().getContainer() != null
                                    && tabpane.getComponentCount() > nextIndex) {
                                getSelectedContent().getContainer().showContent(
                                        (TabbedPaneCloseable.TabbedPaneCloseablePanel) tabpane.getTabComponentAt(nextIndex));
                            }
                        } catch (Exception e) {
                            // do nothing
                        }
                    }
                });
                return tabpane.getTabComponentAt(nextIndex);

            }

            @Override
            public Component getComponentBefore(Container aContainer, final Component aComponent) {

                // ignore if it isn't a textarea
                if (!(aComponent instanceof EXAplusTextArea)) {
                    return orgFocusTraversalPolicy.getComponentBefore(aContainer, aComponent);
                }

                final JTabbedPane tabpane = (JTabbedPane) getSelectedContent().getContainer().getActualComponentShown();
                if (tabpane.getTabCount() < 2) {
                    return orgFocusTraversalPolicy.getComponentBefore(aContainer, aComponent);
                }
                final int selectedIndex = tabpane.getSelectedIndex();
                // Backward traversal wraps the other way: from tab 0 of 3 it moves to tab 2.
                int nextIndex = selectedIndex == 0 ? tabpane.getTabCount() - 1 : selectedIndex - 1;
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        if (getSelectedContent() != null && getSelectedContent().getContainer() != null) {
                            getSelectedContent().getContainer().showContent(
                                    (TabbedPaneCloseable.TabbedPaneCloseablePanel) tabpane.getTabComponentAt(nextIndex));
                        }
                    }
                });
                return tabpane.getTabComponentAt(nextIndex);
            }

            @Override
            public Component getDefaultComponent(Container aContainer) {
                // While the layout is not yet built, the content pane is the default focus target.
                if (mainExtComponent == null) {
                    return getContentPane();
                }
                return mainExtComponent.getDefaultFocusComponent();
            }

            @Override
            public Component getFirstComponent(Container aContainer) {
                return orgFocusTraversalPolicy.getFirstComponent(aContainer);
            }

            @Override
            public Component getLastComponent(Container aContainer) {
                return orgFocusTraversalPolicy.getLastComponent(aContainer);
            }

        });

        this.getEnvironment().getConnectionPool().getConnectionPoolConfiguration()
                .addConfigurationListener(configurationListener);
        this.getEnvironment().getWindowConfiguration().addWindowConfigurationListener(recentFileController);

        // Save actions
        addContentSelectionListener(saveActionController);

        // Output Menu
        addContentSelectionListener(outputMenuController);

        // Print Menu
        addContentSelectionListener(printMenuController);

        UIManagerCustomizations.installUIManagerCustomizations(nimbus);

        // Minimum size of the scroll bar thumb
        UIManager.getDefaults().put("ScrollBar.minimumThumbSize", new Dimension(29, 1));

        new DropTarget(this, new FileDropTargetListener(this));
    }

    /**
     * It doesn't need to do anything
     */
    public void flashTaskButton() {

    }

    /**
     * Keeps the Connect To and Connection Profiles menus in step with profiles added to or removed
     * from the pool configuration. Hidden profiles are ignored, so they never get menu entries.
     */
    private ConfigurationListener configurationListener = new ConfigurationListener() {

        @Override
        public void releaseFocus(ConfigurationEvent e) {
        }

        @Override
        public void giveFocusTo(ConfigurationEvent e) {
        }

        @Override
        public void subConfigurationAdded(ConfigurationEvent e) {
            if (!e.getConfiguration().isConfigurationShown()) {
                return; // ignore
            }
            // New shown profiles are inserted at index 0 of both menus, so the most recently added
            // profile appears first. Both maps use the same configuration key.
            JMenuItem menuItem = createConnectMenuItem(e.getConfiguration());
            connectMenuMap.put(e.getConfiguration(), menuItem);
            connectMenu.add(menuItem, 0);

            JMenu profilesSubmenu = createProfileSubMenu(e.getConfiguration());
            profilesMenuMap.put(e.getConfiguration(), profilesSubmenu);
            profilesMenu.add(profilesSubmenu, 0);

            // When the first shown profile appears, the single connect item is replaced by the
            // connect submenu at the same position 3 in the EXAplus menu (after the separator).
            if (getEnvironment().getConnectionPool().getConnectionPoolConfiguration()
                    .getNumberOfShownSubConfigurations() == 1) {
                // When the first shown profile appears, the single Connect item is replaced by the
                // submenu at index 3.
                exaplusMenu.remove(connectMenuItem);
                exaplusMenu.add(connectMenu, 3);
            }
        }

        @Override
        public void subConfigurationRemoved(ConfigurationEvent e) {
            if (!e.getConfiguration().isConfigurationShown()) {
                return; // ignore
            }
            JMenuItem menuItem = connectMenuMap.get(e.getConfiguration());
            connectMenu.remove(menuItem);
            connectMenuMap.remove(e.getConfiguration());

            JMenu profilesSubmenu = profilesMenuMap.get(e.getConfiguration());
            profilesMenu.remove(profilesSubmenu);
            profilesMenuMap.remove(e.getConfiguration());

            // When the last shown profile disappears, the plain connect item returns to position
            // 3.
            if (getEnvironment().getConnectionPool().getConnectionPoolConfiguration()
                    .getNumberOfShownSubConfigurations() == 0) {
                // When the last shown profile disappears, the submenu is replaced by the plain
                // Connect item at index 3.
                exaplusMenu.remove(connectMenu);
                exaplusMenu.add(connectMenuItem, 3);
            }
        }

    };

    private TreeSelectionListener TreeSelectionListener() {
        return null;
    }

    /**
     * Each of these getters takes the first content of its type from the layout; get(0) throws
     * IndexOutOfBoundsException when the layout holds none of that type.
     */
    private InfoContent getInfoContent() {
        return (InfoContent) getContent(ContentType.Info).get(0);
    }

    public OutputContent getOutputContent() {
        return (OutputContent) getContent(ContentType.Output).get(0);
    }

    private DatabaseBrowserContent getSchemaBrowserContent() {
        return (DatabaseBrowserContent) getContent(ContentType.SchemaBrowser).get(0);
    }

    private HistoryContent getHistoryContent() {
        return (HistoryContent) getContent(ContentType.History).get(0);
    }

    private FavoriteContent getFavoriteContent() {
        return ((FavoriteContent) getContent(ContentType.Favorites).get(0));
    }

    private TemplateContent getTemplateContent() {
        return ((TemplateContent) getContent(ContentType.Templates).get(0));
    }

    /**
     * Registered only on the currently focused UndoComponent. Events may arrive off the event
     * thread, so each update of the menu item runs there, either directly or through invokeLater.
     */
    UndoComponentListener undoComponentListener = new UndoComponentListener() {

        @Override
        public void redoStateChanged(final UndoComponentEvent e) {
            Runnable runnable = new Runnable() {
                public void run() {
                    redo.setEnabled(e.getSource().canRedo());
                    redo.updateUI();
                }
            };
            // Already on the event thread, the item is updated at once; otherwise the update is
            // queued.
            if (SwingUtilities.isEventDispatchThread()) {
                runnable.run();
            } else {
                SwingUtilities.invokeLater(runnable);
            }
        }

        @Override
        public void undoStateChanged(final UndoComponentEvent e) {
            Runnable runnable = new Runnable() {
                public void run() {
                    undo.setEnabled(e.getSource().canUndo());
                    undo.updateUI();
                }
            };
            if (SwingUtilities.isEventDispatchThread()) {
                runnable.run();
            } else {
                SwingUtilities.invokeLater(runnable);
            }
        }

    };

    /**
     * Moved from the old to the new access by executorConnectionListener_updateState, so the
     * autocommit submenu follows the executor's current access.
     */
    protected TransactionStateListener transactionStateListener = new TransactionStateListener() {
        @Override
        public void stateChanged(TransactionStateEvent event) {
            StatusBar.buildAutoCommitMenuItems(autoCommitModeMenuItem, executor);
        }
    };

    /**
     * Only execution state changes matter to this window; every other executor event is ignored.
     */
    private ExecutorListener executionListener_updateState = new ExecutorListener() {

        public void sqlException(ExecutorEvent e) {
        }

        public void runtimeException(ExecutorEvent e) {
        }

        public void ioException(ExecutorEvent e) {
        }

        public void frameOpened(ExecutorEvent e) {
        }

        public void frameClose(ExecutorEvent e) {
        }

        public void executionStateChanged(ExecutorEvent e) {
            updateState();
        }

        public void executeLineStarted(ExecutorEvent e) {
        }

        public void executeLineFinished(ExecutorEvent e) {
        }

        public void executeCommandStarted(ExecutorEvent e) {
        }

        public void executeCommandFinished(ExecutorEvent e) {
        }

        public void comment(ExecutorEvent e) {
        }

        public void batchOpened(ExecutorEvent e) {
        }

        public void batchClosed(ExecutorEvent e) {
        }

        public void syntaxError(ExecutorEvent e) {
        }

        public void preResultSetPrinting(ExecutorEvent e) {
        }

        public void postResultSetPrinting(ExecutorEvent e) {
        }

    };

    /**
     * Refreshes the execute controls when the executor's access or its connection state changes,
     * and moves the transaction listener to the new access.
     */
    private ExecutorConnectionListener executorConnectionListener_updateState = new ExecutorConnectionListener() {

        @Override
        public void accessChanged(ExtDBAccess originalAccess, ExtDBAccess newAccess) {
            updateState();
            if (originalAccess != null) {
                originalAccess.removeTransactionStateListener(transactionStateListener);
            }
            if (newAccess != null) {
                newAccess.addTransactionStateListener(transactionStateListener);
            }
        }

        @Override
        public void stateChanged(ConnectionStateEvent event) {
            updateState();
        }

        public void reconnected(ExtDBAccess access) {
            // After a reconnect the access is registered with the pool under this window as owner.
            getEnvironment().getConnectionPool().register(access, MainWindow.this);
        }

    };

    /**
     * Lets createConnectionList register the pool listener only once, even if the toolbar is built
     * again.
     */
    boolean connectionPoolListenerRegistered = false;

    /**
     * Derives the selected content from keyboard focus. Contents outside this window's layout,
     * such as the system monitor in its own frame, and repeated focus on the same content are
     * ignored; otherwise the content is recorded, execute state refreshed and selection listeners
     * notified.
     */
    private PropertyChangeListener contentSupervisor = new PropertyChangeListener() {

        @Override
        public void propertyChange(PropertyChangeEvent e) {
            KeyboardFocusManager kfm2 = KeyboardFocusManager.getCurrentKeyboardFocusManager();
            if (!e.getPropertyName().equals("focusOwner")) {
                return;
            } else {
                if (kfm2.getFocusOwner() instanceof JMenu) {
                    return;
                }
                if (kfm2.getFocusOwner() instanceof JRootPane) {
                    return;
                }
                if (kfm2.getFocusOwner() == null) {
                    return;
                }
                // Climbs the parent chain from the focus owner to the nearest
                // FocusableContentComponent; reaching the top without one leaves the selection
                // unchanged.
                Component searchingOne = kfm2.getFocusOwner();
                while (searchingOne != null && !(searchingOne instanceof FocusableContentComponent)) {
                    searchingOne = (Component) searchingOne.getParent();
                }
                if (searchingOne == null) {
                    return;
                } else {
                    Content content = ((FocusableContentComponent) searchingOne).getContent();
                    // Checks containment in this window's own layout, because the focus manager
                    // also reports owners in other windows.
                    if (!mainExtComponent.contains(content)) {
                        return;
                    }

                    if (content == selectedContent) {
                        return;
                    }
                    Content oldSelectedContent = selectedContent;
                    // selectedContent is updated before updateState and the listeners run, since
                    // both read getSelectedContent.
                    selectedContent = content;
                    updateState();
                    fireContentSelectionChanged(oldSelectedContent, selectedContent);
                }
            }
        }

    };

    /**
     * Left container holding the schema browser, history, favorites and templates
     */
    private ContentContainer _leftContainer;

    /**
     * Output container
     */
    private ContentContainer _rightDownContainer;
    /**
     * Static, so it is available to the super call in the constructor. It is also the plain title
     * used while disconnected.
     */
    private static String exaplus = "EXAplus";
    /**
     * A java.util.Timer runs its tasks on one background thread created together with this window;
     * updateState schedules tasks onto it.
     */
    private Timer blinkTimer = new Timer();

	/**
	 * Pool notifications for this window's accesses. The combo box is shown only with two or more
	 * open connections. The single Disconnect item is swapped for the per-access submenu when the
	 * count reaches two, and back when it drops to one.
	 */
	private ConnectionPoolListener connectionPoolListener = new ConnectionPoolListener()
	{
		@SuppressWarnings("synthetic-access")
		public void extDBAccessAdded(ConnectionPoolEvent e)
		{
			// update connectionsCombo
			connectionList.setVisible(getOpenConnections().size() > 1);

			// Selecting the new access fires the combo's item listener, which makes it the
			// executor's access.
			connectionList.setSelectedItem(e.getAccess());
			// Besides creating the item, this registers a per-access state listener and records
			// both in the disconnect maps.
			JMenuItem tempDiscTop = createDisconnectMenuItem(e.getAccess());
			disconnectMenu.add(tempDiscTop);
			// there is more than one connection now
			if(getOpenConnections().size() == 2)
			{
				// At exactly two connections the first access no longer drives the single item, so
				// the shared listener is removed from it.
				exaplusMenu.remove(disconnectMenuItem);
				exaplusMenu.add(disconnectMenu, 4);
				getOpenConnections().get(0).removeConnectionStateListener(disconnectMenuItemConnectionStateListener);
			}

			if(getOpenConnections().size() == 1)
			{
				//einfach einen listener auf den access legen
				getOpenConnections().get(0).addConnectionStateListener(disconnectMenuItemConnectionStateListener);
				// With exactly one connection, the single item and the button follow that access's
				// connected state.
				disconnectMenuItem.setEnabled(getOpenConnections().get(0).isConnected());
				disconnectButton.setEnabled(getOpenConnections().get(0).isConnected());
				enableSystemMonitor();
			}
			checkDisconnectButtonState();

		}

		@SuppressWarnings("synthetic-access")
		public void extDBAccessRemoved(ConnectionPoolEvent e)
		{
			ExtDBAccess extDBAccess = e.getAccess();
			// update connectionsCombo
			boolean noMoreConnections = getOpenConnections().size() == 0;
			// These counts are read as the connections left after the removal; closing one of two
			// gives a size of 1 and sets changedToOneConnection.
			boolean changedToOneConnection = getOpenConnections().size() == 1;
			connectionList.setVisible(!(noMoreConnections || changedToOneConnection));
			// If the removed access was selected, the combo falls back to the first remaining
			// access, or to no selection.
			if(extDBAccess == connectionList.getSelectedItem())
			{
				if(!noMoreConnections)
					connectionList.setSelectedItem(getOpenConnections().get(0));
				else
					connectionList.setSelectedItem(null);
			}

			// Removes the access's menu item and the state listener that createDisconnectMenuItem
			// registered for it.
			JMenuItem menuItem = disconnectMenuMap.get(extDBAccess);
			disconnectMenu.remove(menuItem);
			disconnectMenuMap.remove(extDBAccess);
			extDBAccess.removeConnectionStateListener(disconnectMenuUpdateMap.get(extDBAccess));
			disconnectMenuUpdateMap.remove(extDBAccess);

			if(changedToOneConnection)
			{
				// auf einen connection gewechselt, zeige disconnect statt disconnect-menu an
				exaplusMenu.remove(disconnectMenu);
				exaplusMenu.add(disconnectMenuItem, 4);

				// The remaining access takes over the shared listener, and the controls take its
				// current state.
				getOpenConnections().get(0).addConnectionStateListener(disconnectMenuItemConnectionStateListener);
				disconnectMenuItem.setEnabled(getOpenConnections().get(0).isConnected());
				disconnectButton.setEnabled(getOpenConnections().get(0).isConnected());
				enableSystemMonitor();
			}

			if(noMoreConnections)
			{
				// With no connection left, the shared listener is removed from the removed access,
				// and the system monitor window and its controls are shut off.
				extDBAccess.removeConnectionStateListener(disconnectMenuItemConnectionStateListener);
				disconnectMenuItem.setEnabled(false);
				disconnectButton.setEnabled(false);
				closeSystemMonitorWindow();
				systemMonitorButton.setEnabled(false);
				systemMonitoring.setEnabled(false);
			}
			checkDisconnectButtonState();

		}
	};

	/**
	 * Passed to the status bar and detached in detach.
	 */
	private PositionDeviceFrameAccumulator positionDeviceFrameAccumulator = new PositionDeviceFrameAccumulator(this);

	// focus debug
	private void focusDebugRec(final Component c)
	{
		// Adds a focus listener that prints gain and loss to standard output to c, then recurses
		// into all children, so a whole subtree reports focus changes.
		c.addFocusListener(new java.awt.event.FocusListener()
			{
				public void focusGained(FocusEvent e)
					{
						System.out.println(c.getClass().getSimpleName()+" focus gained.");
					}

				public void focusLost(FocusEvent e)
					{
						System.out.println(c.getClass().getSimpleName()+" focus lost.");
					}

			}
		);
		if(c instanceof Container)
			for(Component innerComp : ((Container)c).getComponents())
				focusDebugRec(innerComp);
	}

	protected void checkDisconnectButtonState()
	{
		// The disconnect button, Current Schema and Autocommit Mode share one rule, computed by
		// shouldDisconnectBeEnabled.
		boolean isEnabled = shouldDisconnectBeEnabled();
		disconnectButton.setEnabled(isEnabled);
		currentSchemaMenuItem.setEnabled(isEnabled);
		autoCommitModeMenuItem.setEnabled(isEnabled);
	}

	/**
	 * Null or zero connections give false, and two or more give true without checking their state.
	 * One gives that access's isConnected, so a single access that lost its link gives false.
	 */
	private boolean shouldDisconnectBeEnabled()
	{
		List<ExtDBAccess> openConnections = getOpenConnections();
		if(openConnections == null)
			return false;
		if(openConnections.size() == 0)
			return false;
		if(openConnections.size() > 1)
			return true;
		else
			return openConnections.get(0).isConnected();
	}
	private ConnectionComboBoxModel connectionComboBoxModel;

	/**
	 * Each call queries the pool for the accesses it holds with this window as owner.
	 */
	public List<ExtDBAccess> getOpenConnections()
	{
		return env.getConnectionPool().getOpenConnections(this);
	}

	/**
	 * Refreshes the result format submenu when the output mode changes and the Recently Used
	 * submenu when the recent files change.
	 */
	private WindowConfigurationListener recentFileController = new WindowConfigurationListener()
	{
		public void valueChanged(WindowConfigurationEvent e)
		{
			// The value name is matched case-insensitively.
			if(e.getValueName().equalsIgnoreCase("outputMode"))
				updateRemoveOldResult();
		}

		public void recentFilesChanged(WindowConfigurationEvent e)
		{
			updateOpenRecent();
		}
	};

	/**
	 * Follows the selected content. Save controls are first reset to disabled, then the saveable
	 * listener moves from the previous editor's text area to the new one, and the controls take
	 * the new editor's state. Non-editor contents leave save disabled.
	 */
	private ContentSelectionListener saveActionController = new ContentSelectionListener()
	{
		protected SaveableObjectListener saveableObjectListener = new SaveableObjectListener()
		{
			@SuppressWarnings("synthetic-access")
			public void attachedFileChanged(SaveableObjectEvent e)
			{
				// A newly attached file is also added to the recent files together with the text
				// area's encoding.
				update(e.getSource());
				java.io.File file = e.getSource().getAttachedFile();
				if(file != null)
					getEnvironment().getWindowConfiguration().addRecentFile(file, e.getSource().getEncoding());
			}

			public void saveStatusChanged(SaveableObjectEvent e)
			{
				update(e.getSource());
			}
		};

		@SuppressWarnings("synthetic-access")
		public void selectionChanged(ContentSelectionEvent evt)
		{
			// Reset for every selection change, so switching to a non-editor content leaves all
			// save controls disabled.
			saveButton.setEnabled(false);
			saveSQLCmd.setEnabled(false);
			saveAsSQLCmd.setEnabled(false);

			if(evt.getPrevContent() instanceof EditorContent)
			{
				EditorContent prevContent = (EditorContent)evt.getPrevContent();
				if(prevContent.getEXAplusTextArea() != null)
					prevContent.getEXAplusTextArea().removeSaveableObjectListener(saveableObjectListener);
			}
			if(evt.getNewContent() instanceof EditorContent)
			{
				EditorContent newContent = (EditorContent)evt.getNewContent();
				newContent.getEXAplusTextArea().addSaveableObjectListener(saveableObjectListener);
				update(newContent.getEXAplusTextArea());
			}
		}

		public void update(SaveableObject source)
		{
			// Save is enabled only while the text area's state is CHANGED; Save As stays enabled
			// for any editor.
			saveButton.setEnabled(source.getState() == SaveableObjectState.CHANGED);
			saveSQLCmd.setEnabled(source.getState() == SaveableObjectState.CHANGED);
			saveAsSQLCmd.setEnabled(true);
		}
	};

	private ContentSelectionListener outputMenuController = new ContentSelectionListener()
	{

		@SuppressWarnings("synthetic-access")
		public void selectionChanged(ContentSelectionEvent evt)
		{
		}

		public void update(SaveableObject source)
		{
			saveButton.setEnabled(source.getState() == SaveableObjectState.CHANGED);
			saveSQLCmd.setEnabled(source.getState() == SaveableObjectState.CHANGED);
			saveAsSQLCmd.setEnabled(true);
		}
	};

	/**
	 * Printing is offered only for editor and output contents.
	 */
	private ContentSelectionListener printMenuController = new ContentSelectionListener()
	{
		@SuppressWarnings("synthetic-access")
		public void selectionChanged(ContentSelectionEvent evt)
		{
			if(evt.getNewContent() instanceof OutputContent || evt.getNewContent() instanceof EditorContent)
				printCurrentEditor.setEnabled(true);
			else
				printCurrentEditor.setEnabled(false);
		}
	};

	/**
	 * Declared after the listener above; its body reads the field only when it runs, so the
	 * forward reference is allowed.
	 */
	private JMenuItem printCurrentEditor;

	/**
	 * Non-positive stored sizes fall back to 640x480 and negative stored positions to the screen
	 * centre; a 640x480 window on a 1920x1080 screen lands at (640, 300). The extended state, such
	 * as maximized, is applied last over the restored bounds.
	 */
	private void restoreWindowLayout()
	{
		int windowState = windowConfiguration.getWindowState();
		int windowPosX = windowConfiguration.getWindowPosX();
		int windowPosY = windowConfiguration.getWindowPosY();
		int windowHeight = windowConfiguration.getWindowHeight();
		int windowWidth = windowConfiguration.getWindowWidth();

		if(windowHeight > 0 && windowWidth > 0)
			setSize(windowWidth, windowHeight);
		else
			setSize(640, 480); // set default window size
		final java.awt.Toolkit toolkit = java.awt.Toolkit.getDefaultToolkit();
		final java.awt.Dimension screenSize = toolkit.getScreenSize();
		// Half of the free screen space on each axis; this uses the primary screen size only.
		int defaultPosX = (screenSize.width - getWidth()) / 2;
		int defaultPosY = (screenSize.height - getHeight()) / 2;

		if(windowPosX < 0)
			windowPosX = defaultPosX;
		if(windowPosY < 0)
			windowPosY = defaultPosY;
		setLocation(windowPosX, windowPosY);
		setExtendedState(windowState);
	}

	/**
	 * Looks up the shared static cache first. The name trasparent-1px short-circuits to the 1x1
	 * image without touching the cache.
	 */
	public static final Image getImage(String image)
	{
		if(image.equals("trasparent-1px"))
			return trasparent1px;
		Image img = (Image)imageCache.get(image);
		if(img != null)
			return img;
		URL url = getImageURL(image);
		// An image is loaded once and cached; so is the placeholder of a missing one.
		if(url != null)
		{
			// ImageIcon loads the image completely before returning, so the cached Image is ready
			// to draw.
			img = new ImageIcon(url).getImage();
			imageCache.put(image, img);
			return img;
		}
		// A missing image file gets a blank placeholder, as large as the About dialog's logo
		// without an image (350x300).
		img = new BufferedImage(350, 300, BufferedImage.TYPE_INT_ARGB);
		imageCache.put(image, img);
		return img;
	}

	/**
	 * Looks for the resource under com/fenrovik/exaplus/img/, using the context class loader, then
	 * this class's loader, then the system loader.
	 */
	public static final URL getImageURL(String image)
	{
		ClassLoader cl = null;
		try
		{
			cl = Thread.currentThread().getContextClassLoader();
		}
		catch(RuntimeException ignore)
		{
		}
		if(cl == null)
			cl = MainWindow.class.getClassLoader();
		if(cl == null)
			cl = ClassLoader.getSystemClassLoader();
		if(cl == null)
			throw new RuntimeException("Neither Thread.currentThread().getContextClassLoader() nor MainWindow.class.getClassLoader returns a classloader.");
		// The resource path uses forward slashes as ClassLoader.getResource requires; a missing
		// resource yields null, which getImage turns into the placeholder.
		return cl.getResource("com/fenrovik/exaplus/img/" + image);
	}

	/**
	 * A new ImageIcon wraps the cached Image (or the blank placeholder of a missing image) on
	 * every call.
	 */
	public static final Icon getIcon(String image)
	{
		Image img = getImage(image);
		if(img == null)
			return null;
		return new ImageIcon(img);
	}

	/**
	 * Static and shared by all windows. A successful Nimbus install sets the nimbus flag, which
	 * also pads the profile submenu labels and moves the painted tooltip two pixels down.
	 */
	public static void setlaf()
	{
		if(isLafSet)
			return;
		isLafSet = true;
		try
		{
			// The class is named as a string, so a runtime without Nimbus throws here and the
			// catch installs the system look and feel instead.
			UIManager.setLookAndFeel("javax.swing.plaf.nimbus.NimbusLookAndFeel");
			nimbus = true;
			UIManagerCustomizations.installUIManagerCustomizations(nimbus);
		}
		catch(Exception ex)
		{
			try
			{
				// In this fallback nimbus stays false, and the customizations are installed for
				// the system look and feel.
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
				UIManagerCustomizations.installUIManagerCustomizations(nimbus);
			}
			catch(Exception ex1)
			{
				ex1.printStackTrace();
			}
		}
	}

	// ///GUI-Handler///
	private void createStatusBar(OutputContent ec)
	{
		// An existing status bar is detached before it is replaced, so the old one stops
		// listening.
		if(statusBar != null)
			statusBar.detach();
		statusBar = new StatusBar(this, positionDeviceFrameAccumulator, ec, windowConfiguration);
	}

	// ACTUAL BUILDING OF GUI //

	private void createMenuBar()
	{
		// Builds all six top-level menus from scratch; localeChanged calls this again so the menu
		// texts are translated anew.
		menubar = new javax.swing.JMenuBar();
		// Create Menus
		menubar.add(createEXAplusMenu());
		menubar.add(createFileMenu());
		menubar.add(createEditMenu());
		menubar.add(createSQLMenu());
		menubar.add(createViewMenu());
		menubar.add(createHelpMenu());
		setJMenuBar(menubar);
	}

	private JToolBar createToolBar()
	{
		// GridBagLayout with weightx 0 keeps the buttons at natural size; a final empty label with
		// weightx 1 takes the spare width, so the buttons stay left-aligned.
		JToolBar tb = new JToolBar();
		tb.setName("Main toolbar");
		tb.setRollover(true);
		tb.setFloatable(false);

		GridBagLayout layout = new GridBagLayout();
		tb.setLayout(layout);
		GridBagConstraints con = new GridBagConstraints();

		con.fill = GridBagConstraints.BOTH;
		con.weightx = 0;

		// Definition of Buttons _AND_ ToolBar

		editorButton = new javax.swing.JButton();
		editorIcon.applyToButton(editorButton, getEnvironment().getAppearanceConfiguration().getMainToolBarDimension());

		editorButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				createEditor();
			}
		});

		editorButton.setMargin(new java.awt.Insets(1, 1, 1, 1));
		editorButton.setName("editor button");

		createOpenButton();
		createSaveButton();

		createExecuteButton();
		createExecuteSelectedButton();
		createStopButton();
		// Executor listeners are registered once here. They drive updateState, which touches these
		// buttons and the menu items already built by createMenuBar.
		bindExecutionButtonsToExecutor();
		// Builds the combo box of open connections and, only once per window, registers the pool
		// listener.
		createConnectionList();

		createCutButton();
		createCopyButton();
		createPasteButton();

		prefsIcon.applyToButton(prefsButton, getEnvironment().getAppearanceConfiguration().getMainToolBarDimension());
		prefsButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				showPreferences();
			}
		});

		JButton helpButton = new JButton();
		helpIcon.applyToButton(helpButton, getEnvironment().getAppearanceConfiguration().getMainToolBarDimension());
		helpButton.addActionListener(new ActionListener()
		{
            public void actionPerformed(ActionEvent evt)
            {
                openHandbook();
            }
        });

		JButton aboutButton = new JButton();
		aboutIcon.applyToButton(aboutButton, getEnvironment().getAppearanceConfiguration().getMainToolBarDimension());

		// ConnectionButton Variants
		try
		{
			// All four are cleared first, so nothing from an earlier build survives if creating
			// them fails.
			systemMonitorButton = deleteConnectionButton = disconnectButton = connectButton = null;
			DatabaseBrowserContent schemaBrowserContent = getSchemaBrowserContent();

			connectButton = createCreateConnectionButton(getEnvironment().getAppearanceConfiguration().getMainToolBarDimension());
			disconnectButton = createDisconnectButton(getEnvironment().getAppearanceConfiguration().getMainToolBarDimension());
			systemMonitorButton = createSystemMonitorButton(getEnvironment().getAppearanceConfiguration().getMainToolBarDimension());
			// The delete button is a wrapper around the schema browser's own button and is enabled
			// only while the browser is the selected content.
			deleteConnectionButton = createButtonWrapper(schemaBrowserContent, schemaBrowserContent.createDeleteConnectionButton(getEnvironment().getAppearanceConfiguration().getMainToolBarDimension()));

		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		try
		{
			// The executor writes to the Output of the layout's first output content; failures are
			// printed and the executor keeps whatever output it had.
			OutputContent oc = (OutputContent)mainExtComponent.getContent(ContentType.Output).get(0);
			executor.setOutput(oc.getOutput());
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		// Enabled at first only with exactly one open connection; checkDisconnectButtonState
		// refines this later.
		disconnectButton.setEnabled(getOpenConnections().size() == 1);

		enableSystemMonitor();

		// adding Buttons _AND_ ToolBar //

		tb.add(connectButton);
		tb.add(disconnectButton);
		tb.add(new javax.swing.JToolBar.Separator(), con);
		tb.add(editorButton, con);
		tb.add(openButton, con);
		tb.add(saveButton, con);
		tb.add(new javax.swing.JToolBar.Separator(), con);
		// Adding an Action makes the toolbar create a button bound to it, so the button follows
		// the shared action's enabled state.
		tb.add(cutAction);
		tb.add(copyAction);
		tb.add(pasteAction);
		tb.add(new javax.swing.JToolBar.Separator(), con);
		tb.add(executeSelectionButton);
		tb.add(executeButton);
		tb.add(stopButton, con);
		tb.add(connectionList, con);
		tb.add(new javax.swing.JToolBar.Separator(), con);
		tb.add(systemMonitorButton, con);
		// Only the trailing empty label gets weight, then the weight is reset for any later use of
		// the constraints.
		con.weightx = 1;
		tb.add(new JLabel(), con);
		con.weightx = 0;

		updateToolbarTooltips();
		return tb;
	}

	/**
	 * Looks for the manual PDF in a doc folder next to the location this class was loaded from.
	 * The file name is the manual prefix, the documentation version, a hyphen, the configured
	 * language code and .pdf; a missing file shows an error dialog.
	 */
	protected void openHandbook()
	{
		String absoluteProgramDirectory = "";
		try {
            absoluteProgramDirectory = new File(MainWindow.class.getProtectionDomain().getCodeSource().getLocation().toURI().getPath()).getParentFile().getCanonicalPath();
        } catch (URISyntaxException | IOException e) {
        }

		String fenrovikManualString = "EXASolution_User_Manual-";
		String currentVersionInDocumentationString = EXAplus.getVersionInfoDocumentation();
		String languageString = env.getLocalizationConfiguration().getLocaleLanguage().getLanguage();
		String filenameString = fenrovikManualString + currentVersionInDocumentationString + "-" + languageString + ".pdf";
		String pdfFilepath = absoluteProgramDirectory + System.getProperty("file.separator") + "doc" + System.getProperty("file.separator") + filenameString;

		File fil = new File(pdfFilepath);
		// Only an existing file is opened in the built-in PDF viewer.
		if(fil.exists()) {
			PdfViewer pdfViewer = new PdfViewer(this, pdfFilepath);
			pdfViewer.showPdf();
		} else {
			JOptionPane.showMessageDialog(this, com.fenrovik.exaplus.multilang.I18nHandler.i18n.tr("The manual could not be found."), com.fenrovik.exaplus.multilang.I18nHandler.i18n.tr("filepath problem"), JOptionPane.ERROR_MESSAGE);
		}
	}

	private JButton createSystemMonitorButton(Dimension dimension)
	{
		JButton button = new JButton();
		systemMonitorIcon.applyToButton(button, dimension);
		button.addActionListener(new ActionListener()
		{
            @SuppressWarnings("synthetic-access")
            public void actionPerformed(ActionEvent evt)
            {
                openSystemMonitor();
            }
        });
		return button;
	}

	private void createStopButton() {
		stopIcon.applyToButton(stopButton, getEnvironment()
				.getAppearanceConfiguration().getMainToolBarDimension());
		stopButton.setEnabled(false);

		stopButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				stopCommand();
			}
		});
	}

	/**
	 * Returns a spinner bound both ways to the output content's row limit. Edits set the limit,
	 * and limit changes made elsewhere are copied back unless the spinner already shows that
	 * value, which stops the two listeners from calling each other endlessly.
	 */
	public static JSpinner createLinesSpinner(final OutputContent outputContent) {
		final JSpinner linesSpinner = new JSpinner() {
			@Override
			public Dimension getPreferredSize() {
				Dimension d = super.getPreferredSize();
				return new Dimension(20, d.height);
			}

			@Override
			public Dimension getMinimumSize() {
				Dimension d = super.getMinimumSize();
				return new Dimension(20, d.height);
			}

			@Override
			public Dimension getMaximumSize() {
				Dimension d = super.getMaximumSize();
				return new Dimension(20, d.height);
			}
		};
		((SpinnerNumberModel) linesSpinner.getModel()).setMinimum(0);
		linesSpinner.setValue(outputContent.getMaxLines());
		linesSpinner
				.setToolTipText(I18nHandler.i18n
						.tr("Maximum number of rows to fetch"));
		// The limit is written back so that limit and spinner agree from the start.
		outputContent.setMaxLines((Integer) linesSpinner.getValue());
		linesSpinner.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				outputContent.setMaxLines((Integer) linesSpinner.getValue());
			}
		});
		outputContent
				.addOutputContentListener(new OutputContentListener() {
					@Override
					public void linesLimitChanged(OutputContentEvent e) {
						// Equal values return early, so a change caused by the spinner's own
						// listener does not set the spinner again.
						if (((Integer) linesSpinner.getValue()).intValue() == e
								.getNewLinesLimit()) {
							return;
						}
						linesSpinner.setValue(e.getNewLinesLimit());
					}
				});
		return linesSpinner;
	}

	/**
	 * The model is created once and reused; the combo box is built anew on each call.
	 */
	private void createConnectionList() {
		if (connectionComboBoxModel == null) {
			connectionComboBoxModel = new ConnectionComboBoxModel(this);
		}
		// A fixed preferred width of 200 pixels keeps long access names from stretching the
		// toolbar.
		connectionList = new JComboBox(connectionComboBoxModel) {
			@Override
			public Dimension getPreferredSize() {
				Dimension prefSize = super.getPreferredSize();
				return new Dimension(200, prefSize.height);
			}
		};

		// Hidden while at most one connection is open, because there is nothing to choose between.
		connectionList.setVisible(getOpenConnections().size() > 1);

		connectionList.setRenderer(new ConnectionListCellRenderer());
		connectionList.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				// Swing fires DESELECTED for the old item and then SELECTED for the new one, and
				// both reach this listener. The executor therefore ends up with the newly selected
				// access. A deselected item, or one that is not an ExtDBAccess, sets the access to null.
				ExtDBAccess access = null;
				if (e.getStateChange() == ItemEvent.SELECTED && e.getItem() instanceof ExtDBAccess) {
					access = (ExtDBAccess) e.getItem();
				}
				executor.setAccess(access);
			}
		});
		connectionList.setToolTipText(I18nHandler.i18n
				.tr("Access used for execute"));
		// The pool listener is tied to this window as owner and removed in detach.
		if (!connectionPoolListenerRegistered) {
			env.getConnectionPool().addConnectionPoolListener(this,
					connectionPoolListener);
			connectionPoolListenerRegistered = true;
		}
	}

	private void createSaveButton() {
		saveIcon.applyToButton(saveButton, getEnvironment()
				.getAppearanceConfiguration().getMainToolBarDimension());
		// Save here never asks for a new file name; only editor contents are saved.
		saveButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Content selContent = getSelectedContent();
				if (selContent instanceof EditorContent) {
					((EditorContent) selContent).saveFile(false);
				}
			}
		});
	}

	/**
	 * The item casts its configuration to ConnectionProfile when clicked and logs in with that
	 * profile.
	 */
	private JMenuItem createConnectPopUpMenuItem(final Configuration configuration) {
		final JMenuItem item = new JMenuItem(configuration.toString());
		item.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				performLogin((ConnectionProfile) configuration);
			}
		});
		return item;
	}

	/**
	 * A disconnected access gets a disabled item; the state is read once, when the popup is built.
	 */
	private JMenuItem createDisconnectPopUpMenuItem(final ExtDBAccess access) {
		final JMenuItem item = new JMenuItem(access.getConfiguration().toString());
		if (access.isConnected()) {
			item.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					closeAccess(null, access);
				}
			});
		} else {
			item.setEnabled(false);
		}
		return item;
	}

	/**
	 * Only the large icon is set here. Toolbar buttons built from the action prefer
	 * LARGE_ICON_KEY, while the menu item uses SMALL_ICON set in createEditMenu.
	 */
	private void createCutButton() {
		cutAction.putValue(Action.LARGE_ICON_KEY, cutIcon.getIcon(getEnvironment()
				.getAppearanceConfiguration().getMainToolBarDimension()));
	}

	private void createCopyButton() {
		copyAction.putValue(Action.LARGE_ICON_KEY, copyIcon.getIcon(getEnvironment()
				.getAppearanceConfiguration().getMainToolBarDimension()));
	}

	private void createPasteButton() {
		pasteAction.putValue(Action.LARGE_ICON_KEY, pasteIcon.getIcon(getEnvironment()
				.getAppearanceConfiguration().getMainToolBarDimension()));
	}

	/**
	 * Set when the window is detached. From then on updateState skips all updates.
	 * <p>
	 * Set once by detach, under the lock on this window.
	 */
	boolean detached = false;

	/**
	 * With one open connection, the pool's access for this window is closed directly. With two or
	 * more, a popup below the button lists each open access. With none, nothing happens.
	 */
	private JButton createDisconnectButton(final Dimension dimension) {
		final JButton ret = new JButton();
		disconnectIcon.applyToButton(ret, dimension);
		ret.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				final List openConnections = getOpenConnections();
				if (openConnections == null || openConnections.size() == 0) {
					return;
				} else if (openConnections.size() == 1) {
					try {
						final ExtDBAccess oldAccess = env.getConnectionPool()
								.getOldAccess(MainWindow.this, MainWindow.this);
						if (oldAccess != null) {
							// The disconnect request is flagged on the access's executor before
							// the connection is closed; any exception ends the action silently.
							getExecutor(oldAccess).setDisconnectRequested(true);
							getExecutor(oldAccess).closeConnection(ret);
						}
					} catch (Exception ex) {
						return;
					}
				} else {
					final JPopupMenu menu = new JPopupMenu();
					for (ExtDBAccess access : (List<ExtDBAccess>) openConnections) {
						menu.add(createDisconnectPopUpMenuItem(access));
					}
					menu.show(ret, 0, ret.getHeight());
				}
			}
		});
		return ret;
	}

	/**
	 * With no shown profile, the login starts directly without a profile. Otherwise a popup lists
	 * the shown profiles, a separator and a Custom entry that starts the login without a profile.
	 */
	private JButton createCreateConnectionButton(final Dimension dimension) {
		final JButton ret = new JButton();
		connectIcon.applyToButton(ret, dimension);
		ret.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				final List list = getEnvironment()
						.getConnectionPool().getConnectionPoolConfiguration()
						.subConfigurations();
				// A null profile list is treated like having no shown profiles.
				if (list == null
						|| getEnvironment().getConnectionPool()
								.getConnectionPoolConfiguration()
								.getNumberOfShownSubConfigurations() == 0) {
					performLogin(null);
					return;
				}

				final JPopupMenu menu = new JPopupMenu();
				for (Configuration configuration : (List<Configuration>) list) {
					if (configuration.isConfigurationShown()) {
						menu.add(createConnectPopUpMenuItem(configuration));
					}
				}
				menu.add(new JSeparator());
				final JMenuItem item = new JMenuItem(I18nHandler.i18n.tr("Custom"));
				menu.add(item);
				item.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent ae) {
						performLogin(null);
					}
				});

				menu.show(ret, 0, ret.getHeight());
			}

		});
		return ret;
	}

	/**
	 * Binds updateState to the executor's access changes, connection state changes and execution
	 * state changes.
	 */
	private void bindExecutionButtonsToExecutor() {
		executor.addExecutorAccessListener(executorConnectionListener_updateState);
		executor.addExecutorListener(executionListener_updateState);
	}

	/**
	 * Queues updateState on the event thread without waiting. The Thread object is only used as a
	 * Runnable and is never started.
	 */
	protected void updateStateAsync() {
		SwingUtilities.invokeLater(new Thread() {
			@Override
			public void run() {
				updateState();
			}
		});
	}

	/**
	 * Runs the refresh on the event thread, directly when already there and otherwise blocking
	 * with invokeAndWait. A caller off the event thread therefore waits until the buttons are
	 * updated.
	 */
	protected void updateState() {
		Thread runnable = new Thread() {
			@Override
			public void run() {
				// Checked inside the runnable, so a refresh queued before detach does nothing once
				// it runs.
				if (detached) {
					return;
				}
				connectionList.setEnabled(!executor.isExecuting());
				connectionList.repaint();

				updateExecutionButtons();
				StatusBar.buildAutoCommitMenuItems(autoCommitModeMenuItem,
						executor);

				// flash the task button after five seconds
				blinkTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						flashTaskButton();
					}
				}, 5000);
			}
		};

		if (SwingUtilities.isEventDispatchThread())
			runnable.run();
		else
			try {
				SwingUtilities.invokeAndWait(runnable);
			} catch (InterruptedException e) {
				Util.dumpStackToFile(executor.getEnvironment(),
						executor.getOutput(), e);
			} catch (InvocationTargetException e) {
				Util.dumpStackToFile(executor.getEnvironment(),
						executor.getOutput(), e);
			}
	}

	/**
	 * Decision order: with no editor selected, everything is disabled. A running executor enables
	 * only stop. An idle executor with a connected access enables Execute All and, when the
	 * editor's selection is executable, the selection commands. Otherwise all execute commands and
	 * the system monitor controls are disabled.
	 */
	private void updateExecutionButtons() {
		if (!(getSelectedContent() instanceof EditorContent)) {

			if (DEBUG) {
				System.out.println("No editor");
			}
			// if no EditorContent is selected in the main window, all commands
			// are disabled
			executeButton.setEnabled(false);
			execSQLCmd.setEnabled(false);
			exportSelectedCmd.setEnabled(false);

			executeSelectionButton.setEnabled(false);
			execSelectedCmd.setEnabled(false);
			stopSQLCmd.setEnabled(false);
			stopButton.setEnabled(false);
		} else {
			// stop is only available while the executor is executing
			stopSQLCmd.setEnabled(false);
			stopButton.setEnabled(false);
			// Stop is cleared just above, so it stays enabled only in this branch.
			if (executor.isExecuting()) {
				if (DEBUG) {
					System.out
					.println("Executor is already running a command.");
				}
				executeButton.setEnabled(false);
				execSQLCmd.setEnabled(false);
				exportSelectedCmd.setEnabled(false);
				executeSelectionButton.setEnabled(false);
				execSelectedCmd.setEnabled(false);

				stopButton.setEnabled(true);
				stopSQLCmd.setEnabled(true);
			} else {
				ExtDBAccess access = executor.getAccess();
				if (access != null && access.isConnected()) {
					// if an access is present, and it is still connected,
					// then the execution can be performed.
					if (DEBUG) {
						System.out
								.println("All green - enable execute buttons.");
					}
					executeButton.setEnabled(true);
					enableSystemMonitor();
					execSQLCmd.setEnabled(true);

					boolean selectionExecutable = false;
					// An editor without a text area counts as having no executable selection.
					if (((EditorContent) getSelectedContent()).getEXAplusTextArea() != null) {
						selectionExecutable = ((EditorContent) getSelectedContent())
								.getEXAplusTextArea().isSelectionExecutable();
					}
					executeSelectionButton.setEnabled(selectionExecutable);
					execSelectedCmd.setEnabled(selectionExecutable);
					exportSelectedCmd.setEnabled(selectionExecutable);
				} else {
					if (DEBUG) {
						System.out.println("Not connected.");
					}

					executeButton.setEnabled(false);
					systemMonitorButton.setEnabled(false);
					systemMonitoring.setEnabled(false);
					execSQLCmd.setEnabled(false);
					exportSelectedCmd.setEnabled(false);
					executeSelectionButton.setEnabled(false);
					execSelectedCmd.setEnabled(false);
				}
			}

		}

	}

	private Component createExecuteButton() {
		executeIcon.applyToButton(executeButton, getEnvironment()
				.getAppearanceConfiguration().getMainToolBarDimension());

		executeButton.setEnabled(false);
		executeButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				mainWindowExecutorController.executeBuffer();
			}
		});

		return executeButton;
	}

	private Component createExecuteSelectedButton() {
		executeSelectionIcon.applyToButton(executeSelectionButton,
				getEnvironment().getAppearanceConfiguration()
						.getMainToolBarDimension());

		executeSelectionButton.setEnabled(false);
		executeSelectionButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				mainWindowExecutorController.executeSelectedBuffer();
			}
		});

		return executeSelectionButton;

	}

	private void createOpenButton() {
		openIcon
				.applyToButton(openButton, getEnvironment()
						.getAppearanceConfiguration()
						.getMainToolBarDimension());
		openButton.setName("open button");
		openButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				openFiles();
			}
		});
	}

	/**
	 * Runs the file chooser on a later event. Every chosen file updates the last load/save
	 * directory, even one that then fails the existence or readability check; readable files open
	 * with the configured encoding.
	 */
	protected void openFiles() {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				File[] files = ContentUtils.openFiles(MainWindow.this, env);
				if (files == null) {
					return;
				}
				for (File file : files) {
					// The parent directory is stored before the file is checked.
					env.getWindowConfiguration().setLoadSaveDir(
							file.getParent());
					if (!file.exists()) {
						JOptionPane.showMessageDialog(MainWindow.this,
								I18nHandler.i18n.tr("File {0} not found.", file.toString()),
								I18nHandler.i18n.tr("Error"),
								JOptionPane.ERROR_MESSAGE);
					} else if (!file.canRead()) {
						JOptionPane.showMessageDialog(MainWindow.this,
								I18nHandler.i18n.tr("Cannot read file {0}.",
										file.toString()),
										I18nHandler.i18n.tr("Error"),
										JOptionPane.ERROR_MESSAGE);
					} else {
						openFile(file, env.getWindowConfiguration()
								.getLoadSaveEncoding());
					}
				}
			}
		});
	}

	/**
	 * Opens each path with the configured encoding; openFile reports missing files one dialog at a
	 * time.
	 */
	public void openFiles(String[] paramFiles) {
		for (String strFile : paramFiles) {
			File file = new File(strFile);
			openFile(file, getEnvironment().getWindowConfiguration()
					.getLoadSaveEncoding());
		}
	}

	/**
	 * The new editor is added to the layout only in the success callback, and the failure callback
	 * detaches it, so a failed open never shows an editor.
	 */
	public void openFile(final File file, final String encoding) {
		if (!file.exists()) {
			JOptionPane.showMessageDialog(MainWindow.this,
					I18nHandler.i18n.tr("File {0} not found.", file.toString()),
					I18nHandler.i18n.tr("Error"),
					JOptionPane.ERROR_MESSAGE);
			return;
		} else {

			final EditorContent editor = new EditorContent(MainWindow.this,
					env);
			// The current editor list is passed along together with both callbacks and this
			// window.
			editor.openFile(getContent(ContentType.Editor), file, encoding,
					new Runnable() {
						@Override
						public void run() {
							env.getWindowConfiguration().addRecentFile(file,
									encoding);
							addRightmostUppermost(mainExtComponent, editor);
							editor.requestFocusInWindow();
							editor.getEXAplusTextArea().setCaretPosition(0);
						}
					}, new Runnable() {
						@Override
						public void run() {
							editor.detach();
						}
					}, MainWindow.this);

		}
	}

	/**
	 * Builds a toolbar copy of a content's button with the same icons and action listeners. The
	 * copy is enabled only while content is the selected content and the original is enabled;
	 * selecting another content disables it.
	 */
	private JButton createButtonWrapper(final Content content,
			final JButton orgButton) {
		final JButton button = new JButton();
		button.setFocusPainted(false);
		button.setIcon(orgButton.getIcon());
		button.setDisabledIcon(orgButton.getDisabledIcon());
		button.setRolloverIcon(orgButton.getRolloverIcon());
		// Listeners are copied once; any added to the original later are not forwarded.
		ActionListener[] listeners = orgButton.getActionListeners();
		for (ActionListener listener : listeners) {
			button.addActionListener(listener);
		}
		// Enabled changes of the original reach the copy only while content is selected; otherwise
		// the selection listener sets the state when content becomes selected.
		orgButton.addPropertyChangeListener("enabled",
				new PropertyChangeListener() {
					@Override
					public void propertyChange(PropertyChangeEvent evt) {
						if (getSelectedContent() == content) {
							button.setEnabled((Boolean) evt.getNewValue());
						}
					}
				});
		addContentSelectionListener(new ContentSelectionListener() {
			@Override
			public void selectionChanged(ContentSelectionEvent e) {
				if (e.getNewContent() == content) {
					button.setEnabled(orgButton.isEnabled());
				}
				if (e.getPrevContent() == content) {
					button.setEnabled(false);
				}
			}
		});
		// Initial state: the original's state, then forced off unless content is already selected.
		button.setEnabled(orgButton.isEnabled());
		if (getSelectedContent() != content) {
			button.setEnabled(false);
		}
		return button;
	}

	public Content getSelectedContent() {
		return selectedContent;
	}

	public void addContentSelectionListener(ContentSelectionListener listener) {
		contentSelectionListeners.add(listener);
	}

	public void removeContentSelectionListener(ContentSelectionListener listener) {
		contentSelectionListeners.remove(listener);
	}

	/**
	 * Listeners run in registration order on the calling thread, which for contentSupervisor is
	 * the event thread.
	 */
	private void fireContentSelectionChanged(Content prev, Content cur) {
		final ContentSelectionEvent event = new ContentSelectionEvent(prev, cur);
		for (ContentSelectionListener listener : contentSelectionListeners) {
			listener.selectionChanged(event);
		}
	}

	/**
	 * Descends the split tree, following the right side of horizontal splits and the top of
	 * vertical splits, until a ContentContainer receives the content. In the default layout that
	 * is the editor container at the top right.
	 */
	protected void addRightmostUppermost(ExtComponent _mainExtComponent,
			Content content) {
		if (_mainExtComponent instanceof ContentContainer) {
			((ContentContainer) _mainExtComponent).add(content);
			if (DEBUG) {
				Component component = content.getComponent();
				Component root = component;
				while (root.getParent() != null) {
					root = root.getParent();
				}
				System.out.println(content.getComponent().getClass()
						+ " has parent " + root.getClass());
				// In debug mode, a content whose topmost ancestor is not this window aborts with
				// an exception.
				if (!(root.equals((Component) MainWindow.this))) {
					throw new RuntimeException(content.getComponent()
							.getClass()
							+ " has parent " + root.getClass());
				}
			}
		} else if (_mainExtComponent instanceof SplitContainer) {
			SplitContainer splitComponent = (SplitContainer) _mainExtComponent;
			if (splitComponent.getOrientation() == JSplitPane.HORIZONTAL_SPLIT) {
				addRightmostUppermost(splitComponent.getRight(), content);
			} else {
				addRightmostUppermost(splitComponent.getTop(), content);
			}
		}
	}

    /**
     * Called while building and again on locale change, so the tooltips follow the language. The
     * cut, copy and paste texts are set on the shared actions, so their menu items get them too.
     */
    private void updateToolbarTooltips() {
        connectButton.setToolTipText(I18nHandler.i18n.tr("Connect To"));
        disconnectButton.setToolTipText(I18nHandler.i18n.tr("Disconnect"));
        deleteConnectionButton.setToolTipText(I18nHandler.i18n.tr("Delete selected db access"));
        editorButton.setToolTipText(I18nHandler.i18n.tr("New SQL Editor"));
        prefsButton.setToolTipText(I18nHandler.i18n.tr("Preferences..."));
        stopButton.setToolTipText(I18nHandler.i18n.tr("Stop current execution"));
        saveButton.setToolTipText(I18nHandler.i18n.tr("Save"));
        openButton.setToolTipText(I18nHandler.i18n.tr("Open"));
        executeButton.setToolTipText(I18nHandler.i18n.tr("Execute all statements"));
        executeSelectionButton.setToolTipText(I18nHandler.i18n.tr("Execute selection or focused statement"));
        systemMonitorButton.setToolTipText(I18nHandler.i18n.tr("Show system monitor"));

        this.copyAction.putValue(Action.SHORT_DESCRIPTION, I18nHandler.i18n.tr("Copy"));
        this.pasteAction.putValue(Action.SHORT_DESCRIPTION, I18nHandler.i18n.tr("Paste"));
        this.cutAction.putValue(Action.SHORT_DESCRIPTION, I18nHandler.i18n.tr("Cut"));
    }

    /**
     * Item order is fixed: New Window, Close Window and a separator, then the connect entry at
     * index 3 and the disconnect entry at index 4. The listeners that swap these entries insert at
     * those indices.
     */
    private JMenu createEXAplusMenu() {

        exaplusMenu = I18nHandler.i18n.createJM("E&XAplus");

        createNewWindowItem();
        createConnectItems();
        createDisconnectItems();
        createProfilesManagerMenue();
        createPrefsItem();
        createExitItem();
        createCloseAllWindowsItem();

        exaplusMenu.add(newWindow);
        exaplusMenu.add(exit);
        exaplusMenu.addSeparator();

        // With no shown profile the plain Connect item is used, otherwise the submenu.
        if (this.getEnvironment().getConnectionPool().getConnectionPoolConfiguration().getNumberOfShownSubConfigurations() == 0) {
            exaplusMenu.add(connectMenuItem);
        } else {
            exaplusMenu.add(connectMenu);
        }
        // With at most one open connection the single Disconnect item is used. It is enabled only
        // for one connected access; the else branch is reached only with zero connections and so
        // disables it.
        if (this.getOpenConnections().size() <= 1) {

            exaplusMenu.add(disconnectMenuItem);

            if (this.getOpenConnections().size() == 1) {

                ExtDBAccess dbAccess = this.getOpenConnections().get(0);
                disconnectMenuItem.setEnabled(dbAccess.isConnected());
            } else {
                disconnectMenuItem.setEnabled(this.getOpenConnections().size() == 1);
            }
        } else {
            exaplusMenu.add(disconnectMenu);
        }

        exaplusMenu.add(profilesMenu);
        exaplusMenu.addSeparator();
        exaplusMenu.add(prefs);
        exaplusMenu.addSeparator();
        exaplusMenu.add(closeAllWindows);

        return exaplusMenu;
    }

    private void createNewWindowItem() {
        newWindow = I18nHandler.i18n.createJMI("&New Window");
        windowAddIcon.applyToButton(newWindow, getEnvironment().getAppearanceConfiguration().getMenuDimension());
        newWindow.addActionListener(new ActionListener() {
            @Override public void actionPerformed(ActionEvent e) {
                // Opens another main window on the same environment; it registers itself in its
                // constructor.
                new MainWindow(getEnvironment()).setVisible(true);
            }
        });
        newWindow.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, KeyEvent.CTRL_MASK));
    }

    private void createCloseAllWindowsItem() {
        closeAllWindows = I18nHandler.i18n.createJMI("&Quit");
        windowCloseIcon.applyToButton(closeAllWindows, getEnvironment().getAppearanceConfiguration().getMenuDimension());
        closeAllWindows.addActionListener(new ActionListener() {
            @Override public void actionPerformed(ActionEvent e) {
                try {
                    getEnvironment().quit();
                } catch (CloseVetoException ex) { /* let it open */
                }
                if (DEBUG) System.out.println("Abort exit because of close veto from user.");
            }
        });
        closeAllWindows.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK));
    }

    private void createExitItem() {
        exit = I18nHandler.i18n.createJMI("Close &Window");
        exitIcon.applyToButton(exit, getEnvironment().getAppearanceConfiguration().getMenuDimension());
        exit.addActionListener(new ActionListener() {
            @Override public void actionPerformed(ActionEvent e) {
                try {
                    // The environment closes this window; a CloseVetoException keeps it open.
                    env.close(MainWindow.this);
                } catch (CloseVetoException ex) { /* let it open */
                    if (DEBUG) System.out.println("Abort exit because of close veto from user.");
                }
            }
        });
        exit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, KeyEvent.CTRL_MASK));
    }

    private void createPrefsItem() {
        prefs = I18nHandler.i18n.createJMI("&Preferences...");
        prefs.addActionListener(new ActionListener() {
            @Override public void actionPerformed(ActionEvent e) {
                showPreferences();
            }
        });
        prefsIcon.applyToButton(prefs, getEnvironment().getAppearanceConfiguration().getMenuDimension());
    }

    /**
     * Opens the configuration editor limited to the exaplus configuration group, at 800x600.
     */
    protected void showPreferences() {
        ConfigurationUtils.editConfigurations(this, I18nHandler.i18n.tr("Preferences"), new Dimension(800, 600), env
                .getConfigurationServer(), ConfigurationType.TOOLBAR, new String[] { "exaplus" });
    }

    /**
     * Rebuilds connectMenu and connectMenuMap from the shown profiles in configuration order,
     * followed by a separator and Custom. connectMenuItem and Custom both start the login without
     * a profile.
     */
    private void createConnectItems() {

        List<Configuration> profiles = this.getEnvironment().getConnectionPool().getConnectionPoolConfiguration().subConfigurations();

        connectMenuItem = I18nHandler.i18n.createJMI("&Connect...");
        connectMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                performLogin(null);
            }
        });
        connectIcon.applyToButton(connectMenuItem, this.getEnvironment().getAppearanceConfiguration().getMenuDimension());

        // The map is cleared before refilling so it matches the newly built submenu exactly.
        connectMenuMap.clear();
        connectMenu = I18nHandler.i18n.createJM("&Connect To");
        for (Configuration con : profiles) {
            if (con.isConfigurationShown()) {
                JMenuItem item = this.createConnectMenuItem(con);
                connectMenuMap.put(con, item);
                connectMenu.add(item);
            }
        }

        connectMenu.add(new JSeparator());
        customConnect = I18nHandler.i18n.createJMI("Custom");
        connectMenu.add(customConnect);

        customConnect.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                performLogin(null);
            }
        });
        connectIcon.applyToButton(connectMenu, this.getEnvironment().getAppearanceConfiguration().getMenuDimension());
    }

    /**
     * State listeners registered for an earlier menu are removed before their map is cleared, so
     * rebuilding leaves no stale listeners on accesses. createDisconnectMenuItem then registers
     * fresh ones.
     */
    private void createDisconnectItems() {

        List<ExtDBAccess> dbAccesses = getOpenConnections();

        disconnectMenuItem = I18nHandler.i18n.createJMI("&Disconnect");
        disconnectMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    ExtDBAccess dbAccess = env.getConnectionPool().getOldAccess(MainWindow.this, MainWindow.this);
                    if(dbAccess != null) {
                        getExecutor(dbAccess).setDisconnectRequested(true);
                        getExecutor(dbAccess).closeConnection(disconnectMenuItem);
                    }
                }
                catch (Exception e1) { /* ignored */ }
            }
        });
        disconnectIcon.applyToButton(disconnectMenuItem, this.getEnvironment().getAppearanceConfiguration().getMenuDimension());

        disconnectMenuMap.clear();
        // Each listener is removed with the exact instance stored for its access.
        for (Map.Entry<ExtDBAccess, ConnectionStateListener> e : disconnectMenuUpdateMap.entrySet()) {
            e.getKey().removeConnectionStateListener(e.getValue());
        }
        disconnectMenuUpdateMap.clear();

        disconnectMenu = I18nHandler.i18n.createJM("&Disconnect");

        for (final ExtDBAccess tempDbAccess : dbAccesses) {

            JMenuItem item = this.createDisconnectMenuItem(tempDbAccess);
            disconnectMenu.add(item);
        }
        disconnectIcon.applyToButton(disconnectMenu, this.getEnvironment().getAppearanceConfiguration().getMenuDimension());
    }

    /**
     * Remembers the profiles menu's position, rebuilds it and reinserts it at the same index; if
     * it is not found, it goes to index 0.
     */
    private void rebuildProfilesManagerMenue() {
        int menuIndex = 0;
        for (int i = 0; i < exaplusMenu.getMenuComponentCount(); ++i) {
            if (exaplusMenu.getMenuComponent(i).equals(profilesMenu)) {
                menuIndex = i;
                break;
            }
        }
        exaplusMenu.remove(profilesMenu);
        createProfilesManagerMenue();
        exaplusMenu.add(profilesMenu, menuIndex);
    }

    /**
     * Finds whichever connect entry is present, removes it, rebuilds both entries and inserts the
     * right one at the same index.
     */
    private void rebuildConnectMenue() {
        int menuIndex = 0;
        for (int i = 0; i < exaplusMenu.getMenuComponentCount(); ++i) {
            if (exaplusMenu.getMenuComponent(i).equals(connectMenuItem) || exaplusMenu.getMenuComponent(i).equals(connectMenu)) {
                menuIndex = i;
                exaplusMenu.remove(exaplusMenu.getMenuComponent(i));
                break;
            }
        }

        createConnectItems();
        if (this.getEnvironment().getConnectionPool().getConnectionPoolConfiguration().getNumberOfShownSubConfigurations() == 0) {
            exaplusMenu.add(connectMenuItem, menuIndex);
        } else {
            exaplusMenu.add(connectMenu, menuIndex);
        }
    }

    /**
     * Rebuilds profilesMenu and profilesMenuMap from the shown profiles, followed by a separator
     * and New Profile.
     */
    private void createProfilesManagerMenue() {
        List<Configuration> profiles = this.getEnvironment().getConnectionPool().getConnectionPoolConfiguration().subConfigurations();

        profilesMenu = I18nHandler.i18n.createJM("C&onnection Profiles");
        editProfileIcon.applyToButton(profilesMenu, this.getEnvironment().getAppearanceConfiguration().getMenuDimension());

        profilesMenuMap.clear();
        for (Configuration con : profiles) {
            if (con.isConfigurationShown()) {
                JMenu subMenu = createProfileSubMenu(con);
                profilesMenuMap.put(con, subMenu);
                profilesMenu.add(subMenu);
            }
        }

        profilesMenu.add(new JSeparator());

        JMenuItem newProfileMenuItem = I18nHandler.i18n.createJMI("&New Profile");
        newProfileIcon.applyToButton(newProfileMenuItem, this.getEnvironment().getAppearanceConfiguration().getMenuDimension());
        profilesMenu.add(newProfileMenuItem);
        newProfileMenuItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                addNewProfile();
            }
        });
    }

    /**
     * A new profile is seeded from the first open connection's settings, otherwise from the hidden
     * profile if one exists, then made visible and given no name. Only an accepted dialog adds it,
     * saves the profiles and rebuilds both menus.
     */
    private void addNewProfile() {
        EXASolutionConnectionConfiguration newConnectionConfiguration = new EXASolutionConnectionConfiguration(
                getEnvironment().getConfigurationServer());

        List<ExtDBAccess> dbAccesses = this.getEnvironment().getConnectionPool().getOpenConnections(this);
        // The open connections of this window come first as the source of the preset values.
        if (dbAccesses.size() >= 1) {
            dbAccesses.get(0).getConfiguration().copyTo(newConnectionConfiguration);
        } else {
            ConnectionPoolConfiguration connectionProfiles = ((ConnectionPoolConfiguration) getEnvironment()
                    .getConfigurationServer().getConfiguration("connection_profiles"));
            ConnectionProfile hiddenProfile = connectionProfiles.findHiddenProfile();
            if (hiddenProfile != null) {
                hiddenProfile.getConnectionConfiguration().copyTo(newConnectionConfiguration);
            }
        }

        // The hidden flag and name copied from the source are overwritten so the new profile is
        // shown and starts unnamed.
        newConnectionConfiguration.setIsHidden(false);
        newConnectionConfiguration.setName(null);

        ConnectionProfile newProfile = new ConnectionProfile(EXASolutionJDBCWrapper.getEXASolutionDriverWrapper(),
                newConnectionConfiguration, this.getEnvironment().getConnectionPool().getConnectionPoolConfiguration());

        ConnectionProfileEditDialog dialog = new ConnectionProfileEditDialog(this, newProfile,
                ConnectionProfileEditDialog.MODE.NEW);
        dialog.setVisible(true);
        dialog.dispose();
        // A cancelled dialog discards the new profile without saving anything.
        if (dialog.isAccepted()) {
            this.getEnvironment().getConnectionPool().getConnectionPoolConfiguration()
                    .addConnectionConfiguration(newProfile);
            this.storeConnectionProfilesIntermediate();
            rebuildProfilesManagerMenue();
            rebuildConnectMenue();
        }
    }

    /**
     * Edits a copy, so cancelling leaves the original untouched. On accept, the copy's connection
     * settings are written back and saved, forceIsOnlyDefaultProfile is applied to the edited
     * profile, and both menus are rebuilt.
     */
    private void editProfile(ConnectionProfile csc) {
        ConnectionProfile copiedProfile = (ConnectionProfile) csc.copy();
        ConnectionProfileEditDialog dialog = new ConnectionProfileEditDialog(this, copiedProfile,
                ConnectionProfileEditDialog.MODE.EDIT);
        dialog.setVisible(true);
        dialog.dispose();

        if (dialog.isAccepted()) {
            copiedProfile.getConnectionConfiguration().copyTo(csc.getConnectionConfiguration());
            this.storeConnectionProfilesIntermediate();
            // Called with the edited original, after its settings have been written back.
            this.getEnvironment().getConnectionPool().getConnectionPoolConfiguration().forceIsOnlyDefaultProfile(csc);
            rebuildProfilesManagerMenue();
            rebuildConnectMenue();
        }
    }

    /**
     * The submenu label is the profile's text; Edit opens the profile dialog and Delete asks for
     * confirmation first.
     */
    private JMenu createProfileSubMenu(final Configuration configuration) {
        JMenu subMenu = null;
        // Under Nimbus the label gets extra trailing blanks.
        if (nimbus) {
            // extra blanks appended for the Nimbus look and feel
            subMenu = new JMenu(configuration.toString() + "     ");
        } else {
            subMenu = new JMenu(configuration.toString());
        }
        JMenuItem editProfileMenuItem = I18nHandler.i18n.createJMI("&Edit");
        editProfileIcon.applyToButton(editProfileMenuItem, this.getEnvironment().getAppearanceConfiguration()
                .getMenuDimension());
        editProfileMenuItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                editProfile((ConnectionProfile) configuration);
            }
        });

        JMenuItem deleteProfileMenuItem = I18nHandler.i18n.createJMI("&Delete");
        deleteProfileIcon.applyToButton(deleteProfileMenuItem, this.getEnvironment().getAppearanceConfiguration()
                .getMenuDimension());
        deleteProfileMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Only OK removes the profile and saves the profiles; unlike add and edit, no menu
                // rebuild follows here.
                if (JOptionPane.showConfirmDialog(MainWindow.this,
                        I18nHandler.i18n.tr("Do you really want to delete the profile \"{0}\"?", configuration.toString()),
                        I18nHandler.i18n.tr("Confirm delete"), JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
                    getEnvironment().getConnectionPool().getConnectionPoolConfiguration()
                            .removeConnnectionConfiguration((ConnectionProfile) configuration);
                    storeConnectionProfilesIntermediate();
                }
            }
        });

        subMenu.add(editProfileMenuItem);
        subMenu.add(deleteProfileMenuItem);

        return subMenu;
    }

    /**
     * Writes only the connection_profiles configuration; problems are collected as warnings and
     * shown together in one dialog.
     */
    protected void storeConnectionProfilesIntermediate() {
        List<Exception> warnings = new ArrayList<Exception>();
        this.getEnvironment().getConfigurationServer().writeConfig(warnings, new String[] { "connection_profiles" });
        ConfigurationUtils.showWarnings(this, warnings, I18nHandler.i18n.tr("Could not save configuration."), true);
    }

    /**
     * Each click logs in with the profile captured when the item was created.
     */
    private JMenuItem createConnectMenuItem(final Configuration configuration) {

        JMenuItem ret = new JMenuItem(configuration.toString());
        ret.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                performLogin((ConnectionProfile) configuration);
            }
        });

        return ret;
    }

    /**
     * Registers a per-access state listener and stores item and listener in the two maps under the
     * same key, so the removal path can find and detach both.
     */
    private JMenuItem createDisconnectMenuItem(final ExtDBAccess access) {

        final JMenuItem ret = new JMenuItem(access.toString());

        ConnectionStateListener stateListener = new ConnectionStateListener() {

            @Override
            public void stateChanged(final ConnectionStateEvent e) {
                ret.setEnabled(e.getSource().isConnected());
            }
        };

        access.addConnectionStateListener(stateListener);
        disconnectMenuMap.put(access, ret);
        disconnectMenuUpdateMap.put(access, stateListener);

        ret.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                closeAccess(null, access);
            }
        });

        return ret;
    }

    /**
     * Accesses without an executor are closed directly; a failure is printed to the output, and if
     * printing fails too, the stack is dumped to a file. Otherwise the access's executor closes
     * its own connection.
     */
    @Override public void closeAccess(Component parent, ExtDBAccess access) {
        final EXAplusExecutor executor = getExecutor(access);
        // getExecutor(access) looks up the executor that belongs to the access, which need not be
        // this window's executor.
        if (executor == null) {
            try {
                access.close(true);
            } catch (Exception e) {
                try {
                    getOutput().print(4, e);
                } catch (IOException ex) {
                    Util.dumpStackToFile(env, null, e);
                }
            }
        } else {
            executor.closeConnection(parent);
        }
    }

    /**
     * The login runs on a new thread, off the event thread. Only a successful login, one returning
     * a non-null access, brings the schema browser forward, back on the event thread.
     */
    protected void performLogin(final ConnectionProfile conf) {

        new Thread() {

            @Override
            public void run() {

                ExtDBAccess dbAccess = null;
                // The disconnect flag is cleared before the login so the new connection is not
                // treated as a requested disconnect.
                getExecutor().setDisconnectRequested(false);

                if (conf != null)
                    dbAccess = getEnvironment().getConnectionPool().getDBAccessLogin(MainWindow.this, MainWindow.this, MainWindow.this.getOutput(),
                            conf.getDriverWrapper(), conf.getConnectionConfiguration());
                else
                    dbAccess = env.getConnectionPool().getDBAccessLogin(MainWindow.this, MainWindow.this, MainWindow.this.getOutput());

                // A null access means the login did not produce a connection, so the view stays as
                // it is.
                if (dbAccess == null) {
                    return;
                } else {
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            showContent(getSchemaBrowserContent(), false);
                        }
                    });
                }
            }
        }.start();
    }

	/**
	 * creates the file menu
	 */
	private JMenu createFileMenu()
    {
        // Builds the File menu: new and close editor, open and recently used files, save, save as,
        // save log and print.
        JMenu mnuFile = I18nHandler.i18n.createJM("&File");

        JMenuItem m1 = I18nHandler.i18n.createJMI("&New SQL Editor");
        EditorContent.editorIcon.applyToButton(m1, getEnvironment().getAppearanceConfiguration().getMenuDimension());
        m1.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, ActionEvent.CTRL_MASK));
        m1.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                createEditor();
            }
        });
        mnuFile.add(m1);

        this.closeTab = I18nHandler.i18n.createJMI("&Close SQL Editor");
        closeTab.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Only editor contents are closed here; closeContent honours close vetoes.
                if (getSelectedContent() instanceof EditorContent)
                {
                    closeContent(getSelectedContent());
                }
            }
        });
        closeTab.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, ActionEvent.CTRL_MASK));
        closeIcon.applyToButton(this.closeTab, this.getEnvironment().getAppearanceConfiguration().getMenuDimension());
        mnuFile.add(closeTab);
        mnuFile.add(new JSeparator());

        this.openSQLMenuItem = I18nHandler.i18n.createJMI("&Open...");
        openSQLMenuItem.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                openFiles();
            }
        });
        openSQLMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, ActionEvent.CTRL_MASK));
        openIcon.applyToButton(openSQLMenuItem, getEnvironment().getAppearanceConfiguration().getMenuDimension());
        mnuFile.add(openSQLMenuItem);
        
        this.openRecent = I18nHandler.i18n.createJM("&Recently Used");
        openIcon.applyToButton(openRecent, getEnvironment().getAppearanceConfiguration().getMenuDimension());
        // Filled once at build time; the menu listener below refills it each time the submenu is
        // selected.
        updateOpenRecent();
        mnuFile.add(openRecent);

        // Reading the recent files on selection picks up changes made by other windows sharing the
        // configuration.
        openRecent.addMenuListener(new MenuListener()
        {
			@Override
			public void menuSelected(MenuEvent e)
			{
				updateOpenRecent();
			}

			@Override
			public void menuDeselected(MenuEvent e)
			{
			}

			@Override
			public void menuCanceled(MenuEvent e)
			{
			}
        });


        this.saveSQLCmd = I18nHandler.i18n.createJMI("&Save...");
        saveSQLCmd.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.CTRL_MASK));
        saveSQLCmd.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
            	// Both editor contents and split contents can be saved; other contents ignore the
            	// command.
            	if(getSelectedContent() instanceof EditorContent)
            		((EditorContent)getSelectedContent()).saveFile(false);
                
                if(getSelectedContent() instanceof SplitContent)
                	((SplitContent)getSelectedContent()).saveFile(false);
            }
        });
        this.saveSQLCmd.setEnabled(false);
        saveMenuIcon.applyToButton(saveSQLCmd, getEnvironment().getAppearanceConfiguration().getMenuDimension());
        mnuFile.add(saveSQLCmd);
        
        this.saveAsSQLCmd = I18nHandler.i18n.createJMI("Save &As...");
        this.saveAsSQLCmd.setEnabled(false);
        saveAsIcon.applyToButton(saveAsSQLCmd, getEnvironment().getAppearanceConfiguration().getMenuDimension());
        saveAsSQLCmd.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
            	if(getSelectedContent() instanceof EditorContent)
            	{
	    			EditorContent sqlBufferTA = (EditorContent)getSelectedContent();
	    			// The file check is suppressed only for the duration of the Save As call and
	    			// switched back on afterwards.
	    			sqlBufferTA.getEXAplusTextArea().setSuppressCheckFile(true);
	    			sqlBufferTA.saveFile(true);
	    			sqlBufferTA.getEXAplusTextArea().setSuppressCheckFile(false);
            	}
            	if(getSelectedContent() instanceof SplitContent)
            		((SplitContent)getSelectedContent()).saveFile(true);
            }
        });
        mnuFile.add(saveAsSQLCmd);

        mnuFile.add(new JSeparator());
        
        JMenuItem mnuSaveLog = I18nHandler.i18n.createJMI("Save &Log...");
        mnuSaveLog.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
            	
            	getOutputContent().saveOutput();
            }
        });
        
        SplitContentOutput.saveLogIcon.applyToButton(mnuSaveLog, getEnvironment().getAppearanceConfiguration().getMenuDimension());
        mnuFile.add(mnuSaveLog);

        mnuFile.add(new JSeparator());

        printCurrentEditor = I18nHandler.i18n.createJMI("&Print...");
        printCurrentEditor.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, ActionEvent.CTRL_MASK));
        printIcon.applyToButton(printCurrentEditor, getEnvironment().getAppearanceConfiguration().getMenuDimension());
        printCurrentEditor.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                MessageFormat header = null;
                MessageFormat footer = null;
                boolean showPrintDialog = true;
                // The environment's shared print attribute set is reused; adding a JobName
                // replaces the one from the previous print job, because an attribute set holds one
                // value per category.
                HashPrintRequestAttributeSet attrs = env.getPrintAttributes();
                boolean interactive = true;
                PrintService service = null;

                if (getSelectedContent() instanceof EditorContent)
                {
                    try
                    {
                        EditorContent scb = (EditorContent) (getSelectedContent());

                        attrs.add(new JobName(scb.getName(), I18nHandler.i18n.getLocale()));
                        // MessageFormat fills {0} with the page number during printing, so the
                        // third page of an editor is footed with its name, a dash and 3.
                        footer = new MessageFormat(scb.getName() + " - {0}");

                        scb.getEXAplusTextArea().print(header, footer, showPrintDialog, service, attrs, interactive);

                    }
                    catch (PrinterException ex)
                    {
                    }
                }
                else if (getSelectedContent() instanceof OutputContent)
                {
                    // Output printing depends on what the output shows: a text log prints as text
                    // under the job name Log, a result table prints scaled to the page width.
                    Component outputComponent = ((OutputContent)(getSelectedContent())).getCurrentShownComponent();
                    if(outputComponent instanceof JTextComponent)
                    {
                        attrs.add(new JobName("Log", I18nHandler.i18n.getLocale()));
                        footer = new MessageFormat("Log - {0}");

                        try
                        {
                            JTextComponent ta = (JTextComponent) outputComponent;

                            ta.print(header, footer, showPrintDialog, service, attrs, interactive);

                        }
                        catch (PrinterException ex)
                        {
                        }
                    }
                    else if(outputComponent instanceof JTable)
                    {
                        
                        OutputContent out = ((OutputContent) (getSelectedContent()));
                        // The selected tab's tooltip, trimmed, serves as job name and footer
                        // title.
                        String tabTitle = out.getTabbedOutput().getToolTipTextAt(out.getTabbedOutput().getSelectedIndex()).trim();
                        
                        attrs.add(new JobName(tabTitle, I18nHandler.i18n.getLocale()));
                        footer = new MessageFormat(tabTitle + " - {0}");

                        try
                        {
                            JTable t = (JTable) outputComponent;
                            
                            // FIT_WIDTH shrinks the table so that all columns fit on the page
                            // width.
                            t.print(JTable.PrintMode.FIT_WIDTH, header, footer, showPrintDialog, attrs, interactive);
                        }
                        catch (PrinterException ex)
                        {
                        }
                    }
                }
            }
        });
        mnuFile.add(printCurrentEditor);

        return mnuFile;
    }

	/**
	 * updates the recently used files menu using {@link WindowConfiguration#getRecentFiles()}
	 */
	private void updateOpenRecent()
	{
        // Items are inserted at index 0, so the last map entry ends up on top. The submenu is
        // disabled when the map is empty.
        Map<File, String> recentFiles = getEnvironment().getWindowConfiguration().getRecentFiles();
        openRecent.removeAll();

        openRecent.setEnabled(!recentFiles.isEmpty());

        for (final Map.Entry<File, String> entry : getEnvironment().getWindowConfiguration().getRecentFiles().entrySet())
		{
		    JMenuItem jm = I18nHandler.i18n.createJMI(entry.getKey().toString());
		    // Each item captures its map entry and reopens the file with the encoding it was
		    // stored with.
		    openRecent.add(jm, 0);
		    jm.addActionListener(new ActionListener()
	        {
	            public void actionPerformed(ActionEvent e)
	            {
	                openFile(entry.getKey(), entry.getValue());
	            }
	        });
		}		
	}


	/**
     * select all action for the menu
     */
    private static class SelectAllAction extends AbstractAction
    {
        /**
         * Constructor.
         */
        SelectAllAction()
        {
        }

        /**
         * Executes the action.
         * 
         * @param ev the triggered event.
         */
        public void actionPerformed(ActionEvent ev)
        {
            // Uses the permanent focus owner, which stays on the text component while a menu is
            // open and takes the focus for a moment.
            Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
            if ((focusOwner instanceof EXAplusTextArea))
            {
                EXAplusTextArea textArea = (EXAplusTextArea) focusOwner;
                textArea.selectAll();
            }
            else
            {
                // Imitates pressing and releasing "Ctrl + A" on the focus owner,
                // which then handles the selection by its own key bindings.
                SwingUtilities.processKeyBindings(new KeyEvent(focusOwner, KeyEvent.KEY_PRESSED, System
                        .currentTimeMillis(), InputEvent.CTRL_MASK, KeyEvent.VK_A, KeyEvent.CHAR_UNDEFINED));
                SwingUtilities.processKeyBindings(new KeyEvent(focusOwner, KeyEvent.KEY_RELEASED, System
                        .currentTimeMillis(), InputEvent.CTRL_MASK, KeyEvent.VK_A, KeyEvent.CHAR_UNDEFINED));
            }
        }
    }

    /**
     * cut action for the menu
     */
    private static class CutAction extends AbstractAction
    {
        /**
         * Constructor.
         */
        public CutAction()
        {

        }

        /**
         * Executes the action.
         * 
         * @param ev the triggered event.
         */
        public void actionPerformed(ActionEvent ev)
        {
            Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
            // The SQL editor cuts through its own method; every other component gets a synthetic
            // Ctrl+X through its key bindings.
            if ((focusOwner instanceof EXAplusTextArea))
            {
                EXAplusTextArea textArea = (EXAplusTextArea) focusOwner;
                textArea.cut();
            }
            else
            {
                // Imitates pressing and releasing "Ctrl + X" on the focus owner,
                // which then handles the cut by its own key bindings.
                SwingUtilities.processKeyBindings(new KeyEvent(focusOwner, KeyEvent.KEY_PRESSED, System
                        .currentTimeMillis(), InputEvent.CTRL_MASK, KeyEvent.VK_X, KeyEvent.CHAR_UNDEFINED));
                SwingUtilities.processKeyBindings(new KeyEvent(focusOwner, KeyEvent.KEY_RELEASED, System
                        .currentTimeMillis(), InputEvent.CTRL_MASK, KeyEvent.VK_X, KeyEvent.CHAR_UNDEFINED));
            }
        }
    }

    /**
     * copy action for the menu
     */
    private static class CopyAction extends AbstractAction
    {
        /**
         * Copy follows the same pattern as cut: direct call for the SQL editor, synthetic Ctrl+C
         * for any other focus owner.
         */
        public void actionPerformed(ActionEvent ev)
        {
            Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
            if ((focusOwner instanceof EXAplusTextArea))
            {
                EXAplusTextArea textArea = (EXAplusTextArea) focusOwner;
                textArea.copy();
            }
            else
            {
                // Imitates pressing and releasing "Ctrl + C" on the focus owner,
                // which then handles the copy by its own key bindings.
                SwingUtilities.processKeyBindings(new KeyEvent(focusOwner, KeyEvent.KEY_PRESSED, System
                        .currentTimeMillis(), InputEvent.CTRL_MASK, KeyEvent.VK_C, KeyEvent.CHAR_UNDEFINED));
                SwingUtilities.processKeyBindings(new KeyEvent(focusOwner, KeyEvent.KEY_RELEASED, System
                        .currentTimeMillis(), InputEvent.CTRL_MASK, KeyEvent.VK_C, KeyEvent.CHAR_UNDEFINED));
            }
        }
    }

    /**
     * paste action for the menu
     */
    private static class PasteAction extends AbstractAction
    {
        /**
         * Paste follows the same pattern, with a synthetic Ctrl+V for components other than the
         * SQL editor.
         */
        public void actionPerformed(ActionEvent ev)
        {
            Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
            if ((focusOwner instanceof EXAplusTextArea))
            {
                EXAplusTextArea textArea = (EXAplusTextArea) focusOwner;
                textArea.paste();
            }
            else
            {
                // Imitates pressing and releasing "Ctrl + V" on the focus owner,
                // which then handles the paste by its own key bindings.
                SwingUtilities.processKeyBindings(new KeyEvent(focusOwner, KeyEvent.KEY_PRESSED, System
                        .currentTimeMillis(), InputEvent.CTRL_MASK, KeyEvent.VK_V, KeyEvent.CHAR_UNDEFINED));
                SwingUtilities.processKeyBindings(new KeyEvent(focusOwner, KeyEvent.KEY_RELEASED, System
                        .currentTimeMillis(), InputEvent.CTRL_MASK, KeyEvent.VK_V, KeyEvent.CHAR_UNDEFINED));
            }
        }
    }

    
    /**
     * Builds a fresh popup on each call. Its items copy the enabled state of the matching
     * main-menu items once, at creation, and do not follow later changes. Cut, copy and paste are
     * the shared actions and so stay current.
     */
    public JPopupMenu createEditPopUp()
    {
        JPopupMenu jpPop = new JPopupMenu();

        JMenuItem undo = I18nHandler.i18n.createJMI("&Undo");
        backIcon.applyToButton(undo, getEnvironment().getAppearanceConfiguration().getMenuDimension());
        undo.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, ActionEvent.CTRL_MASK));
        undo.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
            	if(undoComponent != null)
            		undoComponent.undo();
            }
        });
        // The local item shadows the field; this.undo is the main-menu item whose state is copied.
        undo.setEnabled(this.undo.isEnabled());
        jpPop.add(undo);

        JMenuItem redo = I18nHandler.i18n.createJMI("&Redo");
        fwdIcon.applyToButton(redo, getEnvironment().getAppearanceConfiguration().getMenuDimension());
        redo.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, ActionEvent.CTRL_MASK | ActionEvent.SHIFT_MASK));
        redo.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
            	if(undoComponent != null)
            		undoComponent.redo();
            }
        });
        redo.setEnabled(this.redo.isEnabled());

        jpPop.add(redo);
        jpPop.add(new JSeparator());

        // The shared actions carry the name, icon and accelerator set in createEditMenu.
        jpPop.add(cutAction);
        jpPop.add(copyAction);
        jpPop.add(pasteAction);

        jpPop.add(new JSeparator());

        JMenuItem m2 = I18nHandler.i18n.createJMI("Execute &Selection/Focused");
        m2.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.CTRL_DOWN_MASK));
        executeSelectionIcon.applyToButton(m2, getEnvironment().getAppearanceConfiguration().getMenuDimension());
        m2.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                mainWindowExecutorController.executeSelectedBuffer();
            }
        });
        m2.setEnabled(this.execSelectedCmd.isEnabled());
        jpPop.add(m2);

        JMenuItem m1 = I18nHandler.i18n.createJMI("&Execute All");
        executeIcon.applyToButton(m1, getEnvironment().getAppearanceConfiguration().getMenuDimension());
        m1.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                mainWindowExecutorController.executeBuffer();
            }
        });
        m1.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.SHIFT_DOWN_MASK | InputEvent.CTRL_DOWN_MASK));
        m1.setEnabled(this.execSQLCmd.isEnabled());
        jpPop.add(m1);

        JMenuItem m1b = I18nHandler.i18n.createJMI("St&op Current Execution");
        stopIcon.applyToButton(m1b, getEnvironment().getAppearanceConfiguration().getMenuDimension());
        m1b.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                stopCommand();
            }
        });
        m1b.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_K, InputEvent.CTRL_DOWN_MASK));
        m1b.setEnabled(this.stopSQLCmd.isEnabled());
        jpPop.add(m1b);

        JMenuItem m1c = I18nHandler.i18n.createJMI("E&xport Query To File");
        m1c.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_DOWN_MASK));
        m1c.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                mainWindowExecutorController.exportSelectionToFile();
            }
        });
        m1c.setEnabled(this.exportSelectedCmd.isEnabled());
        jpPop.add(m1c);

        jpPop.add(new JSeparator());

        JMenuItem m1d = I18nHandler.i18n.createJMI("&Find / Replace");
        m1d.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, ActionEvent.CTRL_MASK));
        m1d.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Find / Replace is not gated here; it calls into whatever content is selected.
                getSelectedContent().triggerFindDialog(MainWindow.this);
            }
        });
        findReplaceIcon.applyToButton(m1d, getEnvironment().getAppearanceConfiguration().getMenuDimension());
        jpPop.add(m1d);

        JMenuItem m1e = I18nHandler.i18n.createJMI("&Autoformat Statement");
        m1e.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, ActionEvent.CTRL_MASK | ActionEvent.SHIFT_MASK));
        m1e.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
            	if(getSelectedContent() instanceof EditorContent)
                  autoFormat();
            }
        });
        m1e.setEnabled(this.format.isEnabled());
        jpPop.add(m1e);

        JMenuItem jm10 = I18nHandler.i18n.createJMI("Add State&ment As Favorite");
        IconProviderUtils.getIconshockIconProvider("favorites").applyToButton(jm10, IconProviderUtils.CONTEXT_MENU);
        jm10.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                addFavorite();
            }
        });
        jm10.setEnabled(this.favoriteMenuItem.isEnabled());
        jpPop.add(jm10);

        return jpPop;
    }

	/**
	 * Undo and redo act on whichever UndoComponent the focus listener last recorded; while none is
	 * recorded they do nothing.
	 */
	private JMenu createEditMenu() {
		editMenu = com.fenrovik.exaplus.multilang.I18nHandler.i18n.createJM("&Edit");

		// Ctrl-z
		undo = com.fenrovik.exaplus.multilang.I18nHandler.i18n.createJMI("&Undo");
		backIcon.applyToButton(undo, getEnvironment().getAppearanceConfiguration().getMenuDimension());
		undo.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, ActionEvent.CTRL_MASK));
		undo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (undoComponent != null) {
					undoComponent.undo();
				}
			}
		});
		editMenu.add(undo);

		// Ctrl-Shift-Z
		redo = com.fenrovik.exaplus.multilang.I18nHandler.i18n.createJMI("&Redo");
		fwdIcon.applyToButton(redo, getEnvironment().getAppearanceConfiguration().getMenuDimension());
		redo.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, ActionEvent.CTRL_MASK
				+ ActionEvent.SHIFT_MASK));
		redo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (undoComponent != null) {
					undoComponent.redo();
				}
			}
		});
		editMenu.add(redo);

		editMenu.add(new JSeparator());

		// Ctrl-X
		JMenuItem cut = com.fenrovik.exaplus.multilang.I18nHandler.i18n.createJMI("Cu&t");
		cut.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, ActionEvent.CTRL_MASK));
		// The action takes name, mnemonic and accelerator from a throwaway menu item built by the
		// translation helper, so the translated text and its mnemonic stay consistent.
		cutAction.putValue(Action.NAME, cut.getText());
		cutAction.putValue(Action.MNEMONIC_KEY, Integer.valueOf(cut.getMnemonic()));
		cutAction.putValue(Action.SMALL_ICON,
				cutIcon.getIcon(getEnvironment().getAppearanceConfiguration().getMenuDimension()));
		cutAction.putValue(Action.ACCELERATOR_KEY, cut.getAccelerator());
		editMenu.add(cutAction);

		// Ctrl-C
		JMenuItem copy = com.fenrovik.exaplus.multilang.I18nHandler.i18n.createJMI("&Copy");
		copy.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, ActionEvent.CTRL_MASK));
		copyAction.putValue(Action.NAME, copy.getText());
		copyAction.putValue(Action.MNEMONIC_KEY, Integer.valueOf(copy.getMnemonic()));
		copyAction.putValue(Action.SMALL_ICON,
				copyIcon.getIcon(getEnvironment().getAppearanceConfiguration().getMenuDimension()));
		copyAction.putValue(Action.ACCELERATOR_KEY, copy.getAccelerator());
		editMenu.add(copyAction);

		// Ctrl-V
		JMenuItem paste = com.fenrovik.exaplus.multilang.I18nHandler.i18n.createJMI("&Paste");
		paste.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, ActionEvent.CTRL_MASK));
		pasteAction.putValue(Action.NAME, paste.getText());
		pasteAction.putValue(Action.MNEMONIC_KEY, Integer.valueOf(paste.getMnemonic()));
		pasteAction.putValue(Action.SMALL_ICON,
				pasteIcon.getIcon(getEnvironment().getAppearanceConfiguration().getMenuDimension()));
		pasteAction.putValue(Action.ACCELERATOR_KEY, paste.getAccelerator());
		editMenu.add(pasteAction);

		// Ctrl-A
		selectAll = com.fenrovik.exaplus.multilang.I18nHandler.i18n.createJMI("&Select All");
		selectAll.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, ActionEvent.CTRL_MASK));
		// Disabled until the focus listener sees a text component, table or tree.
		selectAll.addActionListener(new SelectAllAction());
		selectAll.setEnabled(false);
		editMenu.add(selectAll);

		editMenu.add(new JSeparator());

		// Ctrl-F
		findReplace = com.fenrovik.exaplus.multilang.I18nHandler.i18n.createJMI("&Find / Replace");
		findReplace.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, ActionEvent.CTRL_MASK));
		findReplace.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				getSelectedContent().triggerFindDialog(MainWindow.this);
			}
		});
		findReplaceIcon
				.applyToButton(findReplace, getEnvironment().getAppearanceConfiguration().getMenuDimension());
		editMenu.add(findReplace);

		// F3
		findNext = com.fenrovik.exaplus.multilang.I18nHandler.i18n.createJMI("Fin&d Next");
		// F3 is given as a key stroke string rather than a key code.
		findNext.setAccelerator(KeyStroke.getKeyStroke("F3"));
		findNext.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				getSelectedContent().triggerFindNext();
			}
		});
		editMenu.add(findNext);

		// Shift-F3
		findPrevious = com.fenrovik.exaplus.multilang.I18nHandler.i18n.createJMI("Find Pre&vious");
		findPrevious.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F3, KeyEvent.SHIFT_DOWN_MASK));
		findPrevious.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				getSelectedContent().triggerFindPrevious();
			}
		});
		editMenu.add(findPrevious);

		// No Accelerator
		clearSearch = com.fenrovik.exaplus.multilang.I18nHandler.i18n.createJMI("Clear Current Searc&h");
		clearSearch.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// After clearing, the three search items are set from the content's new search
				// state.
				getSelectedContent().triggerClearSearchEngine();
				findNext.setEnabled(getSelectedContent().isInActiveSearchState());
				findPrevious.setEnabled(getSelectedContent().isInActiveSearchState());
				clearSearch.setEnabled(getSelectedContent().isInActiveSearchState());
			}
		});
		editMenu.add(clearSearch);

		// Ctrl-G
		goToLineNumber = com.fenrovik.exaplus.multilang.I18nHandler.i18n.createJMI("&Go To Line");
		goToLineNumber.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G, KeyEvent.CTRL_DOWN_MASK));
		goToLineNumber.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				if (getSelectedContent() instanceof EditorContent) {
					EditorContent editorContent = (EditorContent) getSelectedContent();
					editorContent.goToLine(MainWindow.this);
				}
			}
		});
		editMenu.add(goToLineNumber);

		editMenu.add(new JSeparator());

		// Ctrl-Shift-F
		format = com.fenrovik.exaplus.multilang.I18nHandler.i18n.createJMI("&Autoformat Statement");
		format.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, ActionEvent.CTRL_MASK
				+ ActionEvent.SHIFT_MASK));
		format.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				if (getSelectedContent() instanceof EditorContent) {
					autoFormat();
				}
			}
		});
		editMenu.add(format);

		favoriteMenuItem = com.fenrovik.exaplus.multilang.I18nHandler.i18n.createJMI("Add State&ment As Favorite");
		IconProviderUtils.getIconshockIconProvider("favorites").applyToButton(favoriteMenuItem,
				IconProviderUtils.CONTEXT_MENU);
		favoriteMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addFavorite();
			}
		});
		editMenu.add(favoriteMenuItem);

		// Tab
		indent = com.fenrovik.exaplus.multilang.I18nHandler.i18n.createJMI("&Indent Lines");
		// As an accelerator, Tab fires only while the item is enabled, which the listeners allow
		// only for a multi-line selection in the SQL editor.
		indent.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0));
		indent.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				if (getSelectedContent() instanceof EditorContent) {
					EditorContent editorContent = (EditorContent) getSelectedContent();
					try {
						editorContent.getEXAplusTextArea().indentMarkedText();
					} catch (BadLocationException ble) {
						ble.printStackTrace();
					}
				}
			}
		});
		editMenu.add(indent);

		// Shift-Tab
		unIndent = com.fenrovik.exaplus.multilang.I18nHandler.i18n.createJMI("U&nindent Lines");
		unIndent.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.SHIFT_DOWN_MASK));
		unIndent.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				if (getSelectedContent() instanceof EditorContent) {
					EditorContent editorContent = (EditorContent) getSelectedContent();
					try {
						editorContent.getEXAplusTextArea().unindentMarkedText();
					} catch (BadLocationException ble) {
						ble.printStackTrace();
					}
				}
			}
		});
		editMenu.add(unIndent);

		// Ctrl + Shift + -
		comment = com.fenrovik.exaplus.multilang.I18nHandler.i18n.createJMI("Comment &Line");
		comment
				.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, ActionEvent.CTRL_MASK
						+ ActionEvent.SHIFT_MASK));

		comment.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				if (getSelectedContent() instanceof EditorContent) {
					EditorContent editorContent = (EditorContent) getSelectedContent();
					try {
						editorContent.getEXAplusTextArea().comment();
					} catch (BadLocationException ble) {
						ble.printStackTrace();
					}
				}
			}
		});
		editMenu.add(comment);

		// Ctrl + Shift + b
		commentBlock = com.fenrovik.exaplus.multilang.I18nHandler.i18n.createJMI("Comment &Block");
		commentBlock
				.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B, ActionEvent.CTRL_MASK
						+ ActionEvent.SHIFT_MASK));

		commentBlock.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				if (getSelectedContent() instanceof EditorContent) {
					EditorContent editorContent = (EditorContent) getSelectedContent();
					try {
						editorContent.getEXAplusTextArea().commentBlock();
					} catch (BadLocationException ble) {
						ble.printStackTrace();
					}
				}
			}
		});
		editMenu.add(commentBlock);

		editMenu.add(new JSeparator());

		// F2Key
		final JMenuItem nextBookmark = com.fenrovik.exaplus.multilang.I18nHandler.i18n.createJMI("Next Boo&kmark");
		nextBookmark.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0));
		IconProviderUtils.getIconshockIconProvider("pin").applyToButton(nextBookmark,
				IconProviderUtils.CONTEXT_MENU);
		nextBookmark.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				if (!(getSelectedContent() instanceof EditorContent))
					return;

				// Delegate to the bookmark action registered in the text area's action map
				EXAplusTextArea txtArea = ((EditorContent) getSelectedContent()).getEXAplusTextArea();
				// Next and previous bookmark reuse the actions the text area registers in its
				// action map under these keys.
				Action gotoNext = txtArea.getActionMap().get("RTA.NextBookmarkAction");
				gotoNext.actionPerformed(e);
			}
		});
		editMenu.add(nextBookmark);

		// Shift + F2
		final JMenuItem prevBookmark = com.fenrovik.exaplus.multilang.I18nHandler.i18n.createJMI("Previous Bo&okmark");
		prevBookmark.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F2, KeyEvent.SHIFT_DOWN_MASK));
		prevBookmark.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				if (!(getSelectedContent() instanceof EditorContent))
					return;

				// Delegate to the bookmark action registered in the text area's action map
				EXAplusTextArea txtArea = ((EditorContent) getSelectedContent()).getEXAplusTextArea();
				Action gotoPrev = txtArea.getActionMap().get("RTA.PrevBookmarkAction");
				gotoPrev.actionPerformed(e);
			}
		});
		editMenu.add(prevBookmark);

		return editMenu;
	}

	protected void addFavorite() {
		if (!SwingUtilities.isEventDispatchThread()) {
			throw new RuntimeException();
		}
		EditorContent selectedContent = (EditorContent) getSelectedContent();
		String text = selectedContent.getEXAplusTextArea().getSelectedText();
		if (text == null || text.length() == 0) {
			int[] currentCommandRange = selectedContent.getEXAplusTextArea().getCurrentCommand();
			if (currentCommandRange == null) {
				return;// No Text selected and no current-command. Adding
						// nothing as favorite.
			}
			text = "";
			// Both ends of the range are inclusive.
			for (int i = currentCommandRange[0]; i <= currentCommandRange[1]; ++i) {
				text = text + selectedContent.getEXAplusTextArea().getLine(i);
			}
		}

		final Favorite favorite = FavoriteEditor.addFavorite(this, this, env, text);
		if (favorite != null) {
			FavoriteConfiguration favoriteConfiguration = (FavoriteConfiguration) env
					.getConfigurationServer().getConfiguration("favorites");
			favoriteConfiguration.addFavorite(favorite);
		}
	}

	/**
	 * Must run on the event thread; callers check that an editor content is selected before
	 * calling.
	 */
	protected void autoFormat() {
		if (!SwingUtilities.isEventDispatchThread()) {
			throw new RuntimeException();
		}
		((EditorContent) getSelectedContent()).getEXAplusTextArea().autoFormatSelection();
	}

	/**
	 * Builds the SQL menu: execute, stop and export items, then Current Schema, Autocommit Mode,
	 * Error Handling and the result table submenu.
	 */
	private JMenu createSQLMenu() {
		actionMenu = com.fenrovik.exaplus.multilang.I18nHandler.i18n.createJM("S&QL");
		execSelectedCmd = com.fenrovik.exaplus.multilang.I18nHandler.i18n.createJMI("Execute &Selection/Focused");
		execSelectedCmd.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.CTRL_DOWN_MASK));
		executeSelectionIcon.applyToButton(execSelectedCmd, getEnvironment().getAppearanceConfiguration().getMenuDimension());
		execSelectedCmd.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				mainWindowExecutorController.executeSelectedBuffer();
			}
		});
		execSelectedCmd.setEnabled(false);
		actionMenu.add(execSelectedCmd);
		execSQLCmd = com.fenrovik.exaplus.multilang.I18nHandler.i18n.createJMI("&Execute All");
		executeIcon.applyToButton(execSQLCmd, getEnvironment().getAppearanceConfiguration().getMenuDimension());
		execSQLCmd.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				mainWindowExecutorController.executeBuffer();
			}
		});
		execSQLCmd.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));
		execSQLCmd.setEnabled(false);
		actionMenu.add(execSQLCmd);
		stopSQLCmd = com.fenrovik.exaplus.multilang.I18nHandler.i18n.createJMI("St&op Current Execution");
		stopIcon.applyToButton(stopSQLCmd, getEnvironment().getAppearanceConfiguration().getMenuDimension());
		stopSQLCmd.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				stopCommand();

			}
		});
		stopSQLCmd.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_K, InputEvent.CTRL_DOWN_MASK));
		actionMenu.add(stopSQLCmd);
		exportSelectedCmd = com.fenrovik.exaplus.multilang.I18nHandler.i18n.createJMI("E&xport Query To File");
		exportSelectedCmd.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_DOWN_MASK));
		exportSelectedCmd.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				mainWindowExecutorController.exportSelectionToFile();
			}
		});
		exportSelectedCmd.setEnabled(false);
		actionMenu.add(exportSelectedCmd);

		actionMenu.add(new JSeparator());

		// The first element is the text without the mnemonic marker, the optional second the
		// mnemonic key.
		Object[] mnemonic = com.fenrovik.exaplus.multilang.I18nHandler.i18n.filterMnemonic("&Current Schema");
		// A JMenu whose popup is replaced, by reflection on JMenu's private popupMenu field, with
		// the popup of a combo box listing schemas. Choosing one runs the status bar's schema
		// action and closes the whole menu path.
		currentSchemaMenuItem = new JMenu((String) mnemonic[0]) {

			JComboBox comboBox = new JComboBox();
			BasicComboPopup popupMenu = new BasicComboPopup(comboBox) {
				@Override
				public void show(Component invoker, int x, int y) {
					// The popup is fixed at 250 pixels wide and as high as ten rows, the combo's
					// maximum row count.
					final Dimension size = new Dimension(250, getPopupHeightForRowCount(comboBox.getMaximumRowCount()));
					scroller.setMaximumSize(size);
					scroller.setPreferredSize(size);
					scroller.setMinimumSize(size);
					setSize(size);
					super.show(invoker, x, y);
				}
			};

			{
				comboBox.setMaximumRowCount(10);
				Field menufield;
				try {
					// replace the menu's own popup with the combo box popup
					menufield = JMenu.class.getDeclaredField("popupMenu");
					// The private field is made accessible before it is set; if reflection fails,
					// the stack is printed and the menu keeps its normal popup.
					menufield.setAccessible(true);
					menufield.set(this, popupMenu);
					popupMenu.setInvoker(this);
					popupListener = new WinListener(popupMenu);

				} catch (Exception e) {
					e.printStackTrace();
				}
				comboBox.addActionListener(new ActionListener() {
					ActionListener listener = StatusBar.buildComboPopupActionListener(executor, popupMenu,
							comboBox);

					@Override
					public void actionPerformed(ActionEvent e) {
						listener.actionPerformed(e);
						// Clearing the selected path closes every open menu once a schema was
						// chosen.
						MenuSelectionManager.defaultManager().setSelectedPath(null);
					}
				});
			}


			// The schema model is refreshed each time the menu asks for its popup, but only with a
			// connected access; otherwise the previous model stays.
			@Override
			public JPopupMenu getPopupMenu() {
				try {
					final ExtDBAccess access = getExecutor().getAccess();
					if ((access == null) || !access.isConnected()) {
						return super.getPopupMenu();
					}
					final HierarchyInternalNode mainElement = access.getMetaInformationServer()
							.getMetaInformation().getMainElement();
					comboBox.setModel(StatusBar.buildComboModel(mainElement));
				} catch (Exception e) {
					e.printStackTrace();
				}

				return super.getPopupMenu();
			}

		};
		// The mnemonic is applied only when the filter returned one.
		if (mnemonic.length > 1 && mnemonic[1] != null) {
			int m = (Integer) mnemonic[1];
			currentSchemaMenuItem.setMnemonic(m);
		}
		IconProviderUtils.getIconshockIconProvider("enttity_relationship_model").
			applyToButton(currentSchemaMenuItem, IconProviderUtils.CONTEXT_MENU);
		currentSchemaMenuItem.setEnabled(false);
		actionMenu.add(currentSchemaMenuItem);

		autoCommitModeMenuItem =  com.fenrovik.exaplus.multilang.I18nHandler.i18n.createJM("&Autocommit Mode");
		autoCommitModeMenuItem.setEnabled(false);
		IconProviderUtils.getIconshockIconProvider("autocommit").
			applyToButton(autoCommitModeMenuItem, IconProviderUtils.CONTEXT_MENU);
		actionMenu.add(autoCommitModeMenuItem);
		// Builds the autocommit items once now; the transaction and execution listeners rebuild
		// them later.
		StatusBar.buildAutoCommitMenuItems(autoCommitModeMenuItem, executor);


		errorHandlingMenu = com.fenrovik.exaplus.multilang.I18nHandler.i18n.createJM("E&rror Handling");
		// The submenu is rebuilt each time it opens, so its checks match the configuration at that
		// moment.
		errorHandlingMenu.addMenuListener(new MenuListener() {

			@Override
			public void menuSelected(MenuEvent e) {
				buildErrorHandlingMenu();
			}

			@Override
			public void menuDeselected(MenuEvent e) { }

			@Override
			public void menuCanceled(MenuEvent e) { }

		});
		errorHandlingMenu.setEnabled(true);
		actionMenu.add(errorHandlingMenu);

		resultTablesMenuItem = com.fenrovik.exaplus.multilang.I18nHandler.i18n.createJM("Resul&t Tables");
		IconProviderUtils.getIconshockIconProvider("relation").applyToButton(resultTablesMenuItem, IconProviderUtils.CONTEXT_MENU);
		resultTablesMenuItem.setEnabled(true);

		copyColumnNames = com.fenrovik.exaplus.multilang.I18nHandler.i18n.createJMI("&Copy");
		copyColumnNames.setEnabled(false);
		copyColumnNames.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				getOutputContent().copy();
			}
		});
		copyResult = com.fenrovik.exaplus.multilang.I18nHandler.i18n.createJMI("&Copy with column names");
		copyResult.setEnabled(false);
		copyResult.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				getOutputContent().copyWithColumnNames();
			}
		});
		// Copy items follow the selected output tab.
		getOutputContent().getTabbedOutput().addSelectedTabChangedListener(selectedOutputTabChanged);
		getOutputContent().getTabbedOutput().addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				// An ancestor change to null means the tabbed output left the component hierarchy,
				// so copying is switched off.
				if (evt.getPropertyName().equals("ancestor")) {
					if (evt.getNewValue() == null) {
						copyColumnNames.setEnabled(false);
						copyResult.setEnabled(false);
					}
				}

			}
		});
		resultTablesMenuItem.add(copyColumnNames);
		resultTablesMenuItem.add(copyResult);

		removeOldResult = com.fenrovik.exaplus.multilang.I18nHandler.i18n.createJM("&Format of result tables");
		removeOldResult.setEnabled(true);
		// Filled now and refilled when the output mode changes.
		updateRemoveOldResult();

		resultTablesMenuItem.add(removeOldResult);

		maximumNumberToFetch = com.fenrovik.exaplus.multilang.I18nHandler.i18n.createJMI("&Maximum number of rows to fetch");
		maximumNumberToFetch.setEnabled(true);
		maximumNumberToFetch.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// The spinner is shown as the message of a plain dialog and is bound to the output
				// content's row limit.
				JOptionPane.showMessageDialog(MainWindow.this, createLinesSpinner(getOutputContent()),
						com.fenrovik.exaplus.multilang.I18nHandler.i18n.tr("Result limit"), JOptionPane.PLAIN_MESSAGE);
			}

		});
		resultTablesMenuItem.add(maximumNumberToFetch);

		actionMenu.add(resultTablesMenuItem);
		return actionMenu;
	}
	/**
	 * Three groups of radio-like items: OS errors, SQL errors, and All Errors, whose item is
	 * checked only when both modes agree. With the SQL mode set to one action and the OS mode to
	 * another, no All Errors item is checked.
	 */
	private void buildErrorHandlingMenu() {
		errorHandlingMenu.removeAll();

		JMenu errorHandlingForAllMenu = new JMenu(com.fenrovik.exaplus.multilang.I18nHandler.i18n.tr("All Errors"));
		errorHandlingMenu.add(errorHandlingForAllMenu);
		errorHandlingMenu.add(new JSeparator());

		JMenu errorHandlingForSqlMenu = new JMenu(com.fenrovik.exaplus.multilang.I18nHandler.i18n.tr("SQL-Error"));
		errorHandlingMenu.add(errorHandlingForSqlMenu);

		JMenu errorHandlingForOsMenu = new JMenu(com.fenrovik.exaplus.multilang.I18nHandler.i18n.tr("OS-Error"));
		errorHandlingMenu.add(errorHandlingForOsMenu);

		ButtonGroup osGroup = new ButtonGroup();

		for (WindowConfiguration.WheneverAction wa : WindowConfiguration.WheneverAction.values()) {
			JCheckBoxMenuItem item = new JCheckBoxMenuItem(wa.getText(), wa == windowConfiguration.getOnOsError());
			osGroup.add(item);
			errorHandlingForOsMenu.add(item);
			item.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Changes are refused while the executor runs; otherwise the executor is
					// updated, and its whenever listener persists the new mode.
					if (executor.isExecuting()) {
						JOptionPane.showMessageDialog(errorHandlingMenu, com.fenrovik.exaplus.multilang.I18nHandler.i18n.
								tr("Cannot change error handling mode while executing."),
								com.fenrovik.exaplus.multilang.I18nHandler.i18n.tr("Could not change error handling mode."), JOptionPane.ERROR_MESSAGE);
					} else
						executor.setOsErrorAction(wa.getIntValue());
				}
			});
		}

		ButtonGroup sqlGroup = new ButtonGroup();

		for (WindowConfiguration.WheneverAction wa : WindowConfiguration.WheneverAction.values()) {
			JCheckBoxMenuItem item = new JCheckBoxMenuItem(wa.getText(), wa == windowConfiguration.getOnSqlError());
			sqlGroup.add(item);
			errorHandlingForSqlMenu.add(item);
			item.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					if (executor.isExecuting()) {
						JOptionPane.showMessageDialog(errorHandlingMenu, com.fenrovik.exaplus.multilang.I18nHandler.i18n.
								tr("Cannot change error handling mode while executing."),
								com.fenrovik.exaplus.multilang.I18nHandler.i18n.tr("Could not change error handling mode."), JOptionPane.ERROR_MESSAGE);
					} else
						executor.setSqlErrorAction(wa.getIntValue());
				}
			});
		}

		ButtonGroup bothGroup = new ButtonGroup();

		for (WindowConfiguration.WheneverAction wa : WindowConfiguration.WheneverAction.values()) {
			// An All Errors item is checked only when both stored modes equal its action.
			JCheckBoxMenuItem item = new JCheckBoxMenuItem(wa.getText(),
					(wa == windowConfiguration.getOnSqlError()) && (wa == windowConfiguration.getOnOsError()));
			bothGroup.add(item);
			errorHandlingForAllMenu.add(item);
			item.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					if (executor.isExecuting()) {
						JOptionPane.showMessageDialog(errorHandlingMenu, com.fenrovik.exaplus.multilang.I18nHandler.i18n.
								tr("Cannot change error handling mode while executing."),
								com.fenrovik.exaplus.multilang.I18nHandler.i18n.tr("Could not change error handling mode."), JOptionPane.ERROR_MESSAGE);
					} else {
						executor.setOsErrorAction(wa.getIntValue());
						executor.setSqlErrorAction(wa.getIntValue());
					}
				}
			});
		}
	}

	/**
	 * Items are rebuilt from the executor and window configuration.
	 */
	private void updateRemoveOldResult() {
		removeOldResult.removeAll();
		StatusBar.buildRemoveOldMenuItems(removeOldResult, executor, windowConfiguration, true);
	}
	private class AboutAdapter implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// The dialog is disposed as soon as setVisible returns.
			AboutDialog about = new AboutDialog(MainWindow.this);
			about.setVisible(true);
			about.dispose();
		}
	}
	
	/**
	 * Creates menu "View" with items
	 * Database Browser, Refresh Database Browser, Show Only Current Schema, History, Clear History,
	 * Favorites, Add Favorite, Add Directory, Templates, Log, Clear Log, Editor Mode, Code Folding,
	 * System Monitor
	 */
	private JMenu createViewMenu() {
		// Builds the View menu.
		viewMenu = com.fenrovik.exaplus.multilang.I18nHandler.i18n.createJM("&View");
		JMenuItem schemaBrowser = com.fenrovik.exaplus.multilang.I18nHandler.i18n.createJMI("&Database Browser");
		schemaBrowser.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// setReopenSplit is set only for this showContent call and reset right afterwards.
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

			public void menuSelected(MenuEvent e) {
				// The checkbox is refreshed from the configuration each time the View menu opens,
				// since the setting can change elsewhere.
				showOnlyRelevantSchemas.setSelected(windowConfiguration.isShowOnlyCurrentSchema());
			}

			public void menuDeselected(MenuEvent e) {
			}

			public void menuCanceled(MenuEvent e) {
			}});

		showOnlyRelevantSchemas.addActionListener(new java.awt.event.ActionListener() {
			Runnable r = new Runnable(){
				public synchronized void run() {
					boolean showOnlyRelevantSchemas2 = showOnlyRelevantSchemas.isSelected();
					windowConfiguration.setShowOnlyCurrentSchema(showOnlyRelevantSchemas2);
				}};
			public void actionPerformed(java.awt.event.ActionEvent e) {
				// The new value is stored on a later event; the runnable reads the checkbox state
				// at that point.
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
				// The history's last entry is selected and the history's first focus component
				// takes focus.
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
				getHistoryContent().clearHistory(true);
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
				// Starts the favourite editor with empty text; cancelling returns null and nothing
				// changes.
				Favorite newFavorite = FavoriteEditor.addFavorite(MainWindow.this, MainWindow.this, MainWindow.this.env, "");
				if (newFavorite==null){
					return;
				}
				FavoriteConfiguration favoriteConfiguration = (FavoriteConfiguration) getEnvironment().getConfigurationServer().getConfiguration("favorites");
				// The new entry goes into the root directory, and listeners are told about the
				// change explicitly.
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
				// The log view is selected inside the output content before the output content
				// itself is shown.
				_rightDownContainer.setReopenSplit(true);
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

		// Each mode item switches the highlighting of the selected editor only; other contents
		// ignore it.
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
		
		// Folding items run the text area's own folding actions, looked up by name in its action
		// map.
		JMenuItem collapseAll = com.fenrovik.exaplus.multilang.I18nHandler.i18n.createJMI("Collapse &All");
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
		// Stays disabled until enableSystemMonitor finds a connected access and no open monitor.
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
		helpMenu.add(manual);

		helpMenu.add(about);

		return helpMenu;
	}

	/**
	 * Both stop controls are disabled before interrupting, so a second click cannot send another
	 * stop; updateState sets them again on the next execution state change.
	 */
	public void stopCommand() {
		stopSQLCmd.setEnabled(false);
		stopButton.setEnabled(false);
		executor.interupt();
	}

	/**
	 * Sets enabled state on the event thread, waiting for it when called from another thread;
	 * interruptions and failures are dumped to a file.
	 */
	public void enableComponent(final Component c, final boolean b){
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
				Util.dumpStackToFile(env, getOutput(), e);
			} catch (InvocationTargetException e) {
				Util.dumpStackToFile(env, getOutput(), e);
			}
		}
	}
	
	/**
	 * The connection combo box is disabled, also when this is called from a background thread.
	 */
	protected void secureConnectionList(){
		enableComponent(connectionList, false);
	}
	
	/**
	 * Disables every execute and export control but leaves stop alone.
	 */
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
		return executor.getOutput();
	}

	/**
	 * Saves the cached extended state and the last reported position, if any; the size is read
	 * from the frame at call time.
	 */
	public void storeWindowLayout() {
		Dimension mainFrameDimension = this.getSize();
		Point p;
		if (this.cachePositionOnScreen != null){
			p = cachePositionOnScreen;
		} else {
			p = null;
		}
		// The state comes from the window state listener's cache, not from the frame.
		windowConfiguration.setWindowState(cacheExtState);
		
		if (p != null) {
			windowConfiguration.setWindowPosX(p.x);
			windowConfiguration.setWindowPosY(p.y);
		}
	
		windowConfiguration.setWindowHeight(mainFrameDimension.height);
		windowConfiguration.setWindowWidth(mainFrameDimension.width);
	}		
		
			
	boolean exited = false;
	
	/**
	 * Asks the environment to close this window after saving the layout; a veto cancels the close.
	 */
	public void exit(){
		synchronized (this) {
			// The flag is set under the lock, so a second close request while the first is still
			// running returns at once.
			if (exited) {
				return;
			}
			exited = true;
		}
		
		storeWindowLayout();
		try {
			getEnvironment().close(this);
		} catch (CloseVetoException e) {
			if (DEBUG)
				System.out
						.println("[MainWindow.exit] Abort exit because of close veto from user.");
			// A veto clears the flag, so the user can try to close again.
			synchronized (this){
				exited = false;
			}
		}
	}
    
    /**
     * Detach all listeners
     */
    public void detach() {
    	if ( DEBUG ) {
    		System.out.println("MainWindow.detach()");
    	}
    	// Only the first call proceeds; later calls return at once.
    	synchronized ( this ) {
    		if ( this.detached == true ) {
    			return;
    		}
    		this.detached = true;
    	}
    	
    	// Each step below is independent, and most run in their own try block so that one failing
    	// cleanup does not stop the rest.
    	if ( this.autoCompletionFactory != null ) {
    		this.autoCompletionFactory.detach();
    	}
    	if ( this.focusHolderTextComponent != null ) {
    		this.focusHolderTextComponent.removeCaretListener(this.selectionChanged);
    		this.focusHolderTextComponent = null;
    	}
    	
    	// The executor is disposed before its listeners are removed further down.
    	EXAplusExecutor executor = this.getExecutor();
    	if ( executor != null ) {
    		executor.dispose();
    	}

    	// A fresh GUIOutput for this window receives the stack dumps of failing cleanup steps.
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


            // With exactly one open connection, that access carries the shared listener, so it is
            // removed from it.
            if ( getOpenConnections().size() == 1 ) {
    		    getOpenConnections().get(0).removeConnectionStateListener(this.disconnectMenuItemConnectionStateListener);
            }
    	} catch ( Exception e ) { Util.dumpStackToFile(this.env, nullOutput, e); }

    	
    	
    	try {
	    	this.env.getConnectionPool().removeConnectionPoolListener(this, this.connectionPoolListener);
	    	// The pool listener is removed and this window gives up ownership of its accesses.
	    	this.env.getConnectionPool().removeAccessOwner(this);
    	} catch ( Exception e ) { Util.dumpStackToFile(this.env, nullOutput, e); }
    	
    	// The environment is detached last, after all of this window's listeners are gone.
    	this.env.detach();
    }   

    
    /**
     * Closes the system monitor frame, captures the input method, disposes the frame, then clears
     * global AWT and Swing references to this frame through GUIUtils and sets most fields to null.
     */
    @Override
    public void dispose() {
    	if ( DEBUG ) {
    		System.out.println("MainWindow.super.dispose()");
    	}
    	if ( sysmonWindow != null ) {
    		sysmonWindow.dispose();
    		GUIUtils.nukeJFrame(sysmonWindow);
    	}
    	
    	InputContext ic = this.getInputContext();
    	// The input method is captured before super.dispose and passed to cleanupInputMethod
    	// afterwards.
    	Object inputMethod = GUIUtils.getPrivateField(ic.getClass(), "inputMethod", ic);
    	
    	super.dispose();
    	
    	if ( DEBUG ) {
    		System.out.println("MainWindow.dispose() - nuke frame");
    	}
    	// These cleanups run after super.dispose, on a frame that is already disposed.
    	GUIUtils.nukeJFrame(this);
    	GUIUtils.cleanupAppContext(this);
    	GUIUtils.cleanupJPopupMenuGlobals(true, this);
    	
    	GUIUtils.cleanupInputMethod(inputMethod, this);
    	GUIUtils.cleanupCursorManager(this);
		
    	GUIUtils.cleanupTooltipManager(this);

    	
    	// After these assignments most fields are null, so any method of this window that reaches
    	// them fails once dispose has run.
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
    
    /**
     * Rebuilds the UI only when the visibility actually changes.
     */
    public void setStatusbarVisible(boolean statusbarVisible){
        if ( this.windowConfiguration.isStatusbarVisible() == statusbarVisible) {
            return;
        }
        this.windowConfiguration.setStatusbarVisible(statusbarVisible);
        rebuildUI();
    }

    public boolean isStatusbarVisible(){
        return this.windowConfiguration.isStatusbarVisible();
    }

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
        // Everything is removed first, so buildUI starts from an empty content pane.
        this.getContentPane().removeAll();
        buildUI();
        ((JComponent)this.getContentPane()).updateUI();
    }


    /**
     * Builds the UI of the window based on the current statusbar/toolbar settings.
     */
    public void buildUI(){
        // With either bar visible, the content pane gets a BorderLayout with the bars north and
        // south and a nested panel in the centre holding the layout. With neither bar, the layout
        // fills the content pane directly.
        Container c = this.getContentPane();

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
        // add without a constraint places the layout in the centre of the BorderLayout.
        c.setLayout(new BorderLayout());
        c.add(mainExtComponent.getComponent());
    }


    /**
     * Also applies the cursor to the toolbar, so the wait cursor shows over it as well.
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
    	// Only a real change swaps the cursor; repeated calls with the same value do nothing.
    	if ( this.isBusy == isBusy ) {
    		return;
    	}
    	this.isBusy = isBusy;
    	if ( isBusy ) {
    		this.setCursor(this.waitCursor);
    	}
    	else {
    		this.setCursor(this.defaultCursor);
    	}
    }
       
    /**
     * Checks if EXAplus is busy (no more user actions required, the cursor should reflect it).
     */
    public boolean isBusy() {
    	return this.isBusy;
    }
    
    /**
     * Applies the appearance settings to the whole layout on a later event; the Thread object only
     * serves as a Runnable.
     */
    public void updateSettings() {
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
     * Re-applies everything that depends on the language: customizations are reinstalled, the menu
     * bar rebuilt, tooltips reset, and the disconnect and execute states applied to the newly
     * built items.
     */
    public void localeChanged(LocaleChangeEvent event) {
        UIManagerCustomizations.installUIManagerCustomizations(nimbus);
        this.getContentPane().remove(menubar);
        createMenuBar();
        updateToolbarTooltips();
        checkDisconnectButtonState();
        updateExecutionButtons();        
        // Repaints the whole frame at once so the new texts appear immediately.
        paintAll(getGraphics());
    }

    private boolean underGUITesting = false;
    public void setGUITesting(boolean underGUITesting) {
    	this.underGUITesting = underGUITesting;
    }
    public boolean isUnderGUITesting() {
    	return this.underGUITesting;
    }
    
    /**
     * Overlay tooltip state: the text shown, the text area that renders it, the time it was set,
     * its position relative to the source component, and the caret hidden under it.
     */
    String tooltipTxt=null;
    EXAplusTextArea tooltip;
    boolean tooltipEnabled=false;
    long startTooltip=-1;
    Point tooltipPoint = null;
    Caret tooltipDisabledCaret = null; // the caret which is disabled because of a tooltip hides it (disable case) OR the last used caret (enable case)
    Component tooltipSourceComponent = null; // the component, on which the source component has requested a tooltip
    
    /**
     * Ignores null, empty or unchanged text. Otherwise renders the text in a transparent text area
     * sized to its preferred size, records position and source, hides the focused caret if it lies
     * under the tooltip, and repaints the frame, which draws the overlay in paint.
     */
    public void setTooltip(String txt, Point tooltipPoint, Component tooltipSourceComponent){
        if(txt==null){
            return;
        }
        
        if(txt.length() == 0){
            return;
        }
        
        // An unchanged text returns early, so the timestamp and caret handling below are skipped.
        if ( this.tooltipTxt != null && this.tooltipTxt.equals(txt) ) {
        	// no repaint() required, since the tooltip is already shown
        	return;
        }
        
        // The rendering text area is created once and reused for later tooltips.
        if(tooltip==null){
            tooltip = new EXAplusTextArea(env, null);
            tooltip.setBackground(new Color(0,0,0,0));
            tooltip.setOpaque(false);
 
        }
        startTooltip=System.currentTimeMillis();
        tooltip.setText(txt);
        // The size is set twice in a row; the second call reads the preferred size again after the
        // first resize.
        tooltip.setSize(tooltip.getPreferredSize());
        tooltip.setSize(tooltip.getPreferredSize());
        tooltipEnabled=true;        
        this.tooltipSourceComponent = tooltipSourceComponent;
        this.tooltipPoint = tooltipPoint;

        // find out if the tooltip overlaps with the active caret 
        Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        if ( focusOwner instanceof JTextComponent ) {
        	JTextComponent focusCmp = (JTextComponent)focusOwner;
        	// The caret is only re-examined when the focused component's caret differs from the
        	// one handled last time; any caret hidden before is made visible again.
        	if ( this.tooltipDisabledCaret != focusCmp.getCaret() ) {
        		if ( this.tooltipDisabledCaret != null ) {
        			// re-enable previous caret
        			this.tooltipDisabledCaret.setVisible(true);        		}
        		this.tooltipDisabledCaret = focusCmp.getCaret();
        		if ( focusCmp.isEditable() ) {
        			// The magic caret position is relative to the text component and can be null.
        			Point caretPos = this.tooltipDisabledCaret.getMagicCaretPosition();
        			if ( caretPos != null  ) {
        				Point compPos = focusCmp.getLocationOnScreen();
        				Point windowPos = this.getLocationOnScreen();
        				Point srcCmpPos = this.tooltipSourceComponent.getLocationOnScreen();
        				
        				int caretX = compPos.x - windowPos.x + caretPos.x;
        				int caretY = compPos.y - windowPos.y + caretPos.y;
        				int toolX = srcCmpPos.x - windowPos.x + this.tooltipPoint.x;
        				int toolY = srcCmpPos.y - windowPos.y + this.tooltipPoint.y;
        				// Coordinates are relative to the window. A caret at (100, 50) and a
        				// 200x40 tooltip at (95, 40) overlap: 110 > 95, 100 < 295, 70 > 40 and 50
        				// < 80, so the caret is hidden. The extra 10 and 20 pixels widen the test
        				// around the caret point.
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
     * Does nothing while no tooltip is shown. Otherwise it restores the hidden caret, resets the
     * highlighting and repaints without the overlay.
     */
    public void killTooltip(){
        if(!tooltipEnabled){
            return;
        }
        tooltipEnabled=false;        
        // Only a caret hidden by setTooltip is restored.
        if ( tooltipDisabledCaret != null ) {
        	// re-enable previous caret
        	tooltipDisabledCaret.setVisible(true);
        	tooltipDisabledCaret=null;
        }
        setSyntaxHighlightingMode("SQL"); // reset the syntax highlighting
        repaint();
    }
    /**
     * LUA selects Lua highlighting; every other value selects SQL.
     */
    public void setSyntaxHighlightingMode(String type){
    	if ( tooltip == null ) {
    		return;
    	}
    	if ( type.equals("LUA") ) {
            tooltip.setLUAmode();
    	} else {
            tooltip.setSQLmode();    		    		
    	}
    }
    /**
     * Paints the frame normally and then draws the tooltip image over it at its window-relative
     * position. Nothing is painted while the frame is not showing.
     */
    public void paint(Graphics g){
        if(!isShowing()){
            return;
        }
        if(!tooltipEnabled){
            super.paint(g);
            return;
        }
                
        // A new image is created on every repaint while the tooltip is shown.
        BufferedImage image = new BufferedImage(tooltip.getWidth(),tooltip.getHeight(), BufferedImage.TYPE_4BYTE_ABGR);
        Graphics gImage = image.getGraphics();
        Color color[] = new Color[] {
                new Color(255,255,255, 220),
                new Color(0,150,200, 5),                    
        };
        
        // The image is first filled with nearly opaque white and then a faint blue tint, before
        // the text area paints its text on top.
        for(Color col:color){
            gImage.setColor(col);
            gImage.fillRect(0, 0, tooltip.getWidth(), tooltip.getHeight());    
        }
        
        tooltip.paint(gImage);
        Point windowLoc = this.getLocationOnScreen();

        Point srcCmpPos = this.tooltipSourceComponent.getLocationOnScreen();
        
        super.paint(g);

        int tooltipXPosition = srcCmpPos.x - windowLoc.x + this.tooltipPoint.x;
        int tooltipYPosition = srcCmpPos.y - windowLoc.y + this.tooltipPoint.y;
        
        // Under Nimbus the tooltip is drawn two pixels lower.
        if ( nimbus ) {
        	tooltipYPosition+=2;
        }

        g.drawImage(image, tooltipXPosition,tooltipYPosition, null); // (x,y)         
    }
    
    /**
     * Creates a numbered editor, sets its text and places the caret at the start.
     */
    public EditorContent createEditor(String txt){
        EditorContent editor = createEditor(); 
        editor.setText(txt);
        editor.getEXAplusTextArea().setCaretPosition(0);
        return editor;
    }
    /**
     * Mode R and PYTHON choose those highlighters; any other value, including null, selects Lua.
     */
    public void createEditor(String txt, String mode){
        EditorContent editor = createEditor(txt); 
        if ( "R".equals(mode) ) { 
            editor.getEXAplusTextArea().setRMode();
        } else if ( "PYTHON".equals(mode) ) {
            editor.getEXAplusTextArea().setPythonMode();
        } else {
            editor.getEXAplusTextArea().setLUAmode();
        }            
    }

    
    /**
     * Numbers the new editor one above the highest number among the editors on the right side of
     * the root split; with editors 1 and 3 open, the new one gets 4, so gaps below the maximum are
     * not reused.
     */
    public EditorContent createEditor(){
        final EditorContent editor = new EditorContent(this, env);
        int currentEditorNumber = getCurrentMaximumEditorNumber();
        editor.setNumber(currentEditorNumber+1);
        
        addRightmostUppermost(mainExtComponent, editor);
        editor.requestFocusInWindow();
        
        return editor;
    }

    

    /**
     * Creates the monitor content only once and sets it up with the executor's access if that is
     * connected, then opens its window.
     */
    public void openSystemMonitor() {
        if ( systemMonitor == null ) {
            systemMonitor = new SystemMonitorContent(this, env);
            
            // Without a connected access the monitor is created without setup.
            if ( this.getExecutor() != null && this.getExecutor().getAccess() != null && this.getExecutor().getAccess().isConnected()){
                systemMonitor.setup((ExtEXAAccess)this.getExecutor().getAccess());
            }
        }
        showSystemMonitorWindow();
    }

    
    
    /**
     * Closes the monitor content, its container and its frame, then lets enableSystemMonitor
     * switch the controls back on if a connection still exists.
     */
    private void closeSystemMonitorWindow() {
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
    
    
    
    /**
     * Puts the monitor content into its own container and frame, centres the frame on the screen
     * and disables the monitor controls while it is open.
     */
    public void showSystemMonitorWindow() {
        sysmonStandaloneContainer = new ContentContainer();

        sysmonStandaloneContainer.add(systemMonitor);
        sysmonWindow = new JFrame(com.fenrovik.exaplus.multilang.I18nHandler.i18n.tr("System Monitor"));
        sysmonWindow.setIconImage(getImage("exaplus.png"));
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
        // A frame 800 pixels wide on a 1920-pixel screen is placed at x = 960 - 400 = 560.
        sysmonWindow.setLocation( dim.width/2-sysmonWindow.getSize().width/2, dim.height/2-sysmonWindow.getSize().height/2 );
                       
        sysmonWindow.setVisible(true);  
        systemMonitorButton.setEnabled(false);
        systemMonitoring.setEnabled(false);
    }    
    

    
    /**
     * Scans only the contents of the right side of the root split and returns 0 when no editor is
     * there.
     */
    private int getCurrentMaximumEditorNumber(){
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
    
    /**
     * Adds a split content like a new editor and presets its access when one is given.
     */
    public void createExtendedEditor(ExtDBAccess access){
        SplitContent splitcontent = new SplitContent(this, getEnvironment());
        addRightmostUppermost(mainExtComponent, splitcontent);
        splitcontent.requestFocusInWindow();
    
        if(access!=null){
            splitcontent.setAccess(access);        
        }        
    }

    
    public EXAplusExecutor getExecutor() {
        return this.executor;
    }

    public EXAplusExecutor getExecutor(SimpleAccess c) {
    	return EXAplusExecutor.getEXAplusExecutorOfAccess(c);
    }

    
    public List<Content> getContent(ContentType type) {
        return mainExtComponent.getContent(type);
    }
    
    public List<Content> getContent() {
        return mainExtComponent.getContent();
    }

    /**
     * vetoableClose may throw CloseVetoException. In that case the content stays in the layout and
     * is not detached; removal and detach happen only after it returns normally.
     */
    public void closeContent(Content content) {
        try {
            content.vetoableClose();
            mainExtComponent.removeContent(content);
            content.detach();
        } catch (CloseVetoException e) {
            // Closing was vetoed - fine
        }
    }
    
    public ExtComponent getMainExtComponent() {
        return mainExtComponent;
    }

    @Override
    public int maxParallelAccesses() {
        return maxParallelAccess;
    }

    public String getOwnerName() {
    	return "EXAplus";
    }
    
    public String getOwnerVersion() {
    	return EXAplus.getVersionInfo();
    }

    /**
     * @return The ConnectionCloseCallback used when a connection is closed; it waits for
     * commit on exit.
     */
    public ConnectionCloseCallback getConnectionCloseCallback(ExtDBAccess db) {
        // Each call returns a new callback whose logout type is always WAIT_FOR_COMMIT_ON_EXIT.
        return new DefaultGUIConnectionCloseCallback() {
            @Override
			public LogoutType getLogoutType() {
            	return LogoutType.WAIT_FOR_COMMIT_ON_EXIT;
            }
        };
    }

    /** restores focus to the given editor if the current focus owner lies within
     * the output area, the toolbar or the status bar */
    public void restoreFocusTo(final EditorContent editorContent) {
        // Runs on a later event and does nothing once the window is detached. Focus moves back to
        // the editor only if it is still its container's selected content and the focus owner lies
        // inside the output content, the toolbar or the status bar.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                if (detached)
                    return;
                
                Component comp = MainWindow.this.getFocusOwner();
                if (comp == null)
                    return;
                // If user had switched to other editor tab that is above
                // or below, dont move caret.
                if (editorContent.getContainer().getSelectedContent() != editorContent)
                    return;
                
                // Walks up from the focus owner; reaching the top without meeting one of the three
                // leaves focus where it is.
                Component parent = getContent(ContentType.Output).get(0).getComponent();
                while (comp != parent && comp != toolbar && comp != statusBar) {
                    comp = comp.getParent();
                    if (comp == null)
                        return;
                }
                editorContent.requestFocusInWindow();
            }
        });
    }

    public void executeText(String... texts)
    {
    	mainWindowExecutorController.execute(this, texts);
    }
    
    
    public ConfigurationQuestion getCloseOldConnection() {
        return getEnvironment().getOtherConfiguration().getCloseOldConnection();
    }
    
    public void setCloseOldConnection(ConfigurationQuestion c) {
        getEnvironment().getOtherConfiguration().setCloseOldConnection(c);
    }
    
    
    /**
     * Each showing editor gets the text at its own caret and then takes focus; the cast expects
     * every Editor content to be an EditorContent.
     */
    public void pasteIntoCurrentEditor(String s) {
    	// Inserts the text into every editor that is currently showing
    	List<Content> editorConsoles = getContent(ContentType.Editor);
    	for(Content editorConsole : editorConsoles) {
    		if (editorConsole.getComponent().isShowing()) {
                EditorContent ec = (EditorContent) editorConsole;
                ec.getEXAplusTextArea().insert(s, ec.getEXAplusTextArea().getCaretPosition());
                ec.requestFocusInWindow();
            }
        }
            
    }

    /**
     * Only enables and never disables. It needs the first open connection to be connected and no
     * monitor to exist.
     */
    private void enableSystemMonitor(){
        if(getOpenConnections().size() > 0 && 
                getOpenConnections().get(0).isConnected() && systemMonitor == null){
            systemMonitorButton.setEnabled(true);
            systemMonitoring.setEnabled(true);
        }
    }

    @Override
    public AutoCompletionFactory getAutoCompletionFactory() {
        return autoCompletionFactory;
    }

    public JToolBar getToolbar() {
        return toolbar;
    }
}

package com.fenrovik.exaplus.gui;
import com.fenrovik.configurationserver.Configuration;
import com.fenrovik.configurationserver.IconProvider;
import com.fenrovik.configurationserver.IconProviderUtils;
import com.fenrovik.connectionpool.ExtDBAccess;
import com.fenrovik.connectionpool.configuration.ConnectionPoolConfiguration;
import com.fenrovik.connectionpool.events.ConnectionState;
import com.fenrovik.connectionpool.events.ConnectionStateEvent;
import com.fenrovik.connectionpool.events.ConnectionStateListener;
import com.fenrovik.connectionpool.multilang.I18nHandler;
import com.fenrovik.exaplus.EXAplus;
import com.fenrovik.exaplus.EXAplusEnvironmentGUI;
import com.fenrovik.exaplus.EXAplusExecutor;
import com.fenrovik.exaplus.configuration.WindowConfiguration;
import com.fenrovik.exaplus.gui.content.Content;
import com.fenrovik.exaplus.gui.content.ContentContainer;
import com.fenrovik.exaplus.gui.content.ContentType;
import com.fenrovik.exaplus.gui.content.ExecutorHolder;
import com.fenrovik.exaplus.gui.content.ExtComponent;
import com.fenrovik.exaplus.gui.content.SystemMonitorContent;
import com.fenrovik.exaplus.gui.editor.EXAplusTextArea;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.text.JTextComponent;
import org.xnap.commons.i18n.LocaleChangeListener;

/**
 * Main window of EXAplus GUI.
 */
public class MainWindow extends JFrame implements ExecutorHolder, LocaleChangeListener, TooltipEngine {

    /**
     * The focused UndoComponent that currently carries undoComponentListener. It is null while
     * focus is on anything else.
     */
    UndoComponent undoComponent = null;

    /*------------------------------------------------------------------------*
     * MENU ACTION OBJECTS
     *------------------------------------------------------------------------*/
    private Action cutAction = new CutAction();
    private Action copyAction = new CopyAction();
    private Action pasteAction = new PasteAction();

    /** Debug flag for AWT queue handling. */
    private static final boolean debugAwtQueue = false;

    public MainWindowExecutorController mainWindowExecutorController = new MainWindowExecutorController(this);

    /**
     * Defaults to true until changed through the setter.
     */
    private boolean flashAfterExecute = true;

    /**
     * A new BufferedImage starts with all pixels zero, which for an ARGB type means fully
     * transparent.
     */
    private static final Image trasparent1px = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB_PRE);

    IconProvider connectIcon = IconProviderUtils.getIconshockIconProvider("connection_connect");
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
     * Uses the same icon names as nextIcon and prevIcon.
     */
    IconProvider fwdIcon = IconProviderUtils.getIconshockIconProvider("command_next");
    IconProvider backIcon = IconProviderUtils.getIconshockIconProvider("command_previous");
    IconProvider findReplaceIcon = IconProviderUtils.getIconshockIconProvider("zoom");
    IconProvider newProfileIcon = IconProviderUtils.getIconshockIconProvider("connection_new");
    IconProvider editProfileIcon = IconProviderUtils.getIconshockIconProvider("connection_manager");
    IconProvider deleteProfileIcon = IconProviderUtils.getIconshockIconProvider("connection_close");
    IconProvider printIcon = IconProviderUtils.getIconshockIconProvider("printer");

    ObjectInfoController objectInfoController;
    ContentLogController contentLogController;

    /** Maximum number of parallel database accesses. */
    protected int maxParallelAccess = 1;

    List<ContentSelectionListener> contentSelectionListeners = new ArrayList<>();
    private Content selectedContent = null;

    /**
     * Debugging is on if the global flag is set or the property exists, whatever its value,
     * including an empty one.
     */
    static final boolean DEBUG = EXAplus.DEBUG || System.getProperty("com.fenrovik.exaplus.debug.mainwindow") != null;

    ExtComponent mainExtComponent = null;
    SystemMonitorContent systemMonitor;
    ContentContainer sysmonStandaloneContainer = null;
    private GUIInput input;

    WindowConfiguration windowConfiguration;

    private boolean isBusy = false;
    private Cursor waitCursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
    private Cursor defaultCursor = null;

    EXAplusEnvironmentGUI env;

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
    private JButton systemMonitorButton;
    private JFrame sysmonWindow;

    /** The main window status bar */
    protected StatusBar statusBar;

    private JMenuBar menubar;
    private JMenuItem connectMenuItem;
    private JMenuItem prefs;
    private JMenuItem exit;
    private JMenuItem newWindow;
    private JMenuItem closeAllWindows;
    protected JMenu connectMenu;
    protected JMenu profilesMenu;
    /**
     * Linked maps keep insertion order, so iterating them visits the menu entries in the order the
     * profiles were added.
     */
    protected Map<Configuration, JMenuItem> connectMenuMap = new LinkedHashMap<>();
    protected Map<Configuration, JMenu> profilesMenuMap = new LinkedHashMap<>();
    protected JMenuItem customConnect;
    protected JMenuItem disconnectMenuItem;
    protected JMenu disconnectMenu;
    protected JMenuItem currentSchemaMenuItem;
    protected JMenu autoCommitModeMenuItem;
    protected JMenu errorHandlingMenu;
    protected JMenuItem resultTablesMenuItem;
    protected JMenuItem copyColumnNames;
    protected JMenuItem copyResult;
    protected JMenuItem removeOldResult;
    protected JMenuItem maximumNumberToFetch;
    protected JMenu syntaxMenu;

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
     */
    protected Map<ExtDBAccess, JMenuItem> disconnectMenuMap = new LinkedHashMap<>();
    protected Map<ExtDBAccess, ConnectionStateListener> disconnectMenuUpdateMap = new LinkedHashMap<>();

    ConnectionStateListener disconnectMenuItemConnectionStateListener = new ConnectionStateListener() {
        @Override
        public void stateChanged(ConnectionStateEvent e) {
            // The disconnect item follows the connection state of the access that raised the
            // event.
            disconnectMenuItem.setEnabled(e.getSource().isConnected());
            checkDisconnectButtonState();
            // a closed access is dropped from the pool when only one access is allowed
            if (e.getNewState() == ConnectionState.CLOSED && maxParallelAccesses() == 1) {
                getEnvironment().getConnectionPool().removeDBAccess(e.getSource(), false);
            }
        }
    };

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
    private JMenuItem execSelectedCmd;
    private JMenuItem stopSQLCmd;
    private JMenuItem exportSelectedCmd;
    private JMenuItem openSQLMenuItem;
    private JMenuItem saveSQLCmd;
    private JMenuItem saveAsSQLCmd;
    private JMenuItem closeTab;
    private JMenu openRecent;
    private JMenu exaplusMenu;
    private JMenu actionMenu;
    private JMenu editMenu;

    /*------------------------------------------------------------------------*
     * Edit menu items
     *------------------------------------------------------------------------*/
    private JMenuItem undo;
    private JMenuItem redo;
    private JMenuItem selectAll;
    private JMenuItem findReplace;
    private JMenuItem findNext;
    private JMenuItem findPrevious;
    private JMenuItem clearSearch;
    private JMenuItem format;
    private JMenuItem indent;
    private JMenuItem unIndent;
    private JMenuItem comment;
    private JMenuItem commentBlock;
    private JMenuItem goToLineNumber;

    /** Cache of loaded images. */
    private static HashMap imageCache = new HashMap();

    public static boolean nimbus;

    /**
     * Volatile so a change made by one thread is seen by all others.
     */
    private static volatile boolean isLafSet = false;

    private JMenu viewMenu;
    private JMenuItem systemMonitoring;
    private JMenu codeFoldingMenu;

    int cacheExtState;
    Point cachePositionOnScreen;

    JComboBox connectionList;
    EXAplusExecutor executor;

    WindowListener windowListener = new WindowListener() {
        public void windowOpened(WindowEvent e) {
            // Deferred to the event queue so the dialogs and login run after the window is
            // actually shown.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    assert MainWindow.this.isVisible();

                    // Display a possible java defaults file issue
                    final String errorFile = System.getProperty("com.fenrovik.invalidDefaults");
                    // The property holds the path of the log written for invalid JVM defaults. It
                    // is absent when there was no problem.
                    if (errorFile != null) {
                        JOptionPane.showMessageDialog(getRootPane(),
                                        "EXAplus detected an invalid java property configuration.\n"
                                                        + "The log is saved in " + errorFile + "\n"
                                                        + "Please check your preferences under EXAplus -> Preferences... -> Other.",
                                        I18nHandler.i18n.tr("JVM properties error"), JOptionPane.ERROR_MESSAGE);
                    }
                    final ConnectionPoolConfiguration config = getEnvironment().getConnectionPool()
                                    .getConnectionPoolConfiguration();
                    // A default profile logs in directly. With no shown profiles at all, login
                    // runs with null. Otherwise no login is started and the user picks a profile.
                    if (config.findDefaultProfile() != null) {
                        performLogin(getEnvironment().getConnectionPool().getConnectionPoolConfiguration()
                                .findDefaultProfile());
                    } else if (config.getNumberOfShownSubConfigurations() == 0) {
                        performLogin(null);
                    }

                    // The schema browser is shown first. Only the first editor, if any, is shown
                    // with true.
                    showContent(getSchemaBrowserContent(), false);
                    List<Content> editors = getContent(ContentType.Editor);
                    if (editors.size() > 0) {
                        showContent(editors.get(0), true);
                    }
                }
            });
        }

        public void windowClosing(WindowEvent e) {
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
                // reset() throws when System.in does not support marks. Any exception is swallowed
                // so window activation never fails.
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
     * The only text component with selectionChanged attached. It is null when focus is not on a
     * text component.
     */
    private JTextComponent focusHolderTextComponent = null;
    private CaretListener selectionChanged = new CaretListener() {
        public void caretUpdate(CaretEvent e) {
            // Dot and mark differ exactly when the caret has a non-empty selection.
            if (e.getDot() != e.getMark()) {
                copyAction.setEnabled(true);
                if (focusHolderTextComponent instanceof EXAplusTextArea) {
                    // Indent and unindent apply only to selections that cross a line break. A
                    // selection within one line disables them.
                    if (((EXAplusTextArea) focusHolderTextComponent).getSelectedText().contains("\n")) {
                        indent.setEnabled(true);
                        unIndent.setEnabled(true);
                    } else {
                        indent.setEnabled(false);
                        unIndent.setEnabled(false);
                    }
                    commentBlock.setEnabled(true);
                }

                // Cutting needs both a selection and an editable holder. A read-only component
                // only allows copying.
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

            if (focusHolderTextComponent instanceof EXAplusTextArea) {
                EXAplusTextArea textArea = (EXAplusTextArea) focusHolderTextComponent;

                // The executor's access may be null. Executing or exporting a selection requires
                // an access that is connected and an executor that is ready.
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

    private PropertyChangeListener propertyChangeListener = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent event) {
            KeyboardFocusManager focusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();

            // Every other property change from the focus manager is ignored.
            if (!event.getPropertyName().equals("focusOwner")) {
                return;
            }
            // The early returns below leave the previous text component's caret listener and the
            // undo listener attached. While a menu or the root pane holds focus, the edit actions
            // keep the state computed for the last real focus owner.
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

            // Only one text component carries the caret listener at a time. It is detached from
            // the previous holder before a new holder is picked, so old components stop driving
            // the edit actions.
            if (focusHolderTextComponent != null) {
                focusHolderTextComponent.removeCaretListener(selectionChanged);
                focusHolderTextComponent = null;
            }

            if (focusManager.getFocusOwner() instanceof JTextComponent) {
                JTextComponent textComponent = (JTextComponent) focusManager.getFocusOwner();
                if (textComponent.isEditable()) {
                    // getSelectedText returns null when nothing is selected, so both null and
                    // empty mean no selection.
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
                        // On focus change the selection is executable only if the executor is
                        // ready. The caret listener recomputes this as soon as the caret moves.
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
                // The new holder is remembered and observed, so later selection changes update
                // copy, cut and the SQL actions without another focus event.
                focusHolderTextComponent = textComponent;
                focusHolderTextComponent.addCaretListener(selectionChanged);
                // Select all is available for any focused text component, editable or not.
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
                // The listener is added to the new tree before it is removed from the previous
                // one. Listener lists keep duplicates, so when the same tree regains focus it
                // still ends up with exactly one registration.
                tree.addTreeSelectionListener(treeSelectionListener);
                if (focusTree != null) {
                    focusTree.removeTreeSelectionListener(treeSelectionListener);
                }
                focusTree = tree;
                // getSelectionPaths returns null when the tree has no selection.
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

            // The undo listener moves with focus. It is detached from the old component and
            // undo/redo are disabled, and both are re-enabled only if the new owner is itself an
            // UndoComponent.
            if (undoComponent != null) {
                undoComponent.removeUndoComponentListener(undoComponentListener);
            }
            undoComponent = null;
            undo.setEnabled(false);
            redo.setEnabled(false);

            if (focusManager.getFocusOwner() instanceof UndoComponent) {
                undoComponent = (UndoComponent) focusManager.getFocusOwner();
                undo.setEnabled(undoComponent.canUndo());
                redo.setEnabled(undoComponent.canRedo());
                undoComponent.addUndoComponentListener(undoComponentListener);
            }

            // All editor-only items start disabled and are switched back on only when the focus
            // owner is an EXAplusTextArea. Any other owner leaves them off.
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
                    // Indenting needs a selection that spans at least one line break. Block
                    // commenting only needs a non-empty selection.
                    if (((EXAplusTextArea) focusManager.getFocusOwner()).getSelectedText().contains("\n")) {
                        indent.setEnabled(true);
                        unIndent.setEnabled(true);
                    }
                    commentBlock.setEnabled(true);
                }
                comment.setEnabled(true);
                format.setEnabled(((EXAplusTextArea) focusManager.getFocusOwner()).isSelectionExecutable());

                // The search items are updated only when some content is selected. Otherwise they
                // keep their previous state.
                if (getSelectedContent() != null) {
                    findNext.setEnabled(getSelectedContent().isInActiveSearchState());
                    findPrevious.setEnabled(getSelectedContent().isInActiveSearchState());
                    clearSearch.setEnabled(getSelectedContent().isInActiveSearchState());
                }
                goToLineNumber.setEnabled(true);
                codeFoldingMenu.setEnabled(true);
                syntaxMenu.setEnabled(true);
            }
            // Repainted so the changed enablement is drawn immediately.
            repaint();
        }

    };
}

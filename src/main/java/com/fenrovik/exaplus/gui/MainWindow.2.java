package com.fenrovik.exaplus.gui;

import com.fenrovik.common.executor.ExecutorEvent;
import com.fenrovik.common.executor.ExecutorListener;
import com.fenrovik.configurationserver.Configuration;
import com.fenrovik.configurationserver.ConfigurationEvent;
import com.fenrovik.configurationserver.ConfigurationListener;
import com.fenrovik.connectionpool.AbstExtDBAccess;
import com.fenrovik.connectionpool.ExtDBAccess;
import com.fenrovik.connectionpool.events.ConnectionStateEvent;
import com.fenrovik.connectionpool.events.TransactionStateEvent;
import com.fenrovik.connectionpool.events.TransactionStateListener;
import com.fenrovik.connectionpool.exasolution.EXASolutionConnectionConfiguration;
import com.fenrovik.exaplus.EXAplusEnvironmentGUI;
import com.fenrovik.exaplus.EXAplusExecutor;
import com.fenrovik.exaplus.ac.AutoCompletionFactory;
import com.fenrovik.exaplus.configuration.WindowConfiguration;
import com.fenrovik.exaplus.executor.ExecutorConnectionListener;
import com.fenrovik.exaplus.gui.content.Content;
import com.fenrovik.exaplus.gui.content.ContentContainer;
import com.fenrovik.exaplus.gui.content.ContentSerializer;
import com.fenrovik.exaplus.gui.content.ContentType;
import com.fenrovik.exaplus.gui.content.EditorContent;
import com.fenrovik.exaplus.gui.content.ExecutorHolder;
import com.fenrovik.exaplus.gui.content.ExtComponent;
import com.fenrovik.exaplus.gui.content.FocusableContentComponent;
import com.fenrovik.exaplus.gui.content.HistoryContent;
import com.fenrovik.exaplus.gui.content.InfoContent;
import com.fenrovik.exaplus.gui.content.OutputContent;
import com.fenrovik.exaplus.gui.content.SplitContainer;
import com.fenrovik.exaplus.gui.content.databaseBrowser.DatabaseBrowserContent;
import com.fenrovik.exaplus.gui.content.favorites.FavoriteContent;
import com.fenrovik.exaplus.gui.content.templates.TemplateContent;
import com.fenrovik.exaplus.gui.editor.EXAplusTextArea;
import com.fenrovik.jdbc.EXADatabaseMetaData;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FocusTraversalPolicy;
import java.awt.HeadlessException;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.dnd.DropTarget;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowStateListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRootPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.TreeSelectionListener;

import org.xnap.commons.i18n.I18nManager;
import org.xnap.commons.i18n.LocaleChangeListener;

/**
 * The main window with toolbar, statusbar and central Content Panel.
 */
public class MainWindow extends JFrame implements ExecutorHolder, LocaleChangeListener, TooltipEngine {

    EXAplusExecutor executor;
    ObjectInfoController objectInfoController;

    ContentLogController contentLogController;

    private Content selectedContent = null;

    ExtComponent mainExtComponent = null;

    private GUIInput input;

    WindowConfiguration windowConfiguration;

    EXAplusEnvironmentGUI env;

    private JToolBar toolbar;

    private JMenuItem connectMenuItem;
    protected JMenu connectMenu;

    protected Map<Configuration, JMenuItem> connectMenuMap = new LinkedHashMap<Configuration, JMenuItem>();
    // please note: the keys (type Configuration) in the profilesMenuMap have to be the same
    // as the keys in the connectMenuMap because they are accessed over the same entries in the
    // configurationListener
    protected Map<Configuration, JMenu> profilesMenuMap = new LinkedHashMap<Configuration, JMenu>();

    protected JMenu autoCommitModeMenuItem;

    private JMenu exaplusMenu;

    private javax.swing.JMenuItem undo;
    private javax.swing.JMenuItem redo;
    private JMenuItem comment;

    /**
     * Passed to UIManagerCustomizations when a window is created; shared by all windows.
     */
    public static boolean nimbus = false;

    int cacheExtState;

    Point cachePositionOnScreen;

    private AutoCompletionFactory autoCompletionFactory = null;

    protected JMenu profilesMenu;

    /**
     * 
     * Create the initial MainWindow.
     * 
     * @param env the hand-build environment.
     */
    public MainWindow(EXAplusEnvironmentGUI env) throws HeadlessException {
        super(exaplus);
        executor = new EXAplusExecutor(this, new String[] {}, env);
        input = new GUIInput(this);
        executor.setInput(input);

        windowConfiguration = env.getWindowConfiguration();
        // restore last OnError behavior from Profile
        executor.setOsErrorAction(windowConfiguration.getOnOsError().getIntValue());
        executor.setSqlErrorAction(windowConfiguration.getOnSqlError().getIntValue());
        // Keeps the window configuration in step with WHENEVER commands run in the executor; other
        // names than OSERROR and SQLERROR are ignored.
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

            private void setTitle(ExtDBAccess access) {
                // A null access leaves the title unchanged; a disconnected one resets it to the
                // plain program name.
                if (access != null) {
                    if (access.isConnected() == false) {
                        MainWindow.this.setTitle(exaplus);
                    } else {
                        try {
                            String dbName = ((EXADatabaseMetaData) ((AbstExtDBAccess) access).getConnection()
                                    .getMetaData()).getDatabaseName();
                            // Despite its name this holds user@database name; the title becomes
                            // "EXAplus - <user>@<database>" plus " [<profile>]" when the profile
                            // has a name.
                            String hostAndPort = access.getConfiguration().getUserToUpperCase() + "@" + dbName;
                            String title = exaplus + " - " + hostAndPort;
                            // Assumes the connection configuration is an
                            // EXASolutionConnectionConfiguration.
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
        env.register(this);
        autoCompletionFactory = new AutoCompletionFactory(env, executor);
        // Set the preferences sync interval to 20s
        System.setProperty("java.util.prefs.syncInterval", "20000");

        restoreWindowLayout();

        EXAplusSplashScreen.getInstance().updateSplash(
                com.fenrovik.exaplus.multilang.I18nHandler.i18n.tr("Loading GUI..."), 50);
        try {
            // Restores the saved layout; any failure while doing so falls back to the default
            // layout built below.
            mainExtComponent = new ContentSerializer(this, env, getRootPane()).deserialize(
                    windowConfiguration.getMainExtComponentElement(), this);
            EXAplusSplashScreen.getInstance().updateSplash(
                    com.fenrovik.exaplus.multilang.I18nHandler.i18n.tr("Loading GUI..."), 60);
        } catch (Exception e) {
            _leftContainer = new ContentContainer();
            ContentContainer cont = new ContentContainer();
            _rightDownContainer = new ContentContainer();

            SplitContainer rightContainer = new SplitContainer(JSplitPane.VERTICAL_SPLIT, cont, _rightDownContainer);
            // Uses the frame size set by restoreWindowLayout above, so that call must come first.
            // With a height of 900 the divider is at 900 - min(300, 300) - 50 = 550; with 600 it
            // is at 600 - 200 - 50 = 350.
            rightContainer.setDividerLocation(this.getHeight() - Math.min(this.getHeight() / 3, 300) - 50);

            mainExtComponent = new SplitContainer(JSplitPane.HORIZONTAL_SPLIT, _leftContainer, rightContainer);
            ((SplitContainer) mainExtComponent).setDividerLocation(Math.min(this.getWidth() / 3, 300));

            InfoContent infoContent = new InfoContent(this, env);
            // The info content starts hidden; the object info controller decides when it is shown.
            infoContent.setVisible(false);
            _leftContainer.setTabPlacement(SwingConstants.LEFT);
            _leftContainer.add(ContentType.SchemaBrowser.getInstance(this, env, null, this, getRootPane()));

            _leftContainer.add(ContentType.History.getInstance(this, env, null, this, getRootPane()));
            _leftContainer.add(ContentType.Favorites.getInstance(this, env, null, this, getRootPane()));
            _leftContainer.add(ContentType.Templates.getInstance(this, env, null, this, getRootPane()));

            // If com.fenrovik.exaplus.gui.content.outline is set, add the
            // outline content to the left container
            if (System.getProperty("com.fenrovik.exaplus.gui.content.outline") != null) {
                _leftContainer.add(ContentType.Outline.getInstance(this, env, null, this, getRootPane()));
            }
            // The editor container shows its tab even when it holds a single content.
            cont.setShowSingleTab(true);
            cont.add(infoContent);
            cont.add(new EditorContent(this, env));
            _rightDownContainer.add(new OutputContent(this));
            EXAplusSplashScreen.getInstance().updateSplash(
                    com.fenrovik.exaplus.multilang.I18nHandler.i18n.tr("Loading GUI..."), 60);
        }
        // Both controllers need the top component to be a SplitContainer, and the layout must hold
        // at least one Info and one Output content, or the constructor fails here.
        objectInfoController = new ObjectInfoController((SplitContainer) mainExtComponent, getInfoContent(), this);
        contentLogController = new ContentLogController((SplitContainer) mainExtComponent, getOutputContent(), this);

        KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        kfm.addPropertyChangeListener(contentSupervisor);

        // Swing never closes the frame itself; closing is left to the window listener added below.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

        I18nManager.getInstance().addLocaleChangeListener(this);

        setIconImage(getImage("exaplus.png"));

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
        // Taken after the listener is added, so the cached state is set even if no state event
        // ever fires.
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
                // Only moves update the cached position; resizing does not.
                cachePositionOnScreen = getLocation();
            }
        });

        toolbar = createToolBar();
        // Toolbar and its buttons never take focus, so clicking them keeps the editor focused and
        // the selected content unchanged.
        toolbar.setFocusable(false);
        Component[] components = toolbar.getComponents();
        for (Component c : components) {
            c.setFocusable(false);
        }

        // Build UI
        EXAplusSplashScreen.getInstance().updateSplash(
                com.fenrovik.exaplus.multilang.I18nHandler.i18n.tr("Loading GUI..."), 80);
        updateSettings();
        buildUI();
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener(propertyChangeListener);

        EXAplusSplashScreen.getInstance().updateSplash(
                com.fenrovik.exaplus.multilang.I18nHandler.i18n.tr("Loading GUI..."), 90);
        // The policy in place before this one is captured so every case not handled below can
        // delegate to it.
        final FocusTraversalPolicy orgFocusTraversalPolicy = getFocusTraversalPolicy();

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

                // Tab inside an editor text area moves to the next tab of the selected content's
                // container instead of moving focus, so the shown component of that container must
                // be a JTabbedPane.
                final JTabbedPane tabpane = (JTabbedPane) getSelectedContent().getContainer().getActualComponentShown();
                orgFocusTraversalPolicy.getComponentAfter(aContainer, aComponent);
                if (tabpane.getTabCount() < 2) {
                    return orgFocusTraversalPolicy.getComponentAfter(aContainer, aComponent);
                }
                // Wraps around to the first tab, e.g. with 3 tabs and tab 2 selected the next
                // index is (2 + 1) % 3 = 0.
                final int nextIndex = (tabpane.getSelectedIndex() + 1) % tabpane.getTabCount();
                // The tab switch is deferred so the current focus traversal finishes first; by
                // then the selected content or the tab count may have changed, hence the checks
                // below.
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
                // Backward cycling wraps to the last tab, e.g. with 4 tabs and tab 0 selected the
                // previous index is 3.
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
                // Falls back to the content pane when there is no main component.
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

        // Files dropped onto the frame are handed to FileDropTargetListener.
        new DropTarget(this, new FileDropTargetListener(this));
    }

    /**
     * It doesn't need to do anything
     */
    public void flashTaskButton() {

    }

    private ConfigurationListener configurationListener = new ConfigurationListener() {

        @Override
        public void releaseFocus(ConfigurationEvent e) {
        }

        @Override
        public void giveFocusTo(ConfigurationEvent e) {
        }

        @Override
        public void subConfigurationAdded(ConfigurationEvent e) {
            // Only shown configurations are mirrored in the menus; removal applies the same check
            // so both maps stay in step with the menus.
            if (!e.getConfiguration().isConfigurationShown()) {
                return; // ignore
            }
            JMenuItem menuItem = createConnectMenuItem(e.getConfiguration());
            connectMenuMap.put(e.getConfiguration(), menuItem);
            // New profiles are inserted at the top of the menu.
            connectMenu.add(menuItem, 0);

            JMenu profilesSubmenu = createProfileSubMenu(e.getConfiguration());
            profilesMenuMap.put(e.getConfiguration(), profilesSubmenu);
            profilesMenu.add(profilesSubmenu, 0);

            // When the first shown profile appears, the single connect item is replaced by the
            // connect submenu at the same position 2 in the EXAplus menu.
            if (getEnvironment().getConnectionPool().getConnectionPoolConfiguration()
                    .getNumberOfShownSubConfigurations() == 1) {
                exaplusMenu.remove(connectMenuItem);
                exaplusMenu.add(connectMenu, 2);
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
            // 2.
            if (getEnvironment().getConnectionPool().getConnectionPoolConfiguration()
                    .getNumberOfShownSubConfigurations() == 0) {
                exaplusMenu.remove(connectMenu);
                exaplusMenu.add(connectMenuItem, 2);
            }
        }

    };

    private TreeSelectionListener TreeSelectionListener() {
        return null;
    }

    private InfoContent getInfoContent() {
        // Takes the first content of the type; an empty result throws, so the layout must contain
        // one.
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

    UndoComponent undoComponent = null;

    UndoComponentListener undoComponentListener = new UndoComponentListener() {

        @Override
        public void redoStateChanged(final UndoComponentEvent e) {
            Runnable runnable = new Runnable() {
                public void run() {
                    redo.setEnabled(e.getSource().canRedo());
                    redo.updateUI();
                }
            };
            // Listeners may be called from any thread; menu items are updated directly on the
            // event dispatch thread and queued onto it otherwise.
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

    protected TransactionStateListener transactionStateListener = new TransactionStateListener() {
        @Override
        public void stateChanged(TransactionStateEvent event) {
            // The auto commit menu is rebuilt on every transaction state change.
            StatusBar.buildAutoCommitMenuItems(autoCommitModeMenuItem, executor);
        }
    };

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
            // Of all executor events only execution state changes update the window state.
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

    private ExecutorConnectionListener executorConnectionListener_updateState = new ExecutorConnectionListener() {

        @Override
        public void accessChanged(ExtDBAccess originalAccess, ExtDBAccess newAccess) {
            // The transaction listener moves from the old connection to the new one, so the auto
            // commit menu follows only the current connection; either side may be null.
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
            // A reconnected access is registered with the connection pool again for this window.
            getEnvironment().getConnectionPool().register(access, MainWindow.this);
        }

    };

    boolean connectionPoolListenerRegistered = false;

    private PropertyChangeListener contentSupervisor = new PropertyChangeListener() {

        @Override
        public void propertyChange(PropertyChangeEvent e) {
            KeyboardFocusManager kfm2 = KeyboardFocusManager.getCurrentKeyboardFocusManager();
            // Only changes of the focus owner can change the selected content.
            if (!e.getPropertyName().equals("focusOwner")) {
                return;
            } else {
                // Focus moving to a menu, to the root pane or to nothing keeps the current
                // selection, so opening a menu does not deselect the editor.
                if (kfm2.getFocusOwner() instanceof JMenu) {
                    return;
                }
                if (kfm2.getFocusOwner() instanceof JRootPane) {
                    return;
                }
                if (kfm2.getFocusOwner() == null) {
                    return;
                }
                Component searchingOne = kfm2.getFocusOwner();
                // Walks up the parent chain to the nearest FocusableContentComponent; focus
                // outside any content leaves the selection unchanged.
                while (searchingOne != null && !(searchingOne instanceof FocusableContentComponent)) {
                    searchingOne = (Component) searchingOne.getParent();
                }
                if (searchingOne == null) {
                    return;
                } else {
                    Content content = ((FocusableContentComponent) searchingOne).getContent();
                    // Content that is not part of this window's layout is never selected.
                    if (!mainExtComponent.contains(content)) {
                        return;
                    }

                    // Listeners are notified only on a real change of the selected content.
                    if (content == selectedContent) {
                        return;
                    }
                    Content oldSelectedContent = selectedContent;
                    selectedContent = content;
                    // State is updated before the selection listeners are told about the change.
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
     * Base of the window title, also used alone while disconnected.
     */
    private static String exaplus = "EXAplus";
    private Timer blinkTimer = new Timer();
}

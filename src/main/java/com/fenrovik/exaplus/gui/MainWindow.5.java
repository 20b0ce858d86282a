package com.fenrovik.exaplus.gui;
import com.fenrovik.common.Util;
import com.fenrovik.configurationserver.Configuration;
import com.fenrovik.configurationserver.ConfigurationUtils;
import com.fenrovik.configurationserver.IconProvider;
import com.fenrovik.configurationserver.IconProviderUtils;
import com.fenrovik.configurationserver.gui.ConfigurationType;
import com.fenrovik.connectionpool.ConnectionProfile;
import com.fenrovik.connectionpool.ConnectionProfileEditDialog;
import com.fenrovik.connectionpool.ExtDBAccess;
import com.fenrovik.connectionpool.configuration.ConnectionPoolConfiguration;
import com.fenrovik.connectionpool.events.ConnectionStateEvent;
import com.fenrovik.connectionpool.events.ConnectionStateListener;
import com.fenrovik.connectionpool.exasolution.EXASolutionConnectionConfiguration;
import com.fenrovik.connectionpool.exasolution.EXASolutionJDBCWrapper;
import com.fenrovik.exaplus.multilang.I18nHandler;
import com.fenrovik.exaplus.EXAplus;
import com.fenrovik.exaplus.EXAplusEnvironmentGUI;
import com.fenrovik.exaplus.EXAplusExecutor;
import com.fenrovik.exaplus.gui.content.CloseVetoException;
import com.fenrovik.exaplus.gui.content.ExecutorHolder;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import org.xnap.commons.i18n.LocaleChangeListener;

public class MainWindow extends JFrame implements ExecutorHolder, LocaleChangeListener, TooltipEngine {
    IconProvider connectIcon = IconProviderUtils.getIconshockIconProvider("connection_connect");
    IconProvider disconnectIcon = IconProviderUtils.getIconshockIconProvider("connection_disconnect");
    IconProvider exitIcon = IconProviderUtils.getIconshockIconProvider("exit");
    IconProvider prefsIcon = IconProviderUtils.getIconshockIconProvider("preferences");
    IconProvider windowAddIcon = IconProviderUtils.getIconshockIconProvider("windows_add");
    IconProvider windowCloseIcon = IconProviderUtils.getIconshockIconProvider("windows_close");
    IconProvider newProfileIcon = IconProviderUtils.getIconshockIconProvider("connection_new");
    IconProvider editProfileIcon = IconProviderUtils.getIconshockIconProvider("connection_manager");
    IconProvider deleteProfileIcon = IconProviderUtils.getIconshockIconProvider("connection_close");

    /**
     * Debug output is on if the global flag is set or if the system property is present, whatever
     * its value.
     */
    static final boolean DEBUG = EXAplus.DEBUG || System.getProperty("com.fenrovik.exaplus.debug.mainwindow")!=null;

    /** The EnvironmentGUI object this GUI belongs to. */
    EXAplusEnvironmentGUI env;

    /** New, Open, Save buttons, mainly acting on Editor content */
    public JButton editorButton;

    private JButton openButton = new JButton();
    private JButton saveButton = new JButton();
    private JButton prefsButton = new JButton();

    /** Execute and stop buttons */
    public JButton executeButton = new JButton();
    private JButton executeSelectionButton = new JButton();
    private JButton stopButton = new JButton();

    /** Connection buttons */
    public JButton connectButton, disconnectButton;
    private JButton deleteConnectionButton;
    private JButton systemMonitorButton;

    private JMenuItem connectMenuItem, prefs, exit, newWindow, closeAllWindows;
    protected JMenu connectMenu, profilesMenu;
    /**
     * LinkedHashMap keeps insertion order, so iterating these maps follows the menu order.
     */
    protected Map<Configuration, JMenuItem> connectMenuMap = new LinkedHashMap<Configuration, JMenuItem>();
    protected Map<Configuration, JMenu> profilesMenuMap = new LinkedHashMap<Configuration, JMenu>();
    protected JMenuItem customConnect;
    protected JMenuItem disconnectMenuItem;
    protected JMenu disconnectMenu;

    protected Map<ExtDBAccess, JMenuItem> disconnectMenuMap = new LinkedHashMap<ExtDBAccess, JMenuItem>();
    protected Map<ExtDBAccess, ConnectionStateListener> disconnectMenuUpdateMap = new LinkedHashMap<ExtDBAccess, ConnectionStateListener>();

    private JMenu exaplusMenu;

    private static String exaplus = "EXAplus";

    /**
     * connectButton, disconnectButton, deleteConnectionButton, editorButton and
     * systemMonitorButton have no field initializer, so they must be created before this runs.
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
     * All items are created before any is added. The connect and disconnect layout is chosen once
     * here from the current profile and connection counts; later only the connect and profiles
     * parts are rebuilt.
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

        // With no shown profiles, a single Connect item opens the login directly. Otherwise a
        // submenu lists each shown profile plus a Custom entry.
        if (this.getEnvironment().getConnectionPool().getConnectionPoolConfiguration().getNumberOfShownSubConfigurations() == 0) {
            exaplusMenu.add(connectMenuItem);
        } else {
            exaplusMenu.add(connectMenu);
        }
        // With zero or one open connection, a single Disconnect item is used. With exactly one,
        // the item is enabled only while that access is connected; with none, it is disabled. More
        // connections get a submenu with one entry per access.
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
                // The new window shares this window's environment and connection pool.
                new MainWindow(getEnvironment()).setVisible(true);
            }
        });
        newWindow.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, KeyEvent.CTRL_MASK));
    }

    /**
     * Quit asks the environment to quit, not just this window. A close veto from the user keeps
     * everything open.
     */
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

    /**
     * Closes only this window through the environment. A veto leaves it open.
     */
    private void createExitItem() {
        exit = I18nHandler.i18n.createJMI("Close &Window");
        exitIcon.applyToButton(exit, getEnvironment().getAppearanceConfiguration().getMenuDimension());
        exit.addActionListener(new ActionListener() {
            @Override public void actionPerformed(ActionEvent e) {
                try {
                    env.close(MainWindow.this);
                } catch (CloseVetoException ex) { /* let it open */
                    if (DEBUG) System.out.println("Abort exit because of close veto from user.");
                }
            }
        });
        // Ctrl+Q closes this window; Ctrl+Shift+Q quits.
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
     * The preferences dialog opens at 800 by 600 and is limited to the "exaplus" configurations.
     */
    protected void showPreferences() {
        ConfigurationUtils.editConfigurations(this, I18nHandler.i18n.tr("Preferences"), new Dimension(800, 600), env
                .getConfigurationServer(), ConfigurationType.TOOLBAR, new String[] { "exaplus" });
    }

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

        // These builders are rerun on every rebuild, so the maps are cleared first to drop entries
        // for profiles that were removed.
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

    private void createDisconnectItems() {

        List<ExtDBAccess> dbAccesses = getOpenConnections();

        disconnectMenuItem = I18nHandler.i18n.createJMI("&Disconnect");
        disconnectMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    // A null result from getOldAccess means there is nothing to close. Any
                    // exception from the lookup or the close is discarded.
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
        // Listeners on the previous accesses are detached before this map is cleared. Clearing
        // first would drop the only references to them, and the old listeners would keep updating
        // menu items that are no longer shown.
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
     * Swaps in a freshly built profiles submenu at the old one's position. If the old submenu is
     * not found, the index stays 0 and the new one is inserted at the top.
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
     * Removes whichever connect entry is present (the plain item or the submenu) and inserts the
     * rebuilt one at the same position. If neither is found, the new entry goes to position 0.
     * exaplusMenu must already be built.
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
     * The new profile starts from the first open connection's configuration, or else from the
     * hidden profile if there is one, or else from defaults.
     */
    private void addNewProfile() {
        EXASolutionConnectionConfiguration newConnectionConfiguration = new EXASolutionConnectionConfiguration(
                getEnvironment().getConfigurationServer());

        List<ExtDBAccess> dbAccesses = this.getEnvironment().getConnectionPool().getOpenConnections(this);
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

        // The hidden flag and the name are reset so the new profile does not inherit them from the
        // configuration it was copied from.
        newConnectionConfiguration.setIsHidden(false);
        newConnectionConfiguration.setName(null);

        ConnectionProfile newProfile = new ConnectionProfile(EXASolutionJDBCWrapper.getEXASolutionDriverWrapper(),
                newConnectionConfiguration, this.getEnvironment().getConnectionPool().getConnectionPoolConfiguration());

        ConnectionProfileEditDialog dialog = new ConnectionProfileEditDialog(this, newProfile,
                ConnectionProfileEditDialog.MODE.NEW);
        dialog.setVisible(true);
        dialog.dispose();
        // The profile is added and saved before the menus are rebuilt, so the rebuilt menus list
        // it.
        if (dialog.isAccepted()) {
            this.getEnvironment().getConnectionPool().getConnectionPoolConfiguration()
                    .addConnectionConfiguration(newProfile);
            this.storeConnectionProfilesIntermediate();
            rebuildProfilesManagerMenue();
            rebuildConnectMenue();
        }
    }

    /**
     * The dialog works on a copy, so cancelling leaves the stored profile untouched. Only on
     * accept are the values copied back, saved and passed to forceIsOnlyDefaultProfile, and then
     * the menus are rebuilt.
     */
    private void editProfile(ConnectionProfile csc) {
        ConnectionProfile copiedProfile = (ConnectionProfile) csc.copy();
        ConnectionProfileEditDialog dialog = new ConnectionProfileEditDialog(this, copiedProfile,
                ConnectionProfileEditDialog.MODE.EDIT);
        dialog.setVisible(true);
        // isAccepted is read after dispose, which relies on setVisible blocking until the dialog
        // closes.
        dialog.dispose();

        if (dialog.isAccepted()) {
            copiedProfile.getConnectionConfiguration().copyTo(csc.getConnectionConfiguration());
            this.storeConnectionProfilesIntermediate();
            this.getEnvironment().getConnectionPool().getConnectionPoolConfiguration().forceIsOnlyDefaultProfile(csc);
            rebuildProfilesManagerMenue();
            rebuildConnectMenue();
        }
    }

    private JMenu createProfileSubMenu(final Configuration configuration) {
        JMenu subMenu = null;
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
                if (JOptionPane.showConfirmDialog(MainWindow.this,
                        I18nHandler.i18n.tr("Do you really want to delete the profile \"{0}\"?", configuration.toString()),
                        I18nHandler.i18n.tr("Confirm delete"), JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
                    // Only the stored profiles are changed and saved here; the menus are not
                    // rebuilt.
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
     * Writes only the connection_profiles configuration. Problems are collected into a list and
     * shown together in one dialog rather than thrown.
     */
    protected void storeConnectionProfilesIntermediate() {
        List<Exception> warnings = new ArrayList<Exception>();
        this.getEnvironment().getConfigurationServer().writeConfig(warnings, new String[] { "connection_profiles" });
        ConfigurationUtils.showWarnings(this, warnings, I18nHandler.i18n.tr("Could not save configuration."), true);
    }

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
     * The item's enabled state follows the access's connection state. The listener is recorded in
     * disconnectMenuUpdateMap so createDisconnectItems can detach it on the next rebuild.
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
     * With no executor, the access is closed directly. A failure is printed to the output, and if
     * printing fails, the stack is dumped to a file instead.
     */
    @Override public void closeAccess(Component parent, ExtDBAccess access) {
        final EXAplusExecutor executor = getExecutor(access);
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
     * The login runs on a new thread so the connection attempt does not block the event dispatch
     * thread. A null conf asks for a login without a preset profile.
     */
    protected void performLogin(final ConnectionProfile conf) {

        new Thread() {

            @Override
            public void run() {

                ExtDBAccess dbAccess = null;
                // Clears the flag that the Disconnect item sets before closing a connection.
                getExecutor().setDisconnectRequested(false);

                if (conf != null)
                    dbAccess = getEnvironment().getConnectionPool().getDBAccessLogin(MainWindow.this, MainWindow.this, MainWindow.this.getOutput(),
                            conf.getDriverWrapper(), conf.getConnectionConfiguration());
                else
                    dbAccess = env.getConnectionPool().getDBAccessLogin(MainWindow.this, MainWindow.this, MainWindow.this.getOutput());

                // A null access leaves the window unchanged. Otherwise the schema browser is shown
                // through invokeLater, because Swing components are changed on the event dispatch
                // thread.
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

    private Action cutAction = new CutAction();

    private Action copyAction = new CopyAction();

    private Action pasteAction = new PasteAction();

    /**
     * Static, so the setting applies to every window.
     */
    public static boolean nimbus = false;

}

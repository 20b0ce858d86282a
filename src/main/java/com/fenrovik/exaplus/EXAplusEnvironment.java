/*
 * Holds the session settings shared by the console and GUI front ends. These are the error actions
 * and exit codes for OS and SQL errors, the column formatting options kept in a ColHashMap, and
 * three boolean SET variables for autocompletion, direct completion and highlighting. The
 * constructor obtains a ConfigurationServer and either uses the given ConnectionPool or creates
 * one. It then loads the exaplus or exaplus_console configuration depending on graphical mode, and
 * ties the I18nHandler locale to that configuration's language. Each boolean variable's change
 * listener reaches its own list of state listeners through the matching fire method. Subclasses
 * supply the history through getHistory, and detach unhooks the localization listener again.
 */
package com.fenrovik.exaplus;

import com.fenrovik.common.Environment;
import com.fenrovik.common.SyntaxError;
import com.fenrovik.common.Util;
import com.fenrovik.configurationserver.ConfigurationServer;
import com.fenrovik.configurationserver.ConfigurationServerFactory;
import com.fenrovik.configurationserver.ConfigurationUtils;
import com.fenrovik.connectionpool.ConnectionPool;
import com.fenrovik.exaplus.configuration.AppearanceConfiguration;
import com.fenrovik.exaplus.configuration.EXAplusConfiguration;
import com.fenrovik.exaplus.configuration.LocalizationConfiguration;
import com.fenrovik.exaplus.configuration.LocalizationConfigurationEvent;
import com.fenrovik.exaplus.configuration.LocalizationConfigurationListener;
import com.fenrovik.exaplus.configuration.OtherConfiguration;
import com.fenrovik.exaplus.configuration.WindowConfiguration;
import com.fenrovik.exaplus.gui.EXAplusSplashScreen;
import com.fenrovik.exaplus.history.ExecutorHistoryListener;
import com.fenrovik.exaplus.history.PointedHistory;
import com.fenrovik.exaplus.multilang.I18nHandler;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Settings which are needed globally in EXAplus. (E.g. the profile, sql-error-behaviour etc.)
 * 
 */
public abstract class EXAplusEnvironment
        extends
        Environment
        implements
        ColumnSettings,
        SetVariableHolder {
    final ConfigurationServer configurationServer;
    /**
     * True when the application-wide DEBUG flag is on, or when the system property is present with
     * any value.
     */
    static final boolean DEBUG = EXAplus.DEBUG || null != System.getProperty("com.fenrovik.exaplus.debug.environment");
    // settings for OSError and SQLError
    private int osErrorAction; // AUTO, NONE, BOTH
    /**
     * The constructor sets both actions to NONE, the OS exit code to 1 and the SQL exit code to 2.
     */
    private int osErrorExitCode;
    private int sqlErrorAction;
    private int sqlErrorExitCode;
    /**
     * Values for the error actions; the setters store any int without checking it against this
     * range.
     */
    public static final int NONE = 0;
    public static final int AUTO = 1;
    public static final int BOTH = 2;
    public static final int EXA = 3;
    public static final int ORA = 4;
    public boolean printStackTraces = false;
    public boolean noSpace = false;
    public boolean preprocessMode = false;
    public boolean showCommands = false;
    private EXAplusConfiguration exaplusconfiguration;
    // stores options related to COL ... FOR
    public ColHashMap colParameters = new ColHashMap(); // holds all COL params (name->COLPARAMS)
    static final String[] updateForcer = new String[] {"ALTER", "CREATE", "COMMIT", "DELETE", "DROP", "GRANT", "RENAME", "REVOKE", "ROLLBACK"};
    public boolean waitFor_BuildMetaInformationServer_Start = false;
    // last Exceptions from startup
    final List<Exception> initExceptions = new ArrayList<Exception>();
    /**
     * The third argument is what getMinimalLength returns, and findVariable passes it to
     * Util.nameVariations to decide which abbreviations of the name are accepted.
     */
    final BooleanVariable<EXAplusEnvironment> autoCompletionEnabled = new BooleanVariable<EXAplusEnvironment>(this, "AUTOCOMPLETION", 8, true);
    final BooleanVariable<EXAplusEnvironment> directCompletionEnabled = new BooleanVariable<EXAplusEnvironment>(this, "DIRECTCOMPLETION", 8, false);
    final BooleanVariable<EXAplusEnvironment> highlightingEnabled = new BooleanVariable<EXAplusEnvironment>(this, "HIGHLIGHTING", 8, true);
    /**
     * Only variables in this array can be found by findVariable and setSetVariable; direct
     * completion and highlighting are changed only through their own setters.
     */
    public SetVariable[] setVars = new SetVariable[] {autoCompletionEnabled};
    /**
     * Either the pool passed to the constructor or, when that is null, a new pool built on the
     * same configuration server.
     */
    ConnectionPool connectionPool;

    /**
     * Keeps the I18nHandler locale in step with the language setting; the constructor registers it
     * and detach removes it.
     */
    private LocalizationConfigurationListener localizationListener = new LocalizationConfigurationListener() {

        public void characterWidthChanged(LocalizationConfigurationEvent event) {
        }

        public void languageChanged(LocalizationConfigurationEvent event) {
            I18nHandler.setCurrentLocale(event.getNewLanguage());
        }
    };

    /**
     * setGraphical must run first because isGraphical decides the configuration server's mode,
     * whether a new pool is graphical, the splash updates and which configuration entry is loaded.
     */
    public EXAplusEnvironment(ConnectionPool connectionPool_, String profilename, ConfigurationServerFactory.ReadMode readMode, ConfigurationServerFactory.WriteMode writeMode,
            boolean useGUI, boolean noLoad) {
        setGraphical(useGUI);
        // With noLoad the names of both history configurations are passed as the last argument;
        // otherwise that argument is null.
        if (noLoad) {
            configurationServer = ConfigurationUtils.getConfigurationServer(null, "exasuite", readMode, writeMode, isGraphical(), profilename,
                    new String[] {"history", "history_console"});
        } else {
            configurationServer = ConfigurationUtils.getConfigurationServer(null, "exasuite", readMode, writeMode, isGraphical(), profilename, null);
        }
        // When configuration is read at all, the configuration directory is handed to the server's
        // protect method.
        if (readMode != ConfigurationServerFactory.ReadMode.DO_NOT_READ) {
            String path = configurationServer.getPath();
            File f = new File(path);
            configurationServer.protect(f);
            File pro = new File(path + "profiles.xml");
            boolean profilesMissing = f.exists() && f.isDirectory() && !pro.exists();
        }
        // Each change of a variable's value notifies the matching state listeners with the new
        // state, activated for true and deactivated for false.
        autoCompletionEnabled.addChangedListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                if (autoCompletionEnabled.getValue()) {
                    fireAutocompletionActivated();
                } else {
                    fireAutocompletionDeactivated();
                }
            }
        });
        directCompletionEnabled.addChangedListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                if (directCompletionEnabled.getValue()) {
                    fireDirectcompletionActivated();
                } else {
                    fireDirectcompletionDeactivated();
                }
            }
        });
        highlightingEnabled.addChangedListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                if (highlightingEnabled.getValue()) {
                    fireHighlightingActivated();
                } else {
                    fireHighlightingDeactivated();
                }
            }
        });
        this.connectionPool = connectionPool_;
        if (connectionPool_ == null) {
            this.connectionPool = new ConnectionPool(configurationServer, isGraphical());
        }
        // Splash progress is shown only in graphical mode, first at 20 and then at 40.
        if (isGraphical())
            EXAplusSplashScreen.getInstance().updateSplash(I18nHandler.i18n.tr("History loaded."), 20);
        if (isGraphical()) {
            // GUI and console read different configuration entries, so their settings stay
            // separate; the cast requires the server to return an EXAplusConfiguration.
            exaplusconfiguration = (EXAplusConfiguration) configurationServer.getConfiguration("exaplus");
            EXAplusSplashScreen.getInstance().updateSplash(I18nHandler.i18n.tr("Settings loaded."), 40);
        } else {
            exaplusconfiguration = (EXAplusConfiguration) configurationServer.getConfiguration("exaplus_console");
        }

        // The listener is added before the locale is set, so later language changes are followed
        // as well.
        exaplusconfiguration.getLocalizationConfiguration().addLocalizationConfigurationListener(localizationListener);
        I18nHandler.setCurrentLocale(exaplusconfiguration.getLocalizationConfiguration().getLocaleLanguage());

        sqlErrorAction = 0; // NONE
        osErrorAction = 0;
        osErrorExitCode = 1;
        sqlErrorExitCode = 2;
        // Reads the same localization configuration again through getLocalizationConfiguration, so
        // this sets the same language as before.
        I18nHandler.setCurrentLocale(this.getLocalizationConfiguration().getLocaleLanguage());
    }

    //Interface SetVariableHolder
    public boolean setSetVariable(String name, String value) throws SyntaxError {
        // An unknown or null name gives false; otherwise the variable parses the string itself and
        // may throw SyntaxError.
        SetVariable var = findVariable(name);
        if (var == null) {
            return false;
        } else {
            var.fromObject(value);
            return true;
        }
    }

    /**
     * Walks setVars in order and returns the first variable that has any name variation equal to
     * the given name, ignoring case; a null name or no match gives null.
     */
    public SetVariable findVariable(String name) {
        if (name == null) { return null; }

        for (SetVariable var : setVars) {
            String[] allPossibleNames = Util.nameVariations(var.getName(), var.getMinimalLength());
            // check, if the given name is a valid "substring" of the actual name
            for (String s : allPossibleNames) {
                if (s.equalsIgnoreCase(name)) { return var; }
            }
        }
        return null;
    }

    public boolean hasVariable(String name) {
        return !(findVariable(name) == null);
    }

    /**
     * Returns the live array, so changes to its elements affect findVariable.
     */
    public SetVariable[] getSetVariables() {
        return setVars;
    }

    public void setOSErrorAction(int action) {
        osErrorAction = action;
    }

    public void setOSErrorExitCode(int nmbrCode) {
        osErrorExitCode = nmbrCode;
    }

    public void setSQLErrorAction(int action) {
        sqlErrorAction = action;
    }

    public void setSQLErrorExitCode(int nmbrCode) {
        sqlErrorExitCode = nmbrCode;
    }

    public int getOSErrorAction() {
        return osErrorAction;
    }

    public int getOSErrorExitCode() {
        return osErrorExitCode;
    }

    public int getSQLErrorAction() {
        return sqlErrorAction;
    }

    public int getSQLErrorExitCode() {
        return sqlErrorExitCode;
    }

    /**
     * Built on each call so the text follows the current locale; it ends with the platform line
     * separator so a message can follow it.
     */
    public final static String COULD_NOT_SAVE() {
        return I18nHandler.i18n.tr("Could not save preferences:") + System.getProperty("line.separator");
    }

    /**
     * Calls File's setExecutable, setReadable and setWritable by reflection, first with (false,
     * false) to clear the permission for everyone and then with (true, true) to grant it to the
     * owner only.
     */
    public void protectDir(File file) {
        try {
            Object[] args = new Object[] {true, true};
            Object[] argsFalse = new Object[] {false, false};
            for (String methodName : new String[] {"setExecutable", "setReadable", "setWritable"}) {
                Method method = file.getClass().getMethod(methodName, boolean.class, boolean.class);
                method.invoke(file, argsFalse);
                method.invoke(file, args);
            }
        } catch (Exception e) {
            // If reflection fails, it runs chmod and then cacls and stops at the first command
            // that exits with 0; a command that cannot be started throws straight into the handler
            // below.
            try {
                String username = System.getProperty("user.name");
                for (String cmd :
                        new String[] {
                                "chmod go-rwx " + file.getPath(), "cacls " + file.getPath() + " /p " + username + ":f"}) {
                    Process p = Runtime.getRuntime().exec(cmd);
                    p.waitFor();
                    if (p.exitValue() == 0) { return; } //abort when success
                }
                // Reached when both commands ran but neither succeeded, which leads to the warning
                // below.
                throw new RuntimeException("No linux, no windows, no fun.");
            } catch (Exception e2) {
                // Both exceptions are printed and the user sees a warning dialog; the method then
                // returns normally.
                e.printStackTrace();
                e2.printStackTrace();
                JOptionPane.showMessageDialog(null, I18nHandler.i18n.tr("Could not set the configuration directory to be protected from reading by other users.")
                        + System.getProperty("line.separator") + I18nHandler.i18n.tr("This feature is only available with a Java 6.0 runtime environment or if chmod is available."), I18nHandler.i18n
                        .tr("Configuration files may be at risk."), JOptionPane.WARNING_MESSAGE);
                return; //just don't throw an exeception
            }
        }
    }

    public AppearanceConfiguration getAppearanceConfiguration() {
        return this.exaplusconfiguration.getAppearanceConfiguration();
    }

    public OtherConfiguration getOtherConfiguration() {
        return this.exaplusconfiguration.getOtherConfiguration();
    }

    public WindowConfiguration getWindowConfiguration() {
        return this.exaplusconfiguration.getWindowConfiguration();
    }

    public EXAplusConfiguration getExaplusconfiguration() {
        return exaplusconfiguration;
    }

    public boolean hasColParams() {
        return !colParameters.isEmpty();
    }

    //// for interface ColumnSettings
    public String toString() {
        // Shows only the column settings, not the rest of the environment.
        return colParameters.toString();
    }

    public void removeAlias(ColParams colparams) {
        colParameters.removeAlias(colparams);
    }

    public void putAlias(ColParams colparams) {
        colParameters.putAlias(colparams);
    }

    /**
     * Has the same effect as removeColParam.
     */
    public void remove(String name) {
        colParameters.remove(name);
    }

    public ColParams getColParams(String name) {
        return (ColParams) colParameters.get(name);
    }

    public void setColParams(String name, ColParams cp) {
        colParameters.put(name, cp);
    }

    public void removeColParam(String name) {
        colParameters.remove(name);
    }

    public ColParams getActiveColParams(String name) {
        return colParameters.getActiveColParams(name);
    }

    /**
     * These setters go through the BooleanVariable, so the change listeners registered in the
     * constructor fire.
     */
    public void setAutoCompletionEnabled(boolean enable) {
        autoCompletionEnabled.setValue(enable);
    }

    public boolean isHighlightingEnabled() {
        return highlightingEnabled.getValue();
    }

    public void setHighligtingEnabled(boolean enable) {
        highlightingEnabled.setValue(enable);
    }

    public boolean isAutoCompletionEnabled() {
        return autoCompletionEnabled.getValue();
    }

    public void setDirectCompletionEnabled(boolean enable) {
        directCompletionEnabled.setValue(enable);
    }

    public boolean isDirectCompletionEnabled() {
        return directCompletionEnabled.getValue();
    }

    /**
     * Listeners are notified in the order they were added; a listener added twice is called twice,
     * and remove drops one occurrence.
     */
    List<AutocompletionStateListener> autocompletionStateListeners = new ArrayList<AutocompletionStateListener>();

    public void addAutocompletionStateListener(AutocompletionStateListener listener) {
        autocompletionStateListeners.add(listener);
    }

    public void removeAutocompletionStateListener(AutocompletionStateListener listener) {
        autocompletionStateListeners.remove(listener);
    }

    /**
     * A single event object is built and handed to every listener.
     */
    public void fireAutocompletionActivated() {
        AutocompletionStateEvent event = new AutocompletionStateEvent(this, AutocompletionStateEvent.AutocompletionStateEventType.Activated);
        for (AutocompletionStateListener l : autocompletionStateListeners) {
            l.autocompletionActivated(event);
        }
    }

    public void fireAutocompletionDeactivated() {
        AutocompletionStateEvent event = new AutocompletionStateEvent(this, AutocompletionStateEvent.AutocompletionStateEventType.Deactivated);
        for (AutocompletionStateListener l : autocompletionStateListeners) {
            l.autocompletionDeactivated(event);
        }
    }

    List<DirectcompletionStateListener> directcompletionStateListeners = new ArrayList<DirectcompletionStateListener>();

    public void addDirectcompletionStateListener(DirectcompletionStateListener listener) {
        directcompletionStateListeners.add(listener);
    }

    public void removeDirectcompletionStateListener(DirectcompletionStateListener listener) {
        directcompletionStateListeners.remove(listener);
    }

    public void fireDirectcompletionActivated() {
        DirectcompletionStateEvent event = new DirectcompletionStateEvent(this, DirectcompletionStateEvent.DirectcompletionStateEventType.Activated);
        for (DirectcompletionStateListener l : directcompletionStateListeners) {
            l.directcompletionActivated(event);
        }
    }

    public void fireDirectcompletionDeactivated() {
        DirectcompletionStateEvent event = new DirectcompletionStateEvent(this, DirectcompletionStateEvent.DirectcompletionStateEventType.Deactivated);
        for (DirectcompletionStateListener l : directcompletionStateListeners) {
            l.directcompletionDeactivated(event);
        }
    }

    List<HighlightingStateListener> highlightingStateListeners = new ArrayList<HighlightingStateListener>();
    private ExecutorHistoryListener executorHistoryListener = null;

    public void addHighlightingStateListener(HighlightingStateListener listener) {
        highlightingStateListeners.add(listener);
    }

    public void removeHighlightingStateListener(HighlightingStateListener listener) {
        highlightingStateListeners.remove(listener);
    }

    public void fireHighlightingActivated() {
        HighlightingStateEvent event = new HighlightingStateEvent(this, HighlightingStateEvent.HighlightingStateEventType.Activated);
        for (HighlightingStateListener l : highlightingStateListeners) {
            l.highlightingActivated(event);
        }
    }

    public void fireHighlightingDeactivated() {
        HighlightingStateEvent event = new HighlightingStateEvent(this, HighlightingStateEvent.HighlightingStateEventType.Deactivated);
        for (HighlightingStateListener l : highlightingStateListeners) {
            l.highlightingDeactivated(event);
        }
    }

    public boolean getStoreLoginToProfile() {
        //should return if passwords are allowed to be stored; always false
        return false;
    }

    public ConnectionPool getConnectionPool() {
        return connectionPool;
    }

    /**
     * Each subclass returns its own PointedHistory; the console one is null when constructed with
     * noLoad.
     */
    public abstract PointedHistory getHistory();

    public LocalizationConfiguration getLocalizationConfiguration() {
        return getExaplusconfiguration().getLocalizationConfiguration();
    }

    public String getSystemInfo() {
        return EXAplus.getSystemInfo(this);
    }

    public ConfigurationServer getConfigurationServer() {
        return configurationServer;
    }

    /**
     * Sets the JVM-wide system property srp.devil to true; nothing in this class reads it back.
     */
    public void activateDevilMode() {
        System.setProperty("srp.devil", "true");
    }

    public void setPrintStacktraces(boolean printStacktraces_) {
        printStackTraces = printStacktraces_;
    }

    public boolean isPrintStackTraces() {
        return printStackTraces;
    }

    public boolean isDebug() {
        return DEBUG;
    }

    /**
     * Created on the first call that finds a history; while getHistory returns null nothing is
     * cached and later calls try again.
     */
    public ExecutorHistoryListener getExecutorHistoryListener() {
        if (executorHistoryListener == null) {
            PointedHistory h = getHistory();
            if (h != null)
                executorHistoryListener = new ExecutorHistoryListener(h);
        }
        return executorHistoryListener;
    }

    /**
     * Undoes the constructor's registration; until then the configuration holds the anonymous
     * listener and with it this environment.
     */
    public void detach() {

        exaplusconfiguration.getLocalizationConfiguration().removeLocalizationConfigurationListener(localizationListener);

    }
}

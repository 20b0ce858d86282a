/*
 * Keeps the state of the main window between sessions: position, size and window state, panel and
 * bar visibility, output mode, the load/save directory with its encoding, recent files,
 * find/replace flags, import/export defaults and the actions chosen for OS and SQL errors.
 * serialize writes all of it under a new windowconfiguration element as section children, and
 * deserialize walks the children of such an element, handing each section to a private reader by
 * case-insensitive name. Readers report bad input by adding ConfigFileException objects to the
 * caller's collection and carry on rather than throwing. Changes to the output mode, schema
 * filter, error actions and recent files are pushed to registered WindowConfigurationListeners.
 */
package com.fenrovik.exaplus.configuration;

import com.fenrovik.common.configuration.EncodingConfiguration;
import com.fenrovik.common.enc.Encoding;
import com.fenrovik.configurationserver.AbstractConfiguration;
import com.fenrovik.configurationserver.Configuration;
import com.fenrovik.configurationserver.ConfigurationPanel;
import com.fenrovik.configurationserver.ConfigurationServer;
import com.fenrovik.configurationserver.IconProvider;
import com.fenrovik.configurationserver.SerializableConfiguration;
import com.fenrovik.configurationserver.execeptions.ConfigFileException;
import com.fenrovik.exaplus.configuration.listener.WindowConfigurationEvent;
import com.fenrovik.exaplus.configuration.listener.WindowConfigurationListener;
import com.fenrovik.exaplus.gui.content.ExtComponent;
import com.fenrovik.exaplus.multilang.I18nHandler;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * State lives in plain mutable fields with no synchronization, so callers must keep reads and
 * writes on one thread or guard them themselves. Defaults come from field initializers, the
 * instance initializer block near the end, and setDefaultValues, which the constructor runs last.
 */
public class WindowConfiguration extends AbstractConfiguration implements SerializableConfiguration {
    /**
     * Result-table handling for query output. serializeWindow writes the constant name, not the
     * translated label from i18n(), and deserializeWindow reads it back with valueOf, so renaming
     * a constant makes saved files report an invalid output mode and keep the current one.
     */
    public enum OutputMode {
        TABLE_KEEP {
            @Override
            public String i18n() {
                return I18nHandler.i18n.tr("Result Tables (retained)");
            }
        },
        TABLE_REPLACE {
            @Override
            public String i18n() {
                return I18nHandler.i18n.tr("Result Tables (replaced)");
            }
        };

        /**
         * Returns the label translated through I18nHandler, for display only; it never reaches the
         * saved XML.
         */
        public abstract String i18n();
    }

    /**
     * Action taken on an error, each with an English label and an int code. Saved files hold the
     * constant name, which is what an enum's default toString yields, not the label or the code,
     * so changing getText or getIntValue leaves stored settings readable, while renaming a
     * constant makes old files keep the current action.
     */
    public enum WheneverAction {
        CONTINUE {
            public String getText() {
                return "Continue";
            }

            @Override
            public int getIntValue() {
                return 0;
            }

        },
        CONTINUE_ROLLBACK {
            public String getText() {
                return "Continue Rollback";
            }

            @Override
            public int getIntValue() {
                return 4;
            }
        },
        CONTINUE_COMMIT {
            public String getText() {
                return "Continue Commit";
            }

            @Override
            public int getIntValue() {
                return 2;
            }
        },
        ABORT {
            public String getText() {
                return "Abort";
            }

            @Override
            public int getIntValue() {
                return 8;
            }
        },
        ABORT_ROLLBACK {
            public String getText() {
                return "Abort Rollback";
            }

            @Override
            public int getIntValue() {
                return 12;
            }
        },
        ABORT_COMMIT {
            public String getText() {
                return "Abort Commit";
            }

            @Override
            public int getIntValue() {
                return 10;
            }
        };

        public abstract String getText();

        public abstract int getIntValue();

        /**
         * Linear search over the six constants for the one whose code matches; any other value,
         * such as 1 or 6, yields null, so callers must handle null.
         */
        public static WheneverAction getAction(int intValue) {
            for (WheneverAction action : values()) {
                if (action.getIntValue() == intValue) {
                    return action;
                }
            }
            return null;
        }
    }

    /**
     * Owning configuration, asked on every addRecentFile and getRecentFiles call for the current
     * recent-file limit; it must be non-null by then.
     */
    private EXAplusConfiguration exaplusConfiguration;
    private int windowPosX;
    private int windowPosY;
    private int windowHeight;
    private int windowWidth;

    static final boolean HISTORY_VISIBLE_DEFAULT = true;
    private boolean historyVisible;
    static final boolean SCHEMABROWSER_VISIBLE_DEFAULT = true;
    private boolean schemaBrowserVisible;
    static final boolean CONNECTIONS_VISIBLE_DEFAULT = true;
    private boolean connectionsVisible;
    static final boolean PROFILES_VISIBLE_DEFAULT = true;
    private boolean profilesVisible;
    static final int DEFAULTT_SIZE_FOREST = 300;
    /**
     * Initialized here and again in setDefaultValues, so both a new instance and a reset end at
     * 300.
     */
    private int forestSize = DEFAULTT_SIZE_FOREST;

    static final boolean TOOLBAR_VISIBLE_DEFAULT = true;
    private boolean toolbarVisible;

    static final boolean STATUSBAR_VISIBLE_DEFAULT = true;
    private boolean statusbarVisible;

    static final OutputMode DEFAULT_OUTPUT_MODE = OutputMode.TABLE_REPLACE;
    private OutputMode outputMode = DEFAULT_OUTPUT_MODE;

    /**
     * Directory and encoding used for loading and saving files; written as the single dir entry
     * named load_save and read from an entry named load or load_save.
     */
    private String loadSaveDir;
    private String loadSaveEncoding;

    private boolean matchCase = false;
    private boolean matchEntireWord = false;
    private boolean searchBackwards = false;
    private boolean wrapAround = false;
    private boolean highlight = false;
    /**
     * Stored and restored as a plain int; nothing in this class interprets the value.
     */
    private int windowState;
    /**
     * Handed on unchanged to instances made by copy, so copies report the same server.
     */
    final ConfigurationServer configurationServer;
    /**
     * Raw DOM element of the saved main component, kept from deserializeContent until fetched
     * through the getter; it is not parsed here, and copyTo shares the same element object.
     */
    Element mainExtComponentElement;
    /**
     * Live component written at save time; while it is null the content section is left out
     * entirely.
     */
    private ExtComponent mainExtComponent;

    /**
     * Insertion order doubles as recency order, oldest entry first and newest last, which lets
     * trimming drop entries from the head. Values are encoding names.
     */
    private LinkedHashMap<File, String> recentFiles = new LinkedHashMap<File, String>();

    /**
     * Notified in registration order; a listener added twice receives every event twice, and
     * remove drops one registration at a time. Listeners must not be added or removed from inside
     * a callback, since the for-each loops would then throw ConcurrentModificationException.
     */
    List<WindowConfigurationListener> windowConfigurationListeners = new ArrayList<WindowConfigurationListener>();

    public void addWindowConfigurationListener(final WindowConfigurationListener listener) {
        this.windowConfigurationListeners.add(listener);
    }

    public void removeWindowConfigurationListener(final WindowConfigurationListener listener) {
        this.windowConfigurationListeners.remove(listener);
    }

    /**
     * Builds a RECENT_FILES_CHANGES event for the listeners; only addRecentFile calls it, so
     * reading recent files from XML raises no event.
     */
    protected void fireRecentFilesChanged() {
        fireRecentFilesChanged(new WindowConfigurationEvent(this,
                WindowConfigurationEvent.WindowConfigurationEventType.RECENT_FILES_CHANGES));
    }

    /**
     * Callers may pass a prebuilt event; every listener receives that same object.
     */
    protected void fireRecentFilesChanged(final WindowConfigurationEvent event) {
        for (WindowConfigurationListener listener : this.windowConfigurationListeners) {
            listener.recentFilesChanged(event);
        }
    }

    /**
     * Field initializers and the instance initializer block run before this body, so
     * setDefaultValues runs last and its values win for every field it assigns.
     */
    public WindowConfiguration(final ConfigurationServer server,
            final EXAplusConfiguration exaplusConfiguration) {
        this.configurationServer = server;
        this.exaplusConfiguration = exaplusConfiguration;
        setDefaultValues();
    }

    /**
     * Resets geometry, window state, panel and bar visibility, output mode, forest size and the
     * load/save directory and encoding, and clears the main component element. Recent files,
     * find/replace flags, import/export values, error actions and maxLines are not touched.
     * outputMode is assigned directly here, so no listener hears about it.
     */
    public void setDefaultValues() {
        this.windowPosX = -1;
        this.windowPosY = -1;
        this.windowHeight = 768;
        this.windowWidth = 1024;
        this.windowState = 0;
        // Starts load/save in the JVM's working directory with the shared default encoding.
        this.loadSaveDir = System.getProperty("user.dir");
        this.loadSaveEncoding = EncodingConfiguration.defaultEncoding;
        this.historyVisible = HISTORY_VISIBLE_DEFAULT;
        this.schemaBrowserVisible = SCHEMABROWSER_VISIBLE_DEFAULT;
        this.connectionsVisible = CONNECTIONS_VISIBLE_DEFAULT;
        this.profilesVisible = PROFILES_VISIBLE_DEFAULT;
        this.mainExtComponentElement = null;
        this.toolbarVisible = TOOLBAR_VISIBLE_DEFAULT;
        this.statusbarVisible = STATUSBAR_VISIBLE_DEFAULT;
        this.outputMode = DEFAULT_OUTPUT_MODE;
        this.forestSize = DEFAULTT_SIZE_FOREST;

    }

    /**
     * Builds a fresh instance on the same server and owning configuration, so it starts from
     * defaults, then overwrites the fields copyTo transfers.
     */
    public Configuration copy() {
        WindowConfiguration result = new WindowConfiguration(configurationServer, exaplusConfiguration);
        copyTo(result);
        return result;
    }

    /**
     * The argument must be a WindowConfiguration or the cast throws ClassCastException.
     * Transferred are geometry, window state, load/save directory and encoding, panel and bar
     * visibility, the main component element, output mode and forest size; recent files,
     * find/replace flags, import/export values, maxLines and error actions keep the target's own
     * values. Fields are assigned directly, so the target's listeners hear nothing.
     */
    public void copyTo(final Configuration c) {
        WindowConfiguration config = (WindowConfiguration) c;
        config.windowPosX = this.windowPosX;
        config.windowPosY = this.windowPosY;
        config.windowHeight = this.windowHeight;
        config.windowWidth = this.windowWidth;
        config.loadSaveDir = this.loadSaveDir;
        config.loadSaveEncoding = this.loadSaveEncoding;
        config.windowState = this.windowState;
        config.historyVisible = this.historyVisible;
        config.schemaBrowserVisible = this.schemaBrowserVisible;
        config.connectionsVisible = this.connectionsVisible;
        config.profilesVisible = this.profilesVisible;
        config.mainExtComponentElement = this.mainExtComponentElement;
        config.toolbarVisible = this.toolbarVisible;
        config.statusbarVisible = this.statusbarVisible;
        config.outputMode = this.outputMode;
        config.forestSize = this.forestSize;
    }

    public int getWindowHeight() {
        return this.windowHeight;
    }

    public void setWindowHeight(final int windowHeight) {
        this.windowHeight = windowHeight;
    }

    public int getWindowPosX() {
        return this.windowPosX;
    }

    public void setWindowPosX(final int windowPosX) {
        this.windowPosX = windowPosX;
    }

    public int getWindowPosY() {
        return this.windowPosY;
    }

    public void setWindowPosY(final int windowPosY) {
        this.windowPosY = windowPosY;
    }

    public int getWindowWidth() {
        return this.windowWidth;
    }

    public void setWindowWidth(final int windowWidth) {
        this.windowWidth = windowWidth;
    }

    public String getLoadSaveDir() {
        return this.loadSaveDir;
    }

    public void setLoadSaveDir(final String loadSaveDir) {
        this.loadSaveDir = loadSaveDir;
    }

    public String getLoadSaveEncoding() {
        return this.loadSaveEncoding;
    }

    public void setLoadSaveEncoding(final String loadSaveEncoding) {
        this.loadSaveEncoding = loadSaveEncoding;
    }

    public int getWindowState() {
        return this.windowState;
    }

    public void setWindowState(final int windowState) {
        this.windowState = windowState;
    }

    /**
     * Averages each RGB channel with integer division, so (255, 0, 100) and (0, 0, 51) give (127,
     * 0, 75). Alpha is not carried over and the result is opaque.
     */
    public static final Color getMediumColor(final Color c1, final Color c2) {
        Color color = new Color((c1.getRed() + c2.getRed()) / 2, (c1.getGreen() + c2.getGreen()) / 2,
                (c1.getBlue() + c2.getBlue()) / 2);
        return color;
    }

    /**
     * Walks the component tree depth-first: each direct child that is a JComponent is first passed
     * on cast as such, then every child that is a Container, which includes every JComponent, is
     * descended into, so nested panels at any depth are reached.
     */
    public void applyTo(final Container container) {
        for (Component comp : container.getComponents()) {
            if (comp instanceof JComponent) {
                applyTo((JComponent) comp);
            }
            if (comp instanceof Container) {
                applyTo((Container) comp);
            }
        }
    }

    public boolean isConnectionsVisible() {
        return this.connectionsVisible;
    }

    public void setConnectionsVisible(final boolean connectionsVisible) {
        this.connectionsVisible = connectionsVisible;
    }

    public boolean isHistoryVisible() {
        return this.historyVisible;
    }

    public void setHistoryVisible(final boolean historyVisible) {
        this.historyVisible = historyVisible;
    }

    public boolean isProfilesVisible() {
        return this.profilesVisible;
    }

    public void setProfilesVisible(final boolean profilesVisible) {
        this.profilesVisible = profilesVisible;
    }

    public boolean isSchemaBrowserVisible() {
        return this.schemaBrowserVisible;
    }

    public void setSchemaBrowserVisible(final boolean schemaBrowserVisible) {
        this.schemaBrowserVisible = schemaBrowserVisible;
    }

    public int getForestSize() {
        return this.forestSize;
    }

    public void setForestSize(final int forestSize) {
        this.forestSize = forestSize;
    }

    /**
     * True only in TABLE_REPLACE mode; TABLE_KEEP and null both give false.
     */
    public boolean isEraseOldOutput() {
        return this.outputMode == OutputMode.TABLE_REPLACE;
    }

    /**
     * Notifies listeners even when the new mode equals the old one, passing both values so
     * listeners can compare them.
     */
    public void setOutputMode(final OutputMode outputMode) {
        OutputMode old = this.outputMode;
        this.outputMode = outputMode;
        fireValueChanged("outputMode", old, outputMode);
    }

    public OutputMode getOutputMode() {
        return this.outputMode;
    }

    public boolean isStatusbarVisible() {
        return this.statusbarVisible;
    }

    public void setStatusbarVisible(final boolean statusbarVisible) {
        this.statusbarVisible = statusbarVisible;
    }

    public boolean isToolbarVisible() {
        return this.toolbarVisible;
    }

    public void setToolbarVisible(final boolean toolbarVisible) {
        this.toolbarVisible = toolbarVisible;
    }

    public ConfigurationPanel getConfigurationPanel() {
        return null;
    }

    public ConfigurationServer getConfigurationServer() {
        return this.configurationServer;
    }

    public IconProvider getIcon() {
        return null;
    }

    /**
     * No nested configurations; the shared empty list cannot be modified.
     */
    public List<? extends Configuration> subConfigurations() {
        return Collections.emptyList();
    }

    /**
     * Expects the element that serialize creates, whose children are the sections. Section order
     * does not matter and names match ignoring case; text nodes, comments and unknown elements are
     * skipped. A section that appears twice is read twice, later values overwriting earlier ones,
     * except recent files, which accumulate.
     */
    public void deserialize(final Element elem, final Collection<ConfigFileException> exceptions)
            throws ConfigFileException {

        Node child = elem.getFirstChild();
        while (child != null) {
            // shortcircuit
            if (!(child instanceof Element)) {
                child = child.getNextSibling();
                continue;
            }

            final Element childElem = (Element) child;

            final String name = childElem.getNodeName();
            // These are separate if statements rather than else-if, but an element name can equal
            // at most one of the section names, so only one reader runs per element.
            if (name.equalsIgnoreCase("window")) {
                deserializeWindow(childElem, exceptions);

            }
            if (name.equalsIgnoreCase("dirs")) {
                deserializeDirs(childElem, exceptions);

            }
            if (name.equalsIgnoreCase("content")) {
                deserializeContent(childElem, exceptions);

            }
            if (name.equalsIgnoreCase("recent-files")) {
                deserializeRecentFiles(childElem, exceptions);
            }
            if (name.equalsIgnoreCase("find-replace-settings")) {
                deserializeFindReplaceSettings(childElem, exceptions);
            }
            if (name.equalsIgnoreCase("import-export-settings")) {
                deserializeImportExportSettings(childElem, exceptions);
            }
            if (name.equalsIgnoreCase("others")) {
                deserializeOthersSettings(childElem, exceptions);
            }
            // next item
            child = child.getNextSibling();
        }
    }

    /**
     * The whole body sits in one try with an empty catch, so the first failure, such as a
     * non-numeric skip value, stops the remaining attributes from being read while values already
     * set stay, and nothing is added to the exceptions collection. The delimit value is
     * upper-cased before storing, so "auto" becomes "AUTO".
     */
    private void deserializeImportExportSettings(Element childElem, Collection<ConfigFileException> exceptions) {
        try {
            String s = childElem.getAttribute("row-separator");
            if (s != null) {
                setRowSeparator(s);
            }
            s = childElem.getAttribute("column-separator");
            if (s != null) {
                setColumnSeparator(s);
            }
            s = childElem.getAttribute("column-delimiter");
            if (s != null) {
                setColumnDelimiter(s);
            }
            String delimitValue = childElem.getAttribute("delimit");
            if (s != null) {
                setDelimit(delimitValue.toUpperCase());
            }
            s = childElem.getAttribute("with-column-names");
            if (s != null) {
                setWithColumnNames(Boolean.parseBoolean(s));
            }
            s = childElem.getAttribute("skip");
            if (s != null) {
                setSkipValue(Integer.parseInt(s));
            }
            s = childElem.getAttribute("reject-limit");
            if (s != null) {
                setRejectLimit(Integer.parseInt(s));
            }

        } catch (Exception e) {

        }

    }

    /**
     * Each flag goes through Boolean.parseBoolean, which yields true only for "true" in any letter
     * case, so any other text, a misspelling included, turns the flag off. No errors are recorded
     * by this reader.
     */
    private void deserializeFindReplaceSettings(Element childElem, Collection<ConfigFileException> exceptions) {
        String s = childElem.getAttribute("match-case");
        if (s != null) {
            setMatchCase(Boolean.parseBoolean(s));
        }

        String entireWord = childElem.getAttribute("match-entire-word");
        if (s != null) {
            setMatchEntireWord(Boolean.parseBoolean(entireWord));
        }

        String backwards = childElem.getAttribute("search-backwards");
        if (s != null) {
            setSearchBackwards(Boolean.parseBoolean(backwards));
        }

        String wrap = childElem.getAttribute("wrap-around");
        if (s != null) {
            setWrapAround(Boolean.parseBoolean(wrap));
        }

        s = childElem.getAttribute("highlight");
        if (s != null) {
            setHighlight(Boolean.parseBoolean(s));
        }

    }

    /**
     * The two error actions are matched by constant name via valueOf; an unknown name leaves the
     * current action in place. All three setters used here notify listeners, so loading raises
     * value-change events.
     */
    private void deserializeOthersSettings(Element childElem, Collection<ConfigFileException> exceptions) {
        String s = childElem.getAttribute("show-only-current-schema");
        if (s != null) {
            setShowOnlyCurrentSchema(Boolean.parseBoolean(s));
        }
        s = childElem.getAttribute("on-os-error");
        if (s != null) {
            try {
                setOnOsError(WheneverAction.valueOf(s));
            } catch (IllegalArgumentException e) {
                // do nothing, simply keep the current value
            }
        }
        s = childElem.getAttribute("on-sql-error");
        if (s != null) {
            try {
                setOnSqlError(WheneverAction.valueOf(s));
            } catch (IllegalArgumentException e) {
                // do nothing, simply keep the current value
            }
        }

    }

    /**
     * Only an ExtComponent element whose name attribute is main, ignoring case, is kept, and only
     * as a raw element; if several qualify the last one wins. Other children are ignored without a
     * report.
     */
    private void deserializeContent(final Element contentElem, final Collection<ConfigFileException> exceptions) {
        Node child = contentElem.getFirstChild();
        while (child != null) {
            // shortcircuit
            if (!(child instanceof Element)) {

                child = child.getNextSibling();
                continue;
            }
            final Element childElem = (Element) child;
            if (childElem.getNodeName().equalsIgnoreCase("ExtComponent")) {
                final String nameValue = childElem.getAttribute("name");
                if (nameValue.equalsIgnoreCase("main")) {
                    this.mainExtComponentElement = childElem;
                }

            }
            // next item
            child = child.getNextSibling();
        }
    }

    /**
     * Each file element needs a path; one without it is reported and skipped. A missing or
     * unsupported encoding is reported and replaced by the default. Entries are added in document
     * order with no trimming to the limit, which happens on the next getRecentFiles or
     * addRecentFile. A repeated path keeps its first position in the map but takes the later
     * encoding.
     */
    private void deserializeRecentFiles(final Element recentFilesElem,
            final Collection<ConfigFileException> exceptions) {
        Node child = recentFilesElem.getFirstChild();
        while (child != null) {
            // shortcircuit
            if (!(child instanceof Element)) {

                child = child.getNextSibling();
                continue;
            }
            final Element childElem = (Element) child;
            if (childElem.getNodeName().equalsIgnoreCase("file")) {
                final String pathValue = childElem.getAttribute("path");
                final String encoding = childElem.getAttribute("encoding");
                if (pathValue == null || pathValue.length() == 0) {
                    exceptions.add(new ConfigFileException(I18nHandler.i18n
                            .tr("Recent file configuration lacks path.")));
                } else {
                    File file = new File(pathValue);
                    String encToStore = encoding;
                    if (encoding == null || encoding.length() == 0) {
                        exceptions.add(new ConfigFileException(I18nHandler.i18n
                                .tr("Recent file configuration lacks encoding. Using default {1} instead.",
                                        EncodingConfiguration.defaultEncoding)));
                        encToStore = EncodingConfiguration.defaultEncoding;
                    }
                    // The substituted default also passes through normalizeEncoding; if
                    // normalizing throws, the default is stored as it is.
                    try {
                        encToStore = Encoding.normalizeEncoding(encToStore);
                    } catch (UnsupportedEncodingException e) {
                        exceptions.add(new ConfigFileException(I18nHandler.i18n
                                .tr("Unsupported encoding {0} for recent file {1}. Using default {2}.", encToStore,
                                        pathValue, EncodingConfiguration.defaultEncoding)));
                        encToStore = EncodingConfiguration.defaultEncoding;

                    }
                    this.recentFiles.put(file, encToStore);
                }
            }
            // next item
            child = child.getNextSibling();
        }
    }

    /**
     * Each dir needs a name and a path, checked in that order, so a dir lacking both reports only
     * the missing name. Encoding handling matches recent files: missing or unsupported encodings
     * fall back to the default with a report.
     */
    private void deserializeDirs(final Element dirsElem, final Collection<ConfigFileException> exceptions) {
        Node child = dirsElem.getFirstChild();
        while (child != null) {
            // shortcircuit
            if (!(child instanceof Element)) {

                child = child.getNextSibling();
                continue;
            }
            final Element childElem = (Element) child;
            if (childElem.getNodeName().equalsIgnoreCase("dir")) {
                final String nameValue = childElem.getAttribute("name");
                final String pathValue = childElem.getAttribute("path");
                final String encoding = childElem.getAttribute("encoding");
                if (nameValue == null || nameValue.length() == 0) {
                    exceptions.add(new ConfigFileException(I18nHandler.i18n
                            .tr("Directory configuration without name. Cannot restore this directory property.")));
                } else if (pathValue == null || pathValue.length() == 0) {
                    exceptions.add(new ConfigFileException(I18nHandler.i18n.tr(
                            "Directory configuration {0} lacks path.", nameValue)));
                } else {
                    String encToStore = encoding;
                    if (encoding == null || encoding.length() == 0) {
                        exceptions.add(new ConfigFileException(I18nHandler.i18n.tr(
                                "Directory configuration {0} lacks encoding. Using default {1} instead.", nameValue,
                                EncodingConfiguration.defaultEncoding)));
                        encToStore = EncodingConfiguration.defaultEncoding;
                    }
                    try {
                        encToStore = Encoding.normalizeEncoding(encToStore);
                    } catch (UnsupportedEncodingException e) {
                        exceptions.add(new ConfigFileException(I18nHandler.i18n.tr(
                                "Unsupported encoding {0} for directory configuration {1}. Using default {2}.",
                                encToStore, nameValue, EncodingConfiguration.defaultEncoding)));
                        encToStore = EncodingConfiguration.defaultEncoding;
                    }

                    // load and load_save both set the one load/save location, so if both appear
                    // the later one in the document wins. A save entry is passed over silently and
                    // any other name is reported as unknown; encoding problems of a save entry are
                    // still reported, because the checks above run first.
                    if (nameValue.equalsIgnoreCase("load") || nameValue.equalsIgnoreCase("load_save")) {
                        this.loadSaveDir = pathValue;
                        this.loadSaveEncoding = encToStore;
                    }
                    // a "save" directory is accepted but ignored
                    else if (!nameValue.equalsIgnoreCase("save")) {
                        exceptions.add(new ConfigFileException(I18nHandler.i18n.tr(
                                "Directory configuration for unknown directory {0}.", nameValue)));
                    }
                }
            }
            // next item
            child = child.getNextSibling();
        }
    }

    /**
     * Attributes of the window element are read first, then its position, size and windowstate
     * children. toolbar and statusbar can only be switched off here: any value other than false,
     * ignoring case, leaves the current setting, so reading never turns a hidden bar back on.
     */
    private void deserializeWindow(final Element windowElem, final Collection<ConfigFileException> exceptions) {
        Node child;
        child = windowElem.getFirstChild();
        String value = windowElem.getAttribute("toolbar");
        if (value != null && value.equalsIgnoreCase("false")) {
            setToolbarVisible(false);
        }
        value = windowElem.getAttribute("statusbar");
        if (value != null && value.equalsIgnoreCase("false")) {
            setStatusbarVisible(false);
        }
        // erase_old_output is read before outputMode, so when both exist the outputMode attribute
        // decides; erase_old_output="false" with outputMode="TABLE_REPLACE" ends in TABLE_REPLACE.
        // Both paths go through setOutputMode and notify listeners.
        value = windowElem.getAttribute("erase_old_output");
        if (value != null && value.equalsIgnoreCase("false")) {
            setOutputMode(OutputMode.TABLE_KEEP);
        }
        // valueOf needs the exact constant name; lowercase or unknown text throws, is caught and
        // reported, and the mode stays as it was.
        value = windowElem.getAttribute("outputMode");
        if (value != null && value.length() > 0) {
            try {
                OutputMode outputMode = OutputMode.valueOf(value);
                if (outputMode == null) {
                    exceptions.add(new ConfigFileException(I18nHandler.i18n.tr("Invalid outputmode.")));
                }
                setOutputMode(outputMode);
            } catch (Exception e) {
                exceptions.add(new ConfigFileException(I18nHandler.i18n.tr("Invalid outputmode.")));
            }

        }
        // hasAttribute separates an absent max_lines from a present one; a non-numeric value is
        // reported and maxLines keeps its current value.
        if (windowElem.hasAttribute("max_lines")) {
            value = windowElem.getAttribute("max_lines");

            if (value != null) {
                try {
                    this.maxLines = Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    exceptions.add(new ConfigFileException(I18nHandler.i18n.tr("max_lines must be a number.")));
                }
            }
        }
        while (child != null) {
            // shortcircuit
            if (!(child instanceof Element)) {

                child = child.getNextSibling();
                continue;
            }
            final Element childElem = (Element) child;
            {

                // x is parsed before y. If x is not a number the error is recorded and the loop
                // jumps to the next sibling, so y is never read and windowPosY keeps its old
                // value; if x parses but y does not, the new x stays paired with the old y.
                if (childElem.getNodeName().equalsIgnoreCase("position")) {
                    final String xValue = childElem.getAttribute("x");
                    final String yValue = childElem.getAttribute("y");
                    if (xValue == null) {
                        exceptions.add(new ConfigFileException(I18nHandler.i18n
                                .tr("Missing x-coordinate for window position.")));
                    } else if (yValue == null) {
                        exceptions.add(new ConfigFileException(I18nHandler.i18n
                                .tr("Missing y-coordinate for window position.")));
                    } else {
                        try {
                            this.windowPosX = Integer.parseInt(xValue);
                        } catch (NumberFormatException e) {
                            exceptions.add(new ConfigFileException(I18nHandler.i18n
                                    .tr("X-coordinate for window position must be a number.")));
                            // next item
                            child = child.getNextSibling();
                            continue;
                        }
                        try {
                            this.windowPosY = Integer.parseInt(yValue);
                        } catch (NumberFormatException e) {
                            exceptions.add(new ConfigFileException(I18nHandler.i18n
                                    .tr("Y-coordinate for window position must be a number.")));
                        }
                    }
                } else if (childElem.getNodeName().equalsIgnoreCase("size")) {
                    final String widthValue = childElem.getAttribute("width");
                    final String heightValue = childElem.getAttribute("height");
                    if (widthValue == null) {
                        exceptions.add(new ConfigFileException(I18nHandler.i18n.tr("Missing width for window size.")));
                    } else if (heightValue == null) {
                        exceptions.add(new ConfigFileException(I18nHandler.i18n.tr("Missing height for window size.")));
                    } else {
                        // Height is parsed before width, the reverse of the attribute reads above;
                        // a bad height skips the width, and a bad width after a good height leaves
                        // the new height with the old width.
                        try {
                            this.windowHeight = Integer.parseInt(heightValue);
                        } catch (NumberFormatException e) {
                            exceptions.add(new ConfigFileException(I18nHandler.i18n
                                    .tr("Window height must be a number.")));
                            // next item
                            child = child.getNextSibling();
                            continue;
                        }
                        try {
                            this.windowWidth = Integer.parseInt(widthValue);
                        } catch (NumberFormatException e) {
                            exceptions
                                    .add(new ConfigFileException(I18nHandler.i18n.tr("Window width must be a number.")));
                        }
                    }

                } else if (childElem.getNodeName().equalsIgnoreCase("windowstate")) {
                    // A missing state attribute fails to parse just like non-numeric text, so both
                    // are reported and the previous state stays.
                    value = childElem.getAttribute("state");
                    try {
                        this.windowState = Integer.parseInt(value);
                    } catch (NumberFormatException e) {
                        exceptions.add(new ConfigFileException(I18nHandler.i18n.tr("Window state must be a number.")));
                        // next item
                        child = child.getNextSibling();
                        continue;
                    }

                }
            }

            // next item
            child = child.getNextSibling();
        }
    }

    /**
     * Always appends a new windowconfiguration element to parent without looking for an existing
     * one, so two calls on the same parent leave two. Sections are written as window, content
     * (only while a main component is set), dirs, recent-files, find-replace-settings,
     * import-export-settings and others; deserialize does not depend on this order.
     */
    public void serialize(final Document doc, final Element parent, final Collection<ConfigFileException> exceptions)
            throws ConfigFileException {
        // Create and add the element for this configuration
        Element windowconfigurationElement = doc.createElement("windowconfiguration");
        parent.appendChild(windowconfigurationElement);

        // Create the window tag
        Element windowElement = doc.createElement("window");
        windowconfigurationElement.appendChild(windowElement);
        serializeWindow(doc, windowElement, exceptions);

        // serialize content

        if (this.mainExtComponent != null) {
            // Skipped when no live component is set, even if an element was loaded earlier, so
            // that loaded element is not written back.
            Element contentElement = doc.createElement("content");
            windowconfigurationElement.appendChild(contentElement);
            serializeContent(doc, contentElement, exceptions);
        }

        // serialize dirs
        Element dirsElement = doc.createElement("dirs");
        windowconfigurationElement.appendChild(dirsElement);
        serializeDirs(doc, dirsElement, exceptions);

        // serialize recent files
        Element recentFilesElement = doc.createElement("recent-files");
        windowconfigurationElement.appendChild(recentFilesElement);
        serializeRecentFiles(doc, recentFilesElement, exceptions);

        // serialize find-replace settings
        Element findReplaceElement = doc.createElement("find-replace-settings");
        windowconfigurationElement.appendChild(findReplaceElement);
        serializeFindReplaceSettings(doc, findReplaceElement);

        // serialize import-export settings
        Element importExportElement = doc.createElement("import-export-settings");
        windowconfigurationElement.appendChild(importExportElement);
        serializeImportExportSettings(doc, importExportElement);

        Element othersElement = doc.createElement("others");
        windowconfigurationElement.appendChild(othersElement);
        serializeOthersSettings(doc, othersElement);

    }

    /**
     * The error actions are written by string concatenation, which uses the constant name, e.g.
     * CONTINUE_COMMIT, matching the valueOf lookup in deserializeOthersSettings.
     */
    private void serializeOthersSettings(Document doc, Element otherElement) {

        otherElement.setAttribute("show-only-current-schema", "" + isShowOnlyCurrentSchema());
        otherElement.setAttribute("on-os-error", "" + this.onOsError);
        otherElement.setAttribute("on-sql-error", "" + this.onSqlError);

    }

    /**
     * Strings are written as stored; the boolean and the two ints go through string concatenation
     * so that Boolean.parseBoolean and Integer.parseInt read them back.
     */
    private void serializeImportExportSettings(Document doc, Element importExportElement) {
        importExportElement.setAttribute("row-separator", rowSeparator);
        importExportElement.setAttribute("column-separator", columnSeparator);
        importExportElement.setAttribute("column-delimiter", columnDelimiter);
        importExportElement.setAttribute("delimit", delimit);
        importExportElement.setAttribute("with-column-names", "" + isWithColumnNames());
        importExportElement.setAttribute("skip", "" + getSkipValue());
        importExportElement.setAttribute("reject-limit", "" + getRejectLimit());
    }

    /**
     * Each flag is written as true or false, the only forms that matter to Boolean.parseBoolean on
     * reading.
     */
    private void serializeFindReplaceSettings(Document doc, Element findReplaceElement) {
        findReplaceElement.setAttribute("match-case", "" + isMatchCase());
        findReplaceElement.setAttribute("match-entire-word", "" + isMatchEntireWord());
        findReplaceElement.setAttribute("search-backwards", "" + isSearchBackwards());
        findReplaceElement.setAttribute("wrap-around", "" + isWrapAround());
        findReplaceElement.setAttribute("highlight", "" + isHighlight());

    }

    /**
     * The component builds its own element; tagging it name=main is what lets deserializeContent
     * pick it out again on load.
     */
    private void serializeContent(final Document doc, final Element contentElement,
            final Collection<ConfigFileException> exceptions) {
        Element mainNode = this.mainExtComponent.serialize(doc, exceptions);
        mainNode.setAttribute("name", "main");
        contentElement.appendChild(mainNode);
    }

    /**
     * Only the load/save directory is written, always under the name load_save, which
     * deserializeDirs accepts.
     */
    private void serializeDirs(final Document doc, final Element dirsElement,
            final Collection<ConfigFileException> exceptions) {
        serializeDir(doc, dirsElement, "load_save", this.loadSaveDir, this.loadSaveEncoding);

    }

    private void serializeDir(final Document doc, final Element dirsElement, final String name, final String dir,
            final String encoding) {
        Element dirEly = doc.createElement("dir");
        dirsElement.appendChild(dirEly);
        dirEly.setAttribute("name", name);
        dirEly.setAttribute("path", dir);
        dirEly.setAttribute("encoding", encoding);
    }

    /**
     * Entries are written in map order, oldest first, so reading them back restores the same
     * recency order. File.toString gives the path as the File was built, so relative paths stay
     * relative. No trimming happens here.
     */
    private void serializeRecentFiles(final Document doc, final Element recentFilesElement,
            final Collection<ConfigFileException> exceptions) {

        for (Map.Entry<File, String> recentFile : this.recentFiles.entrySet()) {
            Element fileElement = doc.createElement("file");
            recentFilesElement.appendChild(fileElement);
            fileElement.setAttribute("path", recentFile.getKey().toString());
            fileElement.setAttribute("encoding", recentFile.getValue());
        }

    }

    /**
     * outputMode is written by constant name and max_lines as a decimal number; erase_old_output
     * is not written, so a reloaded file is governed by outputMode alone.
     */
    private void serializeWindow(final Document doc, final Element windowElement,
            final Collection<ConfigFileException> exceptions) {
        windowElement.setAttribute("toolbar", "" + isToolbarVisible());
        windowElement.setAttribute("statusbar", "" + isStatusbarVisible());
        windowElement.setAttribute("outputMode", "" + getOutputMode());
        windowElement.setAttribute("max_lines", "" + this.maxLines);

        // size element
        Element sizeElement = doc.createElement("size");
        windowElement.appendChild(sizeElement);
        serializeSize(doc, sizeElement);

        // position element
        Element positionElement = doc.createElement("position");
        windowElement.appendChild(positionElement);
        serializePosition(doc, positionElement);

        // windowstate element
        Element stateElement = doc.createElement("windowstate");
        windowElement.appendChild(stateElement);
        serializeWindowStatus(doc, stateElement);

    }

    private void serializeWindowStatus(final Document doc, final Element stateElement) {
        stateElement.setAttribute("state", "" + this.windowState);
    }

    private void serializePosition(final Document doc, final Element positionElement) {
        positionElement.setAttribute("x", "" + this.windowPosX);
        positionElement.setAttribute("y", "" + this.windowPosY);
    }

    private void serializeSize(final Document doc, final Element sizeElement) {
        sizeElement.setAttribute("width", "" + this.windowWidth);
        sizeElement.setAttribute("height", "" + this.windowHeight);
    }

    @Override
    public boolean isConfigurationShown() {
        return false;
    }

    /**
     * Must be called before serialize for the content section to be written at all.
     */
    public void setMainExtComponent(ExtComponent mainComponentPanel) {
        this.mainExtComponent = mainComponentPanel;
    }

    /**
     * Returns the element found by the last deserialize, or null after setDefaultValues or when no
     * matching element was read.
     */
    public Element getMainExtComponentElement() {
        return this.mainExtComponentElement;
    }

    /**
     * Removing an existing key first moves it to the end, since put alone would keep its old
     * position. With limit 3 and entries A, B, C, adding A gives B, C, A; adding D then gives B,
     * C, A, D and the trim drops B, leaving C, A, D. Listeners are notified after every call, even
     * when only the order changed.
     */
    public void addRecentFile(File file, String encoding) {
        if (this.recentFiles.containsKey(file)) {
            this.recentFiles.remove(file);
        }
        this.recentFiles.put(file, encoding);

        while (this.recentFiles.size() > this.exaplusConfiguration.getOtherConfiguration().getRecentFileLimit()) {
            this.recentFiles.remove(this.recentFiles.entrySet().iterator().next().getKey());
        }
        fireRecentFilesChanged();
    }

    /**
     * Trims again because the limit can be lowered after files were added or loaded. Returns the
     * live map rather than a copy, so changes made through it raise no listener event.
     */
    public Map<File, String> getRecentFiles() {
        while (this.recentFiles.size() > this.exaplusConfiguration.getOtherConfiguration().getRecentFileLimit()) {
            this.recentFiles.remove(this.recentFiles.entrySet().iterator().next().getKey());
        }
        return this.recentFiles;
    }

    public boolean isMatchCase() {
        return this.matchCase;
    }

    public void setMatchCase(boolean matchCase) {
        this.matchCase = matchCase;
    }

    public boolean isMatchEntireWord() {
        return this.matchEntireWord;
    }

    public void setMatchEntireWord(boolean matchEntireWord) {
        this.matchEntireWord = matchEntireWord;
    }

    public boolean isSearchBackwards() {
        return this.searchBackwards;
    }

    public void setSearchBackwards(boolean searchBackwards) {
        this.searchBackwards = searchBackwards;
    }

    public boolean isWrapAround() {
        return this.wrapAround;
    }

    public void setWrapAround(boolean wrapAround) {
        this.wrapAround = wrapAround;
    }

    public boolean isHighlight() {
        return this.highlight;
    }

    public void setHighlight(boolean highlight) {
        this.highlight = highlight;
    }

    /**
     * Wraps the property name and both values in a VALUE_CHANGED event; no equality check is made,
     * so setting the same value still fires.
     */
    protected <T> void fireValueChanged(String name, T oldValue, T newValue) {
        fireValueChanged(new WindowConfigurationEvent<T>(this,
                WindowConfigurationEvent.WindowConfigurationEventType.VALUE_CHANGED, name, oldValue, newValue));
    }

    protected <T> void fireValueChanged(WindowConfigurationEvent<T> event) {
        for (WindowConfigurationListener listener : this.windowConfigurationListeners) {
            listener.valueChanged(event);
        }
    }

    /**
     * Starts at the static default; statics are set when the class is initialized, so this reads
     * 1000 even though the static is declared below. DEFAULT_MAX_ROWS is not final, so changing it
     * affects only instances created afterwards.
     */
    private int maxLines = DEFAULT_MAX_ROWS;
    public static int DEFAULT_MAX_ROWS = 1000;

    public void setMaxLines(int maxRows) {
        this.maxLines = maxRows;
    }

    public int getMaxLines() {
        return this.maxLines;
    }

    /**
     * Neither list is serialized or copied, so they last only as long as this object; the getters
     * hand out the lists themselves for callers to edit in place.
     */
    private List<String> recentFindStrings = new ArrayList<String>();
    private List<String> recentReplaceStrings = new ArrayList<String>();

    public List<String> getRecentFindStrings() {
        return this.recentFindStrings;
    }

    public List<String> getRecentReplaceStrings() {
        return this.recentReplaceStrings;
    }

    public boolean isUseConsoleOutput() {
        return false;
    }

    public void setExportFileName(String filename) {

    }

    public String getExportFileName() {
        return "";
    }

    public String getRowSeparator() {
        return rowSeparator;
    }

    public void setRowSeparator(String rowSeparator) {
        this.rowSeparator = rowSeparator;
    }

    public String getColumnSeparator() {
        return columnSeparator;
    }

    public void setColumnSeparator(String columnSeparator) {
        this.columnSeparator = columnSeparator;
    }

    public String getColumnDelimiter() {
        return columnDelimiter;
    }

    public void setColumnDelimiter(String columnDelimiter) {
        this.columnDelimiter = columnDelimiter;
    }

    public String getDelimit() {
        return delimit;
    }

    public void setDelimit(String delimit) {
        this.delimit = delimit;
    }

    public boolean isWithColumnNames() {
        return withColumnNames;
    }

    public void setWithColumnNames(boolean withColumnNames) {
        this.withColumnNames = withColumnNames;
    }

    /**
     * No range check; any int, negative included, is stored and written back unchanged.
     */
    public void setSkipValue(int skip) {
        this.skip = skip;
    }

    public int getSkipValue() {
        return this.skip;
    }

    public void setRejectLimit(int limit) {
        this.rejectLimit = limit;
    }

    public int getRejectLimit() {
        return this.rejectLimit;
    }

    private String rowSeparator;

    private String columnSeparator;

    private String columnDelimiter;

    private String delimit;

    private boolean withColumnNames;

    private int skip;

    private int rejectLimit;

    private boolean showOnlyCurrentSchema;

    /**
     * Both actions start at CONTINUE from the initializer below and are not reset by
     * setDefaultValues.
     */
    private WheneverAction onOsError;

    private WheneverAction onSqlError;

    {
        // Runs for every instance before the constructor body, filling the import/export and
        // others defaults. The platform line separator picks the row separator name: \n gives LF,
        // \r\n gives CRLF, \r gives CR, and anything else falls back to CRLF.
        String lineSeparator = System.getProperty("line.separator");
        if (lineSeparator.equals("\n")) {
            this.rowSeparator = "LF";
        } else if (lineSeparator.equals("\r\n")) {
            this.rowSeparator = "CRLF";
        } else if (lineSeparator.equals("\r")) {
            this.rowSeparator = "CR";
        } else {
            this.rowSeparator = "CRLF";
        }
        this.columnSeparator = ",";
        this.columnDelimiter = "\"";
        this.delimit = "AUTO";
        this.withColumnNames = false;
        this.skip = 0;
        this.rejectLimit = 0;
        this.showOnlyCurrentSchema = false;

        this.onOsError = WheneverAction.CONTINUE;
        this.onSqlError = WheneverAction.CONTINUE;
    }

    /**
     * Fires a change event with boxed booleans even when the value is unchanged;
     * deserializeOthersSettings also calls it, so listeners hear restored values during loading.
     */
    public void setShowOnlyCurrentSchema(boolean b) {
        boolean oldValue = this.showOnlyCurrentSchema;
        this.showOnlyCurrentSchema = b;
        this.fireValueChanged("showOnlyCurrentSchema", oldValue, b);
    }

    public boolean isShowOnlyCurrentSchema() {
        return this.showOnlyCurrentSchema;
    }

    /**
     * Stores the SQL error action and announces it under the name onSqlError with old and new
     * values; loading through deserializeOthersSettings fires this too.
     */
    public void setOnSqlError(WheneverAction click) {
        WheneverAction oldValue = this.onSqlError;
        this.onSqlError = click;
        this.fireValueChanged("onSqlError", oldValue, click);
    }

    /**
     * Same pattern as setOnSqlError, announced under the name onOsError.
     */
    public void setOnOsError(WheneverAction click) {
        WheneverAction oldValue = this.onOsError;
        this.onOsError = click;
        this.fireValueChanged("onOsError", oldValue, click);
    }

    public WheneverAction getOnOsError() {
        return this.onOsError;
    }

    public WheneverAction getOnSqlError() {
        return this.onSqlError;
    }
}

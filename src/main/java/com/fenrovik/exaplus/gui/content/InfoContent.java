/*
 * Shows details of the object selected in the database browser inside a scroll pane. The header
 * holds an icon, a title and, for SpawnInfo objects, a toolbar of action buttons; below it sit an
 * HTML text pane and an optional read-only code preview. setObject is the entry point: it tears
 * down the previous toolbar, preview and DynamicInfo listener, rebuilds them for the new object,
 * and ends in updateInfo. Most buttons generate SQL text in a SwingWorker and open it in a new
 * MainWindow editor. Connection-dependent buttons are held as weak references and re-enabled or
 * disabled by updateAvailableConnectionObjects on executor state and access events; detach undoes
 * the listener registrations.
 */
package com.fenrovik.exaplus.gui.content;

import static com.fenrovik.exaplus.multilang.I18nHandler.i18n;

import com.fenrovik.common.executor.ExecutorEvent;
import com.fenrovik.common.executor.ExecutorListener;
import com.fenrovik.configurationserver.IconProvider;
import com.fenrovik.configurationserver.IconProviderUtils;
import com.fenrovik.configurationserver.info.DynamicInfo;
import com.fenrovik.configurationserver.info.Info;
import com.fenrovik.configurationserver.info.SpawnInfo;
import com.fenrovik.connectionpool.ExtDBAccess;
import com.fenrovik.connectionpool.LoginVisualisationUtils;
import com.fenrovik.connectionpool.events.ConnectionStateEvent;
import com.fenrovik.exaplus.EXAplusEnvironment;
import com.fenrovik.exaplus.EXAplusEnvironmentGUI;
import com.fenrovik.exaplus.EXAplusExecutor;
import com.fenrovik.exaplus.configuration.AppearanceConfiguration;
import com.fenrovik.exaplus.executor.ExecutorConnectionListener;
import com.fenrovik.exaplus.gui.MainWindow;
import com.fenrovik.exaplus.gui.PositionListener;
import com.fenrovik.exaplus.gui.color._EDC;
import com.fenrovik.exaplus.gui.content.databaseBrowser.DatabaseBrowserContent;
import com.fenrovik.exaplus.gui.content.databaseBrowser.HierarchyTreeCellRenderer;
import com.fenrovik.exaplus.gui.editor.EXAplusTextArea;
import com.fenrovik.meta.HierarchyInternalNode;
import com.fenrovik.meta.HierarchyNode;
import com.fenrovik.meta.Table;
import com.fenrovik.meta.View;
import com.fenrovik.meta.exasolution.EXASolutionColumn;
import com.fenrovik.meta.exasolution.EXASolutionConnection;
import com.fenrovik.meta.exasolution.EXASolutionConnectionEditable;
import com.fenrovik.meta.exasolution.EXASolutionRole;
import com.fenrovik.meta.exasolution.EXASolutionSchema;
import com.fenrovik.meta.exasolution.EXASolutionScript;
import com.fenrovik.meta.exasolution.EXASolutionTable;
import com.fenrovik.meta.exasolution.EXASolutionUser;
import com.fenrovik.meta.exasolution.IdentifierUtils;
import com.fenrovik.meta.exasolutionInc.EXASolutionIncMetaInformationLader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ActionMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.ScrollPaneConstants;
import javax.swing.Scrollable;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.border.EmptyBorder;

import org.w3c.dom.Element;
import org.xnap.commons.i18n.I18nManager;
import org.xnap.commons.i18n.LocaleChangeEvent;
import org.xnap.commons.i18n.LocaleChangeListener;

/**
 * Info-type content whose layout is a fixed header in the scroll pane's column header plus a
 * scrolling body; the search, position, toolbar and text-insertion hooks of the content interface
 * are empty or constant here.
 */
public class InfoContent extends AbstractContent {

    /**
     * Public so other code can show the same icon; used here both as this content's own icon and
     * for the "no info" and "no selection" placeholder states.
     */
    public static final IconProvider infoIcon = IconProviderUtils.getIconshockIconProvider("objects_info");
    static final IconProvider createDDLIcon = IconProviderUtils
            .getIconshockIconProvider("enttity_relationship_model_write");
    static final IconProvider dropIcon = IconProviderUtils.getIconshockIconProvider("clear");
    static final IconProvider renameIcon = IconProviderUtils.getIconshockIconProvider("text_box");
    static final IconProvider truncateIcon = IconProviderUtils.getIconshockIconProvider("erasure");
    static final IconProvider editIcon = IconProviderUtils.getIconshockIconProvider("editor_new");
    static final IconProvider dropDistributionKeysIcon = IconProviderUtils.getIconshockIconProvider("column_remove");
    static final IconProvider addDistributionKeysIcon = IconProviderUtils.getIconshockIconProvider("column_ok");
    static final IconProvider countRowsIcon = IconProviderUtils.getIconshockIconProvider("table_fav");
    static final IconProvider exportIcon = IconProviderUtils.getIconshockIconProvider("table_save");
    static final IconProvider importIcon = IconProviderUtils.getIconshockIconProvider("table_back");
    static final IconProvider tablePreviewIcon = IconProviderUtils.getIconshockIconProvider("table_zoom");
    static final IconProvider alterUserIcon = IconProviderUtils.getIconshockIconProvider("user_config");
    static final IconProvider createUserIcon = IconProviderUtils.getIconshockIconProvider("user_add");
    static final IconProvider createGroupIcon = IconProviderUtils.getIconshockIconProvider("group_add");
    static final IconProvider createConnectionIcon = IconProviderUtils.getIconshockIconProvider("database_add");
    static final IconProvider openSchemaIcon = IconProviderUtils.getIconshockIconProvider("refresh");

    /**
     * Size at which updateInfo asks the icon provider for the header icon.
     */
    final Dimension dim = new Dimension(32, 32);
    final EXAplusEnvironment env;
    final JPanel iconAndTitle = new JPanel();
    /**
     * iconShown and titleShown record whether iconLbl and titleLbl are currently children of
     * iconAndTitle, so updateInfo adds or removes each label only on a change of state.
     */
    boolean iconShown = false;
    final JLabel iconLbl = new JLabel();
    boolean titleShown = false;
    final JLabel titleLbl = new JLabel();
    /**
     * Row count passed to objectPreview by the preview button. Being a field, a value typed for
     * one table or view carries over to the next object shown; the field listener only stores
     * non-negative parsed values.
     */
    private long rows = 10;

    /**
     * Lets focus handling map the scroll pane back to this content through getContent.
     */
    class Focusable_ScrollPane extends JScrollPane implements FocusableContentComponent {

        public Focusable_ScrollPane(Component c) {
            super(c);
        }

        @Override
        public Content getContent() {
            return InfoContent.this;
        }
    }

    /**
     * Body panel of the scroll pane: unit and block scrolling both move 20 pixels, and since it
     * tracks neither viewport width nor height it keeps its own size and the scroll pane scrolls
     * instead of squeezing it.
     */
    class ScrollablePanel extends JPanel implements Scrollable {

        @Override
        public Dimension getPreferredScrollableViewportSize() {
            return null;
        }

        @Override
        public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
            return 20;
        }

        @Override
        public boolean getScrollableTracksViewportHeight() {
            return false;
        }

        @Override
        public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
            return 20;
        }

        @Override
        public boolean getScrollableTracksViewportWidth() {
            return false;
        }

    }

    /**
     * Returned by getComponent; its column header view is iconAndTitle, so title and toolbar stay
     * fixed while the body scrolls.
     */
    final JScrollPane scrollPane;
    /**
     * Holds textField in CENTER and, for SpawnInfo objects whose shouldShowText is true, the
     * preview in SOUTH.
     */
    final JPanel textFieldAndEditor = new ScrollablePanel();
    final JTextPane textField;
    /**
     * Non-null only while the current object is a SpawnInfo; removed and recreated by every
     * setObject call.
     */
    private EXAplusTextArea preview;
    /**
     * Supplies the executor whose listeners this content registers, and is cast to MainWindow by
     * the button actions; cleared in detach.
     */
    ExecutorHolder executorHolder;

    /**
     * On a language change only the content's title and tooltip are re-fired to listeners; the
     * header and body texts keep their old language until the next setObject or placeholder
     * update.
     */
    private LocaleChangeListener localeChangeListener = new LocaleChangeListener() {

        @Override
        public void localeChanged(LocaleChangeEvent event) {
            fireConfigurationChanged("title", null, getName());
            fireConfigurationChanged("tooltip", null, getTooltip());
        }
    };

    /**
     * Buttons whose enabled state follows executor readiness. Weak references let buttons of a
     * replaced toolbar be collected without explicit unregistering; cleared entries are pruned in
     * updateAvailableConnectionObjects. Guarded by this object's monitor, like the adds in
     * setObject.
     */
    private List<WeakReference<Component>> refs = new ArrayList<WeakReference<Component>>();
    /**
     * Every connection state, reconnect or access change recomputes the enabled state of the
     * tracked buttons.
     */
    private ExecutorConnectionListener executorConnectionListener = new ExecutorConnectionListener() {

        @Override
        public void stateChanged(ConnectionStateEvent event) {
            updateAvailableConnectionObjects();

        }

        @Override
        public void reconnected(ExtDBAccess access) {
            updateAvailableConnectionObjects();
        }

        @Override
        public void accessChanged(ExtDBAccess oldAccess, ExtDBAccess access) {
            updateAvailableConnectionObjects();
        }
    };

    /**
     * Reads the executor's readiness once, then enables every live tracked button when ready and
     * disables it otherwise. Iteration runs over a copy so that removing cleared references does
     * not break the loop; for example, after a table toolbar is replaced and its four buttons are
     * collected, the next event drops those four entries.
     */
    protected synchronized void updateAvailableConnectionObjects() {
        final boolean ready = executorHolder.getExecutor().isReady();

        for (final WeakReference<Component> ref : new ArrayList<WeakReference<Component>>(refs)) {
            final Component b = ref.get();
            if (b == null)
                // Garbage collected
                refs.remove(ref);
            else
                b.setEnabled(ready);
        }
    }

    /**
     * Of all executor events only executionStateChanged matters here; the rest are deliberately
     * ignored.
     */
    private ExecutorListener executorListener = new ExecutorListener() {

        @Override
        public void frameOpened(ExecutorEvent e) {
            // do nothing
        }

        @Override
        public void frameClose(ExecutorEvent e) {
            // do nothing
        }

        @Override
        public void sqlException(ExecutorEvent e) {
            // do nothing
        }

        @Override
        public void ioException(ExecutorEvent e) {
            // do nothing

        }

        @Override
        public void executeCommandStarted(ExecutorEvent e) {
            // do nothing

        }

        @Override
        public void executeCommandFinished(ExecutorEvent e) {
            // do nothing

        }

        @Override
        public void executeLineStarted(ExecutorEvent e) {
            // do nothing

        }

        @Override
        public void executeLineFinished(ExecutorEvent e) {
            // do nothing

        }

        @Override
        public void executionStateChanged(ExecutorEvent e) {
            // Starting or finishing an execution can change readiness, so button states are
            // refreshed.
            updateAvailableConnectionObjects();
        }

        @Override
        public void runtimeException(ExecutorEvent e) {
            // do nothing

        }

        @Override
        public void syntaxError(ExecutorEvent e) {
            // do nothing

        }

        @Override
        public void batchOpened(ExecutorEvent e) {
            // do nothing

        }

        @Override
        public void batchClosed(ExecutorEvent e) {
            // do nothing

        }

        @Override
        public void comment(ExecutorEvent e) {
            // do nothing

        }

        @Override
        public void preResultSetPrinting(ExecutorEvent e) {
            // do nothing

        }

        @Override
        public void postResultSetPrinting(ExecutorEvent e) {
            // do nothing

        }

    };

    /**
     * The object currently displayed. Several button listeners read this field when clicked rather
     * than capturing it, which is consistent because each setObject replaces the whole toolbar.
     */
    private Info info;
    /**
     * Present only while a SpawnInfo is shown; setObject removes it from the header before
     * building a new one.
     */
    private JToolBar infoToolbar;

    /**
     * Picks the thread's context class loader if set, otherwise the class's own loader, otherwise
     * the system loader. For example, with no context loader and a class from the bootstrap loader
     * (whose getClassLoader returns null), the system loader is returned.
     */
    private ClassLoader findClassLoaderForContext(Class<?> context) {
        final ClassLoader t = Thread.currentThread().getContextClassLoader();
        final ClassLoader c = context.getClassLoader();
        final ClassLoader s = ClassLoader.getSystemClassLoader();
        return t == null ? c == null ? s : c : t;
    }

    /**
     * Registers the executor and locale listeners that detach later removes, builds the fixed
     * layout, and ends with the "no element selected" placeholder so the panel is never blank
     * before the first setObject.
     */
    public InfoContent(ExecutorHolder contentContainer, EXAplusEnvironment env) {
        super();
        this.executorHolder = contentContainer;
        this.env = env;

        /*
         * The text pane is created with a context class loader chosen for its class; the previous loader is
         * restored afterwards.
         */
        final Thread currentThread = Thread.currentThread();
        final ClassLoader oldClassLoader = currentThread.getContextClassLoader();

        // If the lookup fails the exception is swallowed and textPaneClass stays null.
        Class<?> textPaneClass = null;
        try {
            textPaneClass = Class.forName("javax.swing.JTextPane");
        } catch (ClassNotFoundException ex) {
        }
        try {
            // The context loader is swapped only around the JTextPane construction; the finally
            // block restores the previous loader even if construction throws.
            currentThread.setContextClassLoader(findClassLoaderForContext(textPaneClass));
            textField = new JTextPane();
        } finally {
            currentThread.setContextClassLoader(oldClassLoader);
        }

        preview = null;
        // Both listeners must be removed in detach, otherwise the executor keeps this content
        // reachable.
        executorHolder.getExecutor().addExecutorListener(executorListener);
        executorHolder.getExecutor().addExecutorAccessListener(executorConnectionListener);

        iconAndTitle.setLayout(new BorderLayout());
        iconAndTitle.setBackground(_EDC.TEXTFIELD_DEFAULT);
        textFieldAndEditor.setLayout(new BorderLayout());
        textFieldAndEditor.add(textField, BorderLayout.CENTER);

        // Non-opaque with a fully transparent background, so the panel behind the text pane shows
        // through.
        textField.setOpaque(Boolean.FALSE);
        textField.setBackground(new Color(0, 0, 0, 0));

        // The up/down caret and selection actions are disabled, so those key bindings no longer
        // move the caret inside the pane.
        ActionMap am = textField.getActionMap();
        am.get("caret-down").setEnabled(false);
        am.get("caret-up").setEnabled(false);
        am.get("selection-up").setEnabled(false);
        am.get("selection-down").setEnabled(false);

        scrollPane = new Focusable_ScrollPane(textFieldAndEditor);
        // Starts with no horizontal scroll bar; setObject switches the policy to AS_NEEDED for
        // every Info object it shows.
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        iconLbl.setBorder(new EmptyBorder(5, 5, 5, 15));
        // The title uses the text pane's font enlarged to 18 points.
        titleLbl.setFont(textField.getFont().deriveFont(18.0f));

        textField.setEditable(false);
        // HTML content type must be set before updateNoSelect calls setText, so that the
        // placeholder and all info texts are rendered as HTML.
        textField.setContentType("text/html");

        updateNoSelect();
        I18nManager.getInstance().addLocaleChangeListener(localeChangeListener);
    }

    /**
     * Registered only on DynamicInfo objects; re-reads the info text on whatever thread fires the
     * event and posts the setText onto the Swing event thread.
     */
    ActionListener infoListener = new ActionListener() {

        @Override
        public void actionPerformed(ActionEvent e) {

            final String txt = info.getInfo();
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    textField.setText(txt);
                }
            });
        }
    };

    /**
     * Returns false and shows the "no info" placeholder for anything that is not an Info, true
     * otherwise. The invoker matters only for the icon fallback. Teardown of the previous toolbar,
     * preview and listener happens first, so a rejected object still leaves no stale buttons or
     * listener behind.
     */
    public boolean setObject(Object o, Object invoker) {
        final boolean dbBrowserInvoker = invoker instanceof DatabaseBrowserContent;
        if (infoToolbar != null) {
            iconAndTitle.remove(infoToolbar);
            infoToolbar = null;
        }
        if (preview != null) {
            textFieldAndEditor.remove(preview);
            preview = null;
        }
        // The listener is removed from the previous object before info is reassigned, so an old
        // DynamicInfo cannot overwrite the new text.
        if (info instanceof DynamicInfo) {
            ((DynamicInfo) info).removeInfoListener(infoListener);
        }
        if (!(o instanceof Info)) {
            updateNoInfo();
            return false;
        }

        this.info = (Info) o;
        final String name = info.getName();
        final String txt = info.getInfo();
        IconProvider icon = info.getIcon();
        // Objects without their own icon get the tree renderer's icon, but only when the database
        // browser made the selection.
        if (icon == null && dbBrowserInvoker) {
            icon = HierarchyTreeCellRenderer.getIcon(o);
        }
        if (info instanceof DynamicInfo) {
            ((DynamicInfo) info).addInfoListener(infoListener);
        }

        // Spawnable objects get a code preview and a toolbar whose buttons depend on the object's
        // type and flags; all other Info objects only show icon, title and text.
        if (info instanceof SpawnInfo) {
            final SpawnInfo spawnInfo = (SpawnInfo) info;
            scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

            // The environment must be an EXAplusEnvironmentGUI here; the cast fails otherwise.
            preview = new EXAplusTextArea((EXAplusEnvironmentGUI) this.env, null);
            preview.setEditable(false);
            preview.setPopupMenu(null);
            preview.setText(spawnInfo.getShowText(getComponent()));
            // Alpha 0 makes the preview background fully transparent despite the RGB values.
            preview.setBackground(new Color(1, 1, 1, 0));
            preview.setOpaque(Boolean.FALSE);
            // For scripts the highlighting mode follows the language: exactly "R" gives R mode,
            // exactly "PYTHON" gives Python mode, and any other value, including null or lower
            // case, gives LUA mode. Other spawnable objects keep the preview's default mode.
            if (spawnInfo instanceof EXASolutionScript) {
                final EXASolutionScript script = (EXASolutionScript) spawnInfo;
                if ("R".equals(script.getLanguage())) {
                    preview.setRMode();
                } else if ("PYTHON".equals(script.getLanguage()))
                    preview.setPythonMode();
                else {
                    preview.setLUAmode();
                }
            }

            infoToolbar = new JToolBar();
            infoToolbar.setRollover(true);
            infoToolbar.setFloatable(false);

            // Icon and tooltip are chosen by separate type checks: the icon tests user, role and
            // editable connection, while the tooltip tests role, connection and user, with generic
            // "Create DDL" texts as fallback for both.
            if (spawnInfo.shouldShowCreateDDLText()) {
                final JButton createDDLBtn = new JButton();
                if (spawnInfo instanceof EXASolutionUser) {
                    createUserIcon.applyToButton(createDDLBtn, IconProviderUtils.OBJECTINFO_TOOLBAR_DIM);
                } else if (spawnInfo instanceof EXASolutionRole) {
                    createGroupIcon.applyToButton(createDDLBtn, IconProviderUtils.OBJECTINFO_TOOLBAR_DIM);
                } else if (spawnInfo instanceof EXASolutionConnectionEditable) {
                    createConnectionIcon.applyToButton(createDDLBtn, IconProviderUtils.OBJECTINFO_TOOLBAR_DIM);
                } else
                    createDDLIcon.applyToButton(createDDLBtn, IconProviderUtils.OBJECTINFO_TOOLBAR_DIM);
                if (info instanceof EXASolutionRole) {
                    createDDLBtn.setToolTipText(i18n.tr("Create new role"));
                } else if (info instanceof EXASolutionConnection) {
                    createDDLBtn.setToolTipText(i18n.tr("Create new connection"));
                } else if (info instanceof EXASolutionUser) {
                    createDDLBtn.setToolTipText(i18n.tr("Create new user"));
                } else {
                    createDDLBtn.setToolTipText(i18n.tr("Create DDL"));
                }
                createDDLBtn.addActionListener(new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // Pattern shared by most buttons below: set the wait cursor, generate the
                        // SQL in doInBackground off the event thread, then in done (on the event
                        // thread) open a new editor only for non-empty text and restore the
                        // default cursor. If generation throws, txt stays empty, no editor opens,
                        // and done still restores the cursor.
                        getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        new SwingWorker<Object, Object>() {

                            String txt = "";

                            @Override
                            protected Object doInBackground() throws Exception {
                                txt = spawnInfo.getCreateDDLText();
                                return new Object();
                            }

                            @Override
                            protected void done() {
                                if (txt.length() > 0) {
                                    ((MainWindow) executorHolder).createEditor(txt);
                                }
                                getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                            }
                        }.execute();

                    }
                });
                infoToolbar.add(createDDLBtn);
            }
            // Drop is offered when the object asks for it but is disabled for system objects.
            if (spawnInfo.shouldShowDropText()) {
                final JButton dropBtn = new JButton();
                dropIcon.applyToButton(dropBtn, IconProviderUtils.OBJECTINFO_TOOLBAR_DIM);

                dropBtn.setToolTipText(i18n.tr("Drop"));
                dropBtn.addActionListener(new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        new SwingWorker<Object, Object>() {

                            String txt = "";

                            @Override
                            protected Object doInBackground() throws Exception {
                                txt = spawnInfo.getDropText();
                                return new Object();
                            }

                            @Override
                            protected void done() {
                                if (txt.length() > 0) {
                                    ((MainWindow) executorHolder).createEditor(txt);
                                }
                                getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                            }
                        }.execute();
                    }
                });
                infoToolbar.add(dropBtn);

                // isSystemObject also checks ancestors, so objects inside a system schema are
                // protected too.
                if (isSystemObject(spawnInfo)) {
                    dropBtn.setEnabled(false);
                } else {
                    dropBtn.setEnabled(true);
                }
            }
            // Rename button; for users a change-password button is added before it.
            if (spawnInfo.shouldShowRenameText()) {
                JButton alterBtn = null;
                final JButton renameBtn = new JButton();
                renameBtn.setToolTipText(i18n.tr("Rename"));
                renameIcon.applyToButton(renameBtn, IconProviderUtils.OBJECTINFO_TOOLBAR_DIM);

                if (spawnInfo instanceof EXASolutionUser) {
                    alterBtn = new JButton();
                    alterBtn.setToolTipText(i18n.tr("Change Password"));
                    alterUserIcon.applyToButton(alterBtn, IconProviderUtils.OBJECTINFO_TOOLBAR_DIM);
                    alterBtn.addActionListener(new ActionListener() {

                        @Override
                        public void actionPerformed(ActionEvent e) {
                            // Unlike the other actions, the password statement is built directly
                            // on the event thread without a worker or wait cursor.
                            if (executorHolder instanceof MainWindow) {
                                ((MainWindow) executorHolder).createEditor(EXASolutionIncMetaInformationLader
                                        .createChangePassword((EXASolutionUser) spawnInfo));
                            }
                        }
                    });
                }

                renameBtn.addActionListener(new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        if (executorHolder instanceof MainWindow) {
                            getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                            new SwingWorker<Object, Object>() {

                                String txt = "";

                                @Override
                                protected Object doInBackground() throws Exception {
                                    txt = spawnInfo.getRenameText();
                                    return new Object();
                                }

                                @Override
                                protected void done() {
                                    if (txt.length() > 0) {
                                        ((MainWindow) executorHolder).createEditor(txt);
                                    }
                                    getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                                }
                            }.execute();
                        }
                    }
                });
                if (alterBtn != null) {
                    infoToolbar.add(alterBtn);
                }
                infoToolbar.add(renameBtn);

                if (isSystemObject(spawnInfo)) {
                    renameBtn.setEnabled(false);
                } else {
                    renameBtn.setEnabled(true);
                }
            }
            // getEditorText is evaluated once here just to decide whether to show the button, and
            // again in the background when the button is clicked.
            if (spawnInfo.getEditorText(getComponent()) != null) {
                final JButton editBtn = new JButton();
                editBtn.setToolTipText(i18n.tr("Edit"));
                editIcon.applyToButton(editBtn, IconProviderUtils.OBJECTINFO_TOOLBAR_DIM);

                editBtn.addActionListener(new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        if (executorHolder instanceof MainWindow) {
                            getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                            new SwingWorker<Object, Object>() {

                                String txt = "";

                                @Override
                                protected Object doInBackground() throws Exception {
                                    txt = spawnInfo.getEditorText(getComponent());
                                    return new Object();
                                }

                                @Override
                                protected void done() {
                                    if (txt.length() > 0) {
                                        ((MainWindow) executorHolder).createEditor(txt);
                                    }
                                    getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                                }
                            }.execute();
                        }
                    }
                });
                infoToolbar.add(editBtn);
            }
            // Tables get a truncate button; the worker casts info to EXASolutionTable at click
            // time.
            if (info instanceof Table) {
                final JButton truncateBtn = new JButton();
                truncateBtn.setToolTipText(i18n.tr("Truncate"));
                truncateIcon.applyToButton(truncateBtn, IconProviderUtils.OBJECTINFO_TOOLBAR_DIM);
                truncateBtn.addActionListener(new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        if (executorHolder instanceof MainWindow) {
                            getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                            new SwingWorker<Object, Object>() {

                                String txt = "";

                                @Override
                                protected Object doInBackground() throws Exception {
                                    txt = EXASolutionIncMetaInformationLader.createTruncateTable((EXASolutionTable) info);
                                    return new Object();
                                }

                                @Override
                                protected void done() {
                                    if (txt.length() > 0) {
                                        ((MainWindow) executorHolder).createEditor(txt);
                                    }
                                    getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                                }
                            }.execute();
                        }

                    }
                });
                infoToolbar.add(truncateBtn);

                if (isSystemObject(spawnInfo)) {
                    truncateBtn.setEnabled(false);
                } else {
                    truncateBtn.setEnabled(true);
                }

            }

            // Columns get a modify button that reuses the edit icon.
            if (info instanceof EXASolutionColumn) {
                final JButton modifyBtn = new JButton();
                modifyBtn.setToolTipText(i18n.tr("Modify"));
                editIcon.applyToButton(modifyBtn, IconProviderUtils.OBJECTINFO_TOOLBAR_DIM);
                modifyBtn.addActionListener(new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        if (executorHolder instanceof MainWindow) {
                            getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                            new SwingWorker<Object, Object>() {

                                String txt = "";

                                @Override
                                protected Object doInBackground() throws Exception {
                                    txt = EXASolutionIncMetaInformationLader
                                            .createModifyColumn((EXASolutionColumn) info);
                                    return new Object();
                                }

                                @Override
                                protected void done() {
                                    if (txt.length() > 0) {
                                        ((MainWindow) executorHolder).createEditor(txt);
                                    }
                                    getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                                }
                            }.execute();
                        }

                    }
                });
                infoToolbar.add(modifyBtn);

                if (isSystemObject(spawnInfo)) {
                    modifyBtn.setEnabled(false);
                } else {
                    modifyBtn.setEnabled(true);
                }
            }

            // Schemas get change-owner and open-schema buttons; only the latter depends on
            // executor readiness.
            if (info instanceof EXASolutionSchema) {
                final JButton changeOwnerBtn = new JButton();
                changeOwnerBtn.setToolTipText(i18n.tr("Change owner"));
                alterUserIcon.applyToButton(changeOwnerBtn, IconProviderUtils.OBJECTINFO_TOOLBAR_DIM);
                changeOwnerBtn.addActionListener(new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        if (executorHolder instanceof MainWindow) {
                            getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                            new SwingWorker<Object, Object>() {

                                String txt = "";

                                @Override
                                protected Object doInBackground() throws Exception {
                                    txt = EXASolutionIncMetaInformationLader
                                            .createChangeOwnerSchema((EXASolutionSchema) info);
                                    return new Object();
                                }

                                @Override
                                protected void done() {
                                    if (txt.length() > 0) {
                                        ((MainWindow) executorHolder).createEditor(txt);
                                    }
                                    getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                                }
                            }.execute();
                        }

                    }
                });
                infoToolbar.add(changeOwnerBtn);

                if (isSystemObject(spawnInfo)) {
                    changeOwnerBtn.setEnabled(false);
                } else {
                    changeOwnerBtn.setEnabled(true);
                }

                final JButton openSchemaBtn = new JButton();
                openSchemaBtn.setToolTipText(i18n.tr("Open schema"));
                openSchemaIcon.applyToButton(openSchemaBtn, IconProviderUtils.OBJECTINFO_TOOLBAR_DIM);
                openSchemaBtn.addActionListener(new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // Switching schema is refused with an error dialog while the executor is
                        // running a statement.
                        if (executorHolder.getExecutor().isExecuting()) {
                            JOptionPane.showMessageDialog((MainWindow) executorHolder,
                                    i18n.tr("Cannot change the schema while executing."), i18n
                                            .tr("Could not change schema."), JOptionPane.ERROR_MESSAGE);
                        } else {
                            getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                            new SwingWorker<Object, Object>() {

                                @Override
                                protected Object doInBackground() throws Exception {
                                    // The schema name goes through
                                    // IdentifierUtils.quoteIfNeccessary before being embedded in
                                    // the statement; no editor is opened, the statement is
                                    // executed directly.
                                    executorHolder.getExecutor().executeText(
                                            null,
                                            "open schema "
                                                    + IdentifierUtils.quoteIfNeccessary(info.getName())
                                                    + ";" );
                                    return new Object();
                                }

                                @Override
                                protected void done() {
                                    getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                                }
                            }.execute();
                        }
                    }
                });
                infoToolbar.add(openSchemaBtn);
                // Disabled when the session's current position already equals this schema. This is
                // evaluated only once here; later readiness events set the button's enabled state
                // to the executor's readiness alone.
                openSchemaBtn.setEnabled(!executorHolder.getExecutor().getAccess().getMetaInformationServer()
                        .getSessionInformation().getPosition().equals(info));

                // Synchronized on the same monitor as updateAvailableConnectionObjects, which may
                // be iterating over refs at the same time.
                synchronized (InfoContent.this) {
                    refs.add(new WeakReference<Component>(openSchemaBtn));
                }
            }

            // Tables and views share export, count and preview; import is added for everything
            // except views.
            if (info instanceof View || info instanceof Table) {
                infoToolbar.add(new JToolBar.Separator());

                final JPanel panel = new JPanel();

                final JButton exportBtn = new JButton();
                exportBtn.setToolTipText(i18n.tr("Export"));
                exportIcon.applyToButton(exportBtn, IconProviderUtils.OBJECTINFO_TOOLBAR_DIM);
                exportBtn.addActionListener(new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        ((MainWindow) executorHolder).mainWindowExecutorController.exportTableToFile((HierarchyNode) info);
                    }
                });
                infoToolbar.add(exportBtn);

                JButton importBtn = null;
                if (!(info instanceof View)) {
                    importBtn = new JButton();
                    importBtn.setToolTipText(i18n.tr("Import"));
                    importIcon.applyToButton(importBtn, IconProviderUtils.OBJECTINFO_TOOLBAR_DIM);
                    importBtn.addActionListener(new ActionListener() {

                        @Override
                        public void actionPerformed(ActionEvent e) {
                            ((MainWindow) executorHolder).mainWindowExecutorController
                                    .importTableFromFile((HierarchyNode) info);
                        }
                    });

                    if (isSystemObject(spawnInfo)) {
                        importBtn.setEnabled(false);
                    } else {
                        importBtn.setEnabled(true);
                    }

                    infoToolbar.add(importBtn);
                }
                infoToolbar.add(new JToolBar.Separator());

                final JButton countBtn = new JButton();
                countBtn.setToolTipText(i18n.tr("Count rows"));
                countRowsIcon.applyToButton(countBtn, IconProviderUtils.OBJECTINFO_TOOLBAR_DIM);

                countBtn.addActionListener(new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        ((MainWindow) executorHolder).mainWindowExecutorController.countRows((HierarchyNode) info);
                    }
                });
                infoToolbar.add(countBtn);

                final JButton previewBtn = new JButton();
                if (info instanceof Table) {
                    previewBtn.setToolTipText(i18n.tr("Table preview"));
                    panel.setToolTipText(i18n.tr("Set number of rows of table preview"));
                } else {
                    previewBtn.setToolTipText(i18n.tr("View preview"));
                    panel.setToolTipText(i18n.tr("Set number of rows of view preview"));
                }
                tablePreviewIcon.applyToButton(previewBtn, IconProviderUtils.OBJECTINFO_TOOLBAR_DIM);

                previewBtn.addActionListener(new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        ((MainWindow) executorHolder).mainWindowExecutorController.objectPreview((HierarchyNode) info, rows);
                    }
                });
                infoToolbar.add(previewBtn);

                final JLabel open = new JLabel("(");
                // The row field starts from the current rows value and is three columns wide.
                final JTextField field = new JTextField("" + rows, 3);
                field.getDocument().addDocumentListener(new LoginVisualisationUtils.DocumentUpdateListener() {

                    @Override
                    public void update() {
                        // Empty text leaves rows unchanged. "25" sets rows to 25; "-1" is turned
                        // into a NumberFormatException and "abc" or a value beyond the long range
                        // fails to parse, so in those cases rows keeps its previous value.
                        if (field.getText().length() > 0) {
                            try {
                                Long f = Long.parseLong(field.getText());
                                if (f < 0) {
                                    throw new NumberFormatException();
                                }
                                field.setBackground(_EDC.TEXTFIELD_DEFAULT);
                                rows = f;

                            } catch (NumberFormatException nfe) {
                                field.setBackground(_EDC.TEXTFIELD_DEFAULT);
                            }
                        }
                    }

                });
                final JLabel end = new JLabel(i18n.tr("rows") + ")");

                panel.add(open);
                panel.add(field);
                panel.add(end);
                panel.setBackground(_EDC.TEXTFIELD_DEFAULT);
                infoToolbar.add(panel);

                // Top margin of 4 pixels above the toolbar.
                infoToolbar.setMargin(new Insets(4, 0, 0, 0));

                // Only these four buttons, plus open-schema, follow executor readiness; drop,
                // rename, truncate and the others keep the state chosen when they were built.
                synchronized (InfoContent.this) {
                    refs.add(new WeakReference<Component>(countBtn));
                    refs.add(new WeakReference<Component>(previewBtn));
                    if (importBtn != null) {
                        refs.add(new WeakReference<Component>(importBtn));
                    }
                    refs.add(new WeakReference<Component>(exportBtn));
                }
            }

            // The preview is built for every spawnable object but is added to the body only when
            // shouldShowText is true.
            if (spawnInfo.shouldShowText()) {
                textFieldAndEditor.add(preview, BorderLayout.SOUTH);
            }

            // The toolbar goes below the icon and title in the fixed header.
            iconAndTitle.add(infoToolbar, BorderLayout.SOUTH);

            updateInfo(name, icon, txt, false);
        } else {
            scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            updateInfo(name, icon, txt, false);
        }

        // Resets both scroll bars to the top-left. invokeLater defers this until after the current
        // event handling, so it applies to the newly built content rather than the previous one.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                final JScrollBar verticalBar = scrollPane.getVerticalScrollBar();
                if (verticalBar.isVisible()) {
                    verticalBar.setValue(0);
                }
                final JScrollBar horizontalBar = scrollPane.getHorizontalScrollBar();
                if (horizontalBar.isVisible()) {
                    horizontalBar.setValue(0);
                }
            }
        });
        return true;
    }

    /**
     * True when the name exactly matches one of the fixed names, case-sensitively, or when any
     * ancestor reached through getPrimaryPosition does. For example, a table inside schema SYS
     * gives true through its parent, while a schema named "sys" gives false. Climbing stops at the
     * first ancestor that is not an Info.
     */
    private boolean isSystemObject(Info info) {
        final String name = info.getName();
        final String[] specials = {"DBA", "PUBLIC", "SYS", "EXA_STATISTICS"};
        for (String s : specials) {
            if (name.equals(s)) {
                return true;
            }
        }

        if (info instanceof HierarchyNode) {
            final HierarchyInternalNode node = ((HierarchyNode) info).getPrimaryPosition();
            if (!(node instanceof Info) || node == null)
                return false;
            return isSystemObject(node);
        }

        return false;
    }

    /**
     * Shown when setObject receives a non-Info object.
     */
    protected void updateNoInfo() {
        updateInfo(i18n.tr("No info"), infoIcon, i18n.tr("No info available for this object."), false);
    }

    /**
     * Initial state set by the constructor.
     */
    protected void updateNoSelect() {
        updateInfo(i18n.tr("No element selected"), infoIcon,
                i18n.tr("You need to select an element in the database browser to get info here."), false);
    }

    /**
     * Rebuilds the header and replaces the body text. The header is iconAndTitle when a title or
     * icon is given, otherwise an empty panel. The title goes into the BorderLayout centre and the
     * icon to the west, alongside any toolbar in the south; the shown flags keep each label from
     * being added twice.
     */
    protected void updateInfo(String info, IconProvider icon, String text, boolean selected) {
        boolean any = false;
        if (info != null) {
            any = true;
        }
        if (icon != null) {
            any = true;
        }
        if (any) {
            scrollPane.setColumnHeaderView(iconAndTitle);
        } else {
            scrollPane.setColumnHeaderView(new JPanel());
        }
        if (info != null) {
            titleLbl.setText(info);
            if (!titleShown) {
                iconAndTitle.add(titleLbl);
            }
        } else {
            if (titleShown) {
                iconAndTitle.remove(titleLbl);
            }
        }
        // Flags are updated after the add or remove so the next call compares against the actual
        // children.
        titleShown = info != null;

        if (icon != null) {
            iconLbl.setIcon(icon.getIcon(dim));
            if (!iconShown) {
                iconAndTitle.add(iconLbl, BorderLayout.WEST);
            }
        } else {
            if (iconShown) {
                iconAndTitle.remove(iconLbl);
            }
        }
        iconShown = icon != null;
        // Replaces the whole body text; for placeholders this also clears whatever the previous
        // object showed.
        textField.setText(text);
        scrollPane.updateUI();
    }

    /**
     * Appearance settings reach only the info text pane, not the preview or header labels.
     */
    @Override
    public void apply(AppearanceConfiguration conf) {
        conf.applyTo(textField);
    }

    @Override
    public void insertText(String text) {
    }

    /**
     * Closing hides the content, so it survives to be shown again.
     */
    @Override
    public boolean isHideOnClose() {
        return true;
    }

    @Override
    public boolean hasPosition() {
        return false;
    }

    @Override
    public boolean hasToolbar() {
        return false;
    }

    @Override
    public boolean isCloseable() {
        return true;
    }

    @Override
    public void addPositionListener(PositionListener listener) {
    }

    @Override
    public void apply(Element node) {
    }

    /**
     * Button actions set wait and default cursors on this scroll pane directly, not through
     * setCursor below.
     */
    @Override
    public JComponent getComponent() {
        return scrollPane;
    }

    @Override
    public JToolBar createToolBar() {
        return null;
    }

    @Override
    public String getName() {
        return i18n.tr("Object Info");
    }

    @Override
    public void removePositionListener(PositionListener listener) {
    }

    /**
     * Deliberately a no-op; the wait cursor is managed on the scroll pane by the button workers.
     */
    @Override
    public void setCursor(Cursor cursor) {
    }

    @Override
    public IconProvider getIcon() {
        return infoIcon;
    }

    @Override
    public ContentType getType() {
        return ContentType.Info;
    }

    @Override
    public String getTooltip() {
        return i18n.tr("Detailed information of chosen tree element");
    }

    @Override
    public void triggerFindDialog(MainWindow mainWindow) {
    }

    @Override
    public void postFindAction() {
    }

    @Override
    public boolean isInActiveSearchState() {
        return false;
    }

    @Override
    public void setSplitContainer(SplitContainer splitContainer) {
        // InfoContent does not need splitContainer
    }

    @Override
    public int focusPriority() {
        return 8;
    }

    /**
     * Reverses every registration: locale listener, the current DynamicInfo listener and both
     * executor listeners.
     */
    @Override
    public void detach() {
        I18nManager.getInstance().removeLocaleChangeListener(localeChangeListener);
        if (info instanceof DynamicInfo) {
            ((DynamicInfo) info).removeInfoListener(infoListener);
        }
        // A missing executor is tolerated so detach still completes.
        final EXAplusExecutor exec = executorHolder.getExecutor();
        if (exec != null) {
            exec.removeExecutorListener(executorListener);
            exec.removeExecutorAccessListener(executorConnectionListener);
        }
        // Cleared only after the executor listeners are gone, because
        // updateAvailableConnectionObjects dereferences executorHolder when they fire.
        executorHolder = null;
        super.detach();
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
    public void doPostShowAction() {
    }
}

/*
 * Shows the fold structure of the most recently selected editor as a tree in a dockable panel. The
 * constructor builds a JTree backed by an OutlineTreeModel and pairs it, inside a scroll pane,
 * with a text search box. It also subscribes to the main window's content selection, so each newly
 * selected editor hands its text area's fold manager to the model, which then rebuilds the tree
 * whenever that fold manager fires a property change. A locale listener re-publishes the
 * translated title and tooltip, and detach unregisters it. Most other content callbacks are empty
 * or return fixed values.
 */
package com.fenrovik.exaplus.gui.content.outline;

import com.fenrovik.configurationserver.IconProvider;
import com.fenrovik.configurationserver.IconProviderUtils;
import com.fenrovik.exaplus.EXAplusEnvironmentGUI;
import com.fenrovik.exaplus.configuration.AppearanceConfiguration;
import com.fenrovik.exaplus.gui.ContentSelectionEvent;
import com.fenrovik.exaplus.gui.ContentSelectionListener;
import com.fenrovik.exaplus.gui.MainWindow;
import com.fenrovik.exaplus.gui.PositionListener;
import com.fenrovik.exaplus.gui.content.AbstractContent;
import com.fenrovik.exaplus.gui.content.ContentType;
import com.fenrovik.exaplus.gui.content.EditorContent;
import com.fenrovik.exaplus.gui.content.ExecutorHolder;
import com.fenrovik.exaplus.gui.content.HistoryContent;
import com.fenrovik.exaplus.gui.content.JPanel_FocusableContentComponent;
import com.fenrovik.exaplus.gui.content.JTreeTextSearch;
import com.fenrovik.exaplus.gui.content.SplitContainer;
import com.fenrovik.exaplus.gui.content.TextSearchJSplitPane;
import com.fenrovik.exaplus.gui.utils.UserFriendlyWrappingTreeModel;
import com.fenrovik.exaplus.multilang.I18nHandler;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.util.Enumeration;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

import org.fife.ui.rsyntaxtextarea.folding.FoldManager;
import org.xnap.commons.i18n.I18nManager;
import org.xnap.commons.i18n.LocaleChangeEvent;
import org.xnap.commons.i18n.LocaleChangeListener;

/**
 * Panel showing the code outline (folds) of the currently selected editor
 */
public class OutlineContent extends AbstractContent {
    /**
     * Static, so all outline panels share one icon provider; returned by getIcon.
     */
    public final static IconProvider outlineIcon = IconProviderUtils.getIconshockIconProvider("database");
    public static final IconProvider refreshIcon = IconProviderUtils.getIconshockIconProvider("refresh");

    /**
     * Cast to MainWindow in the constructor to subscribe to content selection; set to null in
     * detach.
     */
    ExecutorHolder executorHolder;
    final EXAplusEnvironmentGUI env;

    final JTree tree;
    final JPanel component;
    UserFriendlyWrappingTreeModel userFriendlyModel;
    Enumeration<TreePath> paths;
    boolean rebuildingProcessWorking = false;
    volatile boolean restartRebuildingProcess = false;
    private TextSearchJSplitPane searchBoxSplitter;
    private OutlineTreeModel model;
    /**
     * Editor whose fold manager the model currently shows; the selection listener compares against
     * it with equals so that reselecting the same editor does not hand the model the same fold
     * manager again.
     */
    private EditorContent oldContend;
    private FoldManager foldMangager;

    /**
     * Kept in a field so that detach can remove the same instance it registered; on a locale
     * change it re-fires title and tooltip with the strings getName and getTooltip translate for
     * the new locale.
     */
    private LocaleChangeListener localeChangeListener = new LocaleChangeListener() {
        public void localeChanged(LocaleChangeEvent event) {
            fireConfigurationChanged("title", null, getName());
            fireConfigurationChanged("tooltip", null, getTooltip());
        }
    };

    /**
     * Preconditions: executorHolder must be a MainWindow and its executor's environment an
     * EXAplusEnvironmentGUI, otherwise the casts below throw ClassCastException. Until the first
     * editor is selected, the model has no fold manager and the tree's root is null.
     */
    public OutlineContent(ExecutorHolder executorHolder) {
        model = null;
        oldContend = null;
        tree = new JTree();
        this.component = new JPanel_FocusableContentComponent(this, tree);
        this.executorHolder = executorHolder;
        this.env = (EXAplusEnvironmentGUI) executorHolder.getExecutor().getEnvironment();

        // The model starts without a fold manager; setFoldManager in the selection listener below
        // is what first gives the tree content.
        model =  new OutlineTreeModel();
        tree.setModel(model);

        component.setLayout(new BorderLayout());
        JTreeTextSearch search = new JTreeTextSearch(tree, this);
        searchBoxSplitter = new TextSearchJSplitPane(new JScrollPane(tree), search);
        component.add(searchBoxSplitter, BorderLayout.CENTER);
        // The background is derived from the tree's default background by the same helper the
        // history content uses.
        tree.setBackground(HistoryContent.slightlyChangedColor(tree.getBackground()));
        tree.setBorder(new EmptyBorder(5, 0, 5, 0));
        // Paired with removeLocaleChangeListener in detach.
        I18nManager.getInstance().addLocaleChangeListener(localeChangeListener);

        // follow the fold manager of the editor that was selected last
        ((MainWindow) executorHolder).addContentSelectionListener(new ContentSelectionListener() {

            @Override
            public void selectionChanged(ContentSelectionEvent event) {
                // Only editor selections switch the outline; selecting any other content,
                // including this panel itself, leaves the tree showing the last editor's folds.
                if (event.getNewContent() instanceof EditorContent && !event.getNewContent().equals(oldContend)) {
                    oldContend = (EditorContent) event.getNewContent();
                    foldMangager = ((EditorContent)event.getNewContent()).getEXAplusTextArea().getFoldManager() ;
                    // setFoldManager moves the model's change listener from the previous editor's
                    // fold manager to this one, so only the selected editor drives tree refreshes.
                    model.setFoldManager(foldMangager);
                }

            }
        });

    }

    /**
     * Left empty; the tree follows fold changes through the model's own property-change listener.
     */
    public void refresh() {

    }

    /**
     * This action is not needed on the outline pane.
     */
    @Override
    public void apply(AppearanceConfiguration configuration) {

    }

    @Override
    public JComponent getComponent() {
        return component;
    }

    @Override
    public IconProvider getIcon() {
        return outlineIcon;
    }

    @Override
    public String getName() {
        return I18nHandler.i18n.tr("Outline");
    }

    @Override
    public String getTooltip() {
        return I18nHandler.i18n.tr("Code Outline");
    }

    @Override
    public void setCursor(Cursor cursor) {

    }

    @Override
    public void insertText(String selectedText) {

    }

    @Override
    public JToolBar createToolBar() {
        return null;
    }

    @Override
    public boolean isHideOnClose() {
        return true;
    }

    @Override
    public ContentType getType() {
        return ContentType.Outline;
    }

    /**
     * Listeners see paths whose last component is either a Fold or, for the root, the FoldManager
     * itself, because the model uses those objects directly as tree nodes.
     */
    public void addSelectionListener(TreeSelectionListener tl) {
        tree.addTreeSelectionListener(tl);
    }

    @Override
    public boolean hasToolbar() {
        return true;
    }

    @Override
    public boolean isCloseable() {
        return false;
    }

    @Override
    public boolean hasPosition() {
        return false;
    }

    @Override
    public void addPositionListener(PositionListener positionListener) {

    }

    @Override
    public void removePositionListener(PositionListener positionListener) {

    }

    @Override
    public int focusPriority() {
        return 5;
    }

    public JTree getTree() {
        return tree;
    }

    /**
     * Detaches the renderer and wrapping model only when present, removes the locale listener and
     * drops the executor holder before the base class detach runs.
     */
    @Override
    public void detach() {
        if (tree.getCellRenderer() instanceof UserFriendlyWrappingTreeModel.WaitingSymbolRenderer) {
            ((UserFriendlyWrappingTreeModel.WaitingSymbolRenderer) tree.getCellRenderer()).detach();
        }
        if(userFriendlyModel != null) {
            userFriendlyModel.detach();
        }
        I18nManager.getInstance().removeLocaleChangeListener(localeChangeListener);
        executorHolder = null;
        super.detach();
    }

    @Override
    public void doPostShowAction() {

    }

    /**
     * Opens the search box paired with the tree; JTreeTextSearch then searches the tree's nodes.
     */
    @Override
    public void triggerFindDialog(MainWindow mainWindow) {
            searchBoxSplitter.openFindBox();
    }

    @Override
    public void setSplitContainer(SplitContainer rightSplitContainer) {
    }

    @Override
    public void postFindAction () {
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
    public boolean isInActiveSearchState() {
        return false;
    }
}

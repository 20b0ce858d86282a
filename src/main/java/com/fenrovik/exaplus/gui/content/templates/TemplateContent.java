/*
 * Shows the templates tree of the "templates" configuration in a content tab and inserts a
 * template's statement into the current editor. The constructor builds a JTree on a
 * TemplateTreeModel over that configuration's root directory, then attaches double-click
 * insertion, a context menu and a hover tooltip, and puts the tree in a split pane with a text
 * search. Drag and drop moves nodes through a transfer handler, and after each successful move the
 * model is rebuilt and the expanded directories are opened again. A locale listener registered in
 * the constructor re-announces the title and tooltip; detach unregisters it and disposes the
 * tooltip window.
 */
package com.fenrovik.exaplus.gui.content.templates;

import com.fenrovik.configurationserver.IconProvider;
import com.fenrovik.configurationserver.IconProviderUtils;
import com.fenrovik.exaplus.EXAplusEnvironmentGUI;
import com.fenrovik.exaplus.Utils;
import com.fenrovik.exaplus.configuration.AppearanceConfiguration;
import com.fenrovik.exaplus.gui.MainWindow;
import com.fenrovik.exaplus.gui.PopupMouseListener;
import com.fenrovik.exaplus.gui.PositionListener;
import com.fenrovik.exaplus.gui.content.AbstractContent;
import com.fenrovik.exaplus.gui.content.ContentType;
import com.fenrovik.exaplus.gui.content.ExecutorHolder;
import com.fenrovik.exaplus.gui.content.JPanel_FocusableContentComponent;
import com.fenrovik.exaplus.gui.content.JTreeTextSearch;
import com.fenrovik.exaplus.gui.content.SplitContainer;
import com.fenrovik.exaplus.gui.content.TextSearchJSplitPane;
import com.fenrovik.exaplus.gui.content.favorites.FavoriteContent;
import com.fenrovik.exaplus.multilang.I18nHandler;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.Enumeration;

import javax.swing.DropMode;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.tree.TreePath;

import org.xnap.commons.i18n.I18nManager;
import org.xnap.commons.i18n.LocaleChangeEvent;
import org.xnap.commons.i18n.LocaleChangeListener;

/**
 * This class represents a content tab with code templates: a tree of templates that are inserted
 * into the current editor by double click, by the context menu or by drag and drop. Hovering a
 * template shows its statement and description.
 */
public class TemplateContent extends AbstractContent {

    /**
     * Shared by every instance and returned by getIcon for the tab.
     */
    public static IconProvider templateIcon = IconProviderUtils.getIconshockIconProvider("document_text");

    /**
     * Cast to MainWindow both when inserting into the editor and when the tooltip is created, so
     * the holder passed in has to be a MainWindow; detach sets it to null.
     */
    ExecutorHolder executorHolder;

    EXAplusEnvironmentGUI env;

    TemplateConfiguration templateConfiguration;

    /**
     * The configuration's own root directory object, so moving nodes in the tree changes the
     * stored template tree in place.
     */
    final Directory rootDirectory;

    final TemplateTreeModel templateTreeModel;

    final JTree tree;

    /**
     * Shows the statement and description of the template under the mouse; created on first use.
     */
    TemplateTooltip tooltip;

    /**
     * Holds the scroll pane of the tree together with its text search; triggerFindDialog opens its
     * find box.
     */
    private final TextSearchJSplitPane searchBoxSplitter;

    /**
     * Focus goes to the tree first; the panel takes it only when the tree refuses.
     */
    final JPanel component = new JPanel_FocusableContentComponent(this, null) {
        public boolean requestFocusInWindow() {
            if (tree.requestFocusInWindow()) {
                return true;
            }
            return super.requestFocusInWindow();
        }
    };

    /**
     * Listener for language changes. Fires configuration change events for the title and the tooltip.
     */
    private LocaleChangeListener localeChangeListener = new LocaleChangeListener() {

        // Sends the newly translated title and tooltip, so the tab's labels follow a language
        // switch without rebuilding the content.
        public void localeChanged(LocaleChangeEvent event) {
            fireConfigurationChanged("title", null, getName());
            fireConfigurationChanged("tooltip", null, getTooltip());
        }

    };

    /**
     * @param componentForKeyStrokes not needed: templates have no key strokes
     */
    public TemplateContent(ExecutorHolder executorHolder, EXAplusEnvironmentGUI env, JComponent componentForKeyStrokes) {
        super();
        this.executorHolder = executorHolder;
        this.env = env;
        // The lookup key must match the name under which TemplateConfiguration is registered; any
        // other configuration type there makes this cast throw.
        this.templateConfiguration = (TemplateConfiguration) env.getConfigurationServer().getConfiguration("templates");
        this.rootDirectory = templateConfiguration.getRootTemplateDirectory();

        templateTreeModel = new TemplateTreeModel(rootDirectory);
        tree = new JTree(templateTreeModel);
        // INSERT lets a drop land between two rows, which places the moved node at that position
        // instead of on a node.
        tree.setDropMode(DropMode.INSERT);
        tree.setDragEnabled(true);
        // importData moves the nodes without telling the model, so the tree is updated here
        tree.setTransferHandler(new TemplateTreeTransferhandler(tree.getTransferHandler(), templateTreeModel,
                templateConfiguration, tree) {
            @Override
            public boolean importData(TransferSupport support) {
                boolean moved = super.importData(support);
                if (moved) {
                    fullUpdate();
                }
                return moved;
            }
        });
        tree.setCellRenderer(new TemplateTreeCellRenderer(tree.getCellRenderer(), env, tree));
        // Uses the slightly changed background that the favorites content applies, so both side
        // tabs look alike.
        tree.setBackground(FavoriteContent.slightlyChangedColor(tree.getBackground()));
        tree.setBorder(new EmptyBorder(5, 0, 5, 0));

        addInsertOnDoubleClick();
        addPopup();
        addTooltip();

        component.setLayout(new BorderLayout());
        searchBoxSplitter = new TextSearchJSplitPane(new JScrollPane(tree), new JTreeTextSearch(tree, this));
        component.add(searchBoxSplitter, BorderLayout.CENTER);

        // The listener stays in the I18nManager singleton until detach removes it, keeping this
        // content reachable until then.
        I18nManager.getInstance().addLocaleChangeListener(localeChangeListener);
    }

    /**
     * Rebuilds the tree after nodes were moved, keeping the expanded directories expanded.
     */
    protected void fullUpdate() {
        // The expanded paths are read before the model is rebuilt, since the rebuild collapses the
        // tree; the result is null when nothing below the root is expanded.
        Enumeration<TreePath> expanded = tree.getExpandedDescendants(new TreePath(templateTreeModel.getRoot()));
        templateTreeModel.fullUpdate();
        if (expanded != null) {
            while (expanded.hasMoreElements()) {
                tree.expandPath(expanded.nextElement());
            }
        }
    }

    /**
     * Inserts the statement of the template into the current editor.
     */
    protected void insertIntoEditor(Template template) {
        ((MainWindow) executorHolder).pasteIntoCurrentEditor(Utils.unescapeHTML(template.getStatement()));
    }

    /**
     * Yields only leaf templates: a Directory is rejected explicitly even if it passes the
     * Template check, and a null path or any other node gives null.
     */
    private static Template getTemplate(TreePath path) {
        if (path == null || !(path.getLastPathComponent() instanceof Template) || path.getLastPathComponent() instanceof Directory) {
            return null;
        }
        return (Template) path.getLastPathComponent();
    }

    private void addInsertOnDoubleClick() {
        tree.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Only a left-button double click counts; a triple click has count 3 and is
                // ignored too.
                if (e.getClickCount() != 2 || e.getButton() != MouseEvent.BUTTON1) {
                    return;
                }
                // getPathForLocation gives null when the click is not on a row, so a double click
                // on empty space inserts nothing.
                Template template = getTemplate(tree.getPathForLocation(e.getX(), e.getY()));
                if (template != null) {
                    insertIntoEditor(template);
                }
            }
        });
    }

    private void addPopup() {
        tree.addMouseListener(new PopupMouseListener() {
            @Override
            public void showPopup(MouseEvent e) {
                // The closest row is taken, so a right click beside a label or below the last row
                // still opens the menu for the nearest template.
                TreePath path = tree.getClosestPathForLocation(e.getX(), e.getY());
                // Captured for the menu action, so the item inserts the template picked when the
                // menu opened, whatever the selection is later.
                final Template template = getTemplate(path);
                if (template == null) {
                    return;
                }
                doCorrectSelection(tree, path, e);
                JPopupMenu menu = new JPopupMenu();
                JMenuItem item = new JMenuItem(I18nHandler.i18n.tr("Insert into editor"));
                IconProviderUtils.getIconshockIconProvider("paste").applyToButton(item, IconProviderUtils.CONTEXT_MENU);
                item.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent event) {
                        insertIntoEditor(template);
                    }
                });
                menu.add(item);
                menu.show(e.getComponent(), e.getX(), e.getY());
            }
        });
    }

    /**
     * The tooltip window opens at the right of the tree, level with the template under the mouse;
     * it closes when the mouse is over no template or leaves the tree other than into the tooltip.
     */
    private void addTooltip() {
        tree.addMouseMotionListener(new MouseMotionAdapter() {

            // The template whose tooltip is shown now; moves within the same row then leave the
            // window where it is instead of placing it again.
            Object lastValue = null;

            @Override
            public void mouseDragged(MouseEvent e) {
                // Dragging closes the tooltip and clears lastValue so that the next move over a
                // template shows it again.
                lastValue = null;
                killTooltip();
            }

            @Override
            public void mouseMoved(MouseEvent e) {
                TreePath path = tree.getPathForLocation(e.getX(), e.getY());
                Template template = getTemplate(path);
                if (template == null) {
                    lastValue = null;
                    killTooltip();
                    return;
                }
                // When the template equals lastValue an earlier call has already created the
                // tooltip, so it is not null here; a hidden tooltip is shown again at the new
                // position.
                if (template == lastValue && tooltip.isVisible()) {
                    return;
                }
                lastValue = template;
                if (tooltip == null) {
                    tooltip = new TemplateTooltip((MainWindow) executorHolder);
                    // Leaving the tooltip's text area closes it unless the pointer is still inside
                    // the tooltip window, for example on its border.
                    tooltip.getHtmlArea().addMouseListener(new MouseAdapter() {
                        @Override
                        public void mouseExited(MouseEvent event) {
                            if (!tooltip.getBounds().contains(event.getLocationOnScreen())) {
                                killTooltip();
                            }
                        }
                    });
                }
                Rectangle bounds = tree.getPathBounds(path);
                Rectangle visible = tree.getVisibleRect();
                // x is the right edge of the tree's visible area, not of the row, so the window
                // sits beside the viewport even when scrolled; with visible x 40 and width 200 it
                // lands at tree x 240, level with the row top, before conversion to screen
                // coordinates.
                Point location = new Point(visible.x + visible.width, bounds.y);
                SwingUtilities.convertPointToScreen(location, tree);
                tooltip.setTooltip(template.getTooltipText(), location, tree);
            }

        });
        tree.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseExited(MouseEvent e) {
                // Leaving the tree into the tooltip keeps it open so the user can move the mouse
                // over its text.
                if (tooltip != null && !tooltip.getBounds().contains(e.getLocationOnScreen())) {
                    killTooltip();
                }
            }
        });
    }

    /**
     * Does nothing until the tooltip has been created on the first hover over a template.
     */
    private void killTooltip() {
        if (tooltip != null) {
            tooltip.killTooltip();
        }
    }

    @Override
    public void apply(AppearanceConfiguration a) {
    }

    @Override
    public JComponent getComponent() {
        return component;
    }

    @Override
    public IconProvider getIcon() {
        return templateIcon;
    }

    @Override
    public String getName() {
        return I18nHandler.i18n.tr("Templates");
    }

    @Override
    public String getTooltip() {
        return I18nHandler.i18n.tr("Code templates for SQL features, Lua scripts and EXAplus commands");
    }

    @Override
    public void setCursor(Cursor cursor) {
    }

    @Override
    public void insertText(String text) {
    }

    @Override
    public boolean isHideOnClose() {
        // Together with isCloseable returning false, closing the tab only hides it and keeps the
        // tree and its state.
        return true;
    }

    @Override
    public ContentType getType() {
        return ContentType.Templates;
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
    public void addPositionListener(PositionListener listener) {
    }

    @Override
    public void removePositionListener(PositionListener listener) {
    }

    @Override
    public int focusPriority() {
        return 5;
    }

    @Override
    public void detach() {
        // Unregisters the locale listener and frees the tooltip window before dropping the
        // references to the environment, the holder and the configuration.
        I18nManager.getInstance().removeLocaleChangeListener(localeChangeListener);
        if (tooltip != null) {
            tooltip.dispose();
            tooltip = null;
        }
        executorHolder = null;
        env = null;
        templateConfiguration = null;
        super.detach();
    }

    @Override
    public Component getFirstFocusComponent() {
        return tree;
    }

    @Override
    public JToolBar createToolBar() {
        return null;
    }

    @Override
    public boolean hasToolbar() {
        return false;
    }

    @Override
    public void doPostShowAction() {
    }

    @Override
    public void triggerFindDialog(MainWindow win) {
        // The search runs in this tab's own box below the tree rather than in a dialog of the
        // window.
        searchBoxSplitter.openFindBox();
    }

    @Override
    public void postFindAction() {
    }

    @Override
    public void setSplitContainer(SplitContainer splitContainer) {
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

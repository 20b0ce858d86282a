/*
 * A tab that shows the user's saved SQL favorites as a drag-and-drop tree of directories and
 * favorites, and runs their statements through the executor holder from double clicks, popup menus
 * and global key strokes. Changes from the tree, the popup editors and import all go back into the
 * shared favorites configuration. That configuration then fires a favorites-changed event, which
 * reaches fullUpdate. fullUpdate refreshes the model, restores expanded rows and re-registers key
 * strokes, so the tree never edits its own view directly. Appearance, localization and locale
 * listeners registered in the constructor are removed again in detach.
 */
package com.fenrovik.exaplus.gui.content.favorites;

import com.fenrovik.common.Util;
import com.fenrovik.common.commands.NonSemicolonTerminatedCommand;
import com.fenrovik.common.executor.SlimLineProcessor;
import com.fenrovik.configurationserver.IconProvider;
import com.fenrovik.configurationserver.IconProviderUtils;
import com.fenrovik.exaplus.EXAplusEnvironmentGUI;
import com.fenrovik.exaplus.configuration.AppearanceConfiguration;
import com.fenrovik.exaplus.configuration.LocalizationConfigurationEvent;
import com.fenrovik.exaplus.configuration.LocalizationConfigurationListener;
import com.fenrovik.exaplus.configuration.listener.AppearanceConfigurationEvent;
import com.fenrovik.exaplus.configuration.listener.AppearanceConfigurationListener;
import com.fenrovik.exaplus.gui.MainWindow;
import com.fenrovik.exaplus.gui.PopupMouseListener;
import com.fenrovik.exaplus.gui.PositionListener;
import com.fenrovik.exaplus.gui.TooltipEngine;
import com.fenrovik.exaplus.gui.content.AbstractContent;
import com.fenrovik.exaplus.gui.content.ContentType;
import com.fenrovik.exaplus.gui.content.ExecutorHolder;
import com.fenrovik.exaplus.gui.content.JPanel_FocusableContentComponent;
import com.fenrovik.exaplus.gui.content.JTreeTextSearch;
import com.fenrovik.exaplus.gui.content.SplitContainer;
import com.fenrovik.exaplus.gui.content.TextSearchJSplitPane;
import com.fenrovik.exaplus.multilang.I18nHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.DropMode;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileFilter;
import javax.swing.tree.TreePath;

import org.xnap.commons.i18n.I18nManager;
import org.xnap.commons.i18n.LocaleChangeEvent;
import org.xnap.commons.i18n.LocaleChangeListener;

/**
 * This class represents a content tab for user configurable favorites.
 */
public class FavoriteContent extends AbstractContent {

    /**
     * Scroll pane wrapping the tree; it is created in setTreeStyle and then placed inside the
     * search splitter.
     */
    JComponent favoritePanel;

    /**
     * Source of the executor that runs favorite statements; detach sets it to null, so no action
     * may run after detaching.
     */
    ExecutorHolder executorHolder;

    EXAplusEnvironmentGUI env;

    FavoriteConfiguration favoriteConfiguration;

    JComponent componentForKeyStrokes;

    /**
     * Top node of the favorites tree, taken once from the configuration; every refresh, import and
     * key stroke lookup starts from this same instance.
     */
    final Directory rootDirectory;

    /**
     * Created once on the first setTreeStyle call and reused afterwards, so fullUpdate refreshes
     * this instance instead of building a new model.
     */
    private FavoriteTreeModel favoriteTreeModel;

    /**
     * Wraps the tree's default renderer; it is cleared on each fullUpdate so rows are drawn from
     * the refreshed data.
     */
    private FavoriteTreeCellRenderer favoriteTreeCellRenderer;

    // key strokes and favorites/directory that are currently registered
    Map<KeyStroke, FavoriteNode> registeredKeyStrokes = null;

    /**
     * Root panel of the tab that getComponent returns; its focus request prefers the tree and
     * falls back to the panel's own focus handling.
     */
    final JPanel component = new JPanel_FocusableContentComponent(this, null) {

        // When the tree refuses focus, the panel asks for focus itself; when the tree accepts, the
        // scroll pane is also asked and the panel's own request is made afterwards.
        public boolean requestFocusInWindow() {
            if (tree != null) {
                if (!tree.requestFocusInWindow()) {
                    return super.requestFocusInWindow();
                } else {
                    if (favoritePanel != null) {
                        if (!favoritePanel.requestFocusInWindow()) {
                            return super.requestFocusInWindow();
                        }
                    }
                }
            }
            return super.requestFocusInWindow();
        };

    };

    /**
     * Shared tooltip engine used to show full statements for unnamed favorites; it is null after
     * detach.
     */
    TooltipEngine tooltip;

    /**
     * Null until the constructor calls setTreeStyle, so the constructor must run setTreeStyle
     * before touching the tree.
     */
    JTree tree = null;

    /**
     * A change of character width or language triggers a full refresh so that rendered rows pick
     * up the new settings.
     */
    private LocalizationConfigurationListener localizationListener = new LocalizationConfigurationListener() {

        @Override
        public void characterWidthChanged(LocalizationConfigurationEvent ev) {
            fullUpdate();
        }

        @Override
        public void languageChanged(LocalizationConfigurationEvent ev) {
            fullUpdate();
        }

    };

    /**
     * Listens to changes of the appearance configuration
     */
    private AppearanceConfigurationListener appearanceConfigurationListener = new AppearanceConfigurationListener() {

        @Override
        public void fontSizeChanged(AppearanceConfigurationEvent ev) {
            fullUpdate();
        }

        @Override
        public void syntaxSchemeChanged(AppearanceConfigurationEvent ev) {
            fullUpdate();
        }

        @Override
        public void tabWidthChanged(AppearanceConfigurationEvent ev) {
            fullUpdate();
        }

        @Override
        public void antiAliasingChanged(AppearanceConfigurationEvent ev) {
            fullUpdate();
        }

    };

    /**
     * Listener for language changes. Fires configuration change events for the title and the tooltip.
     */
    private LocaleChangeListener localeChangeListener = new LocaleChangeListener() {

        public void localeChanged(LocaleChangeEvent event) {
            fireConfigurationChanged("title", null, getName());
            fireConfigurationChanged("tooltip", null, getTooltip());
        }

    };

    /**
     * Fired by the configuration after any add, edit, delete, drop or import; this is the single
     * path by which the tree and shortcuts catch up with edits.
     */
    private FavoriteConfigurationListener favoriteConfigurationListener = new FavoriteConfigurationListener() {

        public void favoritesChanged() {
            fullUpdate();
        };

    };

    /**
     * Holds the scroll pane together with a text search box over the tree; triggerFindDialog opens
     * that box.
     */
    private TextSearchJSplitPane searchBoxSplitter;

    /**
     * The constructor must keep this order: setTreeStyle creates the tree and favoritePanel before
     * anything reads them, and the listeners are registered before the first key strokes.
     */
    public FavoriteContent(ExecutorHolder executorHolder, EXAplusEnvironmentGUI env,
            TooltipEngine tooltip, JComponent componentForKeyStrokes) {
        super();
        this.executorHolder = executorHolder;
        this.env = env;
        this.favoriteConfiguration = (FavoriteConfiguration) env.getConfigurationServer().getConfiguration(
                "favorites");
        this.rootDirectory = favoriteConfiguration.getRootFavoriteDirectory();
        this.tooltip = tooltip;
        this.componentForKeyStrokes = componentForKeyStrokes;
        this.favoriteConfiguration.addFavoriteConfigurationListener(
                favoriteConfigurationListener);
        // setTreeStyle assigns the tree, the model and the scroll pane; the lines below
        // dereference the tree and would fail without it.
        setTreeStyle();
        // Shifts the tree background a little lighter or darker so the tab stands apart from
        // neighbouring panels.
        tree.setBackground(slightlyChangedColor(tree.getBackground()));
        tree.setBorder(new EmptyBorder(5, 5, 5, 5));
        // add localization listener
        env.getLocalizationConfiguration().addLocalizationConfigurationListener(
                localizationListener);
        env.getAppearanceConfiguration().addAppearanceConfigurationListener(
                appearanceConfigurationListener);
        I18nManager.getInstance().addLocaleChangeListener(localeChangeListener);
        component.setLayout(new BorderLayout());
        // The splitter takes over favoritePanel, which setTreeStyle had already added to the
        // panel; Swing moves a component to its newest parent.
        searchBoxSplitter = new TextSearchJSplitPane(favoritePanel, new JTreeTextSearch(tree,this));
        component.add(searchBoxSplitter, BorderLayout.CENTER);
        // Replaces the border set above, leaving vertical padding of 5 pixels and no horizontal
        // padding.
        tree.setBorder(new EmptyBorder(5, 0, 5, 0));
        
        // Registers the initial shortcuts; registeredKeyStrokes is still null here, so nothing has
        // to be removed first.
        registerKeyStrokes(rootDirectory.getKeystokesMapping());
    }

    /**
     * fully updates the configuration.
     */
    protected void fullUpdate() {
        // save expanded paths
        Enumeration<TreePath> expanded = tree.getExpandedDescendants(new TreePath(
                favoriteTreeModel.getRoot()));
        // Expanded paths are captured before the model is refreshed, because the refresh can
        // collapse rows; the captured paths are re-expanded afterwards.
        if (favoriteTreeCellRenderer != null) {
            favoriteTreeCellRenderer.clear();
        }
        if (favoriteTreeModel != null) {
            favoriteTreeModel.fullUpdate();
        }
        // expand previously expanded paths
        if (null != expanded) {
            // Each previously expanded path is expanded again in its original order, so parents
            // open before their children.
            while (expanded.hasMoreElements()) {
                TreePath treePath = (TreePath) expanded.nextElement();
                // A path that no longer fits the refreshed model only prints its error, and the
                // remaining paths are still restored.
                try {
                    tree.expandPath(treePath);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }
        // Shortcuts are rebuilt after every refresh because edits, clones and imports may have
        // added, changed or removed key strokes.
        registerKeyStrokes(rootDirectory.getKeystokesMapping());
    }

    /**
     * Method to update the key strokes based on the favorites configuration
     * 
     * @param newKeyStrokes the new key stroke mapping
     */
    private void registerKeyStrokes(Map<KeyStroke, FavoriteNode> newKeyStrokes) {
        // WHEN_IN_FOCUSED_WINDOW makes these shortcuts fire anywhere in the window that holds
        // componentForKeyStrokes, not only while the tree has focus.
        InputMap inputMap = componentForKeyStrokes.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        ActionMap actionMap = componentForKeyStrokes.getActionMap();
        // clear previous
        if (this.registeredKeyStrokes != null) {
            // Bindings from the previous mapping are removed first, so a key stroke dropped from
            // the configuration stops running its old statement.
            for (Map.Entry<KeyStroke, FavoriteNode> entry : this.registeredKeyStrokes.entrySet()) {
                inputMap.remove(entry.getKey());
                actionMap.remove("Favorite-" + entry.getKey());
            }
        }
        // put new configuration
        this.registeredKeyStrokes = newKeyStrokes;
        // A null mapping only clears the old bindings and registers nothing new.
        if (this.registeredKeyStrokes != null) {
            for (final Map.Entry<KeyStroke, FavoriteNode> entry : this.registeredKeyStrokes
                    .entrySet()) {
                // The action key is "Favorite-" plus the key stroke's text, so each key stroke
                // gets a unique entry in the action map and the same key is rebuilt here for
                // removal.
                inputMap.put(entry.getKey(), "Favorite-" + entry.getKey());
                // The action reads the node when the key is pressed, not when it is registered, so
                // edits made to that node object still take effect.
                actionMap.put("Favorite-" + entry.getKey(), new AbstractAction() {

                    public void actionPerformed(ActionEvent e) {
                        // for each directory
                        if (entry.getValue() instanceof Directory) {
                            // A directory shortcut gathers the favorites returned by
                            // getAllFavorites and sends them as one batch of statements, each
                            // ended with a semicolon if needed.
                            List<Favorite> favorites = ((Directory) entry.getValue())
                                    .getAllFavorites();
                            String[] statements = new String[favorites.size()];
                            for (int i = 0; i < favorites.size(); i++) {
                                statements[i] = addSemicolonIfNecessary(
                                        ((Favorite) favorites.get(i)).getStatement());
                            }
                            executorHolder.executeText(statements);
                        } else if (entry.getValue() instanceof Favorite) {
                            // A favorite shortcut runs only its own statement.
                            executorHolder.executeText(addSemicolonIfNecessary(
                                    ((Favorite) entry.getValue()).getStatement()));
                        }
                    }
                });
            }
        }
    }

    /**
     * Adds a trailing semicolon to a statement unless the executor's line processor classifies it
     * as a command that is not semicolon-terminated, or the text already holds a ';' anywhere. For
     * example, "select 1" becomes "select 1;", while "select 1; select 2" stays as it is.
     */
    protected String addSemicolonIfNecessary(String substring) {
        if (!(new SlimLineProcessor(executorHolder.getExecutor()).processLineForCommandType(
                substring) instanceof NonSemicolonTerminatedCommand)) {
            // Any ';' in the text counts, even one in the middle, so multi-statement text is never
            // given an extra terminator.
            if (Util.indexOf(substring, ';') == -1) {
                substring = substring + ";";
            }
        }
        return substring;
    }

    /**
     * this method slightly lightens or darkens a color.
     * 
     * @param color the color to change
     * @return the changed color
     */
    public static Color slightlyChangedColor(Color color) {
        // Converts the colour to hue, saturation and brightness and moves only the brightness,
        // keeping the hue. For example, white has brightness 1.0, which drops to 0.95, giving
        // roughly RGB 242,242,242; a dark colour at 0.3 rises to 0.35.
        float[] hsv = new float[3];
        Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), hsv);
        // Dark colours get lighter and light colours get darker, so the result always differs from
        // the input and brightness stays within 0 to 1.
        if (hsv[2] < 0.5) {
            hsv[2] = (float) (hsv[2] + 0.05);
        } else {
            hsv[2] = (float) (hsv[2] - 0.05);
        }
        return new Color(Color.HSBtoRGB(hsv[0], hsv[1], hsv[2]));
    }

    /**
     * Builds a new tree over the shared model with drag and drop, delete key, renderer, tooltip,
     * execution, popup and object-info handlers, then wraps it in a new scroll pane.
     */
    protected void setTreeStyle() {
        // Removes the previous scroll pane from the panel so repeated calls do not stack old
        // trees.
        if (favoritePanel != null) {
            component.remove(favoritePanel);
        }
        // The model is created only once, so a later call keeps the same model and rootDirectory.
        if (favoriteTreeModel == null) {
            favoriteTreeModel = new FavoriteTreeModel(rootDirectory);
        }
        tree = new JTree(favoriteTreeModel);
        // INSERT drop mode lets a dragged node land between rows; the transfer handler performs
        // the move.
        tree.setDropMode(DropMode.INSERT);
        tree.setDragEnabled(true);
        // The custom handler receives the tree's default handler together with the model and
        // configuration, so drops can change the favorites and fire their events.
        tree.setTransferHandler(new FavoriteTreeTransferhandler(tree.getTransferHandler(),
                favoriteTreeModel, favoriteConfiguration, tree));
        InputMap inputMap = tree.getInputMap();
        ActionMap actionMap = tree.getActionMap();
        // Binds the Delete key in the tree's own input map, so it acts only while the tree has
        // focus.
        inputMap.put(KeyStroke.getKeyStroke("DELETE"), "DELETE");
        actionMap.put("DELETE", new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                // Each selected node maps to its parent directory, so a node selected through
                // several paths is removed only once.
                Map<FavoriteNode, Directory> toDelete = new HashMap<FavoriteNode, Directory>();
                if (tree.getSelectionPaths() != null) {
                    for (TreePath path : tree.getSelectionPaths()) {
                        // The root has no parent path and is skipped, so the root directory can
                        // never be deleted this way.
                        if (path.getParentPath() != null) {
                            Directory parentDirectory = (Directory) path.getParentPath()
                                    .getLastPathComponent();
                            toDelete.put((FavoriteNode) path.getLastPathComponent(),
                                    parentDirectory);
                        }
                    }

                }
                // Nothing is asked when the selection is empty or holds only the root.
                if (!toDelete.isEmpty()) {
                    // Zero is OK_OPTION for the OK/Cancel dialog; Cancel or closing the dialog
                    // deletes nothing.
                    if (0 == showConfirmDeleteFavoriteDialog()) {
                        for (Map.Entry<FavoriteNode, Directory> entry : toDelete.entrySet()) {
                            entry.getValue().remove(entry.getKey());
                        }
                        favoriteConfiguration.fireFavoritesChanged();
                    }
                }
            }
        });
        // The renderer wraps the default renderer of the first tree built and is then reused on
        // later trees.
        if (favoriteTreeCellRenderer == null) {
            favoriteTreeCellRenderer = new FavoriteTreeCellRenderer(tree.getCellRenderer(), env,
                    tree);
        }
        tree.setCellRenderer(favoriteTreeCellRenderer);

        // Runs a favorite's statement on a left double click; the object-info listener added later
        // also reacts to the same double click.
        tree.addMouseListener(new MouseListener() {

            public void mouseEntered(MouseEvent e) {
            }

            public void mouseExited(MouseEvent e) {
                tooltip.killTooltip();
            }

            public void mousePressed(MouseEvent e) {
            }

            public void mouseReleased(MouseEvent e) {
            }

            /**
             * - Start execution of element on Double Click
             */
            public void mouseClicked(MouseEvent e) {
                // double click
                if (e.getClickCount() == 2 && e.getButton() == MouseEvent.BUTTON1) {
                    // getPathForLocation needs an exact hit on a row, unlike the closest-path
                    // lookup used for tooltips and popups.
                    Point p = e.getPoint();
                    // getPathForLocation returns null when the click is not on a row, so a double
                    // click on empty space runs nothing.
                    TreePath selPath = tree.getPathForLocation(p.x, p.y);
                    if (selPath == null) {
                        return;
                    }
                    // The clicked node is the last element of the hit path.
                    Object leaf = selPath.getLastPathComponent();
                    // Only a favorite runs; a directory is excluded even when it is also a
                    // Favorite, so double clicking a folder expands it without running anything.
                    if (!(leaf instanceof Favorite) || leaf instanceof Directory) {
                        return;
                    }
                    Favorite fav = (Favorite) leaf;
                    executorHolder.executeText(addSemicolonIfNecessary(fav.getStatement()));
                }

            }

        });

        // Shows a tooltip with the full text of favorites that have no name, since such rows have
        // no short label.
        tree.addMouseMotionListener(new MouseMotionListener() {

            // The node whose tooltip is currently shown, or null; it stops the tooltip from being
            // shown again on every small mouse move over the same row.
            Object lastValue = null;

            // Dragging hides the tooltip and resets the state, so it appears again after the drag
            // ends.
            public void mouseDragged(MouseEvent e) {
                lastValue = null;
                tooltip.killTooltip();

            }

            // add name tooltip
            public void mouseMoved(MouseEvent e) {

                // The closest-path lookup returns the nearest row even below the last one, so the
                // tooltip follows the nearest favorite.
                TreePath selPath = tree.getClosestPathForLocation(e.getX(), e.getY());
                if (selPath == null) {
                    if (lastValue == null) {
                        return;
                    }
                    lastValue = null;
                    tooltip.killTooltip();
                    return;
                }
                Object leaf = selPath.getLastPathComponent();
                // Only favorites are considered; any other node falls through and hides a visible
                // tooltip.
                if (leaf instanceof Favorite) {
                    Favorite fav = (Favorite) leaf;
                    // A named favorite shows no tooltip; only a null or empty name triggers one.
                    if (fav.getName() == null || fav.getName().length() <= 0) {
                        // set Tooltip
                        if (lastValue == leaf) {
                            return;
                        }
                        // Records the shown node before displaying it, so the next move over the
                        // same row returns early.
                        lastValue = leaf;
                        Rectangle bounds = tree.getPathBounds(selPath);
                        // The tooltip sits 20 pixels right of the row's left edge; the Nimbus look
                        // and feel raises it by 2 more pixels.
                        if (MainWindow.nimbus) {
                            tooltip.setTooltip(leaf.toString(), new Point((int) bounds.x + 20,
                                    (int) bounds.y - 2), tree);
                        } else {
                            tooltip.setTooltip(leaf.toString(), new Point((int) bounds.x + 20,
                                    (int) bounds.y), tree);
                        }
                        return;
                    }
                }
                // When the pointer is over no qualifying favorite, a visible tooltip is hidden
                // once and the state is reset.
                if (lastValue == null) {
                    return;
                }
                lastValue = null;
                tooltip.killTooltip();
            }

        });

        favoritePanel = new JScrollPane(tree);
        component.add(favoritePanel);
        component.updateUI();
        addPopup(component);
        addPopup(tree);

        // add objectInfoRequest
        addObjectInfoRequest();

    }

    /**
     * adds an objectInfoRequest on double click (left mouse)
     */
    private void addObjectInfoRequest() {
        // On a left double click, passes the nearest node to fireObjectInfoRequest, whatever its
        // type.
        tree.addMouseListener(new MouseListener() {

            public void mouseClicked(MouseEvent e) {
                // only left mouse Button
                if (e.getButton() != MouseEvent.BUTTON1) {
                    return;
                }
                if (e.getClickCount() != 2) {
                    return;
                }
                // Uses the closest row, so a double click below the last row still reports that
                // row's node.
                TreePath path = tree.getClosestPathForLocation(e.getX(), e.getY());
                if (path == null) {
                    return;
                }
                if (path.getLastPathComponent() == null) {
                    return;
                }
                fireObjectInfoRequest(path.getLastPathComponent());
            }

            public void mouseEntered(MouseEvent e) {
            }

            public void mouseExited(MouseEvent e) {
            }

            public void mousePressed(MouseEvent e) {
            }

            public void mouseReleased(MouseEvent e) {
            }

        });

    }

    /**
     * add pop up menu
     * 
     * @param forcedComponent the component the pop up menu is added to
     */
    private void addPopup(final Component forcedComponent) {
        // Builds the context menu each time it is opened, from the row nearest the click and the
        // current selection.
        forcedComponent.addMouseListener(new PopupMouseListener() {

            public void showPopup(MouseEvent e) {

                // A new menu is built on every open, so the item states and captured selection are
                // taken at that moment.
                JPopupMenu menu = new JPopupMenu();

                // No menu appears only when no closest path exists, which is the case when the
                // tree has no rows.
                TreePath path = tree.getClosestPathForLocation(e.getX(), e.getY());
                if (path != null) {
                    // Adjusts the selection to the clicked path before the menu reads
                    // tree.getSelectionPaths().
                    doCorrectSelection(tree, path, e);
                    Directory parentDirectory = null;
                    if (path.getParentPath() != null) {
                        parentDirectory = (Directory) path.getParentPath().getLastPathComponent();
                    }

                    // Directories and favorites get different item sets; the parent is null only
                    // for the root.
                    if (path.getLastPathComponent() instanceof Directory) {
                        addDirectoryMenuElements(menu, (Directory) path.getLastPathComponent(),
                                parentDirectory);

                    } else if (path.getLastPathComponent() instanceof Favorite) {
                        addFavoriteMenuElements(menu, (Favorite) path.getLastPathComponent(),
                                parentDirectory);
                    }
                    menu.show(e.getComponent(), e.getX(), e.getY());
                }
            }

            private void addDirectoryMenuElements(JPopupMenu menu, final Directory directory,
                    final Directory parentDirectory) {
                // Adding a child opens an editor; if it returns null, for example when cancelled,
                // nothing is added and no event fires.
                JMenuItem item = new JMenuItem(I18nHandler.i18n.tr("Add Favorite"));
                Favorite.favoriteIcon.applyToButton(item, IconProviderUtils.CONTEXT_MENU);
                item.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        // The editor starts with an empty statement; the new favorite goes into
                        // the clicked directory and the change event refreshes the tree and
                        // shortcuts.
                        Favorite favorite = FavoriteEditor.addFavorite(forcedComponent,
                                executorHolder, env, "");
                        if (favorite == null) {
                            return;
                        }
                        directory.add(favorite);
                        favoriteConfiguration.fireFavoritesChanged();
                    }

                });
                menu.add(item);

                item = new JMenuItem(I18nHandler.i18n.tr("Add Directory"));
                Directory.directoryIcon.applyToButton(item, IconProviderUtils.CONTEXT_MENU);
                item.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        Directory localDirectory = DirectoryEditor.addDirectory(forcedComponent,
                                executorHolder, env);
                        if (localDirectory == null) {
                            return;
                        }
                        directory.add(localDirectory);
                        favoriteConfiguration.fireFavoritesChanged();
                    }

                });
                menu.add(item);
                // The root directory cannot be edited; every other directory gets an Edit item.
                if (directory != rootDirectory) {
                    // edit directory
                    item = new JMenuItem(I18nHandler.i18n.tr("Edit"));
                    IconProviderUtils.getIconshockIconProvider("preferences").applyToButton(item,
                            IconProviderUtils.CONTEXT_MENU);
                    item.addActionListener(new ActionListener() {

                        public void actionPerformed(ActionEvent e) {
                            // now edit
                            DirectoryEditor.editDirectory(forcedComponent, executorHolder, env,
                                    directory);
                            // refresh configuration
                            favoriteConfiguration.fireFavoritesChanged();
                        }

                    });

                    menu.add(item);
                }
                // Delete appears only when there is a parent, so the root can never be removed
                // from the menu.
                if (parentDirectory != null) {
                    item = new JMenuItem(I18nHandler.i18n.tr("Delete"));
                    IconProviderUtils.getIconshockIconProvider("clear").applyToButton(item,
                            IconProviderUtils.CONTEXT_MENU);
                    item.addActionListener(new ActionListener() {

                        public void actionPerformed(ActionEvent e) {
                            if (0 == showConfirmDeleteFavoriteDialog()) {
                                parentDirectory.remove(directory);
                                favoriteConfiguration.fireFavoritesChanged();
                            }
                        }

                    });
                    menu.add(item);

                }
                // Export and import are offered for every directory, including the root.
                item = new JMenuItem(I18nHandler.i18n.tr("Export"));
                IconProviderUtils.getIconshockIconProvider("down").applyToButton(item,
                        IconProviderUtils.CONTEXT_MENU);
                item.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        exportDirectory(directory);
                    }

                });
                menu.add(item);
                item = new JMenuItem(I18nHandler.i18n.tr("Import"));
                IconProviderUtils.getIconshockIconProvider("up").applyToButton(item,
                        IconProviderUtils.CONTEXT_MENU);
                item.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        importDirectory(directory);
                    }

                });
                menu.add(item);

            }

            private void addFavoriteMenuElements(JPopupMenu menu, final Favorite favorite,
                    final Directory parentDirectory) {
                // Runs either the clicked favorite alone or the whole current selection.
                JMenuItem item = new JMenuItem(I18nHandler.i18n.tr("Execute"));
                IconProviderUtils.getIconshockIconProvider("execution_execute").applyToButton(item,
                        IconProviderUtils.CONTEXT_MENU);
                // Disabled while a statement is already running, judged when the menu opens.
                if (executorHolder.getExecutor().isExecuting()) {
                    item.setEnabled(false);
                }
                // The selection is captured once when the menu is built; directories in it add all
                // their favorites, so a mixed selection becomes one flat list of statements.
                final List<Favorite> selectedCommands = new ArrayList<Favorite>();
                final List<FavoriteNode> selectedPath = new ArrayList<FavoriteNode>();
                if (tree.getSelectionPaths() != null) {
                    for (TreePath path : tree.getSelectionPaths()) {
                        // selectedPath collects the selected nodes.
                        if (path.getLastPathComponent() instanceof FavoriteNode) {
                            selectedPath.add((FavoriteNode) path.getLastPathComponent());
                        }
                        if (path.getLastPathComponent() instanceof Directory) {
                            selectedCommands.addAll(((Directory) path.getLastPathComponent())
                                    .getAllFavorites());
                        } else if (path.getLastPathComponent() instanceof Favorite) {
                            selectedCommands.add((Favorite) path.getLastPathComponent());
                        }
                    }
                }

                // If the clicked favorite is part of the captured selection, the whole list runs
                // as one batch in selection order; otherwise only the clicked favorite runs. For
                // example, with rows A and B selected and a right click on C outside them, only C
                // runs.
                item.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        // if multiple selection was made => put all within an
                        // array!
                        if (selectedCommands.contains(favorite)) {
                            // Each statement gets its own semicolon check before the batch is
                            // sent.
                            String[] stmts = new String[selectedCommands.size()];
                            for (int i = 0; i < selectedCommands.size(); i++) {
                                stmts[i] = addSemicolonIfNecessary(
                                        selectedCommands.get(i).getStatement());
                            }
                            executorHolder.executeText(stmts);
                        } else {
                            executorHolder.executeText(
                                    addSemicolonIfNecessary(favorite.getStatement()));
                        }
                    }

                });
                menu.add(item);
                menu.add(new JSeparator());

                // edit
                item = new JMenuItem(I18nHandler.i18n.tr("Edit"));
                IconProviderUtils.getIconshockIconProvider("preferences").applyToButton(item,
                        IconProviderUtils.CONTEXT_MENU);
                item.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        // now edit
                        FavoriteEditor.editFavorite(forcedComponent, executorHolder, env, favorite);
                        // refresh configuration
                        favoriteConfiguration.fireFavoritesChanged();
                    }

                });

                menu.add(item);

                // clone
                item = new JMenuItem(I18nHandler.i18n.tr("Clone"));
                IconProviderUtils.getIconshockIconProvider("copy").applyToButton(item,
                        IconProviderUtils.CONTEXT_MENU);
                item.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        // The clone has its key stroke cleared, so it does not take over the
                        // original's shortcut when shortcuts are re-registered.
                        Favorite newFavorite = (Favorite) favorite.copy();
                        // remove key stroke ...
                        newFavorite.setKeyStroke(null);
                        // A name of "Daily" becomes "Daily_clone"; a null name would become
                        // "null_clone".
                        newFavorite.setName(newFavorite.getName() + "_clone");
                        // The clone is added next to the original before the editor opens, so it
                        // stays in the tree even if the edit is abandoned.
                        parentDirectory.add(newFavorite);
                        FavoriteEditor.editFavorite(forcedComponent, executorHolder, env,
                                newFavorite);
                        favoriteConfiguration.fireFavoritesChanged();
                    }

                });

                menu.add(item);

                // Delete appears only for a favorite that has a parent directory and removes it
                // after confirmation.
                if (parentDirectory != null) {
                    item = new JMenuItem(I18nHandler.i18n.tr("Delete"));
                    IconProviderUtils.getIconshockIconProvider("clear").applyToButton(item,
                            IconProviderUtils.CONTEXT_MENU);
                    item.addActionListener(new ActionListener() {

                        public void actionPerformed(ActionEvent e) {
                            if (0 == showConfirmDeleteFavoriteDialog()) {
                                parentDirectory.remove(favorite);
                                favoriteConfiguration.fireFavoritesChanged();

                            }
                        }

                    });

                    menu.add(item);

                }

            }

        });

    }

    /**
     * Asks for a target XML file, confirms an overwrite, and writes the directory's favorites
     * through the configuration; any failure is shown in an error dialog.
     */
    private void exportDirectory(Directory directory) {
        JFileChooser jFileChooser = new JFileChooser();
        jFileChooser.setDialogTitle(I18nHandler.i18n.tr("Choose target file for export"));
        jFileChooser.setCurrentDirectory(
                new File(env.getWindowConfiguration().getLoadSaveDir()));
        jFileChooser.setApproveButtonText(I18nHandler.i18n.tr("Export"));
        // Directories are also selectable in the chooser, while the filter lists only folders and
        // files ending in .xml in any case.
        jFileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        // Export Dialog
        jFileChooser.setFileFilter(new FileFilter() {

            public boolean accept(File f) {
                return f.isDirectory() || f.getName().toUpperCase().endsWith(".XML");
            }

            public String getDescription() {
                return I18nHandler.i18n.tr("xml files");
            }

        });
        try {
            // The suggested file name is resolved against the working directory; if that fails, no
            // file is preselected.
            jFileChooser.setSelectedFile(new File("exaplus-favorites.xml").getCanonicalFile());
        } catch (IOException e1) {
            // ignore
            jFileChooser.setSelectedFile(null);
        }
        // The open-style dialog is used with an "Export" button; the cast requires the executor
        // holder to be a MainWindow, otherwise a ClassCastException is thrown.
        int retVal = jFileChooser.showOpenDialog((MainWindow) executorHolder);
        if (retVal != JFileChooser.APPROVE_OPTION) {
            return;
        }

        File exportFile = jFileChooser.getSelectedFile();
        try {
            // Names not ending in .xml, checked case-insensitively, get ".xml" appended to the
            // canonical path, so "backup" in /tmp becomes /tmp/backup.xml; "a.XML" is kept as it
            // is.
            if (!exportFile.getName().toUpperCase().endsWith(".XML")) {
                exportFile = new File(exportFile.getCanonicalPath() + ".xml");
            }
            // The overwrite check runs after the extension is added, so it tests the file that
            // will actually be written.
            if (exportFile.exists()) {
                int response = JOptionPane.showOptionDialog((MainWindow) executorHolder,
                        I18nHandler.i18n.tr("File exists. Do you want to overwrite it?"),
                        I18nHandler.i18n.tr("Confirm overwrite"), JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE, null, null, null);
                if (response != JOptionPane.YES_OPTION) {
                    return;
                }
            }
            // Anything the export throws, including errors from the path canonicalisation above,
            // is caught and shown to the user.
            favoriteConfiguration.exportFavorites(exportFile, directory);

        } catch (Exception e1) {
            // The dialog shows a localized heading and the exception message on the following
            // line.
            JOptionPane.showMessageDialog((MainWindow) executorHolder,
                    I18nHandler.i18n.tr("Failed to export favorites:")
                            + System.getProperty("line.separator") + e1.getMessage(),
                    I18nHandler.i18n.tr("ERROR"), JOptionPane.ERROR_MESSAGE);
        }

    }

    /**
     * Reads an XML file chosen by the user into the given directory through the configuration; the
     * file name is used unchanged.
     */
    private void importDirectory(Directory directory) {
        JFileChooser jFileChooser = new JFileChooser();
        jFileChooser.setDialogTitle(I18nHandler.i18n.tr("Choose source file for import"));
        jFileChooser.setCurrentDirectory(
                new File(env.getWindowConfiguration().getLoadSaveDir()));
        jFileChooser.setApproveButtonText(I18nHandler.i18n.tr("Import"));
        // Import Dialog
        jFileChooser.setFileFilter(new FileFilter() {

            public boolean accept(File f) {
                return f.isDirectory() || f.getName().toUpperCase().endsWith(".XML");
            }

            public String getDescription() {
                return I18nHandler.i18n.tr("xml files");
            }

        });

        // A cancelled or closed chooser leaves the favorites untouched.
        int retVal = jFileChooser.showOpenDialog((MainWindow) executorHolder);
        if (retVal != JFileChooser.APPROVE_OPTION) {
            return;
        }
        try {
            // Any failure while importing is reported in a dialog instead of being thrown on to
            // the caller.
            favoriteConfiguration.importFavorites(jFileChooser.getSelectedFile(), directory);
        } catch (Exception e1) {
            JOptionPane.showMessageDialog((MainWindow) executorHolder,
                    I18nHandler.i18n.tr("Failed to import favorites:")
                            + System.getProperty("line.separator") + e1.getMessage(),
                    I18nHandler.i18n.tr("ERROR"), JOptionPane.ERROR_MESSAGE);
        }

    }

    /**
     * Appearance changes reach this tab through appearanceConfigurationListener and fullUpdate
     * instead of through this method.
     */
    @Override
    public void apply(AppearanceConfiguration a) {
        // We do not apply appearance configuration
    }

    @Override
    public JComponent getComponent() {
        return component;
    }

    @Override
    public IconProvider getIcon() {
        return Favorite.favoriteIcon;
    }

    @Override
    public String getName() {
        return I18nHandler.i18n.tr("Favorites");
    }

    @Override
    public String getTooltip() {
        return I18nHandler.i18n.tr("Favorite queries");
    }

    @Override
    public void setCursor(Cursor cursor) {
        // We do not need a cursor
    }

    @Override
    public void insertText(String text) {
        // Not needed here!
    }

    /**
     * Closing only hides the tab, so its listeners and tree stay in place until detach is called.
     */
    @Override
    public boolean isHideOnClose() {
        return true;
    }

    @Override
    public ContentType getType() {
        return ContentType.Favorites;
    }

    /**
     * The favorites tab cannot be closed by the user.
     */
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

    public JTree getTree() {
        return tree;
    }

    /**
     * Removes each of the four listeners the constructor registered, then drops the references to
     * the environment, the executor and the configuration.
     */
    @Override
    public void detach() {
        // The listeners are unregistered before the fields are set to null, because each removal
        // call needs env or favoriteConfiguration.
        I18nManager.getInstance().removeLocaleChangeListener(localeChangeListener);
        env.getAppearanceConfiguration().removeAppearanceConfigurationListener(
                appearanceConfigurationListener);
        favoriteConfiguration.removeFavoriteConfigurationListener(favoriteConfigurationListener);
        env.getLocalizationConfiguration().removeLocalizationConfigurationListener(
                localizationListener);
        // Releases the renderer held inside the cell renderer wrapper; this requires setTreeStyle
        // to have run, which the constructor guarantees.
        favoriteTreeCellRenderer.component.renderer.detach();
        // After this point, shortcut actions, popup actions and fullUpdate would fail on null
        // fields, so the tab must no longer receive events.
        executorHolder = null;
        env = null;
        tooltip = null;
        favoriteConfiguration = null;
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
        searchBoxSplitter.openFindBox();
    }

    @Override
    public void postFindAction() {
    }

    /**
     * Returns JOptionPane's choice; callers delete only on 0, which is OK_OPTION.
     */
    private int showConfirmDeleteFavoriteDialog() {
        return JOptionPane.showConfirmDialog(this.getComponent(),
                I18nHandler.i18n.tr("Proceed with deleting the selected favorites?"),
                I18nHandler.i18n.tr("Delete favorites"), JOptionPane.OK_CANCEL_OPTION);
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

/*
 * Extends Swing's tabbed pane so each tab carries its own header panel with an icon or spinner, a
 * title that can be renamed in place, and optional pin and close buttons. Tabs enter through the
 * addTab overloads, which all end in one that builds the header and installs it with a reflective
 * setTabComponentAt call; headers are later found again through a reflective getTabComponentAt.
 * Mouse listeners on the pane handle left double-clicks and a context menu for the selected tab,
 * whose close items run the headers' close actions. The shared orientation field, set by
 * setTabPlacement, decides whether headers lay out in a row with text or in a column with a
 * VTextIcon. Selection changes highlight the selected tab's close button and notify registered
 * listeners.
 */
package com.fenrovik.exaplus.gui;

import com.fenrovik.configurationserver.IconProvider;
import com.fenrovik.configurationserver.IconProviderUtils;
import com.fenrovik.exaplus.gui.content.Content;
import com.fenrovik.exaplus.gui.content.EditorContent;
import com.fenrovik.exaplus.gui.content.SaveableObjectState;
import com.fenrovik.exaplus.multilang.I18nHandler;

import furbelow.SpinningDial;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.ToolTipManager;
import javax.swing.border.EmptyBorder;

public class TabbedPaneCloseable extends JTabbedPane {

    
    /**
     * Shared by all headers of this pane: each new TabbedPaneCloseablePanel takes the current
     * value as its count_ and increments it, so headers are numbered 0, 1, 2 in creation order.
     */
    int count = 0;
    /**
     * Icon providers for the close and pin buttons and their menu items; looked up once per pane
     * and shared by all its headers.
     */
    IconProvider closeIcon = IconProviderUtils.getIconshockIconProvider("close2");
    IconProvider fixIcon = IconProviderUtils.getIconshockIconProvider("pin");
    // 0 = horizontal tabs (top/bottom), 1 = vertical tabs (left/right)
    int orientation = 0;
    
    public TabbedPaneCloseable() {
        super();
        // A left double-click on the pane acts on the header of the selected tab. A doubleClick
        // action, if given, takes precedence and is called with a null event; otherwise an
        // editable header swaps its label for the text field with all text selected, so typing
        // replaces the name.
        addMouseListener(new MouseListener() {
            
            public void mouseReleased(MouseEvent e) {
            }
            
            public void mousePressed(MouseEvent e) {
            }
            
            public void mouseExited(MouseEvent e) {
            }
            
            public void mouseEntered(MouseEvent e) {
            }
            
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2 && e.getButton() == MouseEvent.BUTTON1){
                    try {
                        // getTabComponentAt is found and invoked by reflection; any failure,
                        // including a tab component that is not a TabbedPaneCloseablePanel, lands
                        // in the catch below and is only printed.
                        final TabbedPaneCloseablePanel panel = (TabbedPaneCloseablePanel) TabbedPaneCloseable.class.getMethod("getTabComponentAt", int.class).invoke(TabbedPaneCloseable.this, getSelectedIndex());
                        if (panel.doubleClick != null) {
                            panel.doubleClick.actionPerformed(null);
                        } else if (panel.editable){
                            panel.titleLabel.setVisible(false);
                            panel.titleEditor.setVisible(true);
                            panel.titleEditor.setSelectionStart(0);
                            panel.titleEditor.setSelectionEnd(panel.titleEditor.getText().length());
                            panel.titleEditor.requestFocusInWindow();
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });
        // Context menu for the selected tab's header: items from the header's own PopupMenuCreator
        // come first, then a separator, the pin toggle, rename, another separator and the three
        // close items.
        addMouseListener(new PopupMouseListener() {

            public void showPopup(MouseEvent e) {
                try {
                    TabbedPaneCloseablePanel panel = (TabbedPaneCloseablePanel) TabbedPaneCloseable.class.getMethod("getTabComponentAt", int.class).invoke(
                            TabbedPaneCloseable.this, TabbedPaneCloseable.this.getSelectedIndex());
                    final TabbedPaneCloseablePanel tabbedPaneCloseablePanel = panel;
                    final ActionListener closeAction = tabbedPaneCloseablePanel.getCloseAction();
                    JMenuItem fixItem = null;
                    // The pin item appears only for headers that have a fix button; its label
                    // follows the current toggle state and choosing it flips that state.
                    if (tabbedPaneCloseablePanel.fixButton != null) {
                        if (tabbedPaneCloseablePanel.fixButton.isSelected()) {
                            fixItem = new JMenuItem(I18nHandler.i18n.tr("Release result"));
                        } else {
                            fixItem = new JMenuItem(I18nHandler.i18n.tr("Retain result"));
                        }
                        fixIcon.applyToButton(fixItem, IconProviderUtils.CONTEXT_MENU);
                        fixItem.addActionListener(new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                tabbedPaneCloseablePanel.fixButton.setSelected(!tabbedPaneCloseablePanel.fixButton.isSelected());
                            }
                        });
                    }
                    JMenuItem renameItem = new JMenuItem(I18nHandler.i18n.tr("Edit name"));
                    // Rename is always listed but enabled only for editable headers.
                    renameItem.setEnabled(panel.editable);
                    JMenuItem closeItem = new JMenuItem(I18nHandler.i18n.tr("Close"));
                    closeIcon.applyToButton(closeItem, IconProviderUtils.CONTEXT_MENU);
                    closeItem.setEnabled(closeAction != null);
                    
                    JMenuItem closeAllItem = new JMenuItem(I18nHandler.i18n.tr("Close All"));
                    closeIcon.applyToButton(closeAllItem, IconProviderUtils.CONTEXT_MENU);
                    // Close All is enabled when any tab has a close action, Close All Other when
                    // any tab besides this one does; neither check looks at pinning, while the
                    // close loops skip pinned tabs.
                    closeAllItem.setEnabled(isThereAnythingToClose());
                    JMenuItem closeOtherItem = new JMenuItem(I18nHandler.i18n.tr("Close All Other"));
                    closeIcon.applyToButton(closeOtherItem, IconProviderUtils.CONTEXT_MENU);
                    closeOtherItem.setEnabled(areThereCloseableOthere(tabbedPaneCloseablePanel));

                    JPopupMenu popupMenu = null;
                    if (panel.getPopupMenuCreator() != null) {
                        popupMenu = panel.getPopupMenuCreator().createPopupMenu();
                    }
                    // No menu is shown when there are no creator items and neither Close nor Close
                    // All is enabled. Example: a single tab added with the short addTab overloads
                    // has no close action, so a right click shows nothing unless a creator
                    // supplies items.
                    if (popupMenu != null || closeAllItem.isEnabled() || closeItem.isEnabled()) {
                        if (popupMenu == null) {
                            popupMenu = new JPopupMenu();
                        }
                        // The separator goes only between creator items and the standard items,
                        // never at the top of an otherwise empty menu.
                        if (popupMenu.getComponentCount() > 0) {
                            popupMenu.add(new JSeparator());
                        }
                        if (fixItem != null) {
                            popupMenu.add(fixItem);
                        }
                        final TabbedPaneCloseablePanel tabComponent = panel;
                        popupMenu.add(renameItem);
                        popupMenu.add(new JSeparator());
                        popupMenu.add(closeItem);
                        popupMenu.add(closeAllItem);
                        popupMenu.add(closeOtherItem);
                        // Listeners are attached only once the menu is about to be shown; renaming
                        // from the menu shows the editor without preselecting its text, unlike the
                        // double-click path.
                        renameItem.addActionListener(new ActionListener() {

                            public void actionPerformed(ActionEvent arg0) {
                                tabComponent.titleLabel.setVisible(false);
                                tabComponent.titleEditor.setVisible(true);
                                tabComponent.titleEditor.requestFocusInWindow();
                            }
                        });
                        closeItem.addActionListener(new ActionListener() {

                            public void actionPerformed(ActionEvent e) {
                                closeAction.actionPerformed(e);
                            }
                        });
                        closeAllItem.addActionListener(new ActionListener() {

                            public void actionPerformed(ActionEvent e) {
                                TabbedPaneCloseable.this.closeAll(e);
                            }
                        });
                        closeOtherItem.addActionListener(new ActionListener() {

                            public void actionPerformed(ActionEvent e) {
                                TabbedPaneCloseable.this.closeOthers(tabbedPaneCloseablePanel, e);
                            }
                        });
                        // Shown at the mouse position, relative to the component that received the
                        // event.
                        popupMenu.show(e.getComponent(), e.getX(), e.getY());

                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            
        });
        // The listener list is created only here, after super() and the listeners above;
        // fireSelectTabChanged depends on it.
        selectTabChangedListener = new ArrayList<SelectedTabChangedListener>();
    }

    /**
     * Tab header component holding the animation icon, a title label with an optional in-place
     * editor, and optional pin and close buttons, arranged by the enclosing pane's orientation. As
     * an inner class it reads that pane's orientation, count, closeIcon and fixIcon.
     */
    public class TabbedPaneCloseablePanel extends JPanel {

        final JButton closeButton;
        /**
         * Null unless the header has a close action and was created fixable; a selected fix button
         * marks the tab as pinned, and closeOthers skips it.
         */
        final JToggleButton fixButton;
        /**
         * Created lazily by updateIcon and dropped when the header leaves its ancestor.
         */
        SpinningDial spinner = null;
        
        final JLabel iconAnimation;
        final JLabel titleLabel;
        /**
         * Rebuilt from title whenever the vertical layout or a new title needs it; shown in the
         * label only when orientation is not 0.
         */
        VTextIcon titleIcon;
        /**
         * Last title shown, which may carry the "* " prefix added by changeTitelAction; both
         * layouts redraw the label from this value.
         */
        String title;
        /**
         * Null unless the header was created editable; the paths that show it are gated on
         * editable.
         */
        JTextField titleEditor;
        
        private final ActionListener closeAction;
        private final ActionListener doubleClick;
        private final PopupMenuCreator popupMenuCreator;
        /**
         * The tab's content component; the outer update methods match tabs by it.
         */
        public final Component owner;
        int count_ = count++;
        /**
         * Weak link to the tab's Content; get() may return null, and then the instanceof checks
         * fail and the title is treated as a plain name.
         */
        final WeakReference<Content> ref;
        /**
         * Set by the constructor and cleared by updateTitle once the editor has an attached file;
         * gates double-click and menu renaming.
         */
        private boolean editable;
        
        
        public TabbedPaneCloseablePanel(final Icon iconAnimation, String title, ActionListener closeAction, ActionListener doubleClick, PopupMenuCreator popupMenuCreator, Component owner,
                WeakReference<Content> ref, boolean isFixable,  boolean isEditable) throws SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
            super();
            this.editable = isEditable;
            this.ref = ref;
            this.doubleClick = doubleClick;
            this.closeAction = closeAction;
            this.popupMenuCreator = popupMenuCreator;
            this.owner = owner;
            this.title = title;
            
            // The close button exists only with a close action, and the fix button only with both
            // a close action and isFixable; every other combination leaves them null.
            if (closeAction != null) {
                closeButton = new JButton();
                closeIcon.applyToButton(closeButton, IconProviderUtils.TABBED_PANE_DIM);

                // A fully transparent background with setOpaque(false) lets the tab's own
                // background show through; the button starts with the deactivated icon until
                // highightButton marks its tab selected.
                closeButton.setBackground(new Color(1,1,1,0));
                closeButton.setOpaque(false);
                closeButton.setIcon(closeIcon.getDeactivatedIcon(IconProviderUtils.TABBED_PANE_DIM));
                closeButton.addActionListener(closeAction);
                closeButton.setBorder(null);
                closeButton.setBorderPainted(false);
                closeButton.setName("close button");

                if (isFixable) {
                    fixButton = new JToggleButton();
                    fixButton.setSelected(false);
                    fixIcon.applyToButton(fixButton, IconProviderUtils.TABBED_PANE_DIM);
                    // Rollover icons are set only when the provider has them: hovering an unpinned
                    // button shows the deactivated icon, hovering a pinned one the normal icon.
                    if (fixIcon.getDeactivatedIcon(IconProviderUtils.TABBED_PANE_DIM) != null) {
                        fixButton.setRolloverIcon(fixIcon.getDeactivatedIcon(IconProviderUtils.TABBED_PANE_DIM));
                    }
                    if (fixIcon.getIcon(IconProviderUtils.TABBED_PANE_DIM) != null) {
                        fixButton.setRolloverSelectedIcon(fixIcon.getIcon(IconProviderUtils.TABBED_PANE_DIM));
                    }
    
                    fixButton.setBackground(new Color(1,1,1,0));
                    fixButton.setOpaque(false);
                    fixButton.setBorder(null);
                    fixButton.setBorderPainted(false);
    
                    fixButton.setName("tab fixable");
    
                } else {
                    fixButton = null;
                }
            } else {
                closeButton = null;
                fixButton = null;
            }

            setBackground(new Color(255,255,255,0));
            
            setOpaque(false);
            setLayout(new GridBagLayout());
            

            // The label is created even when the given icon is null, so updateIcon can fill it
            // later.
            this.iconAnimation = new JLabel();
            this.iconAnimation.setIcon(iconAnimation);

            
            titleLabel = new JLabel(title);
            if (isEditable) {
                titleEditor = new JTextField(title);
                titleEditor.setVisible(false);
                titleEditor.setColumns(10);
            }
            
            // Built up front so a vertical layout has an icon ready; setConstraints then picks
            // text or icon for the label.
            titleIcon = new VTextIcon(titleLabel, title);

            // setConstraints adds all children, so it runs only after the label, editor and
            // buttons exist.
            setConstraints();

            setBorder(new EmptyBorder(2,0,0,0));
            
            // Only an ancestor change to null matters, and only while a spinner exists; its frame
            // interval is set to 0 before the field is cleared.
            this.addPropertyChangeListener(new PropertyChangeListener() {
                public void propertyChange(final PropertyChangeEvent evt) {
                    if (spinner != null) {
                        if (evt.getPropertyName().equals("ancestor")) {
                            if (evt.getNewValue() == null) {
                                // The component has been removed from its ancestor.  Time to go.
                                spinner.setFrameInterval(0);
                                spinner = null;
                            }
                        }
                    }
                }
            });
            if (isEditable) {
                // Enter commits the edited name. Escape hides the editor without committing and
                // sets escapeAction, so that the focus loss that may follow does not commit it
                // anyway.
                this.titleEditor.addKeyListener(new KeyListener() {

                    public void keyTyped(KeyEvent e) {
                        if (e.getKeyChar() == '\n') {
                            changeTitelAction();
                        } else if (e.getKeyChar() == (char) 27) { //escape
                            escapeAction = true;
                            titleLabel.setVisible(true);
                            titleEditor.setVisible(false);
                        }
                    }

                    public void keyPressed(KeyEvent e) {
                    }

                    public void keyReleased(KeyEvent e) {
                    }


                });
                this.titleEditor.addFocusListener(new FocusListener() {

                    // Clicking away commits just like Enter; a focus loss right after Escape only
                    // resets the flag.
                    public void focusLost(FocusEvent e) {
                        if (escapeAction == false) {
                            changeTitelAction();
                        } else {
                            escapeAction = false;
                        }
                    }

                    public void focusGained(FocusEvent e) {
                    }
                });
            }
        }
        /**
         * Shared by this header's key and focus listeners; true only between an Escape and the
         * next focus loss.
         */
        protected boolean escapeAction = false;
        /**
         * Commits the editor text: pushes it to an EditorContent as its name, prefixes "* " when
         * that editor's text area state is CHANGED, and swaps the editor back for the label.
         * Example: typing "report" in a changed editor gives title "* report"; in vertical
         * orientation the label text is then cleared and a new VTextIcon of "* report" replaces
         * it.
         */
        private void changeTitelAction() {
            if (ref.get() instanceof EditorContent) {
                ((EditorContent)ref.get()).setName(titleEditor.getText());
            }
            if (ref.get() instanceof EditorContent && ((EditorContent)ref.get()).getEXAplusTextArea().getState().equals(SaveableObjectState.CHANGED)){
                title = "* " + titleEditor.getText();
                titleLabel.setText(title);
            } else {
                title = titleEditor.getText();
                titleLabel.setText(title);
            }
            // Vertical tabs show the title as a rotated icon instead of text.
            if (orientation != 0) {
                titleLabel.setText("");
                titleIcon = new VTextIcon(titleLabel, title);
                titleLabel.setIcon(titleIcon);
            }
            titleLabel.setVisible(true);
            titleEditor.setVisible(false);
        }
        
        /**
         * Removes the children, with the gaps of an earlier horizontal layout, and adds them again
         * for the current orientation.
         */
        public void setConstraints() {
            removeAll();
            if (orientation == 0) {
                setContraintsHorizontal();
            } else {
                setContraintsVertical();
                
            }
            // revalidate makes the pane recompute the header's size after its children changed.
            revalidate();
        }
        
        
        /**
         * Stacks the children in one column at gridx 0, each add going below the previous one. The
         * title stretches both ways and takes all spare height (weighty 1), while pin and close
         * keep their natural size below it; the label then shows a VTextIcon of title instead of
         * text.
         */
        public void setContraintsVertical() {
            GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
            gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
            gridBagConstraints.gridx = 0;
            gridBagConstraints.weighty = 0;
            add(iconAnimation, gridBagConstraints);
            gridBagConstraints.weighty = 1.0;
            add(titleLabel, gridBagConstraints);
            if (editable) {
                add(titleEditor, gridBagConstraints);
            }
            if (fixButton != null) {
                gridBagConstraints.fill = java.awt.GridBagConstraints.NONE;
                gridBagConstraints.weighty = 0;
                add(fixButton, gridBagConstraints);
            }
            if (closeButton != null) {
                gridBagConstraints.fill = java.awt.GridBagConstraints.NONE;
                gridBagConstraints.weighty = 0;
                add(closeButton, gridBagConstraints);
            }
            titleLabel.setText("");
            titleIcon = new VTextIcon(titleLabel, title);
            titleLabel.setIcon(titleIcon);
        }

        /**
         * Lays the children out in one row: icon, 5-pixel spacer, title with weightx 1 so it takes
         * the spare width, then for each present button a 6-pixel spacer and the button anchored
         * east. The last component added gets gridwidth REMAINDER, which ends the row. The WEST
         * anchor is overwritten by CENTER before any add, so the leading components use CENTER.
         */
        public void setContraintsHorizontal() {
            GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
            gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
            gridBagConstraints.weightx = 0;
            gridBagConstraints.anchor = java.awt.GridBagConstraints.CENTER;
            add(iconAnimation, gridBagConstraints);

            // Spacer panels report equal minimum and preferred sizes, so the gap stays 5 pixels
            // wide whether the layout uses preferred or minimum sizes.
            add(new JPanel() {

            @Override
            public Dimension getMinimumSize() {
                return new Dimension(5,0);
            }
            @Override
            public Dimension getPreferredSize() {
                return new Dimension(5,0);
            }
            }, gridBagConstraints);
            
                gridBagConstraints.weightx = 1.0;
                add(titleLabel, gridBagConstraints);
                // The editor shares the title's weight; only one of the two is visible at a time.
                if (editable) {
                add(titleEditor, gridBagConstraints);
                }
               
                if (fixButton != null) {
                    gridBagConstraints.weightx = 0;
                    add(new JPanel() {
                        @Override
                        public Dimension getMinimumSize() {
                            return new Dimension(6,0);
                        }
                        @Override
                        public Dimension getPreferredSize() {
                            return new Dimension(6,0);
                        }
                    }, gridBagConstraints);

                    gridBagConstraints.anchor=GridBagConstraints.EAST;
                    if (closeButton == null){
                        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
                    }
                    add(fixButton, gridBagConstraints);
                }

                if (closeButton != null) {
                    gridBagConstraints.weightx = 0;
                    add(new JPanel() {
                        @Override
                        public Dimension getMinimumSize() {
                            return new Dimension(6,0);
                        }
                        @Override
                        public Dimension getPreferredSize() {
                            return new Dimension(6,0);
                        }
                    }, gridBagConstraints);
                    gridBagConstraints.anchor=GridBagConstraints.EAST;
                    gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
                    add(closeButton, gridBagConstraints);
                } 
            // Restores the text that vertical layout replaced with an icon, and drops the icon.
            titleLabel.setText(title);
            titleLabel.setIcon(null);
        }
        

        /**
         * Pinned means the fix button exists and is selected; headers without one are never
         * pinned.
         */
        public boolean isFixed() {
            if (fixButton == null) {
                return false;
            }
            return fixButton.isSelected();
        }

        /**
         * Called by setSelectedIndex for every tab, with true only for the tab becoming selected,
         * which gets the active close icon; does nothing without a close button.
         */
        public void highightButton(boolean highlighted) {
            if (closeButton == null) {
                return;
            }
            if (highlighted) {
                closeButton.setIcon(closeIcon.getIcon(IconProviderUtils.TABBED_PANE_DIM));
            } else {
                closeButton.setIcon(closeIcon.getDeactivatedIcon(IconProviderUtils.TABBED_PANE_DIM));
            }
        }
        public ActionListener getCloseAction() {
            return closeAction;
        }
        
        /**
         * Stores the new title. For an EditorContent with an attached file it turns off renaming
         * and shows the file's absolute path as tooltip; other editors get the title as tooltip,
         * and non-editor content keeps its tooltip. Horizontal headers show the text directly,
         * vertical ones a fresh VTextIcon.
         */
        public void updateTitle(String title) {
            this.title = title;
            if (ref.get() instanceof EditorContent) {
                final EditorContent editor = (EditorContent) ref.get();
                if (editor.getAttachedFile() != null) {
                    // editable is not set back anywhere in this class, so double-click and menu
                    // renaming stay off for this tab from now on.
                    editable = false;
                    setToolTipText(editor.getAttachedFile().getAbsolutePath());
                } else {
                    setToolTipText(title);
                }
            }

             
            if (orientation == 0) {
                titleLabel.setText(title);
            } else {
                titleIcon = new VTextIcon(titleLabel, title);
                titleLabel.setIcon(titleIcon);
            }
        }
        
        
        public void updateTooltip(String tooltip) {
            setToolTipText(tooltip);
        }
        
        /**
         * Animated icons reuse one SpinningDial per header, created at 16 by 16 on first use; a
         * static icon is taken from the provider at the same size. The spinner field is kept when
         * a static icon replaces it, so a later animated call reuses it.
         */
        public void updateIcon(IconProvider iconProvider, boolean isAnimated) {

            if (isAnimated) {
                if (spinner == null) {
                    spinner = new SpinningDial(16,16);
                }
                iconAnimation.setIcon(spinner);

            } else {
                iconAnimation.setIcon(iconProvider.getIcon(new Dimension(16,16)));
            }
            repaint();
        }

        /**
         * @return the popupMenuCreator
         */
        public PopupMenuCreator getPopupMenuCreator() {
            return popupMenuCreator;
        }

        public Component getOwner() {
            return owner;
        }

        /**
         * @return the title
         */
        public String getTitle() {
            return title;
        }

    }
    /**
     * True when any tab has a close action; null as the exception never matches a header.
     */
    protected boolean isThereAnythingToClose() {
        return areThereCloseableOthere(null);
    }
    
    /**
     * Closes every unpinned tab that has a close action, by running closeOthers with no exception.
     */
    protected void closeAll(ActionEvent e) {
        closeOthers(null, e);
    }
    
    /**
     * Scans the tabs in order and returns true at the first header other than thereExcept that has
     * a close action. Tabs that fail the reflective lookup or the cast are skipped silently, and
     * pinning is not checked.
     */
    protected boolean areThereCloseableOthere(TabbedPaneCloseablePanel thereExcept) {
        for (int i = 0; i < getTabCount(); i++) {
            try {
                final TabbedPaneCloseablePanel panel = (TabbedPaneCloseablePanel) TabbedPaneCloseable.class.getMethod("getTabComponentAt", int.class).invoke(TabbedPaneCloseable.this, i);
                if (thereExcept != panel) {
                    if (panel.getCloseAction() != null) {
                        return true;
                    }
                }
            } catch (Exception ex) { }
        }
        return false;
    }
    
    /**
     * Collects the close actions of every unpinned, closeable tab other than thereExcept, then
     * runs them after the scan, passing the menu's event through. Collecting first keeps the index
     * loop over the original tab list even if an action removes its tab. Example: tabs A (pinned),
     * B and C, all with close actions, and thereExcept B: only C's action runs.
     */
    protected void closeOthers(TabbedPaneCloseablePanel thereExcept, ActionEvent e) {
        final List<ActionListener> closeList = new ArrayList<ActionListener>();
        for (int i = 0; i < getTabCount(); i++) {
            try {
                final TabbedPaneCloseablePanel panel = (TabbedPaneCloseablePanel) TabbedPaneCloseable.class.getMethod("getTabComponentAt", int.class).invoke(TabbedPaneCloseable.this, i);
                if (thereExcept != panel) {
                    if (panel.fixButton == null || !panel.fixButton.isSelected()) {
                        if (panel.getCloseAction() != null) {
                            closeList.add(panel.getCloseAction());
                        }
                    } 
                }
            } catch (Exception ex) { }
                
        }
        for (final ActionListener action : closeList) {
            action.actionPerformed(e);
        }
    }
    
    /**
     * The standard overloads funnel into the full addTab with no close, double-click or popup
     * actions and no content reference, so such tabs get a header without buttons.
     */
    @Override
    public void addTab(String title, Component component) {
        addTab(title, null, component);
    }

    @Override
    public void addTab(String title, Icon icon, Component component) {
        addTab(title, icon, component, null);
    }

    @Override
    public void addTab(String title, Icon icon, Component component,
            String tip) {
        addTab(title, icon, component, tip, false);
    }

    /**
     * isFixable is passed on, but with a null close action the header gets no fix button either.
     */
    public void addTab(String title, Icon icon, Component component,
            String tip, boolean isFixable) {
        addTab(title, icon, component, tip, null, null, null, null, isFixable, false);
    }

    /**
     * Appends the tab, then installs a TabbedPaneCloseablePanel as its component at the new last
     * index. The header's owner is the content component, which lets updateTitle, updateTooltip
     * and updateIcon find this tab later. If building or installing the header fails, the tab
     * keeps its plain title and gets the close icon as tab icon.
     */
    public void addTab(String title, Icon icon, Component component,
            String tip, ActionListener closeAction, ActionListener doubleClick, PopupMenuCreator popupMenuCreator,
            WeakReference<Content> ref, boolean isFixable, boolean isEditable) {
        
        super.addTab(title, icon, component, tip);
        int index = getTabCount()-1;
        TabbedPaneCloseablePanel c;
        try {
            c = new TabbedPaneCloseablePanel(icon, title, closeAction, doubleClick, popupMenuCreator, component, ref, isFixable, isEditable);
            
            // setTabComponentAt is looked up on the runtime class and invoked by reflection; any
            // failure goes to the fallback below.
            getClass().getMethod("setTabComponentAt", int.class, Component.class).invoke(TabbedPaneCloseable.this, index, c);
        }  catch (Exception e) {
            // custom tab component could not be installed, fall back to a plain tab icon
            setIconAt(index, closeIcon.getIcon(IconProviderUtils.TABBED_PANE_DIM));
        }
    }

    
    /**
     * Highlights the close button of the tab being selected and dims the others before delegating,
     * then notifies listeners with getSelectedIndex, which by then holds the new selection. An
     * exception while highlighting stops the remaining highlights, but the selection still
     * changes.
     */
    @Override
    public void setSelectedIndex(int index) {
        try {
            Method getTabComponentAt = getClass().getMethod("getTabComponentAt", int.class);
            for (int i = 0; i < getTabCount(); i++) {
                TabbedPaneCloseablePanel panel = (TabbedPaneCloseablePanel) getTabComponentAt.invoke(this, i);
                if (panel instanceof TabbedPaneCloseablePanel) {
                    ((TabbedPaneCloseablePanel) panel).highightButton(i == index);
                }
            }
        } catch (Exception e) {

        }
        super.setSelectedIndex(index);
        
        fireSelectTabChanged();
    }

    /**
     * Registration order is notification order; a listener added twice is notified twice, and
     * remove drops one occurrence.
     */
    private ArrayList<SelectedTabChangedListener> selectTabChangedListener;
    public void addSelectedTabChangedListener(SelectedTabChangedListener listener) {
        selectTabChangedListener.add(listener);
    }

    public void removeSelectedTabChangedListener(SelectedTabChangedListener listener) {
        selectTabChangedListener.remove(listener);
    }


    /**
     * Each listener gets only the current selected index, no event object.
     */
    private void fireSelectTabChanged() {
        for (SelectedTabChangedListener l : selectTabChangedListener) {
            l.selectTabChanged(getSelectedIndex());
        }
    }

    /**
     * LEFT and RIGHT switch headers to the column layout, TOP and BOTTOM to the row layout; any
     * other value leaves orientation as it was. Every existing header is laid out again before the
     * placement itself changes, and new headers pick up orientation when constructed.
     */
    @Override
    public void setTabPlacement(int tabPlacement) {
        switch(tabPlacement) {
        case JTabbedPane.LEFT:
        case JTabbedPane.RIGHT:
            orientation = 1;
            break;
        case JTabbedPane.BOTTOM:
        case JTabbedPane.TOP:
            orientation = 0;
            break;
        }
        try {
            Method getTabComponentAt = getClass().getMethod("getTabComponentAt", int.class);
            for (int i = 0; i < getTabCount(); i++) {
                TabbedPaneCloseablePanel panel = (TabbedPaneCloseablePanel) getTabComponentAt.invoke(this, i);
                if (panel instanceof TabbedPaneCloseablePanel) {
                    ((TabbedPaneCloseablePanel) panel).setConstraints();
                }
            }
        } catch (Exception e) {
            
        }
        super.setTabPlacement(tabPlacement);
    }

    /**
     * Finds the first tab whose content is owner, updates its header title, unregisters the header
     * from the shared ToolTipManager and sets it again as that tab's component. Returns after that
     * tab and does nothing when no tab shows owner.
     */
    public void updateTitle(Component owner, String title) {
        try {
            Method getTabComponentAt = getClass().getMethod("getTabComponentAt", int.class);
            for (int i = 0; i < getTabCount(); i++) {
                if (getComponentAt(i) == owner) {
                    TabbedPaneCloseablePanel panel = (TabbedPaneCloseablePanel) getTabComponentAt.invoke(this, i);
                    if (panel instanceof TabbedPaneCloseablePanel) {
                        panel.updateTitle(title);
                        ToolTipManager.sharedInstance().unregisterComponent(panel);
                        setTabComponentAt(i, panel);
                    }
                    return;
                }
            }
        } catch (Exception e) {
            
        }
    }

    /**
     * Same lookup as updateTitle; the tooltip is set both on the header panel and as the tab's own
     * tooltip.
     */
    public void updateTooltip(Component owner, String tooltip) {
        try {
            Method getTabComponentAt = getClass().getMethod("getTabComponentAt", int.class);
            for (int i = 0; i < getTabCount(); i++) {
                if (getComponentAt(i) == owner) {
                    TabbedPaneCloseablePanel panel = (TabbedPaneCloseablePanel) getTabComponentAt.invoke(this, i);
                    if (panel instanceof TabbedPaneCloseablePanel) {
                        panel.updateTooltip(tooltip);
                        setToolTipTextAt(i, tooltip);
                        ToolTipManager.sharedInstance().unregisterComponent(panel);
                        setTabComponentAt(i, panel);
                    }
                    return;
                }
            }
        } catch (Exception e) {
            
        }
    }

    /**
     * Same lookup; only the header icon changes, with no tooltip or component reset.
     */
    public void updateIcon(Component owner, IconProvider iconProvider, boolean isAnimated) {
        try {
            Method getTabComponentAt = getClass().getMethod("getTabComponentAt", int.class);
            for (int i = 0; i < getTabCount(); i++) {
                if (getComponentAt(i) == owner) {
                    TabbedPaneCloseablePanel panel = (TabbedPaneCloseablePanel) getTabComponentAt.invoke(this, i);
                    if (panel instanceof TabbedPaneCloseablePanel) {
                        panel.updateIcon(iconProvider, isAnimated);
                    }
                    return;
                }
            }
        } catch (Exception e) {
            
        }
    }
}

/*
 * Shows the environment's command history as a content panel. It offers two views: a tree built on
 * a HistoryTreeModel, or a HistoryPanel list, chosen through a combo box in the toolbar. The
 * constructor builds the tree view and wraps it in a TextSearchJSplitPane for finding text. It
 * also registers listeners so that changes of language, character width or appearance refresh the
 * model and renderer through fullUpdate. In tree view, mouse listeners show shortened tooltips,
 * send an info request on double click, and open a context menu to show info, execute, favorite or
 * clear entries. detach removes the listeners that the constructor registered.
 */
package com.fenrovik.exaplus.gui.content;

import com.fenrovik.common.Util;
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
import com.fenrovik.exaplus.gui.content.favorites.Favorite;
import com.fenrovik.exaplus.gui.content.favorites.FavoriteConfiguration;
import com.fenrovik.exaplus.gui.content.favorites.FavoriteEditor;
import com.fenrovik.exaplus.history.HistoryCommand;
import com.fenrovik.exaplus.history.HistoryCommandExecutionType;
import com.fenrovik.exaplus.history.HistoryTreeModel;
import com.fenrovik.exaplus.history.PointedHistory;
import com.fenrovik.exaplus.history.gui.HistoryPanel;
import com.fenrovik.exaplus.multilang.I18nHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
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

public class HistoryContent extends AbstractContent {

	public final static IconProvider historyIcon = IconProviderUtils.getIconshockIconProvider("history");
	public final static IconProvider clearIcon = IconProviderUtils.getIconshockIconProvider("clear");
	/**
	 * Cap on how many lines of a command the hover tooltip shows; a longer command is cut after
	 * this many lines and gets a closing line of "...".
	 */
	public static int MAX_TOOTIP_LINES = 16;
	/**
	 * Length in characters at which each tooltip line is cut and followed by "...".
	 */
	public static int MAX_TOOTIP_LINELENGTH = 80;

	/**
	 * Holds whichever view is current: a JScrollPane around the tree in tree style, or a
	 * HistoryPanel in list style.
	 */
	JComponent historyPanel;

	final EXAplusEnvironmentGUI env;
	ExecutorHolder executorHolder;
	
    /**
     * History of the environment, used by the tree model, the list panel, clearHistory and
     * selectLastEntry.
     */
    final PointedHistory history;
	
	/**
	 * When a tree exists, focus is requested first for the tree and then for the current view.
	 * Each branch ends by returning the panel's own request result.
	 */
	final JPanel component = new JPanel_FocusableContentComponent(this) {
		@Override
		public boolean requestFocusInWindow() {
			if ( tree != null ) {
				if ( ! tree.requestFocusInWindow() ) return super.requestFocusInWindow();
				if ( historyPanel != null) {
					if ( ! historyPanel.requestFocusInWindow() ) return super.requestFocusInWindow();
				}
			}
			return super.requestFocusInWindow();
		}
	};

	JComboBox styleCombo;
	JButton clearButton;

	TooltipEngine tooltip;

    /**
     * setTreeStyle runs before searchBoxSplitter exists, so it adds the scroll pane straight to
     * the panel. The splitter built next takes that scroll pane over, and later calls of
     * setTreeStyle replace the splitter instead.
     */
    public HistoryContent(ExecutorHolder holder, EXAplusEnvironmentGUI env, TooltipEngine tooltip) {
		this.env = env;
		this.executorHolder = holder;
		this.history = env.getHistory();
		this.tooltip = tooltip;

		setTreeStyle();

		this.component.setLayout(new BorderLayout());
		searchBoxSplitter = new TextSearchJSplitPane(historyPanel, new JTreeTextSearch(tree, this));
		component.add(searchBoxSplitter, BorderLayout.CENTER);

		// register as ConfigurationListener
		env.getLocalizationConfiguration().addLocalizationConfigurationListener(localizationListener);
		env.getAppearanceConfiguration().addAppearanceConfigurationListener(appearanceConfigurationListener);
		I18nManager.getInstance().addLocaleChangeListener(localeChangeListener);
	}

	/**
	 * Called by every localization and appearance listener method. The renderer is cleared before
	 * the model is fully updated, and either step is skipped while its object has not been built.
	 */
	protected void fullUpdate() {
		if ( historyTreeCellRenderer != null ) historyTreeCellRenderer.clear();
		if ( historyTreeModel != null ) historyTreeModel.fullUpdate();
	}

	/**
	 * Moves the brightness 0.05 toward the middle, keeping hue and saturation: below 0.5 it is
	 * raised, otherwise lowered. White (brightness 1.0) becomes 0.95 and black (0.0) becomes 0.05.
	 * The returned colour is opaque, because it is built from a packed RGB int.
	 */
	public static Color slightlyChangedColor(Color color) {
		float[] hsb = new float[3];
	    java.awt.Color.RGBtoHSB(color.getRed(), color.getGreen(),
	                              color.getBlue(), hsb);
	    if (hsb[2] < 0.5)
			hsb[2] += 0.05;
	    else
	    	hsb[2] -= 0.05;
	    return new Color(Color.HSBtoRGB(hsb[0], hsb[1], hsb[2]));
	}

	/**
	 * The empty label gets weight 1, so it absorbs all spare width. That keeps the clear button at
	 * the left and pushes the style combo to the right edge.
	 */
	public JToolBar createToolBar() {
        JToolBar historyToolBar = new JToolBar();
        historyToolBar.setRollover(true);
        historyToolBar.setFloatable(false);

        historyToolBar.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.BOTH;

        // BUTTONS:
        gbc.weightx = 0;
        historyToolBar.add(clearButton(), gbc);
        
        gbc.weightx = 1;
        historyToolBar.add(new JLabel(), gbc);

        gbc.weightx = 0;
        historyToolBar.add(styleCombo(), gbc);
        
        return historyToolBar;
	}

	@Override
	public boolean hasToolbar() {
		return true;
	}

	/**
	 * Each call builds a new button and overwrites the clearButton field; pressing the button asks
	 * for confirmation before clearing.
	 */
	protected JButton clearButton() {
    	IconProvider clearIcon = IconProviderUtils.getIconshockIconProvider("trash");
    	clearButton = new JButton();
    	clearIcon.applyToButton(clearButton, IconProviderUtils.SECTION_TOOLBAR_DIM);
		clearButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				clearHistory(true);
			}
		});
    	return clearButton;
    }

	/**
	 * Clears every entry of the shared history. Because of the short-circuit, the confirmation
	 * dialog is shown only when confirmDialog is true.
	 */
	public void clearHistory(boolean confirmDialog) {
		if ( !confirmDialog || JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(getComponent(), 
				I18nHandler.i18n.tr("Proceed with removing all entries from history?"), 
				I18nHandler.i18n.tr("Clear history"), JOptionPane.OK_CANCEL_OPTION) ) {
			history.clear();
		}
	}

	/**
	 * toString translates on every call, so the combo shows the current language; the item
	 * listener compares these objects by identity, never by text.
	 */
	Object styleTree = new Object() {
		public String toString() {
			return I18nHandler.i18n.tr("tree");
		}
	};

	Object styleList = new Object() {
		public String toString() {
			return I18nHandler.i18n.tr("list");
		}
	};
    
	private HistoryTreeModel historyTreeModel;
	private HistoryTreeCellRenderer historyTreeCellRenderer;
	private TextSearchJSplitPane searchBoxSplitter;
	
	/**
	 * Each call replaces the styleCombo field. Picking the list item swaps in a HistoryPanel, and
	 * picking the tree item rebuilds the tree.
	 */
	protected JComboBox styleCombo() {
		styleCombo = new JComboBox(new Object[] {styleTree, styleList});
		styleCombo.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if ( e.getItem() == styleList) {
					setListStyle();
				}
				if ( e.getItem() == styleTree) {
					setTreeStyle();
				}
			}
		});
		return styleCombo;
	}
	
	/**
	 * Null while list style is shown; getTree, getFirstFocusComponent, selectLastEntry and the
	 * popup's node lookup all see that null.
	 */
	JTree tree = null;

	protected void setListStyle() {
		// Clearing tree first makes the popup and selectLastEntry treat the list view as having no
		// nodes.
		tree = null;
		if (historyPanel != null)
			this.component.remove(historyPanel);

		historyPanel = new HistoryPanel(history);
		// After construction the panel lives in the search splitter, in the place of the old one.
		if (searchBoxSplitter != null)
			searchBoxSplitter.setTopComponent(historyPanel);
		else
			this.component.add(historyPanel);

		this.component.updateUI();
	}

	/**
	 * The model and renderer are built once and reused across style switches. The JTree and its
	 * listeners are created anew on every call.
	 */
	protected void setTreeStyle() {

		if (historyPanel != null)
			this.component.remove(historyPanel);

		if (historyTreeModel == null)
			historyTreeModel = new HistoryTreeModel(executorHolder, history);

		tree = new JTree();
		tree.setDragEnabled(true);

		// The renderer wraps the default renderer of the first tree built and is kept for every
		// later tree.
		if (historyTreeCellRenderer == null)
			historyTreeCellRenderer = new HistoryTreeCellRenderer(tree.getCellRenderer(),env,tree);
		
		tree.setCellRenderer(historyTreeCellRenderer);

		// the model must be assigned on the event dispatch thread
		Runnable assignModel = new Runnable() {
			public void run() {
				tree.setModel(historyTreeModel);
				historyTreeCellRenderer.setModel(historyTreeModel);
			}
		};
		
		// On the event dispatch thread the model is set directly, since invokeAndWait would throw
		// there. From any other thread the caller blocks until the event thread has set it.
		if (SwingUtilities.isEventDispatchThread()) {
			assignModel.run();
		} else {
			try {
				SwingUtilities.invokeAndWait(assignModel);
			} catch (InterruptedException e) {
				// An interruption, or an exception thrown by the Runnable, is written out as a
				// stack dump through the executor's output, and setup continues.
				Util.dumpStackToFile(env, executorHolder.getExecutor().getOutput(), e);
			} catch (InvocationTargetException e) {
				Util.dumpStackToFile(env, executorHolder.getExecutor().getOutput(), e);
			}
		}

		// Leaving the tree hides the tooltip; the other mouse events are ignored.
		tree.addMouseListener(new MouseListener() {
			public void mouseReleased(MouseEvent e) {
			}
			public void mousePressed(MouseEvent e) {
			}
			public void mouseExited(MouseEvent e) {
				tooltip.killTooltip();
			}
			public void mouseEntered(MouseEvent e) {
			}
			public void mouseClicked(MouseEvent e) {
			}
		});
		tree.addMouseMotionListener(new MouseMotionListener() {
			// Node the tooltip was last shown for, so that moving within the same row does not
			// rebuild it; it is reset to null whenever the tooltip is hidden.
			Object lastValue = null;
			public void mouseMoved(MouseEvent e) {
				// The nearest row is taken, not only a row directly under the pointer.
				TreePath path = tree.getClosestPathForLocation(e.getX(), e.getY());
				if ( path == null ) {
					// The tooltip is hidden once when the pointer leaves a command; later moves
					// return early while lastValue stays null.
					if (lastValue == null) return;
					lastValue = null;
					tooltip.killTooltip();
					return;
				}

				Object value = path.getLastPathComponent();
				// Nodes other than HistoryCommand get no tooltip.
				if (value instanceof HistoryCommand == false) {
					if (lastValue == null) return;
					lastValue = null;
					tooltip.killTooltip();
					return;
				}

				if (lastValue == value) return;
				lastValue = value;

				Rectangle bounds = tree.getPathBounds(path);
				// Example: a command of 20 lines shows its first 16 lines, each line longer than
				// 80 characters cut to 80 plus "...", followed by a final "..." line. A 3-line
				// command with short lines is shown whole.
				String[] lines = value.toString().split("\n");
				StringBuilder sb = new StringBuilder();
				for (int line = 0; 
					line < (lines.length > MAX_TOOTIP_LINES ? MAX_TOOTIP_LINES : lines.length); 
					line++) {
					if ( lines[line].length() > MAX_TOOTIP_LINELENGTH) {
						sb.append(lines[line].substring(0, MAX_TOOTIP_LINELENGTH)+"...");
					} else {
						sb.append(lines[line]);
					}
					sb.append("\n");
				}
				
				if ( lines.length > MAX_TOOTIP_LINES ) {
					sb.append("...");
				}
				// Under Nimbus the tooltip is placed 2 pixels above the row bounds.
				if (MainWindow.nimbus) {
					tooltip.setTooltip(sb.toString(), new Point(bounds.x, bounds.y - 2), tree);
				} else {
					tooltip.setTooltip(sb.toString(), new Point(bounds.x, bounds.y), tree);
				}
				
			}
			// Dragging hides the tooltip and resets lastValue, so the tooltip appears again on the
			// next move over the same row.
			public void mouseDragged(MouseEvent e) {
				lastValue = null;
				tooltip.killTooltip();
				return;
			}
		});
		
		// The background is nudged off the current tree colour.
		tree.setBackground(slightlyChangedColor(tree.getBackground()));
		tree.setBorder(new EmptyBorder(5,5,5,5));
		historyPanel = new JScrollPane(tree);
		// After construction the splitter is built again, so that its find box searches this tree.
		if (searchBoxSplitter != null) {
			// The old splitter is removed whole, because its find box was bound to the previous
			// tree.
			this.component.remove(searchBoxSplitter);
			searchBoxSplitter = new TextSearchJSplitPane(historyPanel, new JTreeTextSearch(tree, this));
			this.component.add(searchBoxSplitter, BorderLayout.CENTER);
		} else
			this.component.add(historyPanel);
		
		this.component.updateUI();
		// Popups are attached both to the panel and to the new tree.
		addPopup(this.component);
		addPopup(tree);
		addObjectInfoRequest();
	}

    /**
     * A left double click on the nearest row sends an info request with that row's node, which
     * need not be a HistoryCommand. The listener is added to each newly built tree.
     */
    private void addObjectInfoRequest() {
		tree.addMouseListener(new MouseListener() {

			public void mouseClicked(MouseEvent e) {
				if (e.getButton() != MouseEvent.BUTTON1)
					return;

				if (e.getClickCount() != 2)
					return;

				TreePath path = tree.getClosestPathForLocation(e.getX(), e.getY());
				if (path == null) return;
				if (path.getLastPathComponent() == null) return;
				fireObjectInfoRequest(path.getLastPathComponent());
			}

			public void mouseEntered(MouseEvent arg0) {
			}

			public void mouseExited(MouseEvent arg0) {
			}

			public void mousePressed(MouseEvent arg0) {
			}

			public void mouseReleased(MouseEvent arg0) {
			}
			
		});
	}

	/**
	 * Builds a new menu at each popup trigger. Info, Execute and Favorite are offered only when
	 * the nearest node is a HistoryCommand. Clear History is always present, including in list
	 * style, where tree is null and no node is looked up.
	 */
	private void addPopup(final Component component) {
		component.addMouseListener(new PopupMouseListener() {
			public void showPopup(MouseEvent e) {
				JPopupMenu popupMenu = new JPopupMenu();

				TreePath tp = tree == null ? null : tree.getClosestPathForLocation(e.getX(), e.getY());
				if (tp != null) {
					doCorrectSelection(tree, tp, e);
				}

				if ( tp != null && tp.getLastPathComponent() instanceof HistoryCommand) {
					
					final HistoryCommand historyCommand = (HistoryCommand) tp.getLastPathComponent();
					
					/*
					 * INFO OPTION
					 */

					// do info menu item
					JMenuItem infoItem = new JMenuItem(I18nHandler.i18n.tr("Info"));
					InfoContent.infoIcon.applyToButton(infoItem, IconProviderUtils.CONTEXT_MENU);
					infoItem.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							fireObjectInfoRequest(historyCommand);
						}
					});
					popupMenu.add(infoItem);

					/*
					 * EXECUTE OPTION
					 */

					// do execute menu item
					JMenuItem executeItem = new JMenuItem(I18nHandler.i18n.tr("Execute"));
					IconProviderUtils.getIconshockIconProvider("execution_execute_selection")
						.applyToButton(executeItem, IconProviderUtils.CONTEXT_MENU);				
					// Execute is disabled while the executor is running.
					if (executorHolder.getExecutor().isExecuting())
						executeItem.setEnabled(false);

					// The selection is captured when the menu opens, not when Execute is clicked.
					final List<HistoryCommand> selectedCommands = new ArrayList<HistoryCommand>();

					// prevent an error-nullpointer
					if (tree.getSelectionPaths() != null) {
						// collect selected history commands
						for (TreePath selectedPath : tree.getSelectionPaths()) {
							if (selectedPath.getLastPathComponent() instanceof HistoryCommand) {
								selectedCommands.add((HistoryCommand) selectedPath.getLastPathComponent());
							}
						}
					}

					executeItem.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							// If the clicked command is part of the selection, all selected
							// commands run in the order getSelectionPaths returned them; otherwise
							// only the clicked one runs. For example, with A and C selected, a
							// right click on C runs A then C, while a click on an unselected B
							// runs only B.
							if (selectedCommands.contains(historyCommand)) {
								// multi-execute
								String[] sql = new String[selectedCommands.size()];
								for (int i = 0; i < selectedCommands.size(); i++) {
									sql[i] = selectedCommands.get(i).getCommand();
								}
									executorHolder.executeText(sql);
							} else {
								// single execute
								executorHolder.executeText(historyCommand.getCommand());
							}
						}
					});

					popupMenu.add(executeItem);

					/*
					 * FAVORIZE OPTION
					 */

					// do favorite menu item
					JMenuItem favoriteItem = new JMenuItem(I18nHandler.i18n.tr("Favorite"));
					IconProviderUtils.getIconshockIconProvider("favorites")
					.applyToButton(favoriteItem, IconProviderUtils.CONTEXT_MENU);
					favoriteItem.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							Favorite fv = FavoriteEditor.addFavorite(
									component, executorHolder,
									env, historyCommand.getCommand());
							// Only a non-null result from the editor is added to the "favorites"
							// configuration.
							if (fv != null)
							    ((FavoriteConfiguration)env.getConfigurationServer().getConfiguration("favorites")).addFavorite(fv);
						}
					});
					popupMenu.add(favoriteItem);
				}

				// do clear history item
				JMenuItem clearHistoryItem = new JMenuItem(I18nHandler.i18n.tr("Clear History"));
				clearIcon.applyToButton(clearHistoryItem, IconProviderUtils.CONTEXT_MENU);
				clearHistoryItem.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent event) {
						clearHistory(true);
					}
				});
				popupMenu.add(clearHistoryItem);



				// The menu is shown at the click point, relative to whichever component received
				// the event.
				popupMenu.show(e.getComponent(), e.getX(), e.getY());
			}
		});
	}

	public void apply(AppearanceConfiguration configuration) {
	}
	
	public JComponent getComponent() {
		return component;
	}

	public IconProvider getIcon() {
		return historyIcon;
	}

	public String getName() {
		return I18nHandler.i18n.tr("History");
	}

	public String getTooltip() {
		return I18nHandler.i18n.tr("History of executed commands");
	}
	
	public void setCursor(Cursor cursor) {
	}
	
	public void insertText(String text) {
		// nothing to do
	}

	/**
	 * The content is hidden on close and cannot be closed.
	 */
	public boolean isHideOnClose() {
		return true;
	}

	public ContentType getType() {
		return ContentType.History;
	}

	public boolean isCloseable() {
		return false;
	}

	public boolean hasPosition() {
		return false;
	}

	public void addPositionListener(PositionListener listener) {
		// nothing to do
	}

	public void removePositionListener(PositionListener listener) {
		// nothing to do
	}

	public int focusPriority() {
		return 5;
	}
	
	public JTree getTree() {
		return tree;
	}

	/**
	 * Undoes the three listener registrations made in the constructor and detaches the tree model,
	 * then drops the references to executorHolder and tooltip.
	 */
	public void detach() {
	    I18nManager.getInstance().removeLocaleChangeListener(localeChangeListener);
		if ( historyTreeModel != null ) 
			historyTreeModel.detach();
		env.getAppearanceConfiguration().removeAppearanceConfigurationListener(appearanceConfigurationListener);
		env.getLocalizationConfiguration().removeLocalizationConfigurationListener(localizationListener);
		executorHolder = null;
		tooltip = null;
		super.detach();
	}

	
	/**
	 * Selects the newest entry that is not a comment. Example: with commands [A, B, comment], ind
	 * steps from 2 to 1 and B is selected. If every entry is a comment, ind reaches -1 and nothing
	 * is selected.
	 */
	public void selectLastEntry() {
		HistoryCommand[] historyCommands = history.getCommands();
		if ( historyCommands.length == 0 ) return;
		int ind = historyCommands.length-1;
		
		while ( ind >= 0 && historyCommands[ind].getType() == HistoryCommandExecutionType.Comment ) {
			ind--;
		}
		if ( ind == -1) return;
		// Only the tree view can take a selection, so list style returns here.
		if ( tree == null ) return;
		// The parent is expanded so that the selected row is visible.
		TreePath path = historyTreeModel.getPathForCommand(historyCommands[ind]);
		tree.expandPath(path.getParentPath());
		tree.setSelectionPath(path);
		tree.setLeadSelectionPath(path);
	}

    public Component getFirstFocusComponent() {
        return tree;
    }

    public void doPostShowAction() {
        // nothing to do
        
    }

    /**
     * Both localization changes rebuild the view through fullUpdate.
     */
    private LocalizationConfigurationListener localizationListener = new LocalizationConfigurationListener(){
        public void characterWidthChanged(LocalizationConfigurationEvent event) {
            fullUpdate();
        }
        public void languageChanged(LocalizationConfigurationEvent event) {
            fullUpdate();
        }
    };

    /**
     * Every appearance change rebuilds the view through fullUpdate.
     */
    private AppearanceConfigurationListener appearanceConfigurationListener = new AppearanceConfigurationListener() {
        public void fontSizeChanged(AppearanceConfigurationEvent event) {
            fullUpdate();
        }
        public void syntaxSchemeChanged(AppearanceConfigurationEvent event) {
            fullUpdate();
        }
        public void tabWidthChanged(AppearanceConfigurationEvent event) {
            fullUpdate();
        }
        public void antiAliasingChanged(AppearanceConfigurationEvent event) {
            fullUpdate();
        }
    };

    /**
     * Sends the title and tooltip again, translated in the new locale, as configuration changes so
     * that listeners of this content get the new texts.
     */
    private LocaleChangeListener localeChangeListener = new LocaleChangeListener() {
        public void localeChanged(LocaleChangeEvent event) {
            fireConfigurationChanged("title", null, getName());
            fireConfigurationChanged("tooltip", null, getTooltip());
        }
    };

    /**
     * Opens the find box of the current splitter; the window argument is not used.
     */
    public void triggerFindDialog(MainWindow window) {
        searchBoxSplitter.openFindBox();
        
    }

    public void postFindAction() {
        // nothing to do
        
    }

    public void setSplitContainer(SplitContainer sc) {
        // do nothing
        
    }

    public void triggerFindNext() {
        // do nothing        
    }

    public void triggerFindPrevious() {
     // do nothing
        
    }

    public void triggerClearSearchEngine() {
     // do nothing
        
    }

    public boolean isInActiveSearchState() {
        return false;
    }	
}

package com.fenrovik.exaplus.gui;

import com.fenrovik.configurationserver.IconProvider;
import com.fenrovik.configurationserver.IconProviderUtils;
import com.fenrovik.exaplus.EXAplusEnvironmentGUI;
import com.fenrovik.exaplus.gui.content.Content;
import com.fenrovik.exaplus.gui.content.EditorContent;
import com.fenrovik.exaplus.gui.content.ExecutorHolder;
import com.fenrovik.exaplus.gui.content.favorites.Favorite;
import com.fenrovik.exaplus.gui.content.favorites.FavoriteConfiguration;
import com.fenrovik.exaplus.gui.content.favorites.FavoriteEditor;
import com.fenrovik.exaplus.gui.editor.EXAplusTextArea;
import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import org.xnap.commons.i18n.LocaleChangeListener;

public class MainWindow extends JFrame implements ExecutorHolder, LocaleChangeListener, TooltipEngine {

	IconProvider cutIcon = IconProviderUtils.getIconshockIconProvider("cut");
	IconProvider copyIcon = IconProviderUtils.getIconshockIconProvider("copy");
	IconProvider pasteIcon = IconProviderUtils.getIconshockIconProvider("paste");
	IconProvider fwdIcon = IconProviderUtils.getIconshockIconProvider("command_next");
	IconProvider backIcon = IconProviderUtils.getIconshockIconProvider("command_previous");
	IconProvider findReplaceIcon = IconProviderUtils.getIconshockIconProvider("zoom");

	/**
	 * Null until a content is selected.
	 */
	private Content selectedContent = null;

	EXAplusEnvironmentGUI env;

	// Edit-Menu
	private JMenuItem favoriteMenuItem;

	private JMenu editMenu;
	private JMenuItem undo;
	private JMenuItem redo;

	private JMenuItem selectAll;

	private JMenuItem findReplace;
	private JMenuItem findNext;
	private JMenuItem findPrevious;
	private JMenuItem clearSearch;

	private JMenuItem format;
	private JMenuItem indent;
	private JMenuItem unIndent;
	private JMenuItem comment;
	private JMenuItem commentBlock;
	private JMenuItem goToLineNumber;

	private static String exaplus = "EXAplus";

	/**
	 * Undo and redo do nothing while this is null.
	 */
	UndoComponent undoComponent = null;

	private static class SelectAllAction extends AbstractAction {

		SelectAllAction() {
		}

		public void actionPerformed(ActionEvent e) {
			Component comp = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
			// The editor text area is handled directly rather than through key bindings.
			if (comp instanceof EXAplusTextArea) {
				EXAplusTextArea convertedComp = (EXAplusTextArea) comp;
				convertedComp.selectAll();
			} else {
				// Key press events (key pressed + released)
				SwingUtilities.processKeyBindings(new KeyEvent(comp, KeyEvent.KEY_PRESSED, System
						.currentTimeMillis(), KeyEvent.CTRL_MASK, KeyEvent.VK_A, KeyEvent.CHAR_UNDEFINED));

				SwingUtilities.processKeyBindings(new KeyEvent(comp, KeyEvent.KEY_RELEASED, System
						.currentTimeMillis(), KeyEvent.CTRL_MASK, KeyEvent.VK_A, KeyEvent.CHAR_UNDEFINED));
			}
		}
	}

	private Action cutAction = new CutAction();

	private Action copyAction = new CopyAction();

	private Action pasteAction = new PasteAction();

	private JMenu createEditMenu() {
		editMenu = com.fenrovik.exaplus.multilang.I18nHandler.i18n.createJM("&Edit");

		// Ctrl-z
		undo = com.fenrovik.exaplus.multilang.I18nHandler.i18n.createJMI("&Undo");
		backIcon.applyToButton(undo, getEnvironment().getAppearanceConfiguration().getMenuDimension());
		undo.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, ActionEvent.CTRL_MASK));
		undo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (undoComponent != null) {
					undoComponent.undo();
				}
			}
		});
		editMenu.add(undo);

		// Ctrl-Shift-Z
		redo = com.fenrovik.exaplus.multilang.I18nHandler.i18n.createJMI("&Redo");
		fwdIcon.applyToButton(redo, getEnvironment().getAppearanceConfiguration().getMenuDimension());
		// The masks are distinct bits, so adding them gives the same value as OR-ing them:
		// Ctrl+Shift+Z.
		redo.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, ActionEvent.CTRL_MASK
				+ ActionEvent.SHIFT_MASK));
		redo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (undoComponent != null) {
					undoComponent.redo();
				}
			}
		});
		editMenu.add(redo);

		editMenu.add(new JSeparator());

		// Ctrl-X
		JMenuItem cut = com.fenrovik.exaplus.multilang.I18nHandler.i18n.createJMI("Cu&t");
		cut.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, ActionEvent.CTRL_MASK));
		// This item is never added to the menu. It only supplies the localized text, mnemonic and
		// accelerator, which are copied onto the shared action. The accelerator must be set on it
		// before it is read for ACCELERATOR_KEY.
		cutAction.putValue(Action.NAME, cut.getText());
		cutAction.putValue(Action.MNEMONIC_KEY, Integer.valueOf(cut.getMnemonic()));
		cutAction.putValue(Action.SMALL_ICON,
				cutIcon.getIcon(getEnvironment().getAppearanceConfiguration().getMenuDimension()));
		cutAction.putValue(Action.ACCELERATOR_KEY, cut.getAccelerator());
		// Adding the action builds a new menu item from the action's values, so the action must be
		// filled in first.
		editMenu.add(cutAction);

		// Ctrl-C
		JMenuItem copy = com.fenrovik.exaplus.multilang.I18nHandler.i18n.createJMI("&Copy");
		copy.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, ActionEvent.CTRL_MASK));
		// Same scheme as cut: the temporary item only feeds the shared copy action.
		copyAction.putValue(Action.NAME, copy.getText());
		copyAction.putValue(Action.MNEMONIC_KEY, Integer.valueOf(copy.getMnemonic()));
		copyAction.putValue(Action.SMALL_ICON,
				copyIcon.getIcon(getEnvironment().getAppearanceConfiguration().getMenuDimension()));
		copyAction.putValue(Action.ACCELERATOR_KEY, copy.getAccelerator());
		editMenu.add(copyAction);

		// Ctrl-V
		JMenuItem paste = com.fenrovik.exaplus.multilang.I18nHandler.i18n.createJMI("&Paste");
		paste.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, ActionEvent.CTRL_MASK));
		// Same scheme as cut: the temporary item only feeds the shared paste action.
		pasteAction.putValue(Action.NAME, paste.getText());
		pasteAction.putValue(Action.MNEMONIC_KEY, Integer.valueOf(paste.getMnemonic()));
		pasteAction.putValue(Action.SMALL_ICON,
				pasteIcon.getIcon(getEnvironment().getAppearanceConfiguration().getMenuDimension()));
		pasteAction.putValue(Action.ACCELERATOR_KEY, paste.getAccelerator());
		editMenu.add(pasteAction);

		// Ctrl-A
		selectAll = com.fenrovik.exaplus.multilang.I18nHandler.i18n.createJMI("&Select All");
		selectAll.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, ActionEvent.CTRL_MASK));
		selectAll.addActionListener(new SelectAllAction());
		// Starts disabled and stays that way until something enables it.
		selectAll.setEnabled(false);
		editMenu.add(selectAll);

		editMenu.add(new JSeparator());

		// Ctrl-F
		findReplace = com.fenrovik.exaplus.multilang.I18nHandler.i18n.createJMI("&Find / Replace");
		findReplace.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, ActionEvent.CTRL_MASK));
		findReplace.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				getSelectedContent().triggerFindDialog(MainWindow.this);
			}
		});
		findReplaceIcon
				.applyToButton(findReplace, getEnvironment().getAppearanceConfiguration().getMenuDimension());
		editMenu.add(findReplace);

		// F3
		findNext = com.fenrovik.exaplus.multilang.I18nHandler.i18n.createJMI("Fin&d Next");
		findNext.setAccelerator(KeyStroke.getKeyStroke("F3"));
		findNext.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				getSelectedContent().triggerFindNext();
			}
		});
		editMenu.add(findNext);

		// Shift-F3
		findPrevious = com.fenrovik.exaplus.multilang.I18nHandler.i18n.createJMI("Find Pre&vious");
		findPrevious.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F3, KeyEvent.SHIFT_DOWN_MASK));
		findPrevious.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				getSelectedContent().triggerFindPrevious();
			}
		});
		editMenu.add(findPrevious);

		// No Accelerator
		clearSearch = com.fenrovik.exaplus.multilang.I18nHandler.i18n.createJMI("Clear Current Searc&h");
		clearSearch.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				getSelectedContent().triggerClearSearchEngine();
				// After clearing, the three search items are re-enabled only if the content still
				// reports an active search.
				findNext.setEnabled(getSelectedContent().isInActiveSearchState());
				findPrevious.setEnabled(getSelectedContent().isInActiveSearchState());
				clearSearch.setEnabled(getSelectedContent().isInActiveSearchState());
			}
		});
		editMenu.add(clearSearch);

		// Ctrl-G
		goToLineNumber = com.fenrovik.exaplus.multilang.I18nHandler.i18n.createJMI("&Go To Line");
		goToLineNumber.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G, KeyEvent.CTRL_DOWN_MASK));
		goToLineNumber.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// Other content types ignore Go To Line.
				if (getSelectedContent() instanceof EditorContent) {
					EditorContent editorContent = (EditorContent) getSelectedContent();
					editorContent.goToLine(MainWindow.this);
				}
			}
		});
		editMenu.add(goToLineNumber);

		editMenu.add(new JSeparator());

		// Ctrl-Shift-F
		format = com.fenrovik.exaplus.multilang.I18nHandler.i18n.createJMI("&Autoformat Statement");
		format.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, ActionEvent.CTRL_MASK
				+ ActionEvent.SHIFT_MASK));
		format.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// autoFormat casts the selected content to EditorContent without checking, so the
				// type is checked here first.
				if (getSelectedContent() instanceof EditorContent) {
					autoFormat();
				}
			}
		});
		editMenu.add(format);

		favoriteMenuItem = com.fenrovik.exaplus.multilang.I18nHandler.i18n.createJMI("Add State&ment As Favorite");
		IconProviderUtils.getIconshockIconProvider("favorites").applyToButton(favoriteMenuItem,
				IconProviderUtils.CONTEXT_MENU);
		favoriteMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addFavorite();
			}
		});
		editMenu.add(favoriteMenuItem);

		// Tab
		indent = com.fenrovik.exaplus.multilang.I18nHandler.i18n.createJMI("&Indent Lines");
		// Tab without modifiers is bound as a menu accelerator. It indents the marked text when an
		// editor is selected.
		indent.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0));
		indent.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				if (getSelectedContent() instanceof EditorContent) {
					EditorContent editorContent = (EditorContent) getSelectedContent();
					try {
						editorContent.getEXAplusTextArea().indentMarkedText();
					} catch (BadLocationException ble) {
						// A bad document position is only printed. The text is left as it was and
						// the menu action finishes normally.
						ble.printStackTrace();
					}
				}
			}
		});
		editMenu.add(indent);

		// Shift-Tab
		unIndent = com.fenrovik.exaplus.multilang.I18nHandler.i18n.createJMI("U&nindent Lines");
		unIndent.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.SHIFT_DOWN_MASK));
		unIndent.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				if (getSelectedContent() instanceof EditorContent) {
					EditorContent editorContent = (EditorContent) getSelectedContent();
					try {
						editorContent.getEXAplusTextArea().unindentMarkedText();
					} catch (BadLocationException ble) {
						ble.printStackTrace();
					}
				}
			}
		});
		editMenu.add(unIndent);

		// Ctrl + Shift + -
		comment = com.fenrovik.exaplus.multilang.I18nHandler.i18n.createJMI("Comment &Line");
		comment
				.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, ActionEvent.CTRL_MASK
						+ ActionEvent.SHIFT_MASK));

		comment.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				if (getSelectedContent() instanceof EditorContent) {
					EditorContent editorContent = (EditorContent) getSelectedContent();
					try {
						editorContent.getEXAplusTextArea().comment();
					} catch (BadLocationException ble) {
						ble.printStackTrace();
					}
				}
			}
		});
		editMenu.add(comment);

		// Ctrl + Shift + b
		commentBlock = com.fenrovik.exaplus.multilang.I18nHandler.i18n.createJMI("Comment &Block");
		commentBlock
				.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B, ActionEvent.CTRL_MASK
						+ ActionEvent.SHIFT_MASK));

		commentBlock.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				if (getSelectedContent() instanceof EditorContent) {
					EditorContent editorContent = (EditorContent) getSelectedContent();
					try {
						editorContent.getEXAplusTextArea().commentBlock();
					} catch (BadLocationException ble) {
						ble.printStackTrace();
					}
				}
			}
		});
		editMenu.add(commentBlock);

		editMenu.add(new JSeparator());

		// F2Key
		final JMenuItem nextBookmark = com.fenrovik.exaplus.multilang.I18nHandler.i18n.createJMI("Next Boo&kmark");
		nextBookmark.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0));
		IconProviderUtils.getIconshockIconProvider("pin").applyToButton(nextBookmark,
				IconProviderUtils.CONTEXT_MENU);
		nextBookmark.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				if (!(getSelectedContent() instanceof EditorContent))
					return;

				// Delegate to the bookmark action registered in the text area's action map
				EXAplusTextArea txtArea = ((EditorContent) getSelectedContent()).getEXAplusTextArea();
				// The key must match the name under which the text area registers its
				// next-bookmark action.
				Action gotoNext = txtArea.getActionMap().get("RTA.NextBookmarkAction");
				gotoNext.actionPerformed(e);
			}
		});
		editMenu.add(nextBookmark);

		// Shift + F2
		final JMenuItem prevBookmark = com.fenrovik.exaplus.multilang.I18nHandler.i18n.createJMI("Previous Bo&okmark");
		prevBookmark.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F2, KeyEvent.SHIFT_DOWN_MASK));
		prevBookmark.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				if (!(getSelectedContent() instanceof EditorContent))
					return;

				// Delegate to the bookmark action registered in the text area's action map
				EXAplusTextArea txtArea = ((EditorContent) getSelectedContent()).getEXAplusTextArea();
				// The key must match the name under which the text area registers its
				// previous-bookmark action.
				Action gotoPrev = txtArea.getActionMap().get("RTA.PrevBookmarkAction");
				gotoPrev.actionPerformed(e);
			}
		});
		editMenu.add(prevBookmark);

		return editMenu;
	}

	/**
	 * Offers the selected text, or the current command if nothing is selected, as a new favorite
	 * and stores it in the "favorites" configuration. Must run on the event dispatch thread; any
	 * other thread gets a RuntimeException.
	 */
	protected void addFavorite() {
		if (!SwingUtilities.isEventDispatchThread()) {
			throw new RuntimeException();
		}
		EditorContent selectedContent = (EditorContent) getSelectedContent();
		String text = selectedContent.getEXAplusTextArea().getSelectedText();
		// A null or empty selection falls back to the lines of the current command.
		if (text == null || text.length() == 0) {
			int[] currentCommandRange = selectedContent.getEXAplusTextArea().getCurrentCommand();
			// With no selection and no current command there is nothing to store, so no dialog is
			// shown.
			if (currentCommandRange == null) {
				return;// No Text selected and no current-command. Adding
						// nothing as favorite.
			}
			text = "";
			// Both bounds of the range are inclusive. For example, the range {3, 5} joins lines 3,
			// 4 and 5 in order.
			for (int i = currentCommandRange[0]; i <= currentCommandRange[1]; ++i) {
				text = text + selectedContent.getEXAplusTextArea().getLine(i);
			}
		}

		final Favorite favorite = FavoriteEditor.addFavorite(this, this, env, text);
		// A null result from the editor means no favorite was created, so nothing is stored.
		if (favorite != null) {
			FavoriteConfiguration favoriteConfiguration = (FavoriteConfiguration) env
					.getConfigurationServer().getConfiguration("favorites");
			favoriteConfiguration.addFavorite(favorite);
		}
	}

	/**
	 * Formats the selection of the selected editor. Must be called on the event dispatch thread,
	 * and only when the selected content is an EditorContent.
	 */
	protected void autoFormat() {
		if (!SwingUtilities.isEventDispatchThread()) {
			throw new RuntimeException();
		}
		((EditorContent) getSelectedContent()).getEXAplusTextArea().autoFormatSelection();
	}
}

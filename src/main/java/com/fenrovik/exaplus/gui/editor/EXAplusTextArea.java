/*
 * Implements a syntax-highlighting Swing editor for SQL and several script languages that also
 * serves as a saveable document, a selection and caret-position source, and an undo component.
 * setup() wires everything together. Document listeners mark the content as changed and invalidate
 * a per-line cache of command boundaries. Caret updates notify position and selection listeners
 * and highlight the lines of the command under the caret. File loading, saving and reloading
 * handle encodings and check for changes made on disk when focus is gained. Editing commands (line
 * comments, block comments, indenting, auto-format) replace whole line ranges with a remove
 * followed by an insert, tagged with an undo group state so the custom UndoManager undoes or
 * redoes them as one step.
 */
package com.fenrovik.exaplus.gui.editor;

import com.fenrovik.common.commands.Command;
import com.fenrovik.common.commands.PLSQLCommand;
import com.fenrovik.common.commands.SQLCommand;
import com.fenrovik.common.executor.SlimLineProcessor;
import com.fenrovik.configurationserver.IconProvider;
import com.fenrovik.configurationserver.IconProviderUtils;
import com.fenrovik.connectionpool.exasolution.EXASolutionConnectionConfiguration;
import com.fenrovik.exaplus.EXAplus;
import com.fenrovik.exaplus.EXAplusEnvironmentGUI;
import com.fenrovik.exaplus.EXAplusExecutor;
import com.fenrovik.exaplus.configuration.listener.AppearanceConfigurationEvent;
import com.fenrovik.exaplus.configuration.listener.AppearanceConfigurationListener;
import com.fenrovik.exaplus.gui.MainWindow;
import com.fenrovik.exaplus.gui.PopupMouseListener;
import com.fenrovik.exaplus.gui.PositionDevice;
import com.fenrovik.exaplus.gui.PositionEvent;
import com.fenrovik.exaplus.gui.PositionListener;
import com.fenrovik.exaplus.gui.ReadFile_EncodingFallback_Cancel;
import com.fenrovik.exaplus.gui.SelectionObserver;
import com.fenrovik.exaplus.gui.TextTransferHandler;
import com.fenrovik.exaplus.gui.UndoComponent;
import com.fenrovik.exaplus.gui.UndoComponentEvent;
import com.fenrovik.exaplus.gui.UndoComponentEvent.UndoComponentEventType;
import com.fenrovik.exaplus.gui.UndoComponentListener;
import com.fenrovik.exaplus.gui.UndoableEditWrapper;
import com.fenrovik.exaplus.gui.UndoableEditWrapper.UndoableEditGroup;
import com.fenrovik.exaplus.gui.color._EDC;
import com.fenrovik.exaplus.gui.content.ContentUtils;
import com.fenrovik.exaplus.gui.content.SaveableObject;
import com.fenrovik.exaplus.gui.content.SaveableObjectEvent;
import com.fenrovik.exaplus.gui.content.SaveableObjectListener;
import com.fenrovik.exaplus.gui.content.SaveableObjectState;
import com.fenrovik.exaplus.gui.editor.syntax.EXAplusSyntaxScheme;
import com.fenrovik.exaplus.gui.utils.GUIUtils;
import com.fenrovik.exaplus.multilang.I18nHandler;
import com.fenrovik.exaplus.oldlexer.IncLexer;
import com.fenrovik.exaplus.oldlexer.SQLAutoFormatter;
import com.fenrovik.exaplus.oldlexer.Token;
import com.fenrovik.exaplus.oldlexer.TokenIterator;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.UnmappableCharacterException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ActionMap;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.event.CaretEvent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentEvent.EventType;
import javax.swing.event.DocumentListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;
import javax.swing.text.Utilities;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

import org.fife.ui.rsyntaxtextarea.AbstractTokenMakerFactory;
import org.fife.ui.rsyntaxtextarea.RSyntaxDocument;
import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.TokenMakerFactory;
import org.fife.ui.rsyntaxtextarea.focusabletip.EXAFocusableTip;
import org.fife.ui.rsyntaxtextarea.folding.CurlyFoldParser;
import org.fife.ui.rsyntaxtextarea.folding.FoldParserManager;
import org.fife.ui.rtextarea.Gutter;
import org.fife.ui.rtextarea.RTextScrollPane;

/**
 * Editor component that combines RSyntaxTextArea highlighting and folding with file state, command
 * detection and grouped undo; env and executor may be null, and most features check for that.
 */
public class EXAplusTextArea extends RSyntaxTextArea implements SaveableObject, SelectionObserver,
	PositionDevice, UndoComponent {

	/**
	 * Supplies the gutter bookmark icon that addAdditionalFeatures installs.
	 */
	private IconProvider bookmarkIcon = IconProviderUtils.getIconshockIconProvider("pin");

	/**
	 * Appearance, window and formatting configuration come from here; null when built with the
	 * boolean constructor, and set to null again by detach().
	 */
	private EXAplusEnvironmentGUI env;
	/**
	 * Source of auto-completion, the command line processor, the output and the connection; when
	 * null, getCommand returns null and no popup menu is built.
	 */
	private EXAplusExecutor executor;
	private SaveableObjectState contentChanged = SaveableObjectState.UNCHANGED;
	private File attachedFile = null;
	/**
	 * Timestamp of the attached file when it was last attached, saved or reloaded; -1 until a file
	 * is attached. checkFileOnFileSystem compares the disk timestamp against it.
	 */
	private long lastModified = -1;
	/**
	 * Disk timestamp the user chose to ignore in the reload dialog, so the same external change
	 * does not prompt again on the next focus gain.
	 */
	private long lastIgnoredLastModified = 0;
	/**
	 * Encoding of the attached file; when it is null, saveIntern falls back to the load/save
	 * encoding in the window configuration.
	 */
	private String encoding = null;

	private List<SaveableObjectListener> saveableObjectListeners = new ArrayList<>();
	private List<ChangeListener> selectionListeners = new ArrayList<>();
	private List<PositionListener> positionsListeners = new ArrayList<>();

	/**
	 * When true, gaining focus skips the check for changes on disk.
	 */
	protected boolean suppressCheckFile = false;

	/**
	 * Set only while autoFormatSelection runs; getTokens uses it when it is non-null and otherwise
	 * lexes the document with a temporary IncLexer.
	 */
	private IncLexer lexer = null;

	/**
	 * Group tag stamped on every edit recorded by undoableEditListener. Callers switch it to
	 * FIRST, INTERMEDIATE and LAST around a multi-edit change and back to SIMPLE, so the undo
	 * manager treats the change as one step.
	 */
	UndoableEditWrapper.UndoableEditGroup undoableEditGroupState = UndoableEditWrapper.UndoableEditGroup.SIMPLE;


	/**
	 * Full editor. The appearance listener is registered after setup(), so later changes to tab
	 * width, scheme, font size and anti-aliasing are applied live.
	 */
	public EXAplusTextArea(EXAplusEnvironmentGUI env, EXAplusExecutor executor) {
		super();		
		this.env = env;
		this.executor = executor;
		setup();
		installAppearanceListener();
	}

	/**
	 * @param editable
	 */
	public EXAplusTextArea(boolean editable) {
		// Leaves env and executor null: no appearance listener, no transfer handler, the default
		// syntax scheme, no command detection and no popup menu beyond clearing it.
		super();
		setEditable(editable);
		setup();
	}

	/**
	 * Runs the install steps in a fixed order. Fold parsers are registered before setSQLmode
	 * selects a syntax style. Key bindings are removed after the RSyntaxTextArea settings have
	 * added their own. The undo listener is attached to the document present at this moment.
	 */
	private void setup() {
		if (env != null) {
			Font f = getFont();
			// Replaces only the size and keeps the current font family and style.
			setFont(new Font(f.getName(), f.getStyle(), env.getAppearanceConfiguration().getFontSize()));
			setAntiAliasingEnabled(env.getAppearanceConfiguration().isAntiAliasingEnabled());

			this.setTabSize(env.getAppearanceConfiguration().getTabWidth());
		}


		createPopUpMenu();
		installOldHacks();
		installListeners();
		installUndoRedo();
		installRSyntaxTextAreaSettings();
		setSQLmode();
		setUseFocusableTips(true);
		ToolTipManager.sharedInstance().registerComponent(this);
		// These three steps drop default bindings; processKeyBinding also refuses the same
		// keystrokes.
		removeCtrlEnterKeyStroke();
		removeCtrlKKeyStroke();
		removeTabIndentionKeyStrokes();
		// The transfer handler needs the executor's holder as a MainWindow, so it is installed
		// only when an executor exists.
		if (executor != null) {
			this.setTransferHandler(new TextTransferHandler(
					(MainWindow)executor.getExecutorHolder()));
		}
		setSyntaxStyle();
		setHyperlinksEnabled(true);
		setCurrentLineHighlightColor(_EDC.CURRENT_LINE_HIGHLIGHT);
		setCaretColor(_EDC.CARET_COLOR);
		installAutoCompletion();
	}

	/**
	 * On each focus gain, reinstalls the completion that matches currentMode (SQL, LUA or JAVA;
	 * PYTHON and R get none here), then colours the gutter.
	 */
	private FocusListener autoCompletionFocusListener = new FocusListener() {

		@Override
		public void focusLost(FocusEvent e) {
		}

		@Override
		public void focusGained(FocusEvent e) {
			if (isEditable() && executor != null) {
				if ("SQL".equals(currentMode)) {
					executor.getExecutorHolder().getAutoCompletionFactory().installSQLAutoCompletion(EXAplusTextArea.this);
				} else if ("LUA".equals(currentMode)) {
					executor.getExecutorHolder().getAutoCompletionFactory().installLUAAutoCompletion(EXAplusTextArea.this);
				} else if ("JAVA".equals(currentMode)) {
					executor.getExecutorHolder().getAutoCompletionFactory().installJavaAutoCompletion(EXAplusTextArea.this);
				}
			}

			// The grandparent is the scroll pane when this area sits in an RTextScrollPane's
			// viewport; otherwise the gutter is left alone.
			Container container = getParent().getParent();
			if (container instanceof RTextScrollPane)
			{
				Gutter gutter = ((RTextScrollPane)container).getGutter();
				// Without a connected executor the gutter takes the editor background. When
				// connected, it takes the connection profile colour if one is set, and otherwise
				// keeps its current colour.
				if (executor == null ||
						executor.getAccess() == null ||
						!executor.getAccess().isConnected()) {

					gutter.setBackground(getBackground());
				} else {
					EXASolutionConnectionConfiguration cfg = (EXASolutionConnectionConfiguration) executor.getAccess().getConfiguration();
					Color currentProfileColor = cfg.getProfileColor();
					if (currentProfileColor != null) {
						gutter.setBackground(currentProfileColor);
					}
				}
			}

		}
	};

	private void installAutoCompletion() {
		this.addFocusListener(autoCompletionFocusListener);
	}

	/**
	 * Tab width and anti-aliasing are read back from env's configuration, while the syntax scheme
	 * and the font size come from the event itself.
	 */
	AppearanceConfigurationListener appearanceConfigurationListener = new AppearanceConfigurationListener() {

		@Override
		public void tabWidthChanged(AppearanceConfigurationEvent e) {
			EXAplusTextArea.this.setTabSize(env.getAppearanceConfiguration().getTabWidth());
		}

		@Override
		public void syntaxSchemeChanged(AppearanceConfigurationEvent e) {
			EXAplusTextArea.this.setSyntaxScheme(e.getNewSyntaxScheme());
		}

		@Override
		public void fontSizeChanged(AppearanceConfigurationEvent e) {
			Font f = getFont();
			EXAplusTextArea.this.setFont(new Font(f.getName(), f.getStyle(), e.getNewFontSize()));
		}

		@Override
		public void antiAliasingChanged(AppearanceConfigurationEvent r) {
			EXAplusTextArea.this.setAntiAliasingEnabled( env.getAppearanceConfiguration().isAntiAliasingEnabled());
		}
	};

	private void installAppearanceListener() {
		env.getAppearanceConfiguration().addAppearanceConfigurationListener(appearanceConfigurationListener);
	}


	/**
	 * Asks the executor for a lexer bound to this document; without an executor the field stays
	 * null and getTokens uses its fallback path.
	 */
	private void installPalmLexerForSQLFormatting() {
		if (executor != null) {
			this.lexer = executor.getLexer(getDocument());
		}
	}

	/**
	 * Unregisters the document's lexer from the executor and detaches it once formatting is done.
	 */
	private void uninstallPalmLexerForSQLFormatting() {
		if (executor != null && lexer != null) {
			executor.removeLexer(getDocument());
		}
		if (lexer != null) {
			lexer.detach();
		}
	}

	/**
	 * One of "SQL", "LUA", "PYTHON", "R" or "JAVA", set by the mode setters and read by
	 * autoCompletionFocusListener; null before setup() runs setSQLmode.
	 */
	private String currentMode;

	/**
	 * changedSyntaxHighlighting stays true while the style changes, so setContentChanged ignores
	 * any document events the change fires and the save state is untouched. Completion is
	 * installed only for an editable area with an executor.
	 */
	public void setSQLmode() {
		changedSyntaxHighlighting = true;
		setSyntaxEditingStyle("EXASolutionSQL");
		if (this.isEditable() && executor != null) {
			executor.getExecutorHolder().getAutoCompletionFactory().installSQLAutoCompletion(this);
		}
		currentMode = "SQL";
		changedSyntaxHighlighting = false;
	}

	public void setLUAmode() {
		changedSyntaxHighlighting = true;
		setSyntaxEditingStyle("EXASolutionLUA");
		if (this.isEditable() && executor != null) {
			executor.getExecutorHolder().getAutoCompletionFactory().installLUAAutoCompletion(this);
		}
		currentMode = "LUA";
		changedSyntaxHighlighting = false;
	}

	/**
	 * Installs the LUA completion, then removes the Ctrl+Space binding, so no completion popup is
	 * bound to that key in Python mode.
	 */
	public void setPythonMode() {
		changedSyntaxHighlighting = true;
		setSyntaxEditingStyle("EXASolutionPython");
		if (this.isEditable() && executor != null) {
			executor.getExecutorHolder().getAutoCompletionFactory().installLUAAutoCompletion(this);
			// Remove auto completion:
			getInputMap().remove(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, KeyEvent.CTRL_DOWN_MASK));
		}
		currentMode = "PYTHON";
		changedSyntaxHighlighting = false;
	}

	/**
	 * Uninstalls completion entirely and removes the Ctrl+Space binding; setJavaMode does the same
	 * for Java.
	 */
	public void setRMode() {
		changedSyntaxHighlighting = true;
		setSyntaxEditingStyle("EXASolutionR");
		if (this.isEditable() && executor != null) {
			executor.getExecutorHolder().getAutoCompletionFactory().uninstallCompletion();
			// Remove auto completion:
			getInputMap().remove(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, KeyEvent.CTRL_DOWN_MASK));
		}
		currentMode = "R";
		changedSyntaxHighlighting = false;
	}

	public void setJavaMode() {
		changedSyntaxHighlighting = true;
		setSyntaxEditingStyle("EXASolutionJava");
		if (this.isEditable() && executor != null) {
			executor.getExecutorHolder().getAutoCompletionFactory().uninstallCompletion();
			// Remove auto completion:
			getInputMap().remove(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, KeyEvent.CTRL_DOWN_MASK));
		}
		currentMode = "JAVA";
		changedSyntaxHighlighting = false;
	}

	/**
	 * Uses the configured scheme when env exists; otherwise builds a standalone
	 * EXAplusSyntaxScheme with true as its argument.
	 */
	private void setSyntaxStyle() {
		if (env != null) {
			setSyntaxScheme(env.getAppearanceConfiguration().getSyntaxScheme());
		} else {
			setSyntaxScheme(new EXAplusSyntaxScheme(true));
		}
	}

	/**
	 * Keeps at most 1000 edits. Ctrl+Z is unbound here, and processKeyBinding also refuses it, so
	 * undo runs only through undo().
	 */
	private void installUndoRedo() {
		this.undo.setLimit(1000);
		getDocument().addUndoableEditListener(undoableEditListener);
		InputMap im = getInputMap();
		KeyStroke key = KeyStroke.getKeyStroke(KeyEvent.VK_Z,
				KeyEvent.CTRL_DOWN_MASK);
		boolean removeCTRLZ = im.get(key) != null;
		if (removeCTRLZ) {
			im.remove(key);
		}
	}

	/**
	 * Called after new text is loaded, so undo cannot bring back the previous file's content; the
	 * two flag setters notify listeners only if a flag was true.
	 */
	private void resetUndoRedo() {
		undo.discardAllEdits();
		setUndoState(false);
		setRedoState(false);
	}

	/**
	 * Fold parser mappings are registered on FoldParserManager's shared instance by style name, so
	 * every new editor registers the same five names again. Ctrl+Shift+Space is bound to word
	 * completion and plain Ctrl+Space is removed.
	 */
	private void installRSyntaxTextAreaSettings() {
		setAutoIndentEnabled(false);

		setCodeFoldingEnabled(true);
		FoldParserManager.get()
		.addFoldParserMapping("EXASolutionSQL", new EXASolutionSQLFoldParser());
		FoldParserManager.get()
		.addFoldParserMapping("EXASolutionLUA", new EXASolutionLUAFoldParser());
		FoldParserManager.get()
		.addFoldParserMapping("EXASolutionR", new CurlyFoldParser(false, false));
		FoldParserManager.get()
		.addFoldParserMapping("EXASolutionPython", new EXASolutionPythonFoldParser());

		FoldParserManager.get()
		.addFoldParserMapping("EXASolutionJava", new EXASolutionJavaFoldParser());

		getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK),
				"RTA.DumbCompleteWordAction");
		getInputMap().remove(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, KeyEvent.CTRL_DOWN_MASK));

	}

	/**
	 * Acts only when the area already sits inside an RTextScrollPane, so it must be called after
	 * the scroll pane has been built around it; it enables the icon row and bookmarking with the
	 * pin icon.
	 */
	public void addAdditionalFeatures() {
		if (getParent() != null &&
				getParent().getParent() != null &&
				getParent().getParent() instanceof RTextScrollPane) {
			RTextScrollPane sp = ((RTextScrollPane) getParent().getParent());
			sp.setIconRowHeaderEnabled(true);
			ImageIcon b = bookmarkIcon.getIcon(IconProviderUtils.CONTEXT_MENU);
			sp.getGutter().setBookmarkingEnabled(true);
			sp.getGutter().setBookmarkIcon(b);
		}
	}

	/**
	 * When false, setMyPopUpMenu removes the popup menu instead of building one.
	 */
	private boolean showPopup = true;

	public void setShowPopup(boolean showPopup) {
		this.showPopup = showPopup;
	}

	/**
	 * Rebuilds the popup menu whenever focus arrives, so it reflects the current holder's edit
	 * actions.
	 */
	FocusListener popUpFocusListener = new FocusListener() {

		@Override
		public void focusLost(FocusEvent e) {

		}

		@Override
		public void focusGained(FocusEvent e) {
			setMyPopUpMenu();
		}
	};

	/**
	 * Also rebuilds the menu on each popup mouse trigger.
	 */
	PopupMouseListener popUpMouseListener = new PopupMouseListener() {
		@Override
		public void showPopup(MouseEvent e) {
			setMyPopUpMenu();
		}
	};
	/**
	 * True only inside a mode setter; it makes setContentChanged return without changing state.
	 */
	private boolean changedSyntaxHighlighting;

	/**
	 * Builds a new menu on every call: the MainWindow edit popup, a separator, an Editor Mode
	 * submenu with five mode items, and a Code Folding submenu. Without an executor, the menu
	 * already set is kept.
	 */
	private void setMyPopUpMenu() {
		if (!showPopup) {
			setPopupMenu(null);
			return;
		}
		else if (executor == null) {
			return;
		}

		JPopupMenu pum = ((MainWindow) executor.getExecutorHolder())
				.createEditPopUp();
		pum.add(new JSeparator());
		JMenu mode = I18nHandler.i18n.createJM("Editor &Mode");
		JMenuItem setSQL = new JMenuItem("SQL");
		setSQL.addActionListener( new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				setSQLmode();
			}
		});
		mode.add(setSQL);
		JMenuItem setLUA = new JMenuItem("LUA");
		setLUA.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				setLUAmode();
			}
		});
		mode.add(setLUA);

		JMenuItem setPython = new JMenuItem("Python");
		setPython.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setPythonMode();
			}
		});
		mode.add(setPython);

		JMenuItem setR = new JMenuItem("R");
		setR.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setRMode();
			}
		});
		mode.add(setR);

		JMenuItem setJava = new JMenuItem("Java");
		setJava.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setJavaMode();
			}
		});
		mode.add(setJava);

		pum.add(mode);


		// Each folding item looks up an RSyntaxTextArea action by name in the action map and
		// forwards the event to it.
		JMenu foldingMenu = I18nHandler.i18n.createJM("Code F&olding");
		JMenuItem collapseAll = I18nHandler.i18n.createJMI("Collapse &All");
		collapseAll.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_MINUS,
				KeyEvent.CTRL_DOWN_MASK | KeyEvent.ALT_DOWN_MASK));
		collapseAll.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				getActionMap().get("RSTA.CollapseAllFoldsAction").actionPerformed(e);
			}
		});
		foldingMenu.add(collapseAll);

		JMenuItem expandAll = I18nHandler.i18n.createJMI("Expand A&ll");
		expandAll.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_PLUS,
				KeyEvent.CTRL_DOWN_MASK | KeyEvent.ALT_DOWN_MASK));
		expandAll.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				getActionMap().get("RSTA.ExpandAllFoldsAction").actionPerformed(e);
			}
		});
		foldingMenu.add(expandAll);

		JMenuItem collapse = I18nHandler.i18n.createJMI("&Collapse current level");
		collapse.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_MINUS,
				KeyEvent.CTRL_DOWN_MASK));
		collapse.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				getActionMap().get("RSTA.CollapseFoldAction").actionPerformed(e);
			}
		});
		foldingMenu.add(collapse);

		JMenuItem expand = I18nHandler.i18n.createJMI("&Expand current level");
		expand.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_PLUS,
				KeyEvent.CTRL_DOWN_MASK));
		expand.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				getActionMap().get("RSTA.ExpandFoldAction").actionPerformed(e);
			}
		});
		foldingMenu.add(expand);

		pum.add(foldingMenu);

		setPopupMenu(pum);
	}

	/**
	 * Creates no menu itself; it registers the listeners that build one on focus or popup click.
	 */
	private void createPopUpMenu() {
		// Assign a popup menu.
		this.addFocusListener(popUpFocusListener);
		this.addMouseListener(popUpMouseListener);
	}

	/**
	 * Removes the Ctrl+H binding through GUIUtils and replaces the word-jump actions so they stop
	 * at dots.
	 */
	private void installOldHacks() {
		GUIUtils.remove_CTRL_H(this);
		wordJumpsWithPointAsSeparator();
	}

	/**
	 * Removes Ctrl+Enter only if a binding exists; processKeyBinding additionally refuses any
	 * Ctrl+Enter.
	 */
	private void removeCtrlEnterKeyStroke() {
		InputMap im = getInputMap();
		KeyStroke key = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,
				KeyEvent.CTRL_DOWN_MASK);
		boolean removeCTRLenter = im.get(key) != null;
		if (removeCTRLenter) {
			im.remove(key);
		}
	}

	/**
	 * Removes both Ctrl+K and Ctrl+Shift+K bindings when present.
	 */
	private void removeCtrlKKeyStroke() {
		InputMap im = getInputMap();
		KeyStroke key = KeyStroke.getKeyStroke(KeyEvent.VK_K,
				KeyEvent.CTRL_DOWN_MASK);
		boolean deleteEndKey = im.get(key) != null;
		if (deleteEndKey) {
			im.remove(key);
		}
		key = KeyStroke.getKeyStroke(KeyEvent.VK_K,
				KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK);
		deleteEndKey = im.get(key) != null;
		if (deleteEndKey) {
			im.remove(key);
		}
	}

	/**
	 * Removes only Shift+Tab; plain Tab stays bound and is intercepted by indentMarkedText when
	 * several lines are selected.
	 */
	private void removeTabIndentionKeyStrokes() {
		InputMap im = getInputMap();
		KeyStroke key = KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.SHIFT_DOWN_MASK);
		boolean removeSHIFTtab = im.get(key) != null;
		if (removeSHIFTtab) {
			im.remove(key);
		}
	}

	/**
	 * Returns false without running a binding for Ctrl+Enter, Ctrl+Z, Shift+Tab and Ctrl+K, with
	 * any extra modifiers, so Swing goes on to bindings of ancestor components. An
	 * ArithmeticException thrown by a binding is swallowed and reported as not handled.
	 */
	@Override
	protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
		if (e.getKeyCode() == KeyEvent.VK_ENTER && e.isControlDown()) {
			return false;
		} else if (e.getKeyCode() == KeyEvent.VK_Z && e.isControlDown()) {
			return false;
		} else if (e.getKeyCode() == KeyEvent.VK_TAB && e.isShiftDown()) {
			return false;
		} else if (e.getKeyCode() == KeyEvent.VK_K && e.isControlDown()) {
			return false;
		} else {
			boolean b = false;
			try {
				b = super.processKeyBinding(ks, e, condition, pressed);
			} catch (ArithmeticException ae) {
			}
			return b;
		}

	}

	/**
	 * Two document listeners: one marks the content changed, the other rolls back the command
	 * cache. The focus listener checks the file on disk, and the key listener indents multi-line
	 * selections on Tab.
	 */
	private void installListeners() {
		getDocument().addDocumentListener(documentChangedListener);

		getDocument().addDocumentListener(currentCommandListener);

		addFocusListener(reloadFileListener);

		addKeyListener(indentMarkedText);
	}

	/**
	 * Saves the content to the parameter-objects and changes SaveableObjectState to SaveableObjectState.UNCHANGED
	 */
	@Override
	public boolean save(File file, String encoding) {
		// The file and encoding are attached, and the state set to UNCHANGED, only after a
		// successful write; attaching may also switch the editor mode by file extension.
		if (saveIntern(file, encoding)) {
			this.setAttachedFile(file, encoding);
			setContentChanged(SaveableObjectState.UNCHANGED);
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean isSaveActive() {
		return true;
	}

	/**
	 * Converts "\n" to the platform line separator, encodes the whole text into memory with a
	 * strict encoder, and only then opens the file, so an unmappable character leaves the file
	 * untouched until the user decides. On Windows, "a\nb" is written as "a\r\nb".
	 */
	public boolean saveIntern(File file, String encoding) {
		String text;
		try {
			text = getDocument().getText(0, getDocument().getLength()).replace("\n", System.getProperty("line.separator"));
		} catch (BadLocationException e) {
			JOptionPane.showMessageDialog(this, I18nHandler.i18n.tr("Failed to save file:")
					+ System.getProperty("line.separator") + e.getMessage(),
					I18nHandler.i18n.tr("ERROR"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		try {
			FileOutputStream fos;
			String enc = encoding;
			if (enc == null) {
				enc = env.getWindowConfiguration().getLoadSaveEncoding();
			}

			// REPORT makes the writer throw UnmappableCharacterException instead of substituting
			// characters.
			CharsetEncoder encoder = Charset.forName(enc).newEncoder();
			encoder.onUnmappableCharacter(CodingErrorAction.REPORT);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			BufferedWriter fout = new BufferedWriter(new OutputStreamWriter( bos, encoder));
			try
			{
				fout.write(text);
				fout.close();
				fos = new FileOutputStream(file.getAbsolutePath());
				fos.write(bos.toByteArray());
				fos.close();
			}
			catch (UnmappableCharacterException e) {
				// Only after the user agrees is the file written through a writer built from the
				// charset name, which replaces unmappable characters with the charset's
				// replacement bytes.
				if (JOptionPane.showConfirmDialog(this,
					I18nHandler.i18n.tr("The document contains at least one character which can not be encoded in {0}.\n"+
							"Do you want to save this document anyway?\n"+
							"If you continue unmappable characters are replaced with \"?\".", enc),
					I18nHandler.i18n.tr("Encoding error"),
					JOptionPane.YES_NO_OPTION,
					JOptionPane.ERROR_MESSAGE) == JOptionPane.YES_OPTION){
					fos = new FileOutputStream(file.getAbsolutePath());
					BufferedWriter bw = new BufferedWriter(new OutputStreamWriter( fos, enc));
					bw.write(text);
					bw.close();
				}
				else {
					// The user declined, so the file on disk is left untouched and the save counts
					// as failed.
					return false;
				}
			}
			// A failure to print the success message is ignored and does not change the true
			// result.
			try {
				executor.getOutput().println(64,
						I18nHandler.i18n.tr("Successfully saved SQL text to \"{0}\" (Encoding: {1})", file.getName(), enc));
			} catch (IOException e1) {
			}
			return true;
		} catch (IOException ex) {
			// Any I/O failure in either write path is reported to the executor output (or
			// System.err) and in a dialog, and the save counts as failed.
			String errorMsg = I18nHandler.i18n.tr("Saving SQL text failed: {0}", ex.getMessage());
			try {
				executor.getOutput().println(4, errorMsg);
			} catch (IOException e) {
				// Use System.err instead.
				System.err.println(errorMsg);
			}
			JOptionPane.showMessageDialog(this, I18nHandler.i18n.tr("Failed to save file:")
					+ System.getProperty("line.separator") + ex.getMessage(),
					I18nHandler.i18n.tr("ERROR"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}

	/**
	 * Loads the content of the file into this text area, and sets
	 * contentChanged to false and saves lastModified, encoding and file
	 *
	 * @param file
	 *            The file to load, must exist
	 */
	public void loadFile(final File file, final String enc, final Runnable postActionSuccess, final Runnable postActionUnsuccessful,	Component parentComp) throws IOException {
		// Returns right after starting a background thread that reads the file through
		// ReadFile_EncodingFallback_Cancel. A null result runs postActionUnsuccessful on that
		// background thread. Otherwise the text is applied on the event thread after two
		// invokeLater hops. Each level runs postActionUnsuccessful before rethrowing a
		// RuntimeException or Error.
		try
		{
			final ReadFile_EncodingFallback_Cancel readFileThread = new ReadFile_EncodingFallback_Cancel(file, enc, parentComp);
			Thread t = new Thread() {

				@Override
				public void run() {
					try
					{
						readFileThread.run();

						final String finalText = readFileThread.getString();

						if (finalText == null)
						{
							postActionUnsuccessful.run();
							return;
						}

						SwingUtilities.invokeLater(new Runnable() {

							@Override
							public void run() {
			                    try
			                    {
				                    SwingUtilities.invokeLater(new Runnable() {

				                        @Override
				                        public void run() {
				                            try
				                            {
							                    // setText fires document events that set the state
							                    // to CHANGED, so setContentChanged(UNCHANGED) must
							                    // come after it; postActionSuccess runs only once
							                    // all four steps have succeeded.
							                    setText(finalText);
							       			    resetUndoRedo();
							    			    setAttachedFile(file, enc);
							    			    setContentChanged(SaveableObjectState.UNCHANGED);
				                            }
				                            catch (RuntimeException e)
				                            {
				                                postActionUnsuccessful.run();
				                                throw e;
				                            }
				                            catch (Error e)
				                            {
				                                postActionUnsuccessful.run();
				                                throw e;
				                            }
						                    postActionSuccess.run();
				                        }
				                    });
			                    }
	                            catch (RuntimeException e)
	                            {
	                                postActionUnsuccessful.run();
	                                throw e;
	                            }
	                            catch (Error e)
	                            {
	                                postActionUnsuccessful.run();
	                                throw e;
	                            }


							}
						});
					}
                    catch (RuntimeException e)
                    {
                        postActionUnsuccessful.run();
                        throw e;
                    }
                    catch (Error e)
                    {
                        postActionUnsuccessful.run();
                        throw e;
                    }
				}
			};
			t.start();
		}
        catch (RuntimeException e)
        {
            postActionUnsuccessful.run();
            throw e;
        }
        catch (Error e)
        {
            postActionUnsuccessful.run();
            throw e;
        }
	}

	/**
	 * When either the file or the encoding differs, stores both, refreshes lastModified, notifies
	 * listeners and picks a mode from the lower-cased extension: "Query.PY" selects Python, and
	 * other extensions keep the current mode. Otherwise only the timestamp is refreshed.
	 */
	public void setAttachedFile(File file, String encoding) {
		if (!same(attachedFile, file) || !same(this.encoding, encoding)) {
			String oldEncoding = this.encoding;
			File oldFile = this.attachedFile;
			attachedFile = file;

			lastModified = file.lastModified();
			this.encoding = encoding;

			fireAttachedFileChanged(oldFile, file, oldEncoding, encoding);
			if (file.getName().toLowerCase().endsWith(".lua")) {
				setLUAmode();
			} else if (file.getName().toLowerCase().endsWith(".py")) {
				setPythonMode();
			} else if (file.getName().toLowerCase().endsWith(".r")) {
				setRMode();
			} else if (file.getName().toLowerCase().endsWith(".java")) {
				setJavaMode();
			}
		} else {
			lastModified = file.lastModified();
		}
	}



	/**
	 * Null-safe equality: two nulls are equal, and one null differs from any object.
	 */
	private boolean same(Object o1, Object o2) {
		if (o1 == null && o2 == null) {
			return true;
		} else if (o1 == null) {
			return false;
		} else if (o2 == null) {
			return false;
		} else {
			return o1.equals(o2);
		}
	}

	/**
	 * Fires a STATE_CHANGED event only on a real transition and never while a mode setter is
	 * changing the syntax style.
	 */
	public void setContentChanged(SaveableObjectState contentChanged) {
		if (changedSyntaxHighlighting) {
			return;	//No changes on changeTokenMake!
		}
		if (this.contentChanged == contentChanged) {
			return;
		}
		SaveableObjectState oldContentChanged = this.contentChanged;
		this.contentChanged = contentChanged;
		fireSaveStatusChanged(oldContentChanged, contentChanged);
	}

	/**
	 *
	 * @return the current save state
	 */
	@Override
	public SaveableObjectState getState() {
		return contentChanged;
	}

	@Override
	public String getEncoding() {
		return encoding;
	}

	@Override
	public File getAttachedFile() {
		return attachedFile;
	}


	@Override
	public long getLastModifiedOnLoading() {
		return lastModified;
	}

	@Override
    public void addSaveableObjectListener(SaveableObjectListener l) {
		saveableObjectListeners.add(l);
	}

	@Override
	public void removeSaveableObjectListener(SaveableObjectListener l) {
		saveableObjectListeners.remove(l);
	}

	/**
	 * The event carries the current save state as both its old and its new state, because only the
	 * file and the encoding changed.
	 */
	protected void fireAttachedFileChanged(File oldFile, File newFile, String oldEncoding, String newEncoding) {
		fireAttachedFileChanged(new SaveableObjectEvent(
				SaveableObjectEvent.SaveableObjectType.FILE_CHANGED,
				this,
				getState(),
				getState(),
				oldFile,
				newFile,
				oldEncoding,
				newEncoding));
	}

	private void fireAttachedFileChanged(SaveableObjectEvent event) {
		for (SaveableObjectListener listener : saveableObjectListeners) {
			listener.attachedFileChanged(event);
		}
	}

	/**
	 * Every kind of document change, attribute-only changes included, marks the content as
	 * CHANGED.
	 */
	private DocumentListener documentChangedListener = new DocumentListener() {

		@Override
		public void changedUpdate(DocumentEvent e) {
			changed(e);
		}

		@Override
		public void insertUpdate(DocumentEvent e) {
			changed(e);
		}

		@Override
		public void removeUpdate(DocumentEvent e) {
			changed(e);
		}
	};

	protected void changed(DocumentEvent e) {
		setContentChanged(SaveableObjectState.CHANGED);
	}

	protected void fireSaveStatusChanged(SaveableObjectState oldState, SaveableObjectState newState) {
		fireSaveStatusChanged(new SaveableObjectEvent(
				SaveableObjectEvent.SaveableObjectType.STATE_CHANGED, this,
				oldState,
				newState, getAttachedFile(), getAttachedFile(),
				getEncoding(), getEncoding()));
	}

	private void fireSaveStatusChanged(SaveableObjectEvent event) {
		for (SaveableObjectListener listener : saveableObjectListeners) {
			listener.saveStatusChanged(event);
		}
	}

	/**
	 * An empty document returns early, so no removal event fires and the save state stays as it
	 * is.
	 */
	public synchronized void clear() {
		try {
			if (this.getDocument().getLength() == 0) {
				return;
			}
			getDocument().remove(0, getDocument().getLength());
		} catch (BadLocationException e) {
		}
	}

	/**
	 * Line index (y) and column within the line (x) of the caret's dot and mark. The values sit in
	 * static fields, which getSelectionXY writes and restoreSelection reads.
	 */
	static class Selection_XY {
		public static int dot_y;
		public static int dot_x;
		public static int mark_y;
		public static int mark_x;
	}

	/**
	 * Checks the attached file for outside changes each time the editor gains focus, unless
	 * suppressCheckFile is set.
	 */
	private FocusListener reloadFileListener = new FocusListener() {

		@Override
		public void focusLost(FocusEvent e) {

		}

		@Override
		public void focusGained(FocusEvent e) {
			if (suppressCheckFile) {
				return;
			}
			else {
				checkFileOnFileSystem();
			}
		}
	};

    public boolean isSuppressCheckFile() {
        return suppressCheckFile;
    }

    /**
     *
     * Suppresses the file check, meaning no dialog will be shown if the file has been modified on the FileSystem. Calling the setter with false re-enables the automatic file check.
     *
     */
    public void setSuppressCheckFile(boolean suppressCheckFile) {
        this.suppressCheckFile = suppressCheckFile;
    }

    /**
     * Reset to -1 before each check, so a value still at -1 afterwards means no timestamp was
     * read.
     */
    private long currentLastModified = -1;

	/**
	 * Milliseconds passed to join when waiting for the timestamp thread.
	 */
	private static int LAST_MODIFIED_TIMEOUT = 1000;


	/**
	 * Runs later on the event thread and returns quietly without an attached file, when the disk
	 * timestamp matches the one at loading, or when it matches the ignored one. A deleted file
	 * reports 0 from File.lastModified, which equals the initial lastIgnoredLastModified, so no
	 * dialog appears for it.
	 */
	protected void checkFileOnFileSystem() {

		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				final File file = getAttachedFile();
				if (file == null) {
					return;
				}

				currentLastModified = -1;

				Thread t = new Thread("last modified time of file " + file.getAbsolutePath()) {
					@Override
					public void run() {
						currentLastModified = file.lastModified();
					}
                };
                t.run();

                try {
                	t.join(LAST_MODIFIED_TIMEOUT);
                } catch (InterruptedException e) {
                }

				if (currentLastModified == -1) {
					//Oh... something went wrong...
					return;
				}

				if (currentLastModified == getLastModifiedOnLoading()) {
					return;
				}

				if (currentLastModified == lastIgnoredLastModified) {
					return;
				}

				String title = I18nHandler.i18n
						.tr("{0} has been modified",
								file.getName());
				String text = I18nHandler.i18n
						.tr("The file {0} has been changed on the filesystem.\nPush reload to discard all changes and reload the file from filesystem.\nPush ignore in order to keep your changes and not reload the file.",
								file.getName());
				String ignore = I18nHandler.i18n.tr("Ignore");
				String reload = I18nHandler.i18n.tr("Reload");
				// The options are [Reload, Ignore], so choosing Ignore returns index 1, which
				// equals NO_OPTION; closing the dialog also counts as ignoring, and only Reload
				// reaches reload().
				int result = JOptionPane.showOptionDialog(
						EXAplusTextArea.this.getTopLevelAncestor(), text,
						title, JOptionPane.DEFAULT_OPTION,
						JOptionPane.WARNING_MESSAGE, null, new String[] {
								reload, ignore }, reload);

				if (result == JOptionPane.CLOSED_OPTION
						|| result == JOptionPane.NO_OPTION) {
					lastIgnoredLastModified = file.lastModified();
					return;
				}
				reload();
			}
		});

	}

	@Override
	public void reload() {
		// Saves the caret and selection as line and column before the text is replaced, because
		// character offsets may not survive a new text.
		Selection_XY selection = getSelectionXY();
		final File file = getAttachedFile();
		// The timestamp is taken before reading, then stored as lastModified once the new text is
		// in place.
		long lastModified = file.lastModified();

		ReadFile_EncodingFallback_Cancel readFileThread = new ReadFile_EncodingFallback_Cancel(file, getEncoding(),
				this);
		// Reads synchronously on the calling thread with the current encoding; a null text leaves
		// the editor unchanged.
		readFileThread.run();
		String text = readFileThread.getString();

		if (text == null) {
			return;
		}

		setText(text);
		resetUndoRedo();
		setContentChanged(SaveableObjectState.UNCHANGED);
		this.lastModified = lastModified;
		restoreSelection(selection);
	}

	/**
	 * Places dot and mark at their old line and column, each clamped to the end of that line
	 * before its newline. Example: column 10 on a line now starting at offset 40 with end offset
	 * 46 gives min(50, 45) = 45. A missing line leaves a bare caret where it was, but sends a
	 * selection end to the document end.
	 */
	void restoreSelection(Selection_XY xy) {
		try {
			Element root = getDocument().getDefaultRootElement();

			if (Selection_XY.mark_x == Selection_XY.dot_x && Selection_XY.mark_y == Selection_XY.dot_y) {
				if (root.getElementCount() > Selection_XY.dot_y) {
					Element line = root.getElement(Selection_XY.dot_y);
					getCaret().setDot(
							Math.min(line.getStartOffset() + Selection_XY.dot_x,
									line.getEndOffset() - 1));
				}
			} else {

				if (root.getElementCount() > Selection_XY.mark_y) {
					Element line = root.getElement(Selection_XY.mark_y);
					getCaret().setDot(
							Math.min(line.getStartOffset() + Selection_XY.mark_x,
									line.getEndOffset() - 1));
				} else {
					getCaret().setDot(getDocument().getLength());
				}

				if (root.getElementCount() > Selection_XY.dot_y) {
					Element line = root.getElement(Selection_XY.dot_y);
					getCaret().moveDot(
							Math.min(line.getStartOffset() + Selection_XY.dot_x,
									line.getEndOffset() - 1));
				} else {
					getCaret().moveDot(getDocument().getLength());
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Computes the line index and the column of both dot and mark from the document's root
	 * element; on any failure it prints the trace and returns null.
	 */
	protected Selection_XY getSelectionXY() {
		try {
			Selection_XY result = new Selection_XY();
			Element root = getDocument().getDefaultRootElement();
			Selection_XY.dot_y = root.getElementIndex(getCaret().getDot());
			Element line = root.getElement(Selection_XY.dot_y);
			Selection_XY.dot_x = getCaret().getDot() - line.getStartOffset();

			Selection_XY.mark_y = root.getElementIndex(getCaret().getMark());
			line = root.getElement(Selection_XY.mark_y);
			Selection_XY.mark_x = getCaret().getMark() - line.getStartOffset();

			return result;
		}
		catch(Throwable t) {
 			t.printStackTrace();
 			return null;
		}
	}

	@Override
	public FileFilter getFileFilter() {
		// Save dialogs offer the SQL/LUA filter whatever the current mode, and "sql" as the
		// default extension.
		return ContentUtils.SQL_LUA_FILTER;
	}

	@Override
	public String getPreferredFileEnding() {
		return "sql";
	}

	// Selection - listener stuff

	protected void fireSelectionChanged() {
		ChangeEvent event = new ChangeEvent(this);
		for (ChangeListener listener : selectionListeners) {
			listener.stateChanged(event);
		}
	}

	@Override
	public void addSelectionListener(ChangeListener l) {
		selectionListeners.add(l);
	}

	@Override
	public void removeSelectionListener(ChangeListener l) {
		selectionListeners.remove(l);
	}

	@Override
	public void clearSelection() {
		// Collapses the selection onto the caret.
		super.select(getCaretPosition(), getCaretPosition());
	}

	@Override
	public boolean hasSelection() {
		Caret caret = getCaret();
		if (caret.getDot() != caret.getMark()) {
			return true;
		}
		return false;
	}

	/**
	 * Executable when something is selected, or when the caret line lies inside a detected
	 * command.
	 */
	public boolean isSelectionExecutable() {
		if (getSelectedText() != null && getSelectedText().length() > 0) {
			return true;
		}
		if (getCurrentCommand() != null) {
			return true;
		}
		return false;
	}

	// Position-listener stuff

	@Override
	protected void fireCaretUpdate(CaretEvent e) {
		//Falls jemand in einem Override diesen Dispatch verunmöglicht...
		//Super zuletzt !
		firePositionChanged(getCaretOffsetFromLineStart(), getCaretLineNumber());
		// Runs after firePositionChanged has updated oldY, so selection listeners calling
		// isSelectionExecutable, and paintCurrentCommand below, see the command at the new caret
		// line.
		fireSelectionChanged();
		paintCurrentCommand();
		super.fireCaretUpdate(e);
	}

	/**
	 * Removes the highlight tags from the previous paint, then adds a line highlight for each line
	 * from the command's start line to its end line; the tags are kept in oldState for the next
	 * call.
	 */
	private void paintCurrentCommand() {
		int[] currentCommand = getCurrentCommand();
		if (oldState != null) {
			for (Object ho : oldState) {
				this.removeLineHighlight(ho);
			}
		}
		if (currentCommand == null ) {
			return;
		}
		oldState = new ArrayList<>();
		for (int i = currentCommand[0];
				i <= currentCommand[1]; i++)
		{
			try {
				Object oldG = this.addLineHighlight(i, _EDC.CURRENT_COMMAND);
				oldState.add(oldG);
			} catch (BadLocationException e) {
			}
		}
	}


	/**
	 * Last column and line reported to position listeners; oldY also serves as the caret line for
	 * getCurrentCommand.
	 */
	private int oldX = 0;
	private int oldY = 0;

	/**
	 * Fires only when the column or the line has changed, with both the old and the new values in
	 * the event.
	 */
	private void firePositionChanged(int x, int y) {
		if (oldX == x && y == oldY){
			return;
		}
		PositionEvent pe = new PositionEvent(this, oldX, x, oldY, y);
		oldX = x;
		oldY = y;
		for (PositionListener pl : positionsListeners) {
			pl.positionChanged(pe);
		}
	}

	@Override
	public void addPositionListener(PositionListener l) {
		positionsListeners.add(l);
	}

	@Override
	public void removePositionListener(PositionListener l) {
		if (positionsListeners != null) {
			positionsListeners.remove(l);
		}
	}

	@Override
	public Point getPosition() {
		// x is the column within the line and y is the line index.
		return new Point(super.getCaretOffsetFromLineStart(), super.getCaretLineNumber());
	}

	/**
	 * Overrides the four Swing word-movement actions by name, so Ctrl+arrow moves, with or without
	 * Shift, stop at dots and at line ends.
	 */
	private void wordJumpsWithPointAsSeparator() {
		ActionMap am = getActionMap();

		am.put("caret-next-word",  new NextWordAction("caret-next-word",false));
		am.put("caret-previous-word",  new PreviousWordAction("caret-previous-word",false));
		am.put("selection-next-word",  new NextWordAction("selection-next-word",true));
		am.put("selection-previous-word",  new PreviousWordAction("selection-previous-word",true));
	}

	/**
    * Places the caret at the next word, stopping right after a '.'
    * within the skipped text and at the end of the line.
    */
	static class NextWordAction extends TextAction
	{
		/**
		 * True for the selection variant, which moves the dot and keeps the mark.
		 */
		private boolean select;

		NextWordAction(String name, boolean select)
		{
			super(name);
			this.select = select;
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			JTextComponent target = getTextComponent( e );

			if (target != null)
			{
				// Example: if getNextWord returns 13 for caret 0 in "schema.table x", the skipped
				// text "schema.table " has a dot at index 6, so the caret stops at 7, right after
				// the dot.
				int lastOffset = target.getCaretPosition();
				boolean failed = false;
				int oldOffset = lastOffset;

				Element par = Utilities.getParagraphElement(target, lastOffset);

				try {
					lastOffset = Utilities.getNextWord(target, lastOffset);
					// A next word on a later line is cut back to the end of the current line
					// (before its newline), unless the caret already sits there; the line end is
					// therefore a stop of its own.
					if (lastOffset >= par.getEndOffset() && oldOffset != par.getEndOffset()-1){
						lastOffset = par.getEndOffset()-1;
					}
				} catch (BadLocationException bl) {
					int end = target.getDocument().getLength();

					if (lastOffset != end)
					{
						if (oldOffset != par.getEndOffset()-1){
							lastOffset = par.getEndOffset()-1;
						}
						else {
							lastOffset = end;
						}
					}
					else
					{
						failed = true;
					}
				}

				if ( ! failed )
				{
					if ( lastOffset > oldOffset )
					{
						try
						{
							String word = target.getText( oldOffset, lastOffset - oldOffset );
							int point = word.indexOf( '.' );
							if ( point != -1 )
								lastOffset = oldOffset + point + 1;
						}
						catch ( BadLocationException ble )
						{
						}
					}

					if (select)
						target.moveCaretPosition(lastOffset);
					else
						target.setCaretPosition(lastOffset);
				}
				else
					UIManager.getLookAndFeel().provideErrorFeedback(target);
			}
		}
	}



	/**
	    * Places the caret at the previous word, stopping at the last '.'
	    * within the skipped text and at the end of the previous line.
	    */
	static class PreviousWordAction extends TextAction
	{
		private boolean select;

		PreviousWordAction(String name, boolean select)
		{
			super(name);
			this.select = select;
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			// Example: with the caret at 12 after "schema.table" and getPreviousWord returning 0,
			// the last dot in "schema.table" is at index 6, so the caret stops at 6, just before
			// the dot.
			JTextComponent target = getTextComponent( e );

			if (target != null)
			{
				int oldOffset = target.getCaretPosition();
				int lastOffset = oldOffset;

				boolean failed = false;
				try {
					Element par = Utilities.getParagraphElement(target, lastOffset);
					lastOffset = Utilities.getPreviousWord(target, lastOffset);
					// A previous word on an earlier line is replaced by the end of that line, so
					// moving back from a line start first lands at the end of the line above.
					if (lastOffset < par.getStartOffset()){
						lastOffset = Utilities.getParagraphElement(target, lastOffset).getEndOffset()-1;
					}
				} catch (BadLocationException bl) {
					// No previous word exists: jump to offset 0, or fail with error feedback when
					// already there.
					if (lastOffset != 0)
					{
						lastOffset = 0;
					}
					else
					{
						failed = true;
					}
				}

				if ( ! failed )
				{
					if ( lastOffset < oldOffset )
					{
						try
						{
							String word = target.getText( lastOffset, oldOffset - lastOffset );
							int point = word.lastIndexOf( '.' );
							if ( point != -1 )
							{
								lastOffset += point;
							}
						}
						catch ( BadLocationException ble )
						{
						}
					}

					if (select)
						target.moveCaretPosition(lastOffset);
					else
						target.setCaretPosition(lastOffset);
				}
				else
					UIManager.getLookAndFeel().provideErrorFeedback(target);
			}
		}
	}
	/**
	 * Number of leading lines whose starts and ends entries are current; getCommand recomputes
	 * from this line on, and currentCommandListener lowers it after edits.
	 */
	int validUpTo = 0;
	/*  For each line index: the first (starts) and last (ends) line of the command
	 *  that contains the line, or -1 if there is none. Valid for lines below validUpTo.
	 */
	private int[] starts = new int[1024];
	private int[] ends = new int[1024];


	/**
	 * Returns an array. The first value of the array is the start line and the second value of the array is the end line of the command
	 * at the caret line, or null if there is none.
	 * @return lines
	 */
	public int[] getCurrentCommand() {
		// Uses oldY, the last line passed to position listeners, rather than asking the caret
		// again.
		return getCommand(oldY);
	}

	public int[] getCommand(int lineNum) {
		if (executor == null) {
			return null;
		}
		checkLenCurrentCommandCache(lineNum);
		int requNum = lineNum;
		if (validUpTo <= requNum) {
			SlimLineProcessor slp = executor.getSlimLineProcessor();
			for (int line = validUpTo; line < getLineCount(); line++) {
				checkLenCurrentCommandCache(line);
				int endLineNum = slp.processLine(getLine(line), line);
				if (endLineNum == -1) {
					starts[line] = -1;
					ends[line] = -1;
					validUpTo = line + 1;
				} else {
					for (int i = endLineNum; i <= line; i++) {
						starts[i] = endLineNum;
						ends[i] = line;
					}
					validUpTo = line + 1;
					if (validUpTo > requNum) {
						break;
					}
				}
			}
		}
		if (starts[requNum] == -1) {
			return null;
		}
		int[] result = new int[2];
		result[0] = starts[requNum];
		result[1] = ends[requNum];
		return result;
	}

	/**
	 * Grows both arrays to the larger of twice their length and the line count plus 1024, copying
	 * only the valid prefix. Example: length 1024 and 1500 lines give max(2048, 2524) = 2524.
	 */
	private void checkLenCurrentCommandCache(int line) {
		if (line < starts.length) {
			return;
		}
		//Vergrössere
		int newLen = Math.max(starts.length * 2, getLineCount() + 1024);
		int[] newStarts = new int[newLen];
		int[] newEnds = new int[newLen];
		if (validUpTo > 0) {
			System.arraycopy(starts, 0, newStarts, 0, validUpTo);
			System.arraycopy(ends, 0, newEnds, 0, validUpTo);
		}
		starts = newStarts;
		ends = newEnds;
	}

	/**
	 * Returns the line including its trailing newline, or "" when the offsets are rejected.
	 */
	public String getLine(int lineNum) {
		try {
			Element e = getDocument().getDefaultRootElement().getElement(lineNum);
			return getDocument().getText(e.getStartOffset(), e.getEndOffset() - e.getStartOffset());
		} catch (BadLocationException ble) {
			return "";
		}
	}

	/**
	 * Returns -1 when the root element has no child at that index.
	 */
	public int getStartPositionOfLine(int line) {
		Element e = getDocument().getDefaultRootElement().getElement(line);
		if (e != null) {
			return e.getStartOffset();
		}
		return -1;
	}

	/**
	 * Highlight tags added by the last paintCurrentCommand, kept so the next call can remove them.
	 */
	private List<Object> oldState;

	/**
	 * Keeps the command cache valid after edits by lowering validUpTo; attribute-only changes are
	 * ignored because they leave the text unchanged.
	 */
	private DocumentListener currentCommandListener = new DocumentListener() {

		@Override
		public void changedUpdate(DocumentEvent e) {

		}

		@Override
		public void insertUpdate(DocumentEvent e) {
			int index = getDocument().getDefaultRootElement().getElementIndex(e.getOffset());
			rebuildStartEndCommand(index);
		}

		@Override
		public void removeUpdate(DocumentEvent e) {
			int index = getDocument().getDefaultRootElement().getElementIndex(e.getOffset());
			rebuildStartEndCommand(index);
		}

		private void rebuildStartEndCommand(int eventLine) {
			if (eventLine < validUpTo){
				if (starts[eventLine] == -1) {
					int line = eventLine;
					while (line > 0 && starts[line-1] == -1) {
						line--;
					}
					validUpTo = line;
				} else {
					validUpTo = starts[eventLine];
				}
			}
		}
	};


	/**
	 * Any value of the system property turns debug output on, as does the EXAplus flag.
	 */
	static final boolean DEBUG = EXAplus.DEBUG || (System.getProperty("com.fenrovik.exaplus.debug.improvedEditorPane") != null);

	/**
	 * Makes the editor read-only with a wait cursor and gives it a lexer while it works. It then
	 * collects, from the bottom command to the top, the changes for every formattable SQL or
	 * PL/SQL command touching the selected lines, and applies them as one undo group. The finally
	 * block makes the editor editable again, restores the cursor and removes the lexer.
	 */
	public void autoFormatSelection() {
		this.setEditable(false);
		this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		installPalmLexerForSQLFormatting();
		try {
			Caret caret = this.getCaret();
			int caretDot = caret.getDot();
			int caretMark = caret.getMark();
			int start;

			int end;

			// Normalises dot and mark so that start is the lower offset.
			if (caretDot <= caretMark)
			{
				start = caretDot;
				end = caretMark;
			}
			else
			{
				start = caretMark;
				end = caretDot;
			}

			Element root = getDocument().getDefaultRootElement();
			int startIndex = root.getElementIndex(start);
			int endIndex = root.getElementIndex(end);

    		List<List> listOfModificationLists = new ArrayList<>();

    		// format from bottom to top this way command offsets will not need to be updated between the formats
    		for (int i = endIndex; i >= startIndex; --i)
    		{

    			// Lines outside any command are skipped one by one; a hit jumps i to the command's
    			// first line.
    			int[] command = getCommand(i);
    			if(command != null)
    			{
    				i = command[0];	// after the loop decrement we will look only at lines above the command
    				Command commandType = getCommandType(command);
    				if (commandType.isAutoFormattable())
    				{

    					// begin and end of the current command
    					Element start2 = getDocument().getDefaultRootElement().getElement(command[0]);
    					Element end2 = getDocument().getDefaultRootElement().getElement(command[1]);

    					// Tokens span the command's full lines, from the first line's start to the
    					// end of the last line.
    					List<Token> list = getTokens(start2.getStartOffset(), end2.getEndOffset());

	    				List modifications = null;
	    				if (commandType instanceof SQLCommand)
	    				{
	    					modifications = env.getSQLAutoFormatter().getSQLModifications(list);
	    				}
	    				else if (commandType instanceof PLSQLCommand)
	    				{
	    					modifications = env.getSQLAutoFormatter().getPLSQLModifications(list);
	    				}

	    				if (modifications != null && !modifications.isEmpty())
	    				{
	    					listOfModificationLists.add(modifications);
	    				}
    				}
    			}
    		}


    		// =======
			// UNDO RELATED: Modify the document with all formatted commands; group
			// 				 them, so that they can be undone/redone
			// =======
    		if (listOfModificationLists.isEmpty())
    		{
    			return;
    		}
    		if (listOfModificationLists.size() == 1)
    		{
    			List singleModificationList = listOfModificationLists.get(0);
    			// A single change is applied without hooks and is recorded with the SIMPLE state
    			// as one edit. Several changes get hooks that switch the group state to FIRST,
    			// INTERMEDIATE, LAST and SIMPLE, so they undo together.
    			if (singleModificationList.size() == 1)
    			{
    				SQLAutoFormatter.applyModifications(this.getDocument(), listOfModificationLists.get(0));
    			}
    			else
    			{
    				SQLAutoFormatter.applyModifications(
        					this.getDocument(),
        					listOfModificationLists.get(0),
        					new ActionListener() { @Override public void actionPerformed(ActionEvent e) {
        						setUndoableEditGroupState(UndoableEditWrapper.UndoableEditGroup.FIRST); }},
        					new ActionListener() { @Override public void actionPerformed(ActionEvent e) { }},
        					new ActionListener() { @Override public void actionPerformed(ActionEvent e) {
        						setUndoableEditGroupState(UndoableEditWrapper.UndoableEditGroup.INTERMEDIATE); }},
        					new ActionListener() { @Override public void actionPerformed(ActionEvent e) { }},
           					new ActionListener() { @Override public void actionPerformed(ActionEvent e) {
           						setUndoableEditGroupState(UndoableEditWrapper.UndoableEditGroup.LAST); }},
        					new ActionListener() { @Override public void actionPerformed(ActionEvent e) {
        						setUndoableEditGroupState(UndoableEditWrapper.UndoableEditGroup.SIMPLE); }});
    			}

    			return;
    		}


    		// Uh, we need to combine the undos correctly in order to be able to undo them correctly later...
    		// (Or redo them)
			SQLAutoFormatter.applyModifications(
					this.getDocument(),
					listOfModificationLists.get(0),
					new ActionListener() { @Override public void actionPerformed(ActionEvent e) {
						setUndoableEditGroupState(UndoableEditWrapper.UndoableEditGroup.FIRST); }},
					new ActionListener() { @Override public void actionPerformed(ActionEvent e) {}},
					new ActionListener() { @Override public void actionPerformed(ActionEvent e) {
						setUndoableEditGroupState(UndoableEditWrapper.UndoableEditGroup.INTERMEDIATE); }},
					new ActionListener() { @Override public void actionPerformed(ActionEvent e) {}},
					new ActionListener() { @Override public void actionPerformed(ActionEvent e) {}},
					new ActionListener() { @Override public void actionPerformed(ActionEvent e) {}});

			// Between lists the state stays INTERMEDIATE, so the middle lists need no hooks of
			// their own; only the last list switches to LAST.
			setUndoableEditGroupState(UndoableEditWrapper.UndoableEditGroup.INTERMEDIATE);

			for (int i = 1; i < listOfModificationLists.size()-1; ++i)
			{
				SQLAutoFormatter.applyModifications(
						this.getDocument(),
						listOfModificationLists.get(i),
						new ActionListener() { @Override public void actionPerformed(ActionEvent e) {}},
						new ActionListener() { @Override public void actionPerformed(ActionEvent e) {}},
						new ActionListener() { @Override public void actionPerformed(ActionEvent e) {}},
						new ActionListener() { @Override public void actionPerformed(ActionEvent e) {}},
						new ActionListener() { @Override public void actionPerformed(ActionEvent e) {}},
						new ActionListener() { @Override public void actionPerformed(ActionEvent e) {}});
			}

			SQLAutoFormatter.applyModifications(
					this.getDocument(),
					listOfModificationLists.get(listOfModificationLists.size()-1),
					new ActionListener() { @Override public void actionPerformed(ActionEvent e) {}},
					new ActionListener() { @Override public void actionPerformed(ActionEvent e) {}},
					new ActionListener() { @Override public void actionPerformed(ActionEvent e) {}},
					new ActionListener() { @Override public void actionPerformed(ActionEvent e) {}},
					new ActionListener() { @Override public void actionPerformed(ActionEvent e) {
						setUndoableEditGroupState(UndoableEditWrapper.UndoableEditGroup.LAST); }},
					new ActionListener() { @Override public void actionPerformed(ActionEvent e) {}});

			// re-set group state to original
			setUndoableEditGroupState(UndoableEditWrapper.UndoableEditGroup.SIMPLE);
		}
		finally {
			this.setEditable(true);
    		this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    		uninstallPalmLexerForSQLFormatting();
		}
	}

	/**
	 * Returns the first type that SlimLineProcessor recognises in the command's lines, checked top
	 * to bottom. With no match, or on any Throwable, it returns the executor's default match
	 * command.
	 */
	private Command getCommandType(int[] command) {
		SlimLineProcessor slp = executor.getSlimLineProcessor();

		try
		{
			int startLine = command[0];
			int endLine = command[1];
			for (int i = startLine; i <= endLine; ++i)
			{
				Element e = getDocument().getDefaultRootElement().getElement(i);
				int startOffset = e.getStartOffset();
				int endOffset = e.getEndOffset();
				Command c = slp.processLineForCommandType(getDocument().getText(startOffset, endOffset-startOffset));
				if (c != null)
				{
					return c;
				}
			}
		}
		catch (Throwable t)
		{
			if (DEBUG)
			{
				t.printStackTrace();
			}
			return executor.getDefaultMatchCommand();
		}

		return executor.getDefaultMatchCommand();
	}

	/**
	 * With a lexer, two binary searches over its token list find the first token containing
	 * myselectionStart and the token at myselectionEnd, which is excluded. Without one, it lexes
	 * forward from the start offset with a temporary IncLexer. It returns null when that lexing
	 * fails.
	 */
	private List<Token> getTokens(	int myselectionStart,
									int myselectionEnd	)
	{
		List<Token> list = null;
		if (this.lexer != null)
		{
			List<Token> allTokens = this.lexer.getTokens();

			// binary search start

			int start = 0;
			int end = allTokens.size();
			int mid = -1;
			// Example: tokens at offsets 0, 6, 7, 8, 9 with lengths 6, 1, 1, 1, 5 and a range 0 to
			// 9 stop this search at index 0 and the next one at index 4 (the token containing 9),
			// so subList(0, 4) is returned.
			for (;;)
			{
				mid = (start+end)/2;
				Token token = allTokens.get(mid);
				if (token.getOffset() > myselectionStart )
				{
					end = mid;
				}
				else if (token.getOffset()+token.getLength() > myselectionStart )
				{
					break;	// token is in selection...
				}
				else
				{
					start = mid+1;
				}
			}
			// binary search end
			int first = mid;
			start = mid;
			end = allTokens.size();
			mid = -1;

			while (start != end)
			{
				mid = (start+end)/2;
				Token token = allTokens.get(mid);
				if (token.getOffset() > myselectionEnd)
				{
					end = mid;
				}
				else if (token.getOffset()+token.getLength() > myselectionEnd )
				{
					break;	// token is in selection...
				}
				else
				{
					mid++;
					start = mid;
				}
			}
			end = mid;

			// copy all tokens that we want to list
			list = new ArrayList<>(allTokens.subList(first, end));
		}
		else
		{
			try
			{
		    	list = new ArrayList<>();
		    	IncLexer incl = new IncLexer(getDocument());
		    	TokenIterator ti = new TokenIterator(incl, false, myselectionStart);

		    	while (ti.hasNext())
		    	{
		    		Token t = ti.next();
		    		if (t.getOffset() >= myselectionEnd)
		    		{
		    			break;
		    		}
		    		list.add(t);
		    	}
		    	incl.detach();
			}
			catch (BadLocationException e)
			{
				e.printStackTrace();
				list = null;
			}
		}
		return list;
	}



	/**
	 * A selection of at most one character counts as none, and the caret line is toggled alone.
	 */
	public void comment() throws BadLocationException{
		if (getSelectedText() == null || getSelectedText().length() <= 1) {
			commentLine();
		} else {
			commentLines();
		}
	}

	/**
	 * Finds the caret line by searching for '\n' on both sides. A line whose trimmed text starts
	 * with "--" loses its first "--" (leading whitespace stays); any other line gets "--" at
	 * column 0. The line is then rewritten and the caret shifted by the change.
	 */
	private void commentLine() throws BadLocationException {
		int currentPosition = this.getCaretPosition();
		Document doc = this.getDocument();
		String docString = doc.getText(0, this.getDocument().getLength());

		// On the first line no '\n' precedes the caret, so commentStart is -1 and commentStart+1
		// is offset 0.
		int commentStart = docString.substring(0, currentPosition).lastIndexOf('\n');
		int commentEnd = docString.substring(currentPosition).indexOf('\n');
		String comment = null;
		if (commentEnd != -1) {
			comment  = docString.substring(commentStart+1, currentPosition+commentEnd);
		} else {
			comment = docString.substring(commentStart+1);
		}
		String newString = null;
		if (comment.trim().startsWith("--") ) {
			newString = comment.substring(0, comment.indexOf("--")) + comment.substring(comment.indexOf("--")+2, comment.length());
		} else {
			newString = "--" + comment;
		}
		// The remove is tagged FIRST and the insert LAST, so one undo restores the line in a
		// single step.
		setUndoableEditGroupState(UndoableEditWrapper.UndoableEditGroup.FIRST);
		doc.remove(commentStart+1, comment.length());
		setUndoableEditGroupState(UndoableEditWrapper.UndoableEditGroup.LAST);
		doc.insertString(commentStart+1, newString, null);
		setUndoableEditGroupState(UndoableEditWrapper.UndoableEditGroup.SIMPLE);
		// After uncommenting, a caret at column 0 stays put, one at column 1 (between the dashes)
		// moves back by 1, and any later one moves back by 2; after commenting, it moves forward
		// by 2.
		if (comment.trim().startsWith("--") ) {
			if (commentStart+1 == currentPosition){
				setCaretPosition(currentPosition);
			}
			else if (commentStart+2 == currentPosition){
				setCaretPosition(currentPosition-1);
			}
			else {
				setCaretPosition(currentPosition-2);
			}
		} else {
			setCaretPosition(currentPosition+2);
		}
	}

	/**
	 * Expands the selection to whole lines. A selection starting on a newline with the caret there
	 * begins with the following line, and one ending right after a newline with the caret there
	 * leaves out that last line. If every line is commented it removes one "--" per line, and
	 * otherwise it comments every line.
	 */
	private void commentLines() throws BadLocationException {

		if (getSelectedText() == null || getSelectedText().length() <= 1) {
			return;
		}
		int startSelection = this.getSelectionStart();
		int endSelection = this.getSelectionEnd();
		int currentPosition = this.getCaretPosition();
		int markPosition = this.getCaret().getMark();

		Document doc = this.getDocument();
		String docString = doc.getText(0, this.getDocument().getLength());
		int commentStart = -1;

		if (docString.charAt(startSelection) == '\n' && startSelection == currentPosition) {
			commentStart = startSelection;
		} else {
			commentStart = docString.substring(0, startSelection).lastIndexOf('\n');
		}
		String comment = null;
		if (docString.charAt(endSelection-1) == '\n' && endSelection == currentPosition) {
			comment  = docString.substring(commentStart+1, endSelection-1);
		} else {
			int selectionEndDistance = docString.substring(endSelection).indexOf('\n');
			if (selectionEndDistance > -1) {
				comment = docString.substring(commentStart+1, endSelection+selectionEndDistance);
			} else {
				comment = docString.substring(commentStart+1);
			}
		}

		String newString = null;

		//is every line commented?
		boolean notAllEnabled = false;
		char[] commentChars = comment.toCharArray();

		// A line counts as commented only if "--" follows its leading spaces and tabs; an empty
		// line, or text ending before two more characters, makes the block count as not fully
		// commented.
		line: for (int i = 0; i < commentChars.length; i++) {
			while (i < commentChars.length && commentChars[i] != '\n'
					&& (commentChars[i] == ' ' || commentChars[i] == '\t')) {
				i++;
			}
			if (i+1 >= commentChars.length) {
				notAllEnabled = true;
				break;
			}
			if (commentChars[i] != '-' || commentChars[i+1] != '-') {
				notAllEnabled = true;
				break line;
			}
			i = i + 2;
			while (i < commentChars.length && commentChars[i] != '\n') {
				i++;
			}
		}

		if (notAllEnabled) {
			newString = commentLines(comment);
		} else {
			newString = uncommentLines(comment);
		}

		setUndoableEditGroupState(UndoableEditWrapper.UndoableEditGroup.FIRST);
		doc.remove(commentStart+1, comment.length());
		setUndoableEditGroupState(UndoableEditWrapper.UndoableEditGroup.LAST);
		doc.insertString(commentStart+1, newString, null);
		setUndoableEditGroupState(UndoableEditWrapper.UndoableEditGroup.SIMPLE);

		//set Position
		if (notAllEnabled) {
			// Commenting adds 2 characters per line, so three lines shift the far end of the
			// selection by 6. The near end moves by 2 only if it was past the start of the first
			// line.
			int counter = 1;
			char[] newstring = comment.toCharArray();
			for (int i = 0 ; i < newstring.length;i++) {
				if (newstring[i] == '\n') {
					counter++;
				}
			}
			int distance = counter * 2;

			if (markPosition < currentPosition) {
				if (markPosition > commentStart+1){
					this.setCaretPosition(markPosition+2);
				}
				else {
					this.setCaretPosition(markPosition);
				}
				this.moveCaretPosition(currentPosition+distance);
			} else {
				this.setCaretPosition(markPosition+distance);
				if (currentPosition > commentStart+1){
					this.moveCaretPosition(currentPosition+2);
				}
				else {
					this.moveCaretPosition(currentPosition);
				}
			}
		} else {
			int counter = 1;
			char[] newstring = comment.toCharArray();
			for (int i = 0 ; i < newstring.length;i++) {
				if (newstring[i] == '\n') {
					counter++;
				}
			}
			int distance = counter * 2;
			if (markPosition < currentPosition) {
				if (markPosition > commentStart+2){
					this.setCaretPosition(markPosition-2);
				} else if (markPosition == commentStart+2){
					this.setCaretPosition(markPosition-1);
				} else {
					this.setCaretPosition(markPosition);
				}
				// When the endpoint sits after the first dash of a line's "--" (text "\n-" before
				// it, "-" under it), only one removed character lies before it on that line, so
				// the shift is one less.
				if (currentPosition < docString.length() && docString.charAt(currentPosition) == '-'
					&& currentPosition-1 >= 0 && currentPosition-2 >= 0
					&& docString.charAt(currentPosition-1) == '-' && docString.charAt(currentPosition-2) == '\n'
				)
				{
					//special case!
					this.moveCaretPosition(currentPosition-distance+1);
				}
				else
				{
					this.moveCaretPosition(currentPosition-distance);
				}

			} else {
				if (markPosition < docString.length() && docString.charAt(markPosition) == '-'
					&& markPosition-1 >= 0 && markPosition-2 >= 0
					&& docString.charAt(markPosition-1) == '-' && docString.charAt(markPosition-2) == '\n'
				)
				{
					this.setCaretPosition(markPosition-distance+1);
				}
				else
				{
					this.setCaretPosition(markPosition-distance);
				}

				if (currentPosition > commentStart+2){
					this.moveCaretPosition(currentPosition-2);
				} else if (currentPosition == commentStart+2){
					this.moveCaretPosition(currentPosition-1);
				} else {
					this.moveCaretPosition(currentPosition);
				}
			}
		}
	}

	/**
	 * Example: "a\nb" becomes "--a\n--b"; lines that are already commented get a second prefix.
	 */
	private String commentLines(String in) {
		return "--" + in.replaceAll("\n", "\n--");
	}

	/**
	 * Keeps each line's leading spaces and tabs, skips the next two characters (the "--" that
	 * commentLines checked for) and copies the rest. Example: "  --x\n--y" becomes "  x\ny".
	 */
	private String uncommentLines(String in) {
		StringBuffer newstring = new StringBuffer();
		char[] comchars = in.toCharArray();
		for (int i = 0; i < comchars.length; i++) {
			while (i < comchars.length && comchars[i] != '\n'
					&& (comchars[i] == ' ' || comchars[i] == '\t')) {
				newstring.append(comchars[i]);
				i++;
			}
			i = i + 2;
			while (i < comchars.length && comchars[i] != '\n') {
				newstring.append(comchars[i]);
				i++;
			}
			if (i < comchars.length) {
				newstring.append(comchars[i]);
			}
		}

		return newstring.toString();
	}

	public void commentBlock()  throws BadLocationException {
		if (getSelectedText() == null || getSelectedText().length() <= 1) {
			return;
		}

		String comment = getSelectedText();
		String newstring = null;
		int startSelection = getSelectionStart();
		if (comment.trim().startsWith("/*") && comment.trim().endsWith("*/")) {
			StringBuffer newcomment = new StringBuffer();
			char[] comchars = comment.toCharArray();
			boolean getCh = false;
			for (int i = 0; i < comchars.length; i++) {
				if (!getCh) {
					if (comchars[i] == '/' && comchars[i+1] == '*') {
						getCh = true;
						i++;
						i++;
					}
				}
				newcomment.append(comchars[i]);
			}
			comchars = newcomment.toString().toCharArray();
			newcomment = new StringBuffer();
			getCh = false;
			for (int i = comchars.length - 1; i >= 0; i--) {
				if (!getCh) {
					if (comchars[i] == '/' && comchars[i-1] == '*') {
						getCh = true;
						i--;
						i--;
					}
				}
				newcomment.append(comchars[i]);
			}
			newstring = newcomment.reverse().toString();
		} else {
			newstring = "/*" + comment + "*/";
		}

		replaceSelection(newstring);
		select(startSelection, startSelection+newstring.length());
	}

	/**
	 * Plain Tab (no modifiers) over a selection spanning lines is consumed and indents the lines
	 * instead of replacing the selection with a tab.
	 */
	KeyListener indentMarkedText = new KeyListener() {

		@Override
		public void keyTyped(KeyEvent e) {
		}

		@Override
		public void keyReleased(KeyEvent e) {
		}

		@Override
		public void keyPressed(KeyEvent e) {
			if (e.getKeyCode() == KeyEvent.VK_TAB && e.getModifiers() == 0) {
				if (getSelectedText() != null && getSelectedText().length() > 1 && getSelectedText().contains("\n")) {
					e.consume();
					try {
						indentMarkedText();
					} catch (BadLocationException e1) {
					}
				}
			}
		}
	};

	/**
	 * Uses the same whole-line expansion as commentLines and puts a tab in front of every line.
	 * counter is the number of lines; appending "\t" adds no newline. Three lines move the far end
	 * of the selection by 3, and the near end by 1 if it was past the first line's start.
	 */
	public void indentMarkedText() throws BadLocationException {
		if (getSelectedText() == null || getSelectedText().length() <= 1 || !getSelectedText().contains("\n")) {
			return;
		}
		int startSelection = this.getSelectionStart();
		int endSelection = this.getSelectionEnd();
		int currentPosition = this.getCaretPosition();
		int markPosition = this.getCaret().getMark();

		Document doc = this.getDocument();
		String docString = this.getDocument().getText(0, this.getDocument().getLength());
		int commentStart = -1;

		if (docString.charAt(startSelection) == '\n' && startSelection == currentPosition) {
			commentStart = startSelection;
		} else {
			commentStart = docString.substring(0, startSelection).lastIndexOf('\n');
		}
		String comment = null;
		if (docString.charAt(endSelection-1) == '\n' && endSelection == currentPosition) {
			comment  = docString.substring(commentStart+1, endSelection-1);
		} else {
			int selectionEndDistance = docString.substring(endSelection).indexOf('\n');
			if (selectionEndDistance > -1) {
				comment = docString.substring(commentStart+1, endSelection+selectionEndDistance);
			} else {
				comment = docString.substring(commentStart+1);
			}
		}

		String newString = "\t" + comment;

		newString = newString.replaceAll("\n", "\n\t");

		setUndoableEditGroupState(UndoableEditWrapper.UndoableEditGroup.FIRST);
		doc.remove(commentStart+1, comment.length());
		setUndoableEditGroupState(UndoableEditWrapper.UndoableEditGroup.LAST);
		doc.insertString(commentStart+1, newString, null);
		setUndoableEditGroupState(UndoableEditWrapper.UndoableEditGroup.SIMPLE);

		//Set Position
		int counter = 1;
		char[] newstring = (comment+"\t").toCharArray();
		for (int i = 0 ; i < newstring.length;i++) {
			if (newstring[i] == '\n') {
				counter++;
			}
		}

		if (markPosition < currentPosition) {
			if (markPosition > commentStart+1) {
				this.setCaretPosition(markPosition+1);
				this.moveCaretPosition(currentPosition+counter);
			}
			else {
				this.setCaretPosition(markPosition);
				this.moveCaretPosition(currentPosition+counter);
			}
		}
		else {
			if (currentPosition > commentStart+1) {
				this.setCaretPosition(markPosition+counter);
				this.moveCaretPosition(currentPosition+1);
			}
			else {
				this.setCaretPosition(markPosition+counter);
				this.moveCaretPosition(currentPosition);
			}
		}
	}

	/**
	 * Acts only when the first line and every following line start with a tab, and removes one tab
	 * from each; counter counts those lines for the caret shift, mirroring indentMarkedText.
	 */
	public void unindentMarkedText() throws BadLocationException {
		if (getSelectedText() == null || getSelectedText().length() <= 1 || !getSelectedText().contains("\n")) {
			return;
		}
		int startSelection = this.getSelectionStart();
		int endSelection = this.getSelectionEnd();
		int currentPosition = this.getCaretPosition();
		int markPosition = this.getCaret().getMark();

		Document doc = this.getDocument();
		String docString = this.getDocument().getText(0, this.getDocument().getLength());
		int commentStart = -1;

		if (docString.charAt(startSelection) == '\n' && startSelection == currentPosition) {
			commentStart = startSelection;
		} else {
			commentStart = docString.substring(0, startSelection).lastIndexOf('\n');
		}
		String comment = null;
		if (docString.charAt(endSelection-1) == '\n' && endSelection == currentPosition) {
			comment  = docString.substring(commentStart+1, endSelection-1);
		} else {
			int selectionEndDistance = docString.substring(endSelection).indexOf('\n');
			if (selectionEndDistance > -1) {
				comment = docString.substring(commentStart+1, endSelection+selectionEndDistance);
			} else {
				comment = docString.substring(commentStart+1);
			}
		}

		char[] tabtest = comment.toCharArray();

		if (tabtest[0] != '\t') {
			return;
		} else {
			int counter = 1;
			for (int i = 0; i < tabtest.length; i++) {
				if (tabtest[i] == '\n' && i+1 < tabtest.length && tabtest[i+1] != '\t') {
					return;
				} else {
					if (tabtest[i] == '\n' && i+1 < tabtest.length && tabtest[i+1] == '\t') {
						counter++;
					}
				}
			}

			String newString = comment.substring(1);
			newString = newString.replaceAll("\n\t", "\n");
			//concerning Undo Stuff

			setUndoableEditGroupState(UndoableEditWrapper.UndoableEditGroup.FIRST);
			doc.remove(commentStart+1, comment.length());
			setUndoableEditGroupState(UndoableEditWrapper.UndoableEditGroup.LAST);
			doc.insertString(commentStart+1, newString, null);
			setUndoableEditGroupState(UndoableEditWrapper.UndoableEditGroup.SIMPLE);

			//Set Position
			if (markPosition < currentPosition) {
				if (markPosition > commentStart+1) {
					this.setCaretPosition(markPosition-1);
					this.moveCaretPosition(currentPosition-counter);
				}
				else {
					this.setCaretPosition(markPosition);
					this.moveCaretPosition(currentPosition-counter);
				}
			}
			else {
				if (currentPosition > commentStart+1) {
					this.setCaretPosition(markPosition-counter);
					this.moveCaretPosition(currentPosition-1);
				}
				else {
					this.setCaretPosition(markPosition-counter);
					this.moveCaretPosition(currentPosition);
				}
			}
		}
	}


	/**
	 * Undoes and redoes several recorded edits as one step. A FIRST to LAST group is handled
	 * whole. Otherwise a run of one-character edits of the same type at adjacent offsets is
	 * merged, such as a typed word with its trailing whitespace. Every edit is an
	 * UndoableEditWrapper because undoableEditListener adds nothing else.
	 */
	class RedoTrailingInsignificantUndoManager extends UndoManager {

		@Override
		public synchronized void redo() throws CannotRedoException {
			UndoableEditWrapper edit = (UndoableEditWrapper) editToBeRedone();
			EventType type = edit.getDefaultDocumentEvent().getType();

			// A redo that starts at a FIRST or INTERMEDIATE edit keeps redoing until it has redone
			// a LAST edit or nothing is left.
			boolean eatAllSignificantInsertionsAndRedo =
				edit.isSignificant() && (edit.getGroup() == UndoableEditGroup.FIRST
											|| edit.getGroup() == UndoableEditGroup.INTERMEDIATE);

			if (eatAllSignificantInsertionsAndRedo) {
				do {
					super.redo();
					// super.redo stops at the next significant edit, so the insignificant edits
					// recorded right after it, such as attribute changes, are redone here as well.
					int startIndex = edits.indexOf(edit);
					// consume and redo all insignificant edits
					++startIndex;
					while (startIndex < edits.size()) {
						UndoableEdit insignificantEdit = edits.get(startIndex);
						if (!insignificantEdit.isSignificant())
						{
							redoTo(insignificantEdit);
						}
						else
						{
							break;
						}
						++startIndex;
					}

					// we are ready if we executed and entire edit group
					if (edit.isSignificant() && edit.getGroup() == UndoableEditGroup.LAST)
					{
						return;
					}
					else
					{
						if (edit.getGroup() == UndoableEditGroup.SIMPLE)
						{
							throw new RuntimeException("Broken group - group needs to start with FIRST and END with last group element.");
						}
						else
						{
							edit = (UndoableEditWrapper) editToBeRedone();
							if (edit == null)
							{
								return;
							}
							else
							{
								edit.getDefaultDocumentEvent();
							}
						}
					}
				} while (true);
			}
			else
			{
	    		// redo
	    		boolean previousWasWhitespaceInsertion;
	    		int previousWasRelatedInsertion;
	    		AbstractDocument.DefaultDocumentEvent nextEvent;
	    		do
	    		{
	    			super.redo();
					int startIndex = edits.indexOf(edit);
					// consume and redo all insignificant edits
					++startIndex;
					while (startIndex < edits.size()) {
						UndoableEdit insignificantEdit = edits.get(startIndex);
						if (!insignificantEdit.isSignificant())
						{
							redoTo(insignificantEdit);
						}
						else
						{
							break;
						}
						++startIndex;
					}


	    			if (edit.undoStop) {
	    				return;
	    			}

	    			previousWasWhitespaceInsertion = edit.whitespace;
	    			// The loop goes on while the next edit has the same type, length 1, no undo
	    			// stop and the next offset (+1 for inserts, -1 for removes). After a
	    			// whitespace insertion only whitespace follows. Example: typing "ab " at 10,
	    			// 11 and 12 is redone in one step.
	    			previousWasRelatedInsertion = edit
	    					.getDefaultDocumentEvent().getOffset();
	    			edit = (UndoableEditWrapper) editToBeRedone();
	    			if (edit == null) {
	    				return;
	    			}
					nextEvent = edit.getDefaultDocumentEvent();
	    		} while (
	    				(!previousWasWhitespaceInsertion ||
	    		    	edit.whitespace) &&
	    		    	(type != EventType.INSERT || previousWasRelatedInsertion+1 ==
	    		    		edit.getDefaultDocumentEvent().getOffset()) &&
	    		    	(type != EventType.REMOVE || previousWasRelatedInsertion-1 ==
	    		    		edit.getDefaultDocumentEvent().getOffset()) &&
	    			nextEvent.getLength() == 1 &&
	    		    nextEvent.getType() == type &&
	    		    !edit.undoStop);

	    		// When a run of removals is followed by an insertion, such as typing over a
	    		// selection, the insertion is redone too by calling this redo again.
	    		if (type == EventType.REMOVE) {
	    			edit = (UndoableEditWrapper) editToBeRedone();
	    			if (edit == null) {
	    				return;
	    			}
					if (edit.getDefaultDocumentEvent().getType() ==
	    		    	EventType.INSERT) {
	    		    	redo();
	    			}
	    			return;
	    		}
			}
		}

		@Override
		public synchronized void undo() throws CannotUndoException {
			UndoableEditWrapper edit = (UndoableEditWrapper) editToBeUndone();
			EventType type = edit.getDefaultDocumentEvent().getType();

			// Undoing a LAST or INTERMEDIATE edit keeps undoing until the FIRST edit of its group
			// is done; an insignificant or SIMPLE edit inside the run raises a RuntimeException.
			boolean consumeAllSignificantInsertions = edit.isSignificant() && (edit.getGroup() == UndoableEditGroup.LAST
										|| edit.getGroup() == UndoableEditGroup.INTERMEDIATE);

			super.undo();

			if (consumeAllSignificantInsertions) {
				do {
					edit = (UndoableEditWrapper) editToBeUndone();
					if (edit == null) {
						return;
					}

					// consume all edits until we reach the first edit of the edit group
					boolean isGroupStart = edit.isSignificant() && edit.getGroup() == UndoableEditGroup.FIRST;

					if (!edit.isSignificant())
					{
						throw new RuntimeException("Broken implementation!");
					}

					if (edit.getGroup() == UndoableEditGroup.SIMPLE)
					{
						throw new RuntimeException("Broken group - group needs to start with FIRST and END with last group element.");
					}

					super.undo();

					// we are ready if we executed first edit of a group
					if (isGroupStart)
					{
						return;
					}
				} while (true);
			}
			else
			{
		    	if (edit.undoStop) {
		    		return;
		    	}

		    	// undo all trailing similar edits
		    	int previousRelatedInsertion = edit.getDefaultDocumentEvent()
		    			.getOffset();
		    	boolean previousWasWhitespaceInsertion = edit.whitespace;
		    	edit = (UndoableEditWrapper) editToBeUndone();
		    	if (edit == null) {
		    		return;
		    	}
		    	AbstractDocument.DefaultDocumentEvent nextEvent = edit.getDefaultDocumentEvent();
		    	while (nextEvent.getType() == type &&
		    		    	nextEvent.getLength() == 1 &&
		    		    	!edit.undoStop &&
		    		    	!(type == EventType.INSERT &&
		    		    			edit.whitespace &&
		    		    			!previousWasWhitespaceInsertion)
		    		    &&
		    		    (type != EventType.INSERT || previousRelatedInsertion-1 ==
	    		    		edit.getDefaultDocumentEvent().getOffset()) &&
	    		    	(type != EventType.REMOVE || previousRelatedInsertion+1 ==
	    		    		edit.getDefaultDocumentEvent().getOffset())
		    		      ) {
		    		super.undo();

		    		previousRelatedInsertion = edit.getDefaultDocumentEvent()
		    				.getOffset();
		    		previousWasWhitespaceInsertion = edit.whitespace;
		    		edit = (UndoableEditWrapper) editToBeUndone();
		    		if (edit == null) {
		    			return;
		    		}
		    		nextEvent  = edit.getDefaultDocumentEvent();
		    	}

		    	// After undoing insertions, a removal just before them is undone too, so replacing
		    	// a selection by typing comes back in one step.
		    	if (type == EventType.INSERT) {
		    		edit = (UndoableEditWrapper) editToBeUndone();
		    		if (edit == null) {
		    			return;
		    		}
					if (edit.getDefaultDocumentEvent().getType() ==
		    		    	EventType.REMOVE) {
		    		    	undo();
		    			}
				}
			}
		}
	}

	/**
	 * Characters checked for the first character of each insertion; the result is passed to
	 * UndoableEditWrapper.
	 */
	private static final char[] sqlSyntaxChars =
		new char[]{'(',')',';', '*', '/', '+', '-', '=', '<', '>', ',', '.'};

    private boolean isSQLSyntaxChar(char character)
    {
    	for (int i = 0; i < sqlSyntaxChars.length; ++i)
    	{
    		if (sqlSyntaxChars[i] == character)
    		{
    			return true;
    		}
    	}
    	return false;
    }


	/**
	 * Limited to 1000 edits by installUndoRedo.
	 */
	private UndoManager undo = new RedoTrailingInsignificantUndoManager();

	private List<UndoComponentListener> undoComponentListeners = new ArrayList<>();

	@Override
	public void addUndoComponentListener(UndoComponentListener l) {
		undoComponentListeners.add(l);
	}

	@Override
	public void removeUndoComponentListener(UndoComponentListener l) {
		undoComponentListeners.remove(l);
	}

	/**
	 * Returns the live list, so changes made by callers affect who is notified.
	 */
	public List<UndoComponentListener> getUndoComponentListener()
	{
		return undoComponentListeners;
	}

	/**
	 * Cached flags, so undo and redo listeners are notified only when availability actually
	 * changes.
	 */
	private boolean undoState = false;
	private boolean redoState = false;

	private void setUndoState(boolean undoState) {
		if (this.undoState == undoState) {
			return;
		}
		boolean oldUndoState = this.undoState;
		this.undoState = undoState;
		fireUndoStateChanged(oldUndoState, undoState);
	}

	private void setRedoState(boolean redoState) {
		if (this.redoState == redoState) {
			return;
		}
		boolean oldRedoState = this.redoState;
		this.redoState = redoState;
		fireRedoStateChanged(oldRedoState, redoState);
	}

	private void fireUndoStateChanged(boolean oldValue, boolean newValue) {
		fireUndoStateChanged(new UndoComponentEvent(this, UndoComponentEventType.UndoStateChanged, oldValue, newValue));
	}

	private void fireUndoStateChanged(UndoComponentEvent undoComponentEvent) {
		for (UndoComponentListener l : undoComponentListeners) {
			l.undoStateChanged(undoComponentEvent);
		}
	}

	private void fireRedoStateChanged(boolean oldValue, boolean newValue) {
		fireRedoStateChanged(new UndoComponentEvent(this, UndoComponentEventType.RedoStateChanged, oldValue, newValue));
	}

	private void fireRedoStateChanged(UndoComponentEvent undoComponentEvent) {
		for (UndoComponentListener l : undoComponentListeners) {
			l.redoStateChanged(undoComponentEvent);
		}
	}

	@Override
	public boolean canRedo() {
		return undo.canRedo();
	}

	@Override
	public boolean canUndo() {
		return undo.canUndo();
	}

	@Override
	public void redo() {
		// Takes focus first, then performs the merged redo and refreshes both flags; undo() works
		// the same way.
		this.requestFocusInWindow();
		undo.redo();
		setUndoState(undo.canUndo());
		setRedoState(undo.canRedo());
	}

	@Override
	public void undo() {
		this.requestFocusInWindow();
		undo.undo();
		setUndoState(undo.canUndo());
		setRedoState(undo.canRedo());
	}
	
	public void setUndoableEditGroupState(UndoableEditWrapper.UndoableEditGroup undoableEditGroupState) {
		this.undoableEditGroupState = undoableEditGroupState;
	}
	
	public UndoableEditWrapper.UndoableEditGroup getUndoableEditGroupState(){
		return undoableEditGroupState;
	}

	/**
	 * Wraps each document edit with the current group state. Attribute changes are recorded as
	 * insignificant. Insertions record whether their first character is an SQL syntax character or
	 * whitespace, and removals are significant. Edits that are not DefaultDocumentEvents are not
	 * recorded at all.
	 */
	UndoableEditListener undoableEditListener = new UndoableEditListener() {

		@Override
		public void undoableEditHappened(UndoableEditEvent e) {
			UndoableEdit edit = e.getEdit();
			if (edit instanceof AbstractDocument.DefaultDocumentEvent) {
				AbstractDocument.DefaultDocumentEvent defaultDocumentEvent = (AbstractDocument.DefaultDocumentEvent) edit;
				if (defaultDocumentEvent.getType() == EventType.CHANGE) {
					// formatting
					undo.addEdit(new UndoableEditWrapper(defaultDocumentEvent, false, undoableEditGroupState, false, false) );
				} else if (defaultDocumentEvent.getType() == EventType.INSERT) {

					boolean isSQLSyntaxChar = true;
					boolean isWhitespace = false;
					try {
						// The inserted text is already in the document when this runs; if reading
						// it fails, the flags stay at syntax character true and whitespace false.
						char character = defaultDocumentEvent
								.getDocument().getText(defaultDocumentEvent.getOffset(),
										defaultDocumentEvent.getLength()).charAt(0);
						isSQLSyntaxChar = isSQLSyntaxChar(character);
						isWhitespace = Character.isWhitespace(character);
					} catch (BadLocationException e1) {
						e1.printStackTrace();
					}

					undo.addEdit(new UndoableEditWrapper(defaultDocumentEvent, true, undoableEditGroupState, isSQLSyntaxChar, isWhitespace) );
				} else {
					undo.addEdit(new UndoableEditWrapper(defaultDocumentEvent, true, undoableEditGroupState, false, false) );
				}
				setUndoState(undo.canUndo());
				setRedoState(undo.canRedo());
			}
		}
	};

	/**
	 * Tip window from the last shown tooltip, kept so getToolTipText can dispose of it when no tip
	 * applies.
	 */
	private EXAFocusableTip focusableTip;

	/**
	 * Removes every listener this editor registered and swaps in an empty RSyntaxDocument, so the
	 * old document no longer records undo edits, content changes or cache changes for this
	 * component.
	 */
	public void detach() {
		getDocument().removeUndoableEditListener(undoableEditListener);
		env.getAppearanceConfiguration().removeAppearanceConfigurationListener(appearanceConfigurationListener);
		getDocument().removeDocumentListener(documentChangedListener);
		getDocument().removeDocumentListener(currentCommandListener);
		this.removeFocusListener(reloadFileListener);
		this.removeKeyListener(indentMarkedText);
		this.removeFocusListener(popUpFocusListener);
		this.removeMouseListener(popUpMouseListener);
		this.removeFocusListener(autoCompletionFocusListener);
		setDocument(new RSyntaxDocument(""));
		env = null;
	}

	@Override
	public void setText(String text) {
		if (text != null) {
			// Normalises line endings before display; "a\r\nb\rc" becomes "a\nb\nc", the form
			// saveIntern converts back to the platform separator.
			super.setText(text.replaceAll("\r\n", "\n").replaceAll("\r", "\n"));
		}
		else
			super.setText(text);
	}

	@Override
	public String getToolTipText(MouseEvent e) {
		// Turns focusable tips off briefly to get the plain tip text from the superclass, then
		// shows it in a new EXAFocusableTip. It returns null so Swing shows no ordinary tooltip.
		// With tooltips hidden in the configuration nothing is shown, and with no tip an existing
		// tip window may be disposed.
		if (getUseFocusableTips()) {
			setUseFocusableTips(false);
			String tip = super.getToolTipText(e);
			setUseFocusableTips(true);
			if (env != null && env.getOtherConfiguration().getHideTooltips()) {
				tip = null;
			} else  if (tip != null) {
				focusableTip = new EXAFocusableTip(this, null);
				focusableTip.toolTipRequested(e, tip);
			} else if (focusableTip != null) {
				focusableTip.possiblyDisposeOfTipWindow();
			}
			return null;
		} else {
			return super.getToolTipText(e);
		}
	}

	static {
		// Runs once per class load and maps the five style names used by the mode setters to their
		// token maker classes in the shared default factory.
		AbstractTokenMakerFactory tmf = (AbstractTokenMakerFactory) TokenMakerFactory.getDefaultInstance();

		tmf.putMapping("EXASolutionSQL",
				"com.fenrovik.exaplus.gui.editor.syntax.EXASolutionSQLTokenMaker");
		tmf.putMapping("EXASolutionLUA",
				"com.fenrovik.exaplus.gui.editor.syntax.EXASolutionLUATokenMaker");
		tmf.putMapping("EXASolutionPython",
				"com.fenrovik.exaplus.gui.editor.syntax.EXASolutionPythonTokenMaker");
		tmf.putMapping("EXASolutionR",
				"com.fenrovik.exaplus.gui.editor.syntax.EXASolutionRTokenMaker");

		tmf.putMapping("EXASolutionJava",
				"com.fenrovik.exaplus.gui.editor.syntax.EXASolutionJavaTokenMaker");

		TokenMakerFactory.setDefaultInstance(tmf);
	}


	/**
	 * With folding enabled, a caret inside a collapsed fold would be hidden, so the fold that
	 * hides the target offset is opened first.
	 */
	@Override
	public void setCaretPosition(int position) {
		// The line index comes from the target offset; the fold check runs only while folding is
		// enabled.
		if (this.isCodeFoldingEnabled() && getFoldManager().isLineHidden(getDocument().getDefaultRootElement().getElementIndex(position))) {
			getFoldManager().ensureOffsetNotInClosedFold(position);
		}
		super.setCaretPosition(position);
	}
}

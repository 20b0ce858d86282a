package com.fenrovik.exaplus.gui;

import com.fenrovik.configurationserver.IconProvider;
import com.fenrovik.configurationserver.IconProviderUtils;
import com.fenrovik.exaplus.multilang.I18nHandler;
import com.fenrovik.exaplus.EXAplusEnvironmentGUI;
import com.fenrovik.exaplus.gui.content.Content;
import com.fenrovik.exaplus.gui.content.EditorContent;
import com.fenrovik.exaplus.gui.content.ExecutorHolder;
import com.fenrovik.exaplus.gui.content.OutputContent;
import com.fenrovik.exaplus.gui.content.SplitContent;
import com.fenrovik.exaplus.gui.content.SplitContentOutput;
import com.fenrovik.exaplus.gui.editor.EXAplusTextArea;
import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.print.PrinterException;
import java.io.File;
import java.text.MessageFormat;
import java.util.Map;

import javax.print.PrintService;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.standard.JobName;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.text.JTextComponent;
import org.xnap.commons.i18n.LocaleChangeListener;

/**
 * The MainWindow class is the main GUI window of the EXAplus gui programm.<br>
 * It provides a menu and a content panel.<br>
 * <br>
 * The content contains different {@link Content} implementations, which are
 * shown inside a tabbed pane.
 * 
 * 
 */
public class MainWindow extends JFrame implements ExecutorHolder, LocaleChangeListener, TooltipEngine
{

	/**
	 * a controller for the execution actions of this window
	 */
	public MainWindowExecutorController  mainWindowExecutorController = new MainWindowExecutorController(this);


    
	/**
	 * different icons used inside this class
	 */
	IconProvider closeIcon = IconProviderUtils.getIconshockIconProvider("close2");
    IconProvider executeIcon = IconProviderUtils.getIconshockIconProvider("execution_execute");
    IconProvider executeSelectionIcon = IconProviderUtils.getIconshockIconProvider("execution_execute_selection");
    IconProvider stopIcon = IconProviderUtils.getIconshockIconProvider("execution_stop");    
    IconProvider openIcon = IconProviderUtils.getIconshockIconProvider("editor_open");
    IconProvider saveAsIcon = IconProviderUtils.getIconshockIconProvider("floppy_disk_add");
    IconProvider saveMenuIcon = IconProviderUtils.getIconshockIconProvider("floppy_disk");    
    IconProvider saveOutput = IconProviderUtils.getIconshockIconProvider("table_save");
    IconProvider editorIcon = IconProviderUtils.getIconshockIconProvider("editor_new"); 
    IconProvider fwdIcon = IconProviderUtils.getIconshockIconProvider("command_next");
    IconProvider backIcon = IconProviderUtils.getIconshockIconProvider("command_previous");
    IconProvider findReplaceIcon = IconProviderUtils.getIconshockIconProvider("zoom");
    IconProvider printIcon = IconProviderUtils.getIconshockIconProvider("printer");
	
	
	/**
	 * reference to the currently selected/active {@link Content} inside the GUI
	 */
	private Content selectedContent = null;

    EXAplusEnvironmentGUI           env;
    
    private JMenuItem                   favoriteMenuItem, execSQLCmd, execSelectedCmd, stopSQLCmd, exportSelectedCmd, openSQLMenuItem;
    private JMenuItem                   saveSQLCmd, saveAsSQLCmd, closeTab;
    private JMenu                       openRecent;

    private JMenuItem undo, redo, format;
    
    private static String               exaplus = "EXAplus";

    /**
     * the component receiving undo/redo requests of the edit popup menu
     */
    UndoComponent undoComponent = null;

	/**
	 * creates the file menu
	 */
	private JMenu createFileMenu()
    {
        JMenu mnuFile = I18nHandler.i18n.createJM("&File");

        JMenuItem m1 = I18nHandler.i18n.createJMI("&New SQL Editor");
        EditorContent.editorIcon.applyToButton(m1, getEnvironment().getAppearanceConfiguration().getMenuDimension());
        m1.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, ActionEvent.CTRL_MASK));
        m1.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                createEditor();
            }
        });
        mnuFile.add(m1);

        this.closeTab = I18nHandler.i18n.createJMI("&Close SQL Editor");
        closeTab.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Only editor tabs can be closed from here; with any other content selected, the
                // command does nothing.
                if (getSelectedContent() instanceof EditorContent)
                {
                    closeContent(getSelectedContent());
                }
            }
        });
        closeTab.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, ActionEvent.CTRL_MASK));
        closeIcon.applyToButton(this.closeTab, this.getEnvironment().getAppearanceConfiguration().getMenuDimension());
        mnuFile.add(closeTab);
        mnuFile.add(new JSeparator());

        this.openSQLMenuItem = I18nHandler.i18n.createJMI("&Open...");
        openSQLMenuItem.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                openFiles();
            }
        });
        openSQLMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, ActionEvent.CTRL_MASK));
        openIcon.applyToButton(openSQLMenuItem, getEnvironment().getAppearanceConfiguration().getMenuDimension());
        mnuFile.add(openSQLMenuItem);
        
        this.openRecent = I18nHandler.i18n.createJM("&Recently Used");
        openIcon.applyToButton(openRecent, getEnvironment().getAppearanceConfiguration().getMenuDimension());
        // Filled once at creation, so the submenu's enabled state is already correct before the
        // user opens it for the first time.
        updateOpenRecent();
        mnuFile.add(openRecent);

        // Refilled on every opening so that files added to the window configuration after creation
        // appear without restarting.
        openRecent.addMenuListener(new MenuListener()
        {
			@Override
			public void menuSelected(MenuEvent e)
			{
				updateOpenRecent();
			}

			@Override
			public void menuDeselected(MenuEvent e)
			{
			}

			@Override
			public void menuCanceled(MenuEvent e)
			{
			}
        });


        this.saveSQLCmd = I18nHandler.i18n.createJMI("&Save...");
        saveSQLCmd.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.CTRL_MASK));
        saveSQLCmd.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
            	// The two checks are independent ifs. Content that is neither an EditorContent nor
            	// a SplitContent is not saved at all.
            	if(getSelectedContent() instanceof EditorContent)
            		((EditorContent)getSelectedContent()).saveFile(false);
                
                if(getSelectedContent() instanceof SplitContent)
                	((SplitContent)getSelectedContent()).saveFile(false);
            }
        });
        // Starts disabled; nothing in this method enables it.
        this.saveSQLCmd.setEnabled(false);
        saveMenuIcon.applyToButton(saveSQLCmd, getEnvironment().getAppearanceConfiguration().getMenuDimension());
        mnuFile.add(saveSQLCmd);
        
        this.saveAsSQLCmd = I18nHandler.i18n.createJMI("Save &As...");
        this.saveAsSQLCmd.setEnabled(false);
        saveAsIcon.applyToButton(saveAsSQLCmd, getEnvironment().getAppearanceConfiguration().getMenuDimension());
        saveAsSQLCmd.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
            	if(getSelectedContent() instanceof EditorContent)
            	{
	    			EditorContent sqlBufferTA = (EditorContent)getSelectedContent();
	    			// The check-file suppression covers only the save-as call and is switched off
	    			// right after it.
	    			sqlBufferTA.getEXAplusTextArea().setSuppressCheckFile(true);
	    			sqlBufferTA.saveFile(true);
	    			sqlBufferTA.getEXAplusTextArea().setSuppressCheckFile(false);
            	}
            	if(getSelectedContent() instanceof SplitContent)
            		((SplitContent)getSelectedContent()).saveFile(true);
            }
        });
        mnuFile.add(saveAsSQLCmd);

        mnuFile.add(new JSeparator());
        
        JMenuItem mnuSaveLog = I18nHandler.i18n.createJMI("Save &Log...");
        mnuSaveLog.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
            	
            	getOutputContent().saveOutput();
            }
        });
        
        SplitContentOutput.saveLogIcon.applyToButton(mnuSaveLog, getEnvironment().getAppearanceConfiguration().getMenuDimension());
        mnuFile.add(mnuSaveLog);

        mnuFile.add(new JSeparator());

        // The item is kept in a field, printCurrentEditor, rather than a local variable, unlike
        // most of the other file-menu items.
        printCurrentEditor = I18nHandler.i18n.createJMI("&Print...");
        printCurrentEditor.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, ActionEvent.CTRL_MASK));
        printIcon.applyToButton(printCurrentEditor, getEnvironment().getAppearanceConfiguration().getMenuDimension());
        printCurrentEditor.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                MessageFormat header = null;
                MessageFormat footer = null;
                boolean showPrintDialog = true;
                // The attribute set comes from the environment and is changed in place. An
                // attribute set keeps one value per category, so each new JobName replaces the one
                // left by the previous print.
                HashPrintRequestAttributeSet attrs = env.getPrintAttributes();
                boolean interactive = true;
                PrintService service = null;

                if (getSelectedContent() instanceof EditorContent)
                {
                    try
                    {
                        EditorContent scb = (EditorContent) (getSelectedContent());

                        attrs.add(new JobName(scb.getName(), I18nHandler.i18n.getLocale()));
                        // The print call fills {0} in the footer with the page number, so a tab
                        // named "query.sql" prints "query.sql - 3" on page 3.
                        footer = new MessageFormat(scb.getName() + " - {0}");

                        // A null header prints no header, and a null service lets the print dialog
                        // pick the printer. With interactive true, a progress dialog is shown
                        // during printing.
                        scb.getEXAplusTextArea().print(header, footer, showPrintDialog, service, attrs, interactive);

                    }
                    catch (PrinterException ex)
                    {
                    }
                }
                else if (getSelectedContent() instanceof OutputContent)
                {
                    // Only text components and tables are printed; if the output shows any other
                    // component, nothing happens.
                    Component outputComponent = ((OutputContent)(getSelectedContent())).getCurrentShownComponent();
                    if(outputComponent instanceof JTextComponent)
                    {
                        attrs.add(new JobName("Log", I18nHandler.i18n.getLocale()));
                        footer = new MessageFormat("Log - {0}");

                        try
                        {
                            JTextComponent ta = (JTextComponent) outputComponent;

                            ta.print(header, footer, showPrintDialog, service, attrs, interactive);

                        }
                        catch (PrinterException ex)
                        {
                        }
                    }
                    else if(outputComponent instanceof JTable)
                    {
                        
                        OutputContent out = ((OutputContent) (getSelectedContent()));
                        // The job name and footer come from the selected output tab's tooltip,
                        // trimmed of surrounding whitespace.
                        String tabTitle = out.getTabbedOutput().getToolTipTextAt(out.getTabbedOutput().getSelectedIndex()).trim();
                        
                        attrs.add(new JobName(tabTitle, I18nHandler.i18n.getLocale()));
                        footer = new MessageFormat(tabTitle + " - {0}");

                        try
                        {
                            JTable t = (JTable) outputComponent;
                            
                            // FIT_WIDTH scales the table down so all columns fit on the page
                            // width; rows continue across pages.
                            t.print(JTable.PrintMode.FIT_WIDTH, header, footer, showPrintDialog, attrs, interactive);
                        }
                        catch (PrinterException ex)
                        {
                        }
                    }
                }
            }
        });
        mnuFile.add(printCurrentEditor);

        return mnuFile;
    }

	/**
	 * updates the recently used files menu using {@link WindowConfiguration#getRecentFiles()}
	 */
	private void updateOpenRecent()
	{
        Map<File, String> recentFiles = getEnvironment().getWindowConfiguration().getRecentFiles();
        // The submenu is cleared before it is rebuilt, so entries are never duplicated, whether it
        // is rebuilt once at creation or again each time the submenu is opened.
        openRecent.removeAll();

        // An empty recent-files map leaves the submenu disabled.
        openRecent.setEnabled(!recentFiles.isEmpty());

        // The map is fetched again here, while the enabled state above was set from the first
        // fetch.
        for (final Map.Entry<File, String> entry : getEnvironment().getWindowConfiguration().getRecentFiles().entrySet())
		{
		    JMenuItem jm = I18nHandler.i18n.createJMI(entry.getKey().toString());
		    // Each item is inserted at index 0, which reverses the map's iteration order. A map
		    // that iterates A, B, C shows up in the menu as C, B, A.
		    openRecent.add(jm, 0);
		    jm.addActionListener(new ActionListener()
	        {
	            public void actionPerformed(ActionEvent e)
	            {
	                // The listener holds the final entry, so every item opens its own file with
	                // the String value stored beside it.
	                openFile(entry.getKey(), entry.getValue());
	            }
	        });
		}		
	}


	/**
     * select all action for the menu
     */
    private static class SelectAllAction extends AbstractAction
    {
        /**
         * Constructor.
         */
        SelectAllAction()
        {
        }

        /**
         * Executes the action.
         * 
         * @param ev the triggered event.
         */
        public void actionPerformed(ActionEvent ev)
        {
            // The permanent focus owner is used because opening a menu or popup can move the
            // temporary focus away. The permanent owner is still the component the user was
            // editing before the menu opened.
            Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
            // An EXAplusTextArea is handled directly. Any other component only receives a
            // synthetic key press, which its own bindings may or may not handle.
            if ((focusOwner instanceof EXAplusTextArea))
            {
                EXAplusTextArea textArea = (EXAplusTextArea) focusOwner;
                textArea.selectAll();
            }
            else
            {
                // Imitates pressing and releasing "Ctrl + A" on the focus owner,
                // which then handles the selection by its own key bindings.
                SwingUtilities.processKeyBindings(new KeyEvent(focusOwner, KeyEvent.KEY_PRESSED, System
                        .currentTimeMillis(), InputEvent.CTRL_MASK, KeyEvent.VK_A, KeyEvent.CHAR_UNDEFINED));
                // The release is sent as well as the press, so bindings registered for either key
                // event will fire.
                SwingUtilities.processKeyBindings(new KeyEvent(focusOwner, KeyEvent.KEY_RELEASED, System
                        .currentTimeMillis(), InputEvent.CTRL_MASK, KeyEvent.VK_A, KeyEvent.CHAR_UNDEFINED));
            }
        }
    }

    /**
     * cut action for the menu
     */
    private static class CutAction extends AbstractAction
    {
        /**
         * Constructor.
         */
        public CutAction()
        {

        }

        /**
         * Executes the action.
         * 
         * @param ev the triggered event.
         */
        public void actionPerformed(ActionEvent ev)
        {
            Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
            if ((focusOwner instanceof EXAplusTextArea))
            {
                EXAplusTextArea textArea = (EXAplusTextArea) focusOwner;
                textArea.cut();
            }
            else
            {
                // Imitates pressing and releasing "Ctrl + X" on the focus owner,
                // which then handles the cut by its own key bindings.
                SwingUtilities.processKeyBindings(new KeyEvent(focusOwner, KeyEvent.KEY_PRESSED, System
                        .currentTimeMillis(), InputEvent.CTRL_MASK, KeyEvent.VK_X, KeyEvent.CHAR_UNDEFINED));
                SwingUtilities.processKeyBindings(new KeyEvent(focusOwner, KeyEvent.KEY_RELEASED, System
                        .currentTimeMillis(), InputEvent.CTRL_MASK, KeyEvent.VK_X, KeyEvent.CHAR_UNDEFINED));
            }
        }
    }

	/**
     * cut action used in the edit popup menu (see {@link #createEditPopUp()})
     */
    private Action cutAction = new CutAction();

    /**
     * copy action for the menu
     */
    private static class CopyAction extends AbstractAction
    {
        public void actionPerformed(ActionEvent ev)
        {
            Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
            if ((focusOwner instanceof EXAplusTextArea))
            {
                EXAplusTextArea textArea = (EXAplusTextArea) focusOwner;
                textArea.copy();
            }
            else
            {
                // Imitates pressing and releasing "Ctrl + C" on the focus owner,
                // which then handles the copy by its own key bindings.
                SwingUtilities.processKeyBindings(new KeyEvent(focusOwner, KeyEvent.KEY_PRESSED, System
                        .currentTimeMillis(), InputEvent.CTRL_MASK, KeyEvent.VK_C, KeyEvent.CHAR_UNDEFINED));
                SwingUtilities.processKeyBindings(new KeyEvent(focusOwner, KeyEvent.KEY_RELEASED, System
                        .currentTimeMillis(), InputEvent.CTRL_MASK, KeyEvent.VK_C, KeyEvent.CHAR_UNDEFINED));
            }
        }
    }

    /**
     * copy action used in the edit popup menu (see {@link #createEditPopUp()})
     */
    private Action copyAction = new CopyAction();

    /**
     * paste action for the menu
     */
    private static class PasteAction extends AbstractAction
    {
        public void actionPerformed(ActionEvent ev)
        {
            Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
            if ((focusOwner instanceof EXAplusTextArea))
            {
                EXAplusTextArea textArea = (EXAplusTextArea) focusOwner;
                textArea.paste();
            }
            else
            {
                // Imitates pressing and releasing "Ctrl + V" on the focus owner,
                // which then handles the paste by its own key bindings.
                SwingUtilities.processKeyBindings(new KeyEvent(focusOwner, KeyEvent.KEY_PRESSED, System
                        .currentTimeMillis(), InputEvent.CTRL_MASK, KeyEvent.VK_V, KeyEvent.CHAR_UNDEFINED));
                SwingUtilities.processKeyBindings(new KeyEvent(focusOwner, KeyEvent.KEY_RELEASED, System
                        .currentTimeMillis(), InputEvent.CTRL_MASK, KeyEvent.VK_V, KeyEvent.CHAR_UNDEFINED));
            }
        }
    }

    /**
     * paste action used in the edit popup menu (see {@link #createEditPopUp()})
     */
    private Action pasteAction = new PasteAction();

    private JMenuItem printCurrentEditor;

    
    /**
     * Builds a new popup on every call, so each item's enabled state is only a snapshot of the
     * menu-bar items at that moment and does not follow later changes. The fields undo, redo,
     * format, execSelectedCmd, execSQLCmd, stopSQLCmd, exportSelectedCmd and favoriteMenuItem must
     * already be set, or the isEnabled() calls throw a NullPointerException.
     */
    public JPopupMenu createEditPopUp()
    {
        JPopupMenu jpPop = new JPopupMenu();

        // This local undo hides the field of the same name, so the enabled state below has to be
        // read through this.undo.
        JMenuItem undo = I18nHandler.i18n.createJMI("&Undo");
        backIcon.applyToButton(undo, getEnvironment().getAppearanceConfiguration().getMenuDimension());
        undo.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, ActionEvent.CTRL_MASK));
        undo.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
            	// With no undoComponent set, Undo does nothing.
            	if(undoComponent != null)
            		undoComponent.undo();
            }
        });
        // Copies the state of the menu-bar undo item so that the popup never offers an undo the
        // menu bar has disabled.
        undo.setEnabled(this.undo.isEnabled());
        jpPop.add(undo);

        JMenuItem redo = I18nHandler.i18n.createJMI("&Redo");
        fwdIcon.applyToButton(redo, getEnvironment().getAppearanceConfiguration().getMenuDimension());
        // Redo uses Ctrl+Shift+Z, the same key as Undo with Shift added.
        redo.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, ActionEvent.CTRL_MASK | ActionEvent.SHIFT_MASK));
        redo.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
            	if(undoComponent != null)
            		undoComponent.redo();
            }
        });
        // Same reason as for undo: the local redo hides the field, so the state is read through
        // this.redo.
        redo.setEnabled(this.redo.isEnabled());

        jpPop.add(redo);
        jpPop.add(new JSeparator());

        jpPop.add(cutAction);
        jpPop.add(copyAction);
        jpPop.add(pasteAction);

        jpPop.add(new JSeparator());

        JMenuItem m2 = I18nHandler.i18n.createJMI("Execute &Selection/Focused");
        m2.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.CTRL_DOWN_MASK));
        executeSelectionIcon.applyToButton(m2, getEnvironment().getAppearanceConfiguration().getMenuDimension());
        m2.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                mainWindowExecutorController.executeSelectedBuffer();
            }
        });
        // Both execute items copy the state of the menu-bar items, so execution is not offered
        // from the popup while the menu bar blocks it.
        m2.setEnabled(this.execSelectedCmd.isEnabled());
        jpPop.add(m2);

        JMenuItem m1 = I18nHandler.i18n.createJMI("&Execute All");
        executeIcon.applyToButton(m1, getEnvironment().getAppearanceConfiguration().getMenuDimension());
        m1.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                mainWindowExecutorController.executeBuffer();
            }
        });
        m1.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.SHIFT_DOWN_MASK | InputEvent.CTRL_DOWN_MASK));
        m1.setEnabled(this.execSQLCmd.isEnabled());
        jpPop.add(m1);

        JMenuItem m1b = I18nHandler.i18n.createJMI("St&op Current Execution");
        stopIcon.applyToButton(m1b, getEnvironment().getAppearanceConfiguration().getMenuDimension());
        m1b.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                stopCommand();
            }
        });
        m1b.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_K, InputEvent.CTRL_DOWN_MASK));
        // Stop is likewise offered only while the menu-bar stop item is enabled.
        m1b.setEnabled(this.stopSQLCmd.isEnabled());
        jpPop.add(m1b);

        JMenuItem m1c = I18nHandler.i18n.createJMI("E&xport Query To File");
        m1c.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_DOWN_MASK));
        m1c.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                mainWindowExecutorController.exportSelectionToFile();
            }
        });
        m1c.setEnabled(this.exportSelectedCmd.isEnabled());
        jpPop.add(m1c);

        jpPop.add(new JSeparator());

        JMenuItem m1d = I18nHandler.i18n.createJMI("&Find / Replace");
        m1d.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, ActionEvent.CTRL_MASK));
        m1d.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // The find dialog is given this window as its parent. Unlike the other items,
                // Find/Replace does not copy a menu-bar state and is always enabled.
                getSelectedContent().triggerFindDialog(MainWindow.this);
            }
        });
        findReplaceIcon.applyToButton(m1d, getEnvironment().getAppearanceConfiguration().getMenuDimension());
        jpPop.add(m1d);

        JMenuItem m1e = I18nHandler.i18n.createJMI("&Autoformat Statement");
        m1e.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, ActionEvent.CTRL_MASK | ActionEvent.SHIFT_MASK));
        m1e.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
            	// Autoformat runs only for editor tabs; from other content the item does nothing.
            	if(getSelectedContent() instanceof EditorContent)
                  autoFormat();
            }
        });
        m1e.setEnabled(this.format.isEnabled());
        jpPop.add(m1e);

        JMenuItem jm10 = I18nHandler.i18n.createJMI("Add State&ment As Favorite");
        // This icon is sized with the context-menu constant, while the other items use the menu
        // dimension from the appearance configuration.
        IconProviderUtils.getIconshockIconProvider("favorites").applyToButton(jm10, IconProviderUtils.CONTEXT_MENU);
        jm10.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                addFavorite();
            }
        });
        // Follows the menu-bar favorite item, so a statement can be added as a favorite only when
        // the menu bar allows it.
        jm10.setEnabled(this.favoriteMenuItem.isEnabled());
        jpPop.add(jm10);

        return jpPop;
    }

}

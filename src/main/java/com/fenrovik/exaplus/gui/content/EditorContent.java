/*
 * Wraps an EXAplusTextArea in a scroll pane and panel to form a closeable SQL editor tab, and
 * reports text, title, tooltip and icon changes to content listeners through
 * fireConfigurationChanged. The constructor wires a document listener, a save-state listener, a
 * locale listener and a close veto that offers to save unsaved edits according to the
 * save-on-close setting. detach removes the document and locale listeners and nulls the text area,
 * so methods that touch textArea must not run after it. Workspace persistence writes the full text
 * into a Content element in serialize and inserts it back at offset 0 in apply(Element). Find
 * state lives in a lazily created engine that find-next and find-previous reuse until
 * triggerClearSearchEngine drops it.
 */
package com.fenrovik.exaplus.gui.content;

import com.fenrovik.common.Util;
import com.fenrovik.configurationserver.IconProvider;
import com.fenrovik.configurationserver.IconProviderUtils;
import com.fenrovik.configurationserver.execeptions.ConfigFileException;
import com.fenrovik.configurationserver.util.questions.ConfigurationQuestion;
import com.fenrovik.exaplus.EXAplusEnvironment;
import com.fenrovik.exaplus.EXAplusEnvironmentGUI;
import com.fenrovik.exaplus.configuration.AppearanceConfiguration;
import com.fenrovik.exaplus.gui.MainWindow;
import com.fenrovik.exaplus.gui.PositionListener;
import com.fenrovik.exaplus.gui.editor.EXAplusTextArea;
import com.fenrovik.exaplus.gui.findreplace.FindReplaceDialog;
import com.fenrovik.exaplus.gui.findreplace.FindReplaceException;
import com.fenrovik.exaplus.gui.findreplace.TextFindReplaceEngine;
import com.fenrovik.exaplus.multilang.I18nHandler;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;

import org.fife.ui.rtextarea.RTextArea;
import org.fife.ui.rtextarea.RTextScrollPane;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xnap.commons.i18n.I18nManager;
import org.xnap.commons.i18n.LocaleChangeEvent;
import org.xnap.commons.i18n.LocaleChangeListener;

public class EditorContent extends AbstractContent
{
    private EXAplusTextArea textArea;
    private RTextScrollPane editorScrollPane;
    /**
     * getIcon returns editorIcon while idle and executeEditorIcon while executeState is true.
     */
    public static final IconProvider editorIcon = IconProviderUtils.getIconshockIconProvider("editor_new");
    public static final IconProvider executeEditorIcon = IconProviderUtils.getIconshockIconProvider("editor_executing");
    final JPanel contentPanel;
    final EXAplusEnvironment env;
    ExecutorHolder executorHolder;
    

    /**
     * Number appended to the translated "SQL Editor" label by getName and getTooltip when no file
     * is attached; it stays 1 unless setNumber changes it.
     */
    private int editorNumber = 1;
    /**
     * Custom title used by getName only when no file is attached; null falls back to the numbered
     * default.
     */
    private String name = null;    

    
    public static String saveChangesTitle()
    {
        return I18nHandler.i18n.tr("Do you want to save?");
    }

    
    /**
     * Each insert, remove or attribute change sends the whole document text as the new "content"
     * value, so listeners get a complete snapshot rather than the edited range.
     */
    private DocumentListener documentListener = new DocumentListener() {

        public void changedUpdate(DocumentEvent e)
        {
            try
            {
                fireConfigurationChanged("content", null, textArea.getDocument().getText(0,textArea.getDocument().getLength()));
            }
            catch (BadLocationException e1)
            {
                e1.printStackTrace();
            }
        }

        public void insertUpdate(DocumentEvent e)
        {
            try
            {
                fireConfigurationChanged("content", null, textArea.getDocument().getText(0,textArea.getDocument().getLength()));
            }
            catch (BadLocationException e1)
            {
                e1.printStackTrace();
            }
        }

        public void removeUpdate(DocumentEvent e)
        {
            try
            {
                fireConfigurationChanged("content", null, textArea.getDocument().getText(0,textArea.getDocument().getLength()));
            }
            catch (BadLocationException e1)
            {
                e1.printStackTrace();
            }
        }
    };
    
    /**
     * Title and tooltip are re-fired because both embed the translated "SQL Editor" label for
     * editors without a file.
     */
    private LocaleChangeListener localeChangeListener = new LocaleChangeListener() {

        public void localeChanged(LocaleChangeEvent event)
        {
            fireConfigurationChanged("title", null, getName());
            fireConfigurationChanged("tooltip", null, getTooltip());
        }
    };
    
    
    public EditorContent(ExecutorHolder executorHolder, EXAplusEnvironmentGUI env)
    {
        this.env = env;
        this.executorHolder=executorHolder;
        textArea = new EXAplusTextArea(env, executorHolder.getExecutor());
        textArea.setOpaque(true);
        // Starting as UNCHANGED keeps the "* " prefix off the title and lets a fresh editor close
        // without a save prompt.
        textArea.setContentChanged(SaveableObjectState.UNCHANGED);
        
        textArea.getDocument().addDocumentListener(documentListener);
        
        // This panel is cast back and detached explicitly in detach, so contentPanel must keep
        // this type.
        contentPanel = new JPanel_FocusableContentComponent(this,textArea);
        editorScrollPane = new RTextScrollPane(textArea);
        editorScrollPane.setOpaque(true);
        
        textArea.addAdditionalFeatures();
        contentPanel.setLayout(new BorderLayout());
        contentPanel.add(editorScrollPane);

        // Fires "title" only when getName's result really differs, e.g. from "query.sql" to "*
        // query.sql" after the first edit, so repeated save-status events with the same title stay
        // silent.
        textArea.addSaveableObjectListener(new SaveableObjectListener() {

            // Captured during construction, when editorNumber still holds its default of 1.
            String oldTitle = getName();
            public void attachedFileChanged(SaveableObjectEvent e)
            {
                update();
            }
            public void saveStatusChanged(SaveableObjectEvent e)
            {
                update();
            }
            public void update()
            {
                String newTitle = getName();
                if (oldTitle.equals(newTitle))
                {
                    return;
                }
                fireConfigurationChanged("title", oldTitle, newTitle);
                oldTitle = newTitle;
            } 
        });
        
        // Registered on this content itself; only vetoableClose acts, and throwing
        // CloseVetoException keeps the editor open.
        addContentListener(new ContentListener() {

            public void configurationChanged(ContentEvent event)
            {
            }

            public void logEvent(ContentEvent event)
            {
            }

            public void vetoableClose(com.fenrovik.exaplus.gui.content.ContentEvent event)
                    throws CloseVetoException
            {
                // An unchanged editor closes with no prompt and no save.
                if (textArea.getState() == SaveableObjectState.UNCHANGED)
                {
                    return;
                }
                // With ALWAYS the editor is saved without asking, and a save that is cancelled or
                // fails keeps it open; with NEVER the close proceeds and unsaved edits are dropped.
                if ( env.getOtherConfiguration().getSaveOnClose()== ConfigurationQuestion.YES && !saveFile(false) )
                {
                    throw new CloseVetoException();
                }
                // ASK shows Yes/No/Cancel: Cancel or closing the dialog vetoes, Yes saves and
                // vetoes if saving returns false, No lets the close go on and the edits are lost.
                if ( env.getOtherConfiguration().getSaveOnClose()== ConfigurationQuestion.ASK )
                {
                    int res = JOptionPane.showConfirmDialog(getComponent(), I18nHandler.i18n.tr("Do you want to save the changes?"), saveChangesTitle(), JOptionPane.YES_NO_CANCEL_OPTION);
                    if (res == JOptionPane.CANCEL_OPTION || res == JOptionPane.CLOSED_OPTION)
                    {
                        throw new CloseVetoException();
                    }
                    else if (res == JOptionPane.YES_OPTION)
                    {
                        boolean saveOk = saveFile(false);
                        if (!saveOk)
                        {
                            throw new CloseVetoException();
                        }
                    }
                }
            }
        });
        
        // Registered on the global I18nManager, so detach has to remove it or the manager keeps
        // reaching this editor.
        I18nManager.getInstance().addLocaleChangeListener(localeChangeListener);
    }

    /**
     * Derives the suggested file name from the tab title, e.g. "* query.sql" becomes "query.sql";
     * a title starting with "SQL Editor" gives null and thus no suggestion. Returns true only when
     * ContentUtils.saveFile returns a file.
     */
    public boolean saveFile(boolean saveas)
    {
        String title = getName();
        if (title.startsWith("* ") && title.length()>=2)
        {
            title = title.substring(2);
        }
        if (title.startsWith("SQL Editor"))
        {
            title = null;
        }
        File file = ContentUtils.saveFile(getComponent(), env, I18nHandler.i18n.tr("Save SQL File"), textArea, saveas, title);
        return (file != null);
    }
    
    
    /*
     * Load file
     */
    public void openFile(List<Content> allContent, File f, String encoding, Runnable doAfterLoad, Runnable doAfterLoadFailed, Component parent)
    {
        // If the file is already open in another editor (which is brought to front instead) or the
        // check throws, doAfterLoadFailed runs, and a thrown exception is rethrown; otherwise the
        // callbacks go to textArea.loadFile. An IOException from loading only shows an error
        // dialog and does not run doAfterLoadFailed here.
        try
        {
            boolean loadFile = false;
            try
            {
                loadFile = checkIfFileIsAlreadyOpened(allContent, f);
                if (!loadFile)
                {
                    doAfterLoadFailed.run();
                    return;
                }
                
            }
            catch (RuntimeException e)
            {
                doAfterLoadFailed.run();
                throw e;
            }
            catch (Error e)
            {
                doAfterLoadFailed.run();
                throw e;
            }
            {          
                textArea.loadFile(f, encoding, doAfterLoad, doAfterLoadFailed, parent);
            }
        }
        catch (IOException ioEx)
        {
            JOptionPane.showMessageDialog(parent, ioEx.getMessage(), I18nHandler.i18n.tr("Error"), JOptionPane.ERROR_MESSAGE);
        }
    }


    /**
     * Returns false after showing the first editor whose attached file equals f, and true when
     * none matches. Every element of allContent is cast to EditorContent, so the list must hold
     * only editors; File.equals compares pathnames, so a relative and an absolute path to the same
     * file do not match.
     */
    public boolean checkIfFileIsAlreadyOpened(List<Content> allContent, File f)
    {
        for (Content c : allContent)
        {
 
            EditorContent editor = (EditorContent)c;
            File fileOpened = editor.getAttachedFile();
            if (f.equals(fileOpened))
            {
                editor.showContent();
                return false;
            }
        }
        
        return true;
    }
    
    public void showContent()
    {
        getContainer().showContent(this);
    }
    
    public JComponent getComponent()
    {
        return contentPanel;
    }

    /**
     * Priority is the attached file's name, then the name from setName, then the translated "SQL
     * Editor N"; while the state is CHANGED a "* " prefix is added, e.g. "* SQL Editor 3".
     */
    public String getName()
    {
        String res = null;
        if (textArea.getAttachedFile() != null)
        {
            res = textArea.getAttachedFile().getName();
        }
        else if (name == null)
        {
            res = I18nHandler.i18n.tr("SQL Editor") + " " + editorNumber;
        }
        else
            res = name;
        // The startsWith check keeps a custom name that already begins with "* " from getting the
        // marker twice.
        if (textArea.getState() == SaveableObjectState.CHANGED && !res.startsWith("* "))
            res = "* " + res;
        return res;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public EXAplusTextArea getEXAplusTextArea()
    {
        return textArea;
    }
    
    public void apply(AppearanceConfiguration appearance)
    {

    }

    public void setCursor(Cursor cur)
    {

    }
    
    
    public IconProvider getIcon()
    {
        if (executeState)
            return executeEditorIcon;
        else
            return editorIcon;
    }
    
    /**
     * Inserts at the caret while holding the component tree lock; the document listener then fires
     * "content", and an invalid offset is only printed.
     */
    public void insertText(String text)
    {
        synchronized (textArea.getTreeLock())
        {
            int pos_edit = textArea.getCaretPosition();
            try
            {
                textArea.getDocument().insertString(pos_edit, text, null);
            }
            catch (BadLocationException e)
            {
                e.printStackTrace();
            }
        }
    }
    
    public boolean isHideOnClose()
    {
        return false;
    }

    public ContentType getType()
    {
        return ContentType.Editor;
    }

    /**
     * Inserts the text of each child element named Content (any case) at offset 0, so existing
     * text ends up after it and two Content children "A" then "B" give "BA". Empty text and a
     * BadLocationException are skipped.
     */
    public void apply(Element content)
    {
        
        for (Node n = content.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (n instanceof Element)
            {
                Element e = (Element) n;
                if (e.getNodeName().equalsIgnoreCase("Content"))
                {
                    String text = e.getTextContent();
                    if (text != null && text.length() != 0)
                    {
                        try
                        {
                            textArea.getDocument().insertString(0, text, null);
                        }
                        catch (BadLocationException e1)
                        {                        
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds a Content child holding the full text to the element built by the superclass; if
     * reading the text fails, the child is still appended, empty.
     */
    public Element serialize(Document doc, Collection<ConfigFileException> exceptions)
    {    
        final Element el = super.serialize(doc,exceptions);
        final Element contentNode = doc.createElement("Content");
        try
        {
            contentNode.setTextContent(textArea.getDocument().getText(0,textArea.getDocument().getLength()));
        }
        catch (Exception ex)
        {
        }
        el.appendChild(contentNode);
        return el;
    }

    public boolean hasToolbar()
    {
        return false;
    }

    public boolean isCloseable()
    {
        return true;
    }

    public JToolBar createToolBar()
    {
        return null;
    }

    public boolean hasPosition()
    {
        return true;
    }

    public void addPositionListener(PositionListener listener)
    {
        textArea.addPositionListener(listener);
    }
    
    public void removePositionListener(PositionListener listener)
    {
        textArea.removePositionListener(listener);
    }

    /**
     * Canonical path of the attached file, falling back to the absolute path if resolving throws;
     * without a file it is "SQL Editor N" without the "* " marker that getName adds.
     */
    public String getTooltip()
    {
        String res = "";
        if (textArea.getAttachedFile() != null)
        {
            try
            {
                res += textArea.getAttachedFile().getCanonicalPath();
            }
            catch (IOException e)
            {
                res += textArea.getAttachedFile().getAbsolutePath();
            }
        }
        else
        {
            res += I18nHandler.i18n.tr("SQL Editor") + " " + editorNumber;
        }
        return res;
    }

    public int focusPriority()
    {
        return 20;
    }

    /**
     * textArea is null only after detach, so this returns false then.
     */
    public boolean requestFocusInWindow()
    {
        if (textArea!=null)
        {
            textArea.grabFocus();
            return true;
        }
        else
        {
            return false;
        }
    }

    public Component getDefaultFocusComponent()
    {
        return textArea;
    }

    public void setNumber(int editorNumber)
    {
        this.editorNumber = editorNumber;        
    }
    
    public int getNumber()
    {
        return editorNumber;
    }

    /**
     * The document listener is removed while textArea is still set, because nulling it first would
     * leave no way to reach the document; the container and locale listeners are dropped so
     * nothing calls back into this editor afterwards.
     */
    public void detach()
    {
        ((JPanel_FocusableContentComponent)contentPanel).detach();
        I18nManager.getInstance().removeLocaleChangeListener(localeChangeListener);
        textArea.getDocument().removeDocumentListener(documentListener);
        textArea.detach();
        textArea = null;
        editorScrollPane.setViewportView(new RTextArea()); //replace the view so the scroll pane no longer holds the old text area
        editorScrollPane = null;
        executorHolder = null;
        
        super.detach();
    }
    
   /**
    * Whether the editor is executing; changed only through switchToExecuteState.
    */
   boolean executeState = false;
    /**
     * "icon" is fired only on an actual change, so repeated calls with the same value send no
     * event.
     */
    public void switchToExecuteState(boolean newExecuteState)
   {
       if (executeState == newExecuteState)
           return;
       executeState = newExecuteState;
       fireConfigurationChanged("icon", null, null);
   }
   
   /**
    * On the event dispatch thread the component is enabled directly; elsewhere the caller blocks
    * in invokeAndWait until it has run there, and an interrupt or exception is written via
    * Util.dumpStackToFile to the executor's output.
    */
   public void enableComponent(Component component, final boolean enable)
   {
       if (SwingUtilities.isEventDispatchThread())
       {
           component.setEnabled(enable);
       }
       else
       {
           try
           {
               SwingUtilities.invokeAndWait(new Runnable()
               {
                   public void run()
                   {
                       component.setEnabled(enable);
                   }
               });
           }
           catch (InterruptedException e)
           {
               Util.dumpStackToFile(env, executorHolder.getExecutor().getOutput(), e);
           }
           catch (InvocationTargetException e)
           {
               Util.dumpStackToFile(env, executorHolder.getExecutor().getOutput(), e);
           }  
       }    
   }
   
   public String getEncoding()
   {
       return textArea.getEncoding();
   }
   
   public File getAttachedFile()
   {
       return textArea.getAttachedFile();
   }
   
   public SaveableObjectState getState()
   {
       return textArea.getState();
   }
   
   public void setText(String text)
   {
       textArea.setText(text);
   }
   
   public long getLastModifiedOnLoading()
   {
       return textArea.getLastModifiedOnLoading();
   }

   /**
    * The focus request is queued behind the pending events, so it runs after the code that showed
    * the editor has finished.
    */
   public void doPostShowAction()
   {
       // gets called after the Editor got opened
       SwingUtilities.invokeLater(new Runnable() {
           public void run()
           {
            requestFocusInWindow();
           }
       });
       
   }

   private TextFindReplaceEngine textFindReplaceEngine;
   
   
   /**
    * The engine is created on first use and kept, so find next and previous keep working after the
    * dialog closes; the current selection seeds the dialog.
    */
   public void triggerFindDialog( MainWindow mainWindow )
   {
       if ( textFindReplaceEngine == null )
           textFindReplaceEngine = new TextFindReplaceEngine(textArea);

       FindReplaceDialog findReplaceDialog = 
           new FindReplaceDialog(mainWindow, textArea.getSelectedText(), textFindReplaceEngine);
       findReplaceDialog.setVisible(true);
   }
   

   public void postFindAction()
   {
       // gets called after a search has been done ( find, find next, find previous )
   }

   /**
    * Forces forward direction before searching; does nothing until a find dialog has created the
    * engine, and search failures are ignored.
    */
   public void triggerFindNext()
   {
       if ( textFindReplaceEngine != null )
       {
           try
           {
               if ( textFindReplaceEngine.isSearchBackwards() )
                   textFindReplaceEngine.setSearchBackwards(false);

               textFindReplaceEngine.findNext();
           }
           catch ( FindReplaceException e )
           {
               // ignore
           }
       }
   }
   
   /**
    * Like triggerFindNext but switches the engine to backwards, which then stays set for later
    * searches.
    */
   public void triggerFindPrevious()
   {
       if ( textFindReplaceEngine != null )
       {
           try
           {
               if ( ! textFindReplaceEngine.isSearchBackwards() )
                   textFindReplaceEngine.setSearchBackwards(true);

               textFindReplaceEngine.findNext();
           }
           catch ( FindReplaceException e )
           {
               // ignore
           }
       }
   }
   
   /**
    * Removes the highlights and drops the engine, so isInActiveSearchState turns false and next or
    * previous do nothing until the dialog is opened again.
    */
   public void triggerClearSearchEngine()
   {
       if ( textFindReplaceEngine != null )
       {
           textFindReplaceEngine.removeAllHighLights(false);
           textFindReplaceEngine = null;
       }
   }

   public boolean isInActiveSearchState()
   {
       return (textFindReplaceEngine != null);
   }
   
   
   public void setSplitContainer(SplitContainer newContainer)
   {

   }

   protected void finalize() throws Throwable
   {
       super.finalize();
   }
   

   /**
    * Prompts with the caret line as default and accepts 1 to getLineCount; non-numeric or
    * out-of-range input shows an error and leaves the caret where it is.
    */
   public void goToLine( MainWindow mainWindow )
   {
         
        String lineNoStr = (String)JOptionPane.showInputDialog(mainWindow, I18nHandler.i18n.tr("Enter line number (1..{0})",textArea.getLineCount()), I18nHandler.i18n.tr("Go to line"),
                    JOptionPane.QUESTION_MESSAGE, null, null, textArea.getCaretLineNumber());
        
        if ( lineNoStr == null ) return; // user has chosen cancel

        int lineNumber = 0;
        try
        {
            lineNumber = Integer.parseInt(lineNoStr);
        }
        catch ( NumberFormatException e )
        {
            JOptionPane.showMessageDialog( mainWindow, I18nHandler.i18n.tr("{0}  is not a valid line number (1..{1}).", lineNoStr, textArea.getLineCount()),
                                           I18nHandler.i18n.tr("Go to line: invalid number"), JOptionPane.ERROR_MESSAGE);
            return;
        }

        if ( lineNumber < 1 || lineNumber > textArea.getLineCount() )
        {
            JOptionPane.showMessageDialog( mainWindow, I18nHandler.i18n.tr("{0}  is not a valid line number (1..{1}).", lineNoStr, textArea.getLineCount()),
                    I18nHandler.i18n.tr("Go to line: invalid number"), JOptionPane.ERROR_MESSAGE);
            return;
        }
   
        // Lines are child elements of the root, indexed from 0, so entering 5 moves the caret to
        // the start offset of element 4.
        textArea.setCaretPosition( textArea.getDocument().getDefaultRootElement().getElement(lineNumber-1).getStartOffset() );
   
    }

}

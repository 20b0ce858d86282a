package com.fenrovik.exaplus.gui;

import com.fenrovik.configurationserver.util.questions.ConfigurationQuestion;
import com.fenrovik.connectionpool.ConnectionCloseCallback;
import com.fenrovik.connectionpool.DefaultGUIConnectionCloseCallback;
import com.fenrovik.connectionpool.ExtDBAccess;
import com.fenrovik.exaplus.EXAplus;
import com.fenrovik.exaplus.ac.AutoCompletionFactory;
import com.fenrovik.exaplus.gui.content.CloseVetoException;
import com.fenrovik.exaplus.gui.content.Content;
import com.fenrovik.exaplus.gui.content.ContentType;
import com.fenrovik.exaplus.gui.content.EditorContent;
import com.fenrovik.exaplus.gui.content.ExecutorHolder;
import com.fenrovik.exaplus.gui.content.ExtComponent;
import com.fenrovik.exaplus.gui.content.SystemMonitorContent;
import java.awt.Component;
import java.util.List;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import org.xnap.commons.i18n.LocaleChangeListener;

public class MainWindow extends JFrame implements ExecutorHolder, LocaleChangeListener, TooltipEngine  
{
    boolean detached = false;

    ExtComponent mainExtComponent = null;

    SystemMonitorContent systemMonitor;

    public MainWindowExecutorController mainWindowExecutorController = new MainWindowExecutorController(this);

    /**
     * Reported through maxParallelAccesses(); it defaults to one access at a time.
     */
    protected int maxParallelAccess = 1;

    
    public List<Content> getContent(ContentType type) {
        return mainExtComponent.getContent(type);
    }
    
    public List<Content> getContent() {
        return mainExtComponent.getContent();
    }

    public void closeContent(Content content) {
        // The veto comes first, so a vetoed close leaves the content registered and attached.
        // Removal happens before detach.
        try {
            content.vetoableClose();
            mainExtComponent.removeContent(content);
            content.detach();
        } catch (CloseVetoException e) {
            // Closing was vetoed - fine
        }
    }
    
    public ExtComponent getMainExtComponent() {
        return mainExtComponent;
    }

    @Override
    public int maxParallelAccesses() {
        return maxParallelAccess;
    }

    public String getOwnerName() {
    	return "EXAplus";
    }
    
    public String getOwnerVersion() {
    	return EXAplus.getVersionInfo();
    }

    /**
     * @return The ConnectionCloseCallback used when a connection is closed; it waits for
     * commit on exit.
     */
    public ConnectionCloseCallback getConnectionCloseCallback(ExtDBAccess db) {
        return new DefaultGUIConnectionCloseCallback() {
            @Override
			public LogoutType getLogoutType() {
            	return LogoutType.WAIT_FOR_COMMIT_ON_EXIT;
            }
        };
    }

    /** restores focus to the given editor if the current focus owner lies within
     * the output area, the toolbar or the status bar */
    public void restoreFocusTo(final EditorContent editorContent) {
        // Deferred to the event queue so the check sees focus as it stands after pending events;
        // nothing happens once the window is detached.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                if (detached)
                    return;
                
                Component comp = MainWindow.this.getFocusOwner();
                if (comp == null)
                    return;
                // If user had switched to other editor tab that is above
                // or below, dont move caret.
                if (editorContent.getContainer().getSelectedContent() != editorContent)
                    return;
                
                // Assumes at least one Output content exists, since get(0) throws on an empty
                // list.
                Component parent = getContent(ContentType.Output).get(0).getComponent();
                // Walks up from the focus owner. If it reaches the top without meeting the output,
                // the toolbar or the status bar, focus is elsewhere and is left alone.
                while (comp != parent && comp != toolbar && comp != statusBar) {
                    comp = comp.getParent();
                    if (comp == null)
                        return;
                }
                editorContent.requestFocusInWindow();
            }
        });
    }

    public void executeText(String... texts)
    {
    	mainWindowExecutorController.execute(this, texts);
    }
    
    
    public ConfigurationQuestion getCloseOldConnection() {
        return getEnvironment().getOtherConfiguration().getCloseOldConnection();
    }
    
    public void setCloseOldConnection(ConfigurationQuestion c) {
        getEnvironment().getOtherConfiguration().setCloseOldConnection(c);
    }
    
    
    public void pasteIntoCurrentEditor(String s) {
    	// Inserts the text into every editor that is currently showing
    	List<Content> editorConsoles = getContent(ContentType.Editor);
    	// Every Editor content is cast to EditorContent. Each editor that is showing gets the text
    	// at its own caret, so the last one handled ends up with focus.
    	for(Content editorConsole : editorConsoles) {
    		if (editorConsole.getComponent().isShowing()) {
                EditorContent ec = (EditorContent) editorConsole;
                ec.getEXAplusTextArea().insert(s, ec.getEXAplusTextArea().getCaretPosition());
                ec.requestFocusInWindow();
            }
        }
            
    }

    private void enableSystemMonitor(){
        // Enables the monitor only when the first open connection is connected and no monitor
        // exists yet. This method never disables either control.
        if(getOpenConnections().size() > 0 && 
                getOpenConnections().get(0).isConnected() && systemMonitor == null){
            systemMonitorButton.setEnabled(true);
            systemMonitoring.setEnabled(true);
        }
    }

    private JToolBar toolbar;
    
    private JButton systemMonitorButton;
    
    protected StatusBar statusBar;

	private JMenuItem systemMonitoring;

    private AutoCompletionFactory autoCompletionFactory = null;

    @Override
    public AutoCompletionFactory getAutoCompletionFactory() {
        return autoCompletionFactory;
    }

    public JToolBar getToolbar() {
        return toolbar;
    }
    

}

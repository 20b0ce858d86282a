package com.fenrovik.exaplus.ac;

import javax.swing.ListCellRenderer;

import org.fife.rsta.ac.AbstractLanguageSupport;
import org.fife.ui.autocomplete.AutoCompletion;
import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;

/**
 * Installs the Lua provider, its cell renderer and its tooltips on an RSyntaxTextArea.
 */
public class EXASolutionLUALanguageSupport extends AbstractLanguageSupport {

	  /** The provider currently installed. */
	  private EXASolutionLUACompletionProvider provider;
	
	// ---------------------------------------------------------------------

    /**
     * Constructor for the class <code>EXASolutionLUALanguageSupport</code>.
     *
     */
    public EXASolutionLUALanguageSupport() {
         
        // Defaults for every AutoCompletion this support creates on install.
        setParameterAssistanceEnabled(true);
        setShowDescWindow(true);
        
    } // Constructor
    
	@Override
	protected ListCellRenderer createDefaultCompletionCellRenderer()	 {
		return new EXASolutionLUACellRenderer();
	}

	  /**
	   * Returns the completion provider, creating it on first use.
	   *
	   * @return The completion provider.
	   */
	  private EXASolutionLUACompletionProvider getProvider() {
	    // One provider, built on first install, is shared by every text area this support serves.
	    if (provider==null) {
	      provider = new EXASolutionLUACompletionProvider();
	    }
	    return provider;
	  }

	  
	  
	  /**
	   * Installs this language support on an RTextArea.
	   *
	   * @param textArea The text area.
	   */
	  public void install(RSyntaxTextArea textArea) {

	    EXASolutionLUACompletionProvider p = getProvider();

	    AutoCompletion ac = createAutoCompletion(p);
	    ac.install(textArea);
	    // Records the pairing so uninstallImpl can later remove this AutoCompletion from the text
	    // area.
	    installImpl(textArea, ac);

	    textArea.setToolTipSupplier(p);
	  }

	  
	  /**
	   * Uninstalls this language support from an RTextArea.
	   *
	   * @param textArea The text area.
	   */
	  public void uninstall(RSyntaxTextArea textArea) {
	    uninstallImpl(textArea);
	  }

	// ---------------------------------------------------------------------	
}

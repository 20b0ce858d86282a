/*
 * Attaches Java completion to RSyntaxTextArea through the library's AbstractLanguageSupport. One
 * provider is created lazily and shared by all installed areas, while each install builds its own
 * AutoCompletion with the Java cell renderer.
 */
package com.fenrovik.exaplus.ac;

import javax.swing.ListCellRenderer;

import org.fife.rsta.ac.AbstractLanguageSupport;
import org.fife.ui.autocomplete.AutoCompletion;
import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;

/**
 * A {@link LanguageSupport} mechanism for EXASolutionJava.
 */
public class EXASolutionJavaLanguageSupport extends AbstractLanguageSupport {

    /**
     * Created on first install and kept for all later installs.
     */
    private EXASolutionJavaCompletionProvider provider;

    /**
     * Constructor.
     */
    public EXASolutionJavaLanguageSupport() {
        setParameterAssistanceEnabled(true);
        setShowDescWindow(true);
    }

    @Override
    protected ListCellRenderer createDefaultCompletionCellRenderer() {
        return new EXASolutionJavaCellRenderer();
    }

    /**
     * Returns the provider to use for syntax- and content-aware completions
     * for Java code.
     *
     * @return The completion provider.
     */
    private EXASolutionJavaCompletionProvider getProvider() {
        if (provider==null) {
            provider = new EXASolutionJavaCompletionProvider();
        }
        return provider;
    }

    public void install(RSyntaxTextArea textArea) {
        // Order matters: install the completion, record it through installImpl so uninstallImpl
        // can remove it later, then make the provider the area's tooltip supplier.
        EXASolutionJavaCompletionProvider languageSupport = getProvider();
        AutoCompletion ac = createAutoCompletion(languageSupport);
        ac.install(textArea);
        installImpl(textArea, ac);
        textArea.setToolTipSupplier(languageSupport);
    }

    public void uninstall(RSyntaxTextArea textArea) {
        uninstallImpl(textArea);
    }
}

package com.fenrovik.exaplus.ac;

import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.fife.ui.autocomplete.Completion;
import org.fife.ui.autocomplete.CompletionProvider;
import org.fife.ui.autocomplete.DefaultCompletionProvider;
import org.fife.ui.autocomplete.LanguageAwareCompletionProvider;
import org.fife.ui.autocomplete.VariableCompletion;
import org.fife.ui.rtextarea.RTextArea;

/**
 * A {@link LanguageAwareCompletionProvider} used as parent class of the
 * EXASolution completion providers. It loads completions from XML files
 * and supplies tooltips for completions.
 */
public class EXASolutionCompletionProvider extends LanguageAwareCompletionProvider {

    public EXASolutionCompletionProvider() {
        super();
    }

    public EXASolutionCompletionProvider(CompletionProvider defaultProvider) {
        super(defaultProvider);
    }


    /**
     * Loads a completion XML file, first as class path resource, otherwise
     * from the file system.
     *
     * @param cp The completion provider that will receive the completions.
     * @param filename The name of the XML file to load.
     */
    protected void loadXmlFile(DefaultCompletionProvider cp, String filename) {
        // The class path is tried first; only if the resource is missing is the name read as a
        // file path.
        InputStream in = getClass().getClassLoader().getResourceAsStream(filename);
        try {
            if (in != null) {
                cp.loadFromXML(in);
                // The stream is not closed if loadFromXML throws.
                in.close();
            } else {
                cp.loadFromXML(new File(filename));
            }
        } catch (IOException ioe) {
            // A loading failure is only printed, so the provider stays usable with fewer
            // completions.
            ioe.printStackTrace();
        }
    }

    /**
     * Returns the tooltip of the completion at the mouse position. For variable
     * completions the summary, or else the definition string, is shown.
     */
    public String getToolTipText(RTextArea textArea, MouseEvent e) {

        String compStr = null;
        // Only the first completion at the mouse point supplies the tooltip; null means no
        // tooltip.
        List completions = getCompletionsAt(textArea, e.getPoint());
        if (completions != null && completions.size() > 0) {
            Completion completion = (Completion)completions.get(0);
            // The exact class check means VariableCompletion subclasses use the generic tooltip
            // instead.
            if (completion.getClass().equals(VariableCompletion.class)) {

                // Prefer the summary, fall back to the definition String
                VariableCompletion vc = (VariableCompletion)completion;
                compStr = vc.getSummary();
                if (compStr == null) {
                    compStr = vc.getDefinitionString();
                }
            } else {
                compStr = completion.getToolTipText();
            }
        }

        return compStr;
    }

}

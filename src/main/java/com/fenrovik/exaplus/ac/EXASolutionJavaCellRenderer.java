/*
 * Renders rows of the Java completion list. The library base class prepares each row, and the icon
 * is then replaced: a sphere icon for variable completions, an ellipse icon for function
 * completions and a blank 16-pixel icon for every other kind. The blank icon keeps the text of all
 * rows lined up.
 */
package com.fenrovik.exaplus.ac;

import com.fenrovik.configurationserver.IconProviderUtils;

import java.awt.Dimension;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JList;

import org.fife.ui.autocomplete.Completion;
import org.fife.ui.autocomplete.CompletionCellRenderer;
import org.fife.ui.autocomplete.EmptyIcon;
import org.fife.ui.autocomplete.FunctionCompletion;
import org.fife.ui.autocomplete.VariableCompletion;

/**
 * The EXASolutionJavaCellRenderer class is a Subclass of the RTextArea-API class
 * "CompletionCellRenderer" and changes the representation of our own AutoCompletions (Java).
 * This Class therefore sets icons for "FunctionCompletions" and "VariableCompletions".
 */
public class EXASolutionJavaCellRenderer extends CompletionCellRenderer {

    /**
     * Both icons are fetched once per renderer at 16x16 and shared by every row it draws.
     */
    private Icon variableIcon = IconProviderUtils.getIconshockIconProvider("sphere").getIcon(
            new Dimension(16,16));
    private Icon functionIcon = IconProviderUtils.getIconshockIconProvider("ellipse").getIcon(
            new Dimension(16,16));

    /**
     * Same 16-pixel size as the real icons, so rows without one keep their text aligned.
     */
    private Icon emptyIcon = new EmptyIcon(16);

    /**
     * Tries the path as a class-relative resource first and then as a file path; it returns null
     * only when building the file URL throws.
     */
    private Icon getIcon(String iconFile){
        URL url = getClass().getResource(iconFile);
        if (url == null) {
            File f = new File(iconFile);
            try{
                url = f.toURI().toURL();
            } catch (MalformedURLException mue){
                mue.printStackTrace();
            }
        }

        return (url != null) ? new ImageIcon(url) : null;
    }

    @Override
    protected void prepareForOtherCompletion(JList list, Completion c,
            int index, boolean selected, boolean hasFocus) {

        // super runs first and the icon is set afterwards, so the icon chosen here is the one
        // shown.
        super.prepareForOtherCompletion(list, c, index, selected, hasFocus);
        setIcon(emptyIcon);
    }

    @Override
    protected void prepareForVariableCompletion(JList list, VariableCompletion vc,
            int index, boolean selected, boolean hasFocus) {

        super.prepareForVariableCompletion(list, vc, index, selected, hasFocus);
        setIcon(variableIcon);
    }

    @Override
    protected void prepareForFunctionCompletion(JList list, FunctionCompletion fc,
            int index, boolean selected, boolean hasFocus) {

        super.prepareForFunctionCompletion(list, fc, index, selected, hasFocus);
        setIcon(functionIcon);
    }
}

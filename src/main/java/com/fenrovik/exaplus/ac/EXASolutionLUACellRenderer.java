/*
 * Draws each entry of the completion popup with a small icon chosen by completion kind. Variables
 * and functions get two fixed 16 by 16 icons loaded once in the constructor, and every other kind
 * gets a blank icon of the same size. Each prepare method lets the library renderer set up the row
 * first and then sets only the icon.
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
 * A basic cell renderer for completions.
 *
 */
public class EXASolutionLUACellRenderer extends CompletionCellRenderer {

	private Icon variableIcon;
	private Icon functionIcon;
	private Icon emptyIcon;

	/**
	 * Constructor.
	 */
	public EXASolutionLUACellRenderer() {
		
		// Both icons are fetched once here at 16 by 16 and reused for every row the popup paints,
		// instead of being loaded per row.
		variableIcon = IconProviderUtils.getIconshockIconProvider("sphere").getIcon(new Dimension(16,16));
		functionIcon = IconProviderUtils.getIconshockIconProvider("ellipse").getIcon(new Dimension(16,16));

        // A blank 16-pixel icon keeps the text of icon-less rows lined up with the rows that do
        // show an icon.
        emptyIcon = new EmptyIcon(16);
    }
	
    /**
     * Returns the icon to use for a specific type of completion.
     *
     * @param location Where the icon exists.
     * @return The icon to use.
     */
    private Icon getIcon(String location) {
        Icon icon = null;
        URL url = getClass().getResource(location);
        if (url == null) { // Try as a file
            File file = new File(location);
            try {
                url = file.toURI().toURL();
            } catch (MalformedURLException mue) {
                mue.printStackTrace(); 
            }
        }
        if (url != null) {
            icon = new ImageIcon(url);
        }
        return icon;
    }

	@Override
	protected void prepareForOtherCompletion(JList list, Completion value,
			int index, boolean selected, boolean hasFocus) {
        // The library preparation runs first; setting the icon after it makes this choice the one
        // that is painted.
        super.prepareForOtherCompletion(list, value, index,
                selected, hasFocus);
		this.setIcon(emptyIcon);
	}

	@Override
	protected void prepareForVariableCompletion(JList list,
			VariableCompletion vc, int index, boolean selected, boolean hasFocus) {
        super.prepareForVariableCompletion(list, vc, index,
                selected, hasFocus);
		// Every variable completion gets the same icon, whatever its type or name.
		this.setIcon(variableIcon);
	}

	@Override
	protected void prepareForFunctionCompletion(JList list,
			FunctionCompletion fc, int index, boolean selected, boolean hasFocus) {
        super.prepareForFunctionCompletion(list, fc, index,
                selected, hasFocus);
		// Every function completion shares this icon, so functions and variables can be told apart
		// at a glance.
		this.setIcon(functionIcon);
	}

}

/*
 * Draws each entry of the SQL completion popup with a 16 by 16 icon chosen by completion kind.
 * Variables and functions get fixed icons loaded once in the constructor. Database names carry
 * their own icon, and everything else gets a blank icon. Each prepare method lets the library
 * renderer set up the row first and then sets only the icon, so text stays aligned whether or not
 * a picture is shown.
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
public class EXASolutionSQLCellRenderer extends CompletionCellRenderer {

	private Icon variableIcon;
	private Icon functionIcon;
	private Icon emptyIcon;

	/**
	 * Constructor.
	 */
	public EXASolutionSQLCellRenderer() {

		// Both icons are fetched once here at 16 by 16 and reused for every row, instead of being
		// loaded per row.
		variableIcon = IconProviderUtils.getIconshockIconProvider("sphere").getIcon(new Dimension(16,16));
		functionIcon = IconProviderUtils.getIconshockIconProvider("ellipse").getIcon(new Dimension(16,16));

        // A blank 16-pixel icon takes the place of a picture so rows without one keep their text
        // in the same column.
        emptyIcon = new EmptyIcon(16);
    }
	
    /**
     * Returns the icon to use for a specific type of completion.
     *
     * @param location Where the icon exists.
     * @return The icon to use.
     */
    private Icon getIcon(final String location) {
        Icon icon = null;
        URL url = this.getClass().getResource(location);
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
	protected void prepareForOtherCompletion(final JList list, final Completion completion,
			final int index, final boolean selected, final boolean hasFocus) {

		// The library preparation runs first; the icon chosen below is set after it, so that icon
		// is the one painted.
		super.prepareForOtherCompletion(list, completion, index,
                selected, hasFocus);
		
		// Database object names arrive as SQLIdentifierShortHandCompletion and may carry the icon
		// of their schema, table, view or column node. The provider attaches that icon only in a
		// graphical environment, so a missing icon falls back to the blank one. Any other kind,
		// such as a keyword, also gets the blank icon.
		if (completion instanceof SQLIdentifierShortHandCompletion) {
			final SQLIdentifierShortHandCompletion shorthandCompletion = 
				(SQLIdentifierShortHandCompletion) completion;
			if (shorthandCompletion.getIcon() != null) {
				this.setIcon(shorthandCompletion.getIcon());
			} else {
				this.setIcon(emptyIcon); 
			}
		} else {
			this.setIcon(emptyIcon);
		}
        
	}

	@Override
	protected void prepareForVariableCompletion(final JList list,
			final VariableCompletion vc, final int index, final boolean selected,
			final boolean hasFocus) {
        super.prepareForVariableCompletion(list, vc, index,
                selected, hasFocus);
		// Every variable completion gets the same icon, whatever its type or name.
		this.setIcon(variableIcon);
	}

	@Override
	protected void prepareForFunctionCompletion(final JList list,
			final FunctionCompletion fc, final int index, final boolean selected,
			final boolean hasFocus) {
        super.prepareForFunctionCompletion(list, fc, index,
                selected, hasFocus);
		// Every function completion shares this icon, so functions stand apart from keywords and
		// database names.
		this.setIcon(functionIcon);
	}

}

package com.fenrovik.exaplus.ac;

import javax.swing.Icon;

import org.fife.ui.autocomplete.CompletionProvider;
import org.fife.ui.autocomplete.ShorthandCompletion;

/**
 * Completion of a database object's name: the bare name is what the user types, the replacement
 * is the (qualified, quoted if needed) name. It carries the icon of the object, which the cell
 * renderer shows.
 */
public class SQLIdentifierShortHandCompletion extends ShorthandCompletion {

	/**
	 * Null until setIcon is called; getIcon then returns null.
	 */
	private Icon icon;

	public SQLIdentifierShortHandCompletion(CompletionProvider provider, String inputText, String replacementText) {
		super(provider, inputText, replacementText);
	}

	@Override
	public Icon getIcon() {
		return icon;
	}

	public void setIcon(Icon icon) {
		this.icon = icon;
	}
}

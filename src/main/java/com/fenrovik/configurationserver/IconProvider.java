package com.fenrovik.configurationserver;

import java.awt.Dimension;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;

/**
 * An icon by name in any size. Nothing is drawn before the first getIcon, so holding a provider
 * loads no image classes.
 */
public interface IconProvider {

	/**
	 * The icon in exactly the given size.
	 */
	ImageIcon getIcon(Dimension size);

	/**
	 * The greyed icon in the given size, for disabled buttons.
	 */
	ImageIcon getDeactivatedIcon(Dimension size);

	/**
	 * Sets the icon and the disabled icon of the button; text and rollover stay as they are.
	 */
	void applyToButton(AbstractButton button, Dimension size);
}

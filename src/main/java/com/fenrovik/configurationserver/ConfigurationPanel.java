package com.fenrovik.configurationserver;

import java.awt.event.ActionListener;

import javax.swing.JPanel;

/**
 * The page of a configuration in the preferences dialog. It writes edits straight into the
 * configuration it was given.
 */
public abstract class ConfigurationPanel extends JPanel {

	/**
	 * Fixed so that serialized panels stay readable after fields change.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The heading of the page.
	 */
	public abstract String getBannerText();

	/**
	 * While true, the dialog refuses OK.
	 */
	public abstract boolean hasInputErrors();

	/**
	 * Told when the content was edited.
	 */
	public abstract void addChangedListener(ActionListener l);
}

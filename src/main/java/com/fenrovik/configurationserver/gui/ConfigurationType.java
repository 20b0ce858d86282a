package com.fenrovik.configurationserver.gui;

/**
 * The layout of the preferences dialog.
 */
public enum ConfigurationType {
	/** A row of toggle buttons along the top, one per page, with the pages below. */
	TOOLBAR
}

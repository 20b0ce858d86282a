package com.fenrovik.configurationserver.info;

import com.fenrovik.configurationserver.IconProvider;

/**
 * An object shown in the object-info panel.
 */
public interface Info {

	/**
	 * The short name shown; getInfo() gives the longer HTML text.
	 */
	String getName();

	/**
	 * The description as HTML.
	 */
	String getInfo();

	/**
	 * May be null.
	 */
	IconProvider getIcon();
}

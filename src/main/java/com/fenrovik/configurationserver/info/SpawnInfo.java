package com.fenrovik.configurationserver.info;

import java.awt.Component;

/**
 * An Info from which texts can be opened in new editors. The get*Text() methods without argument
 * run off the event thread and return "" rather than null.
 */
public interface SpawnInfo extends Info {

	/**
	 * Each should* method says whether the matching get*Text is offered. Keep each pair together
	 * when changing one of them.
	 */
	boolean shouldShowText();

	/**
	 * The preview text; called on the event thread.
	 */
	String getShowText(Component parent);

	boolean shouldShowCreateDDLText();

	String getCreateDDLText() throws Exception;

	boolean shouldShowDropText();

	String getDropText() throws Exception;

	boolean shouldShowRenameText();

	String getRenameText() throws Exception;

	/**
	 * The text to edit, or null for none; called on the event thread.
	 */
	String getEditorText(Component parent);
}

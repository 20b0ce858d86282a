/*
 * Adds three command operations to Content: previous, next and stop.
 */
package com.fenrovik.exaplus.gui.content;

public interface QueryContent extends Content {
	public void prevCommand();
	public void nextCommand();
	public void stopCommand();
}

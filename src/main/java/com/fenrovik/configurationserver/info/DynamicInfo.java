package com.fenrovik.configurationserver.info;

import java.awt.event.ActionListener;

/**
 * An Info whose text may change later; the listeners are told whenever getInfo() would return new
 * text.
 */
public interface DynamicInfo extends Info {

	void addInfoListener(ActionListener listener);

	/**
	 * Undoes addInfoListener, so the listener is told no more.
	 */
	void removeInfoListener(ActionListener listener);
}

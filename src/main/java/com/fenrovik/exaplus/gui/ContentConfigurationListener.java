/*
 * Copies each configuration change reported by one content into its WindowContentConfiguration,
 * using the event's value name as key and its new value as value. Log, visibility and close events
 * are ignored, and vetoableClose never throws, so this listener never blocks a close.
 */
package com.fenrovik.exaplus.gui;

import com.fenrovik.exaplus.configuration.WindowContentConfiguration;
import com.fenrovik.exaplus.gui.content.CloseVetoException;
import com.fenrovik.exaplus.gui.content.Content;
import com.fenrovik.exaplus.gui.content.ContentEvent;
import com.fenrovik.exaplus.gui.content.ContentListener;

/**
 * Listens to configuration changing events of a content. Saves them back to the configuration instance.
 *
 */
public class ContentConfigurationListener implements ContentListener {
	final Content content;
	final WindowContentConfiguration windowContentConfiguration;
	
	public ContentConfigurationListener(Content content, WindowContentConfiguration windowContentConfiguration) {
		this.content = content;
		this.windowContentConfiguration = windowContentConfiguration;
	}
	
	public WindowContentConfiguration getWindowContentConfiguration() {
		return windowContentConfiguration;
	}
	
	/**
	 * Returns the content that was listened on. 
	 */
	public Content getContent() {
		return content;
	}
	
	/**
	 * Called per changed setting; the value name from the event selects the entry written in the
	 * window configuration.
	 */
	public void configurationChanged(ContentEvent contentEvent) {
		windowContentConfiguration.setValue(contentEvent.getValueName(), contentEvent.getNewValue());
	}
	
	public void logEvent(ContentEvent contentEvent) {
	}
	
	public void visibilityChanged(ContentEvent contentEvent) {
	}
	
	public void vetoableClose(ContentEvent contentEvent) throws CloseVetoException {
	}
}

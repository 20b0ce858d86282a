/*
 * Sends info-object requests from the editor panes and other content panes to one InfoContent
 * panel. One shared listener is registered on every ContentWithInfoObjects already present in the
 * split container's content containers, and a container listener attaches it to content added
 * later and detaches it from removed content. A request hands the object to the info panel and, if
 * setObject reports that it should be shown, makes the panel visible and brings it forward through
 * the main window.
 */
package com.fenrovik.exaplus.gui;

import com.fenrovik.exaplus.gui.content.Content;
import com.fenrovik.exaplus.gui.content.ContentContainer;
import com.fenrovik.exaplus.gui.content.ContentContainerEvent;
import com.fenrovik.exaplus.gui.content.ContentContainerListener;
import com.fenrovik.exaplus.gui.content.ContentWithInfoObjects;
import com.fenrovik.exaplus.gui.content.InfoContent;
import com.fenrovik.exaplus.gui.content.InfoObjectsEvent;
import com.fenrovik.exaplus.gui.content.InfoObjectsListener;
import com.fenrovik.exaplus.gui.content.SplitContainer;

public class ObjectInfoController {

	final InfoContent infoContent;
	final MainWindow mainWindow;

	/**
	 * A single instance is used everywhere so that removeInfoObjectsListener finds the same object
	 * that was added.
	 */
	final InfoObjectsListener infoObjectsListener = new InfoObjectsListener() {
		public void infoObjectRequested(InfoObjectsEvent event) {
			showObject(event.getObject(), event.getSource());
		}
	};

	private ContentContainerListener contentContainerListener = new ContentContainerListener() {

		public void contentAdded(ContentContainerEvent event) {
			if (event.getContent() instanceof ContentWithInfoObjects) {
				((ContentWithInfoObjects)event.getContent())
					.addInfoObjectsListener(infoObjectsListener);
			}
		}

		public void contentRemoved(ContentContainerEvent event) {
			if (event.getContent() instanceof ContentWithInfoObjects) {
				((ContentWithInfoObjects)event.getContent())
					.removeInfoObjectsListener(infoObjectsListener);
			}
		}
	};

	public ObjectInfoController(SplitContainer splitContainer,
		InfoContent infoContent, MainWindow mainWindow) {

		// Covers the content present when the controller is built; content added later is handled
		// by contentContainerListener.
		for (ContentContainer contentContainer : splitContainer.getContentContainers()) {
			contentContainer.addContentContainerListener(contentContainerListener);
			for (Content content : contentContainer.getContent()) {
				if (content instanceof ContentWithInfoObjects) {
					((ContentWithInfoObjects)content)
						.addInfoObjectsListener(infoObjectsListener);
				}
			}
		}
		this.infoContent = infoContent;
		this.mainWindow = mainWindow;
	}

	/**
	 * Does nothing when setObject returns false, for example when the info panel declines the
	 * object.
	 */
	protected void showObject(Object object, Content sourceContent) {
		boolean doDisplay = infoContent.setObject(object, sourceContent);
		if (doDisplay) {
			if (!infoContent.isVisible()) {
				infoContent.setVisible(true);
			}
			// force showing the content
			mainWindow.showContent(infoContent, true);
		}

	}
}

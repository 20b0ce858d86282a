/*
 * Routes log messages from every content in a split container to the output content. The
 * constructor attaches one shared ContentListener to each existing content and a container
 * listener to each container, which attaches or detaches that listener as content is added or
 * removed. Logged text is printed with a numeric type code from convertType, falling back to the
 * standard streams if the output fails.
 */
package com.fenrovik.exaplus.gui;

import com.fenrovik.exaplus.EXAplus;
import com.fenrovik.exaplus.gui.content.CloseVetoException;
import com.fenrovik.exaplus.gui.content.Content;
import com.fenrovik.exaplus.gui.content.ContentContainer;
import com.fenrovik.exaplus.gui.content.ContentContainerEvent;
import com.fenrovik.exaplus.gui.content.ContentContainerListener;
import com.fenrovik.exaplus.gui.content.ContentEvent;
import com.fenrovik.exaplus.gui.content.ContentListener;
import com.fenrovik.exaplus.gui.content.OutputContent;
import com.fenrovik.exaplus.gui.content.SplitContainer;

import java.io.IOException;

/**
 * Handles log messages from contents. Writes them through the OutputContent to the user.
 *
 */
public class ContentLogController {
	final OutputContent outputContent;
	final MainWindow mainWindow;
	
	final ContentListener contentListener = new ContentListener() {

		public void configurationChanged(ContentEvent contentEvent) {
		}

		public void logEvent(ContentEvent contentEvent) {
			try {
				outputContent.getOutput().println(convertType(contentEvent.getMessageType()), contentEvent.getText());
			} catch (IOException ioe) {
				// Fallback when the output cannot be written: Info text goes to standard output,
				// Warning and Error text to standard error.
				if (contentEvent.getMessageType() == ContentEvent.MessageType.Info) {
					System.out.println(contentEvent.getText());
				} else {
					System.err.println(contentEvent.getText());
				}
			}
		}
	
		public void vetoableClose(ContentEvent contentEvent) throws CloseVetoException {
		}
	};
	private ContentContainerListener contentContainerListener = new ContentContainerListener() {
		public void contentAdded(ContentContainerEvent contentContainerEvent) {
			contentContainerEvent.getContent().addContentListener(contentListener);
		}
		
		public void contentRemoved(ContentContainerEvent contentContainerEvent) {
			contentContainerEvent.getContent().removeContentListener(contentListener);
		}
	}; 

	/**
	 * Creates a new controller, that listens for all content within the SplitContainer.
	 * Added Content is automatically listened to.
	 */
	public ContentLogController(SplitContainer splitContainer, OutputContent outputContent, MainWindow mainWindow) {
		// Only containers present now get the container listener; content added later to them is
		// picked up through it.
		for (ContentContainer container : splitContainer.getContentContainers()) {
			container.addContentContainerListener(contentContainerListener);
			for (Content content : container.getContent()) {
				content.addContentListener(contentListener);
			}
		}
		this.outputContent = outputContent;
		this.mainWindow = mainWindow;
	}
	
	// maps the message type to the output's type code
	protected int convertType(ContentEvent.MessageType messageType) {
		// Error maps to 4, Info to 1, Warning to 2; any other type throws when DEBUG is set and is
		// otherwise logged as Info (1).
		switch (messageType) {
		case Error: return 4;
		case Info: return 1;
		case Warning: return 2;
		default: 
			if (EXAplus.DEBUG) {
				throw new RuntimeException("Missing type convertion from "+messageType+" to output type.");
			}
			return 1;
		}
	}
}

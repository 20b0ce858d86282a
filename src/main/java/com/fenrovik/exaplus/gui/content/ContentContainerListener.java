/*
 * Receives events fired after a container gains or loses a content.
 */
package com.fenrovik.exaplus.gui.content;

public interface ContentContainerListener {
	void contentAdded(ContentContainerEvent cce);
	void contentRemoved(ContentContainerEvent cce);
}

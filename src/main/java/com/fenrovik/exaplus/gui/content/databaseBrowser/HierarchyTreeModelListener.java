/*
 * Receives exceptions the hierarchy tree model catches while counting children.
 */
package com.fenrovik.exaplus.gui.content.databaseBrowser;

public interface HierarchyTreeModelListener {
	void caughtException(Exception e);
}

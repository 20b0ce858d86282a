package com.fenrovik.exaplus.gui.content.templates;

import java.util.List;

/**
 * Base interface for all items in the templates tree.
 */
public interface TemplateNode {

	/**
	 * Returns true if this node is a leaf.
	 * @return true if this node is a leaf.
	 */
	boolean isLeaf();

	/**
	 * Returns all children or empty list.
	 * @return list of all child nodes or empty list.
	 */
	List<TemplateNode> getChildren();

	/**
	 * Copy the node.
	 * @return a copy of the TemplateNode.
	 */
	TemplateNode copy();

	/**
	 * Returns a string representation of this node.
	 * @param leading Used for indentations.
	 * @return a string representation of this node.
	 */
	String toString(String leading);
}

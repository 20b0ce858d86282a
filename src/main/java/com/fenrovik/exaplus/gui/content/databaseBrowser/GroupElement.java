package com.fenrovik.exaplus.gui.content.databaseBrowser;

import com.fenrovik.meta.HierarchyEnum;
import com.fenrovik.meta.HierarchyInternalNode;
import com.fenrovik.meta.HierarchyNode;

import java.util.List;

/**
 * Node of the database browser that groups the children of one kind of a node (e.g. the tables of
 * a schema). It is built anew whenever the children of its node are listed again; two groups of the
 * same kind below the same node are equal, so that the tree keeps such a group expanded.
 */
public class GroupElement {

	/**
	 * With the parent, this decides equality, so groups rebuilt after listing the children again
	 * still match the old ones.
	 */
	final HierarchyEnum kind;

	final List<? extends HierarchyNode> elements;

	/**
	 * @param kind the kind of the elements
	 * @param elements the elements in the order they are shown, at least one
	 */
	public GroupElement(HierarchyEnum kind, List<? extends HierarchyNode> elements) {
		this.kind = kind;
		this.elements = elements;
	}

	public List<? extends HierarchyNode> getElements() {
		return elements;
	}

	/**
	 * The node the elements belong to.
	 */
	HierarchyInternalNode getParent() {
		// Taken from the first element; an empty list gives null, and all empty groups of one kind
		// are then equal.
		return elements.isEmpty() ? null : elements.get(0).getPrimaryPosition();
	}

	/**
	 * The label in the tree: the name of the kind, e.g. TABLE.
	 */
	@Override
	public String toString() {
		return kind.toString();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof GroupElement)) {
			return false;
		}
		GroupElement other = (GroupElement) obj;
		HierarchyInternalNode parent = getParent();
		// Elements are not compared: a group whose contents changed still equals its earlier self,
		// which keeps it expanded.
		return kind.equals(other.kind) && (parent == null ? other.getParent() == null : parent.equals(other.getParent()));
	}

	@Override
	public int hashCode() {
		HierarchyInternalNode parent = getParent();
		// Consistent with equals. For example, a kind hash of 7 and a parent hash of 3 give 7 * 31
		// + 3 = 220; no parent adds 0.
		return kind.hashCode() * 31 + (parent == null ? 0 : parent.hashCode());
	}
}

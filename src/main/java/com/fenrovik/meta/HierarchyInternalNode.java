package com.fenrovik.meta;

import java.util.List;

import com.fenrovik.jdbc.ConnectionException;

/**
 * A node of the meta information hierarchy that has sub-elements.
 */
public interface HierarchyInternalNode extends HierarchyNode {

    /**
     * An enum constant of a HierarchyEnum type; its subHierarchy() gives the kinds of
     * sub-elements.
     */
    Enum<? extends HierarchyEnum> getType();

    /**
     * Returns the sub-elements of the given kind, loading them on first use, as a new modifiable list (empty for a
     * kind this node does not have).
     */
    List<? extends HierarchyNode> getSubElements(Enum<? extends HierarchyEnum> type) throws ConnectionException;

    /**
     * Returns the sub-element of the given kind and name (exact name first, then the name in upper case), or null.
     */
    HierarchyNode getSubElement(Enum<? extends HierarchyEnum> type, String name) throws ConnectionException;
}

package com.fenrovik.meta;

import java.util.Set;

/**
 * Implemented by the enums that name the kinds of nodes of a meta information hierarchy.
 */
public interface HierarchyEnum {

    /**
     * The kinds of the sub-elements of a node of this kind, in the order in which they are shown.
     */
    Set<? extends HierarchyEnum> subHierarchy();

    /**
     * Whether a node of this kind can be the position (current schema) of a session.
     */
    boolean isPosition();
}

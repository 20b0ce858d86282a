package com.fenrovik.meta;

/**
 * Marks a view of the meta information hierarchy.
 */
public interface View extends HierarchyNode {
}

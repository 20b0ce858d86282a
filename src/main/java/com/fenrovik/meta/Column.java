package com.fenrovik.meta;

/**
 * Marks a column of the meta information hierarchy.
 */
public interface Column extends HierarchyNode {
}

package com.fenrovik.meta;

/**
 * Marks a table of the meta information hierarchy.
 */
public interface Table extends HierarchyNode {
}

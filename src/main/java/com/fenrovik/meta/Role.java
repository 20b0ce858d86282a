package com.fenrovik.meta;

/**
 * Marks a role of the meta information hierarchy.
 */
public interface Role extends HierarchyNode {
}

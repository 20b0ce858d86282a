package com.fenrovik.meta;

/**
 * Marks a user of the meta information hierarchy.
 */
public interface User extends HierarchyNode {
}

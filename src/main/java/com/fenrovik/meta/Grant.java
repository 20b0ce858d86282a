package com.fenrovik.meta;

/**
 * A privilege or role granted by a grantor to a grantee.
 */
public interface Grant extends HierarchyNode {

    /**
     * Both sides are plain hierarchy nodes, so a user or a role fits either.
     */
    HierarchyNode getGrantor();

    HierarchyNode getGrantee();
}

package com.fenrovik.meta;

import com.fenrovik.configurationserver.info.Info;

/**
 * A database object of the meta information hierarchy. getName() is the raw identifier as stored in the database.
 */
public interface HierarchyNode extends Info {

    /**
     * The node this node belongs to (e.g. the schema of a table); null for the main element.
     */
    HierarchyInternalNode getPrimaryPosition();
}

package com.fenrovik.meta;

import java.util.List;

/**
 * The meta information of one database: its object hierarchy and its keywords.
 */
public interface MetaInformation {

    /**
     * The root of the hierarchy; its getPrimaryPosition() is null.
     */
    HierarchyInternalNode getMainElement();

    /**
     * The SQL keywords of the database; never null.
     */
    List<? extends Keyword> getKeywords();
}

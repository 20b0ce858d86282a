package com.fenrovik.meta.exasolution;

import java.util.EnumSet;
import java.util.Set;

import com.fenrovik.meta.HierarchyEnum;

/**
 * The kinds of objects of the database's hierarchy. The constant order is the default order of the groups.
 */
public enum EXASolutionHierarchyEnum implements HierarchyEnum {
    DATABASE, SCHEMA, TABLE, VIEW, SCRIPT, COLUMN, USER, ROLE, CONNECTION;

    @Override
    public Set<EXASolutionHierarchyEnum> subHierarchy() {
        switch (this) {
        case DATABASE:
            // EnumSet iterates in declaration order, so callers walking a sub-hierarchy see tables
            // before views before scripts.
            return EnumSet.of(SCHEMA, USER, ROLE, CONNECTION);
        case SCHEMA:
            return EnumSet.of(TABLE, VIEW, SCRIPT);
        case TABLE:
        case VIEW:
            return EnumSet.of(COLUMN);
        default:
            // A fresh set on each call; the other kinds have no sub-elements.
            return EnumSet.noneOf(EXASolutionHierarchyEnum.class);
        }
    }

    @Override
    public boolean isPosition() {
        return this == SCHEMA;
    }
}

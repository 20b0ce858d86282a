package com.fenrovik.meta.exasolution;

import java.util.ArrayList;
import java.util.List;

import com.fenrovik.jdbc.ConnectionException;
import com.fenrovik.meta.HierarchyNode;

/**
 * A table or view of a schema: its owner and its columns.
 */
abstract class EXASolutionRelation extends EXASolutionInternalNode {

    final String owner;

    EXASolutionRelation(EXASolutionHierarchyEnum type, EXASolutionSchema schema, String name, String owner, String comment) {
        super(type, schema, name, comment);
        this.owner = owner;
    }

    /**
     * A new list of the columns in their order.
     */
    public List<EXASolutionColumn> getColumns() throws ConnectionException {
        final List<EXASolutionColumn> list = new ArrayList<EXASolutionColumn>();
        for (HierarchyNode node : getLoadedSubElements(EXASolutionHierarchyEnum.COLUMN))
            list.add((EXASolutionColumn) node);
        return list;
    }
}

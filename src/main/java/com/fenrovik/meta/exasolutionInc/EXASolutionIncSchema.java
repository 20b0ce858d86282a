/*
 * Schema node that asks the lader for its children and passes itself as the schema to read. Tables
 * come back for every schema. Views and scripts come back only when the schema is not a system
 * schema.
 */
package com.fenrovik.meta.exasolutionInc;

import java.util.Collections;
import java.util.List;

import com.fenrovik.jdbc.ConnectionException;
import com.fenrovik.meta.HierarchyNode;
import com.fenrovik.meta.exasolution.EXASolutionDatabase;
import com.fenrovik.meta.exasolution.EXASolutionHierarchyEnum;
import com.fenrovik.meta.exasolution.EXASolutionSchema;

/**
 * A schema that reads its tables, views and scripts when they are first asked for. A system schema has only tables.
 */
public class EXASolutionIncSchema extends EXASolutionSchema {

    private final EXASolutionIncMetaInformationLader lader;

    public EXASolutionIncSchema(EXASolutionIncMetaInformationLader lader, EXASolutionDatabase database, String name, String owner, String comment, boolean systemSchema) {
        super(database, name, owner, comment, systemSchema);
        this.lader = lader;
    }

    @Override
    protected List<? extends HierarchyNode> loadSubElements(EXASolutionHierarchyEnum subType) throws ConnectionException {
        // TABLE is tested before the system-schema check, so a system schema still gets its
        // tables.
        if (subType == EXASolutionHierarchyEnum.TABLE)
            return lader.loadTables(this);
        // A system schema answers every other sub-type with an empty list and never calls the
        // lader.
        if (isSystemSchema())
            return Collections.emptyList();
        if (subType == EXASolutionHierarchyEnum.VIEW)
            return lader.loadViews(this);
        // Any sub-type other than TABLE or VIEW falls through to here and gets the script list.
        return lader.loadScripts(this);
    }
}

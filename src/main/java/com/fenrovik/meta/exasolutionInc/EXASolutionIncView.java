/*
 * View node that hands column loading to the lader it was built with, passing itself as the view
 * whose columns are read.
 */
package com.fenrovik.meta.exasolutionInc;

import java.util.List;

import com.fenrovik.jdbc.ConnectionException;
import com.fenrovik.meta.HierarchyNode;
import com.fenrovik.meta.exasolution.EXASolutionHierarchyEnum;
import com.fenrovik.meta.exasolution.EXASolutionSchema;
import com.fenrovik.meta.exasolution.EXASolutionView;

/**
 * A view that reads its columns when they are first asked for.
 */
public class EXASolutionIncView extends EXASolutionView {

    /**
     * The same kind of lader as the table and schema nodes hold.
     */
    private final EXASolutionIncMetaInformationLader lader;

    public EXASolutionIncView(EXASolutionIncMetaInformationLader lader, EXASolutionSchema schema, String name, String owner, String text, String comment) {
        super(schema, name, owner, text, comment);
        this.lader = lader;
    }

    @Override
    protected List<? extends HierarchyNode> loadSubElements(EXASolutionHierarchyEnum subType) throws ConnectionException {
        // subType is ignored, so every request returns this view's columns from the lader.
        return lader.loadColumns(this);
    }
}

/*
 * View node whose stored text is the full CREATE VIEW statement. It shows that text, ends it with
 * a semicolon for DDL, and rewrites it to CREATE OR REPLACE for the editor.
 */
package com.fenrovik.meta.exasolution;

import java.awt.Component;

import com.fenrovik.meta.View;

/**
 * A view with its columns and its text (the complete CREATE VIEW statement).
 */
public abstract class EXASolutionView extends EXASolutionRelation implements View {

    private final String text;

    protected EXASolutionView(EXASolutionSchema schema, String name, String owner, String text, String comment) {
        super(EXASolutionHierarchyEnum.VIEW, schema, name, owner, comment);
        // A null text becomes empty, so the DDL is then just ";\n" and shouldShowText is false.
        this.text = text == null ? "" : text;
    }

    @Override
    protected String getIconName() {
        return "table_zoom";
    }

    @Override
    protected Object[] getInfoRows() {
        return new Object[] { "Owner", owner, "Comment", getComment() };
    }

    @Override
    public String getShowText(Component parent) {
        return text;
    }

    @Override
    public String getCreateDDLText() {
        // Trailing whitespace is ignored in the test but kept in the output; "CREATE VIEW V AS
        // SELECT 1" gains ";\n", while "...1; " only gains "\n".
        return text.trim().endsWith(";") ? text + "\n" : text + ";\n";
    }

    /**
     * The view text as CREATE OR REPLACE statement.
     */
    @Override
    public String getEditorText(Component parent) {
        return createOrReplace(text);
    }
}

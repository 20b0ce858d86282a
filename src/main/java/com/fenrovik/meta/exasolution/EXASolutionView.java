package com.fenrovik.meta.exasolution;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.fenrovik.jdbc.ConnectionException;
import com.fenrovik.meta.HierarchyNode;
import com.fenrovik.meta.View;

/**
 * A view with its columns and its text (the complete CREATE VIEW statement).
 */
public abstract class EXASolutionView extends EXASolutionInternalNode implements View {

    private static final Pattern CREATE_VIEW = Pattern.compile("^\\s*CREATE\\s+(?:OR\\s+REPLACE\\s+)?", Pattern.CASE_INSENSITIVE);

    private final String owner;
    private final String text;

    protected EXASolutionView(EXASolutionSchema schema, String name, String owner, String text, String comment) {
        super(EXASolutionHierarchyEnum.VIEW, schema, name, comment);
        this.owner = owner;
        this.text = text == null ? "" : text;
    }

    public String getOwner() {
        return owner;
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

    @Override
    protected String getIconName() {
        return "table_zoom";
    }

    @Override
    protected Object[] getInfoRows() {
        return new Object[] { "Owner", owner, "Comment", getComment() };
    }

    @Override
    public boolean shouldShowText() {
        return true;
    }

    @Override
    public String getShowText(Component parent) {
        return text;
    }

    @Override
    public boolean shouldShowCreateDDLText() {
        return true;
    }

    @Override
    public String getCreateDDLText() {
        return text.trim().endsWith(";") ? text + "\n" : text + ";\n";
    }

    /**
     * The view text as CREATE OR REPLACE statement.
     */
    @Override
    public String getEditorText(Component parent) {
        final Matcher m = CREATE_VIEW.matcher(text);
        return m.lookingAt() ? "CREATE OR REPLACE " + text.substring(m.end()) : text;
    }

    @Override
    public boolean shouldShowDropText() {
        return true;
    }

    @Override
    public String getDropText() {
        return "DROP VIEW " + getQualifiedName() + ";";
    }

    @Override
    public boolean shouldShowRenameText() {
        return true;
    }

    @Override
    public String getRenameText() {
        return "RENAME VIEW " + getQualifiedName() + " TO new_name;";
    }
}

package com.fenrovik.meta.exasolution;

import com.fenrovik.meta.Column;
import com.fenrovik.meta.HierarchyInternalNode;

/**
 * A column of a table or view.
 */
public class EXASolutionColumn extends EXASolutionNode implements Column {

    private final String columnType;
    private final boolean nullable;
    private final boolean distributionKey;
    private final String defaultValue;
    private final boolean identity;

    /**
     * @param parent the table or view
     * @param columnType the type as the database writes it, e.g. VARCHAR(100) UTF8
     */
    public EXASolutionColumn(HierarchyInternalNode parent, String name, String columnType, boolean nullable, boolean distributionKey, String defaultValue, boolean identity, String comment) {
        super(EXASolutionHierarchyEnum.COLUMN, parent, name, comment);
        this.columnType = columnType;
        this.nullable = nullable;
        this.distributionKey = distributionKey;
        this.defaultValue = defaultValue;
        this.identity = identity;
    }

    public String getColumnType() {
        return columnType;
    }

    public boolean isDistributionKey() {
        return distributionKey;
    }

    /**
     * The definition of the column as in CREATE TABLE, without name and comment: type, default, identity, NOT NULL.
     */
    public String getDefinition() {
        // For example, VARCHAR(100) UTF8 with default 'x', not nullable, gives "VARCHAR(100) UTF8
        // DEFAULT 'x' NOT NULL".
        final StringBuilder b = new StringBuilder(columnType);
        // The default is appended unchanged, so it must already be SQL text.
        if (defaultValue != null)
            b.append(" DEFAULT ").append(defaultValue);
        if (identity)
            b.append(" IDENTITY");
        if (!nullable)
            b.append(" NOT NULL");
        return b.toString();
    }

    /**
     * The table (or view) as written in SQL, qualified by its schema.
     */
    public String getTableName() {
        // The parent must be an EXASolutionNode, or the cast throws.
        return ((EXASolutionNode) getPrimaryPosition()).getQualifiedName();
    }

    @Override
    public String getQualifiedName() {
        // The column name is quoted only when needed.
        return getTableName() + "." + IdentifierUtils.quoteIfNeccessary(getName());
    }

    @Override
    protected String getIconName() {
        return "column_ok";
    }

    @Override
    protected Object[] getInfoRows() {
        // Label and value alternate. For identity and distribution key, false is given as null.
        return new Object[] { "Type", columnType, "Nullable", nullable, "Default", defaultValue, "Identity", identity ? Boolean.TRUE : null,
                "Distribution key", distributionKey ? Boolean.TRUE : null, "Comment", getComment() };
    }

    @Override
    public boolean shouldShowDropText() {
        // ALTER TABLE applies only to tables, so columns of views get no drop or rename text.
        return getPrimaryPosition() instanceof EXASolutionTable;
    }

    @Override
    public String getDropText() {
        return "ALTER TABLE " + getTableName() + " DROP COLUMN " + IdentifierUtils.quoteIfNeccessary(getName()) + ";";
    }

    @Override
    public boolean shouldShowRenameText() {
        return getPrimaryPosition() instanceof EXASolutionTable;
    }

    @Override
    public String getRenameText() {
        return "ALTER TABLE " + getTableName() + " RENAME COLUMN " + IdentifierUtils.quoteIfNeccessary(getName()) + " TO new_name;";
    }
}

/*
 * Table node of a schema. Its columns come from the cached COLUMN level of the relation, and its
 * DDL is assembled from them. The owner and row count are kept as read, and either may be null.
 */
package com.fenrovik.meta.exasolution;

import java.util.ArrayList;
import java.util.List;

import com.fenrovik.meta.Table;

/**
 * A table with its columns.
 */
public abstract class EXASolutionTable extends EXASolutionRelation implements Table {

    private final String rowCount;

    protected EXASolutionTable(EXASolutionSchema schema, String name, String owner, String rowCount, String comment) {
        super(EXASolutionHierarchyEnum.TABLE, schema, name, owner, comment);
        this.rowCount = rowCount;
    }

    @Override
    protected String getIconName() {
        return "table";
    }

    @Override
    protected Object[] getInfoRows() {
        // The row count is a string as read, null for the tables of system schemas; getInfo drops
        // rows whose value is null.
        return new Object[] { "Owner", owner, "Rows", rowCount, "Comment", getComment() };
    }

    /**
     * CREATE TABLE with the columns, their defaults, constraints and comments and the distribution key.
     */
    @Override
    public String getCreateDDLText() throws Exception {
        final StringBuilder b = new StringBuilder("CREATE TABLE ").append(getQualifiedName()).append(" (");
        final List<String> distributionKey = new ArrayList<String>();
        // The first column follows a newline and indentation, and every later part (including
        // DISTRIBUTE BY) follows a comma. E.g. columns A (distribution key) and B give "(\n    A
        // INT,\n    B ...,\n    DISTRIBUTE BY A\n)".
        String separator = "\n    ";
        for (EXASolutionColumn c : getColumns()) {
            b.append(separator).append(IdentifierUtils.quoteIfNeccessary(c.getName())).append(' ').append(c.getDefinition());
            if (c.getComment() != null)
                b.append(" COMMENT IS ").append(literal(c.getComment()));
            if (c.isDistributionKey())
                distributionKey.add(IdentifierUtils.quoteIfNeccessary(c.getName()));
            separator = ",\n    ";
        }
        // With no columns the separator is never switched and the key list stays empty, giving
        // "CREATE TABLE T (\n);\n".
        if (!distributionKey.isEmpty())
            b.append(separator).append("DISTRIBUTE BY ").append(String.join(", ", distributionKey));
        b.append("\n)");
        if (getComment() != null)
            b.append(" COMMENT IS ").append(literal(getComment()));
        return b.append(";\n").toString();
    }
}

package com.fenrovik.meta.exasolution;

import java.util.ArrayList;
import java.util.List;

import com.fenrovik.jdbc.ConnectionException;
import com.fenrovik.meta.HierarchyNode;
import com.fenrovik.meta.Table;

/**
 * A table with its columns.
 */
public abstract class EXASolutionTable extends EXASolutionInternalNode implements Table {

    private final String owner;
    private final String rowCount;

    protected EXASolutionTable(EXASolutionSchema schema, String name, String owner, String rowCount, String comment) {
        super(EXASolutionHierarchyEnum.TABLE, schema, name, comment);
        this.owner = owner;
        this.rowCount = rowCount;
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
        return "table";
    }

    @Override
    protected Object[] getInfoRows() {
        return new Object[] { "Owner", owner, "Rows", rowCount, "Comment", getComment() };
    }

    @Override
    public boolean shouldShowCreateDDLText() {
        return true;
    }

    /**
     * CREATE TABLE with the columns, their defaults, constraints and comments and the distribution key.
     */
    @Override
    public String getCreateDDLText() throws Exception {
        final StringBuilder b = new StringBuilder("CREATE TABLE ").append(getQualifiedName()).append(" (");
        final List<String> distributionKey = new ArrayList<String>();
        String separator = "\n    ";
        for (EXASolutionColumn c : getColumns()) {
            b.append(separator).append(IdentifierUtils.quoteIfNeccessary(c.getName())).append(' ').append(c.getDefinition());
            if (c.getComment() != null)
                b.append(" COMMENT IS ").append(literal(c.getComment()));
            if (c.isDistributionKey())
                distributionKey.add(IdentifierUtils.quoteIfNeccessary(c.getName()));
            separator = ",\n    ";
        }
        if (!distributionKey.isEmpty())
            b.append(separator).append("DISTRIBUTE BY ").append(String.join(", ", distributionKey));
        b.append("\n)");
        if (getComment() != null)
            b.append(" COMMENT IS ").append(literal(getComment()));
        return b.append(";\n").toString();
    }

    @Override
    public boolean shouldShowDropText() {
        return true;
    }

    @Override
    public String getDropText() {
        return "DROP TABLE " + getQualifiedName() + ";";
    }

    @Override
    public boolean shouldShowRenameText() {
        return true;
    }

    @Override
    public String getRenameText() {
        return "RENAME TABLE " + getQualifiedName() + " TO new_name;";
    }
}

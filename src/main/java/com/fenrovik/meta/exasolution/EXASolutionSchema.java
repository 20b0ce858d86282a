package com.fenrovik.meta.exasolution;

import java.util.ArrayList;
import java.util.List;

import com.fenrovik.jdbc.ConnectionException;
import com.fenrovik.meta.HierarchyNode;

/**
 * A schema with its tables, views and scripts. The system schemas (SYS, EXA_STATISTICS) hold only tables.
 */
public abstract class EXASolutionSchema extends EXASolutionInternalNode {

    private final String owner;
    /**
     * True only for SYS and EXA_STATISTICS. It decides how tables and columns are read and hides
     * the create text.
     */
    private final boolean systemSchema;

    protected EXASolutionSchema(EXASolutionDatabase database, String name, String owner, String comment, boolean systemSchema) {
        super(EXASolutionHierarchyEnum.SCHEMA, database, name, comment);
        this.owner = owner;
        this.systemSchema = systemSchema;
    }

    public String getOwner() {
        return owner;
    }

    /**
     * Whether this is one of the system schemas SYS and EXA_STATISTICS.
     */
    public boolean isSystemSchema() {
        return systemSchema;
    }

    /**
     * A new list of the tables of the schema.
     */
    public List<EXASolutionTable> getTables() throws ConnectionException {
        final List<EXASolutionTable> list = new ArrayList<EXASolutionTable>();
        for (HierarchyNode node : getLoadedSubElements(EXASolutionHierarchyEnum.TABLE))
            list.add((EXASolutionTable) node);
        return list;
    }

    /**
     * A new list of the views of the schema.
     */
    public List<EXASolutionView> getViews() throws ConnectionException {
        final List<EXASolutionView> list = new ArrayList<EXASolutionView>();
        for (HierarchyNode node : getLoadedSubElements(EXASolutionHierarchyEnum.VIEW))
            list.add((EXASolutionView) node);
        return list;
    }

    /**
     * The table of the given name as typed (quoted or not), or null.
     */
    public EXASolutionTable getTable(String name) throws ConnectionException {
        // First as typed, matched exactly or folded to upper case; then without quotes, so "my t"
        // finds my t.
        EXASolutionTable table = (EXASolutionTable) getSubElement(EXASolutionHierarchyEnum.TABLE, name);
        if (table == null)
            table = (EXASolutionTable) getSubElement(EXASolutionHierarchyEnum.TABLE, IdentifierUtils.unquoteIfQuoted(name));
        return table;
    }

    @Override
    protected String getIconName() {
        return "enttity_relationship_model";
    }

    @Override
    protected Object[] getInfoRows() {
        return new Object[] { "Owner", owner, "Comment", getComment() };
    }

    @Override
    public boolean shouldShowCreateDDLText() {
        return !systemSchema;
    }

    /**
     * CREATE SCHEMA followed by the DDL of the tables, views and scripts of the schema.
     */
    @Override
    public String getCreateDDLText() throws Exception {
        final StringBuilder b = new StringBuilder("CREATE SCHEMA ").append(getQualifiedName()).append(";\n");
        // The comment is a separate statement after CREATE SCHEMA.
        if (getComment() != null)
            b.append("COMMENT ON SCHEMA ").append(getQualifiedName()).append(" IS ").append(literal(getComment())).append(";\n");
        // The EnumSet order puts tables before views and views before scripts, so views follow the
        // tables they may read.
        for (EXASolutionHierarchyEnum t : getType().subHierarchy()) {
            for (HierarchyNode node : getLoadedSubElements(t))
                b.append("\n").append(((EXASolutionNode) node).getCreateDDLText());
        }
        return b.toString();
    }

    @Override
    public String getDropText() {
        // CASCADE also drops the objects inside the schema.
        return "DROP SCHEMA " + getQualifiedName() + " CASCADE;";
    }
}

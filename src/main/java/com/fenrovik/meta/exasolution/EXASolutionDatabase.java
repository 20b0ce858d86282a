/*
 * Root of the metadata tree, holding the database name and the loader. Each of its four child
 * kinds (schemas, users, roles and connections) is fetched from the loader on first request,
 * through the caching in the inherited getLoadedSubElements. The two system schemas are then
 * looked up by name in that cached schema list.
 */
package com.fenrovik.meta.exasolution;

import java.util.List;

import com.fenrovik.jdbc.ConnectionException;
import com.fenrovik.meta.HierarchyNode;
import com.fenrovik.meta.exasolutionInc.EXASolutionIncMetaInformationLader;

/**
 * The database, the main element of the hierarchy. Its schemas include the system schemas SYS and EXA_STATISTICS.
 */
public class EXASolutionDatabase extends EXASolutionInternalNode {

    public static final String SYSTEM_SCHEMA = "SYS";
    public static final String STATISTICS_SCHEMA = "EXA_STATISTICS";

    private final EXASolutionIncMetaInformationLader lader;

    public EXASolutionDatabase(EXASolutionIncMetaInformationLader lader, String name) {
        // Kind DATABASE with no parent and no comment; children test for a database parent in
        // getQualifiedName, so schemas, users, roles and connections are written without a
        // qualifier.
        super(EXASolutionHierarchyEnum.DATABASE, null, name, null);
        this.lader = lader;
    }

    @Override
    protected List<? extends HierarchyNode> loadSubElements(EXASolutionHierarchyEnum subType) throws ConnectionException {
        switch (subType) {
        case SCHEMA:
            return lader.loadSchemas(this);
        case USER:
            return lader.loadUsers(this);
        case ROLE:
            return lader.loadRoles(this);
        // Only the four kinds of the DATABASE sub-hierarchy reach this method, so the default
        // branch serves CONNECTION alone.
        default:
            return lader.loadConnections(this);
        }
    }

    /**
     * The schema SYS.
     */
    public EXASolutionSchema getSystemSchema() throws ConnectionException {
        // Loads the schemas if they are not yet cached, then matches the name exactly and
        // afterwards in upper case; it returns null if no schema matches.
        return (EXASolutionSchema) getSubElement(EXASolutionHierarchyEnum.SCHEMA, SYSTEM_SCHEMA);
    }

    /**
     * The schema EXA_STATISTICS.
     */
    public EXASolutionSchema getStatisticsSchema() throws ConnectionException {
        return (EXASolutionSchema) getSubElement(EXASolutionHierarchyEnum.SCHEMA, STATISTICS_SCHEMA);
    }

    @Override
    protected String getIconName() {
        return "database";
    }

    @Override
    protected Object[] getInfoRows() {
        return new Object[] { "Database", getName() };
    }
}

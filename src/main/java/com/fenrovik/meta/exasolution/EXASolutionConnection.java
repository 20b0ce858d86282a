package com.fenrovik.meta.exasolution;

/**
 * A connection object (the address and credentials of an outside data source). Its "create" text is a template for
 * a new connection.
 */
public class EXASolutionConnection extends EXASolutionNode {

    final String created;

    public EXASolutionConnection(EXASolutionDatabase database, String name, String created, String comment) {
        super(EXASolutionHierarchyEnum.CONNECTION, database, name, comment);
        this.created = created;
    }

    @Override
    protected String getIconName() {
        return "connection_connect";
    }

    @Override
    protected Object[] getInfoRows() {
        return new Object[] { "Creation date", created, "Comment", getComment() };
    }

    @Override
    public boolean shouldShowCreateDDLText() {
        return true;
    }

    @Override
    public String getCreateDDLText() {
        return "CREATE CONNECTION new_connection TO '<connection string>' USER '<user>' IDENTIFIED BY '<password>';";
    }

    @Override
    public boolean shouldShowDropText() {
        return true;
    }

    @Override
    public String getDropText() {
        return "DROP CONNECTION " + IdentifierUtils.quoteIfNeccessary(getName()) + ";";
    }

    @Override
    public boolean shouldShowRenameText() {
        return true;
    }

    @Override
    public String getRenameText() {
        return "RENAME CONNECTION " + IdentifierUtils.quoteIfNeccessary(getName()) + " TO new_name;";
    }
}

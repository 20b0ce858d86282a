package com.fenrovik.meta.exasolution;

import com.fenrovik.meta.Role;

/**
 * A database role. Its "create" text is a template for a new role.
 */
public class EXASolutionRole extends EXASolutionNode implements Role {

    private final String created;

    public EXASolutionRole(EXASolutionDatabase database, String name, String created, String comment) {
        super(EXASolutionHierarchyEnum.ROLE, database, name, comment);
        this.created = created;
    }

    @Override
    protected String getIconName() {
        return "group_add";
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
        return "CREATE ROLE new_role;";
    }

    @Override
    public boolean shouldShowDropText() {
        return true;
    }

    @Override
    public String getDropText() {
        return "DROP ROLE " + IdentifierUtils.quoteIfNeccessary(getName()) + ";";
    }

    @Override
    public boolean shouldShowRenameText() {
        return true;
    }

    @Override
    public String getRenameText() {
        return "RENAME ROLE " + IdentifierUtils.quoteIfNeccessary(getName()) + " TO new_name;";
    }
}

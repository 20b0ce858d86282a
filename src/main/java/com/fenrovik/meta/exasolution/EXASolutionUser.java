package com.fenrovik.meta.exasolution;

import com.fenrovik.meta.User;

/**
 * A database user. Its "create" text is a template for a new user.
 */
public class EXASolutionUser extends EXASolutionNode implements User {

    private final String created;

    public EXASolutionUser(EXASolutionDatabase database, String name, String created, String comment) {
        super(EXASolutionHierarchyEnum.USER, database, name, comment);
        this.created = created;
    }

    @Override
    protected String getIconName() {
        return "user";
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
        return "CREATE USER new_user IDENTIFIED BY \"password\";";
    }

    @Override
    public boolean shouldShowDropText() {
        return true;
    }

    @Override
    public String getDropText() {
        return "DROP USER " + IdentifierUtils.quoteIfNeccessary(getName()) + ";";
    }

    @Override
    public boolean shouldShowRenameText() {
        return true;
    }

    @Override
    public String getRenameText() {
        return "RENAME USER " + IdentifierUtils.quoteIfNeccessary(getName()) + " TO new_name;";
    }
}

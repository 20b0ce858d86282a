package com.fenrovik.meta.exasolution;

/**
 * A connection object whose address and user the current user may see (and alter).
 */
public class EXASolutionConnectionEditable extends EXASolutionConnection {

    private final String connectionString;
    private final String userName;

    public EXASolutionConnectionEditable(EXASolutionDatabase database, String name, String created, String comment, String connectionString, String userName) {
        super(database, name, created, comment);
        // Never null: the loader makes this kind only when the session reports a connection
        // string.
        this.connectionString = connectionString;
        this.userName = userName;
    }

    @Override
    protected Object[] getInfoRows() {
        return new Object[] { "Connection string", connectionString, "User", userName, "Creation date", created, "Comment", getComment() };
    }

    /**
     * A template for a new connection to the same address as the same user.
     */
    @Override
    public String getCreateDDLText() {
        // The user may be null, and literal() needs a string, so a missing user gives ''.
        return "CREATE CONNECTION new_connection TO " + literal(connectionString) + " USER " + literal(userName == null ? "" : userName) + " IDENTIFIED BY '<password>';";
    }
}

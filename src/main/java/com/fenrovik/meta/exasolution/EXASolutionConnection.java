package com.fenrovik.meta.exasolution;

/**
 * A connection object (the address and credentials of an outside data source). Its "create" text is a template for
 * a new connection.
 */
public class EXASolutionConnection extends EXASolutionDatabaseObject {

    /**
     * The same template for every connection: it does not use this object's name or address.
     */
    public EXASolutionConnection(EXASolutionDatabase database, String name, String created, String comment) {
        super(EXASolutionHierarchyEnum.CONNECTION, database, name, created, comment, "connection_connect",
                "CREATE CONNECTION new_connection TO '<connection string>' USER '<user>' IDENTIFIED BY '<password>';");
    }
}

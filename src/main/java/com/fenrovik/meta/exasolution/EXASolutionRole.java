package com.fenrovik.meta.exasolution;

import com.fenrovik.meta.Role;

/**
 * A database role. Its "create" text is a template for a new role.
 */
public class EXASolutionRole extends EXASolutionDatabaseObject implements Role {

    public EXASolutionRole(EXASolutionDatabase database, String name, String created, String comment) {
        // "group_add" is the icon name; the template does not use this role's name.
        super(EXASolutionHierarchyEnum.ROLE, database, name, created, comment, "group_add", "CREATE ROLE new_role;");
    }
}

package com.fenrovik.meta.exasolution;

import com.fenrovik.meta.User;

/**
 * A database user. Its "create" text is a template for a new user.
 */
public class EXASolutionUser extends EXASolutionDatabaseObject implements User {

    public EXASolutionUser(EXASolutionDatabase database, String name, String created, String comment) {
        // "user" is the icon name; the template does not use this user's name and holds a
        // placeholder password.
        super(EXASolutionHierarchyEnum.USER, database, name, created, comment, "user", "CREATE USER new_user IDENTIFIED BY \"password\";");
    }
}

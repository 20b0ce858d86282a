package com.fenrovik.meta.exasolution;

/**
 * A user, role or connection of the database: an object with a creation date, whose "create" text is a template
 * for a new one.
 */
abstract class EXASolutionDatabaseObject extends EXASolutionNode {

    /**
     * May be null; the info table then leaves out the creation date.
     */
    final String created;
    private final String iconName;
    private final String template;

    EXASolutionDatabaseObject(EXASolutionHierarchyEnum type, EXASolutionDatabase database, String name, String created, String comment,
            String iconName, String template) {
        super(type, database, name, comment);
        this.created = created;
        this.iconName = iconName;
        this.template = template;
    }

    @Override
    protected String getIconName() {
        return iconName;
    }

    @Override
    protected Object[] getInfoRows() {
        return new Object[] { "Creation date", created, "Comment", getComment() };
    }

    @Override
    public String getCreateDDLText() {
        // The same template for every object of a kind; it does not use this object's name.
        return template;
    }
}

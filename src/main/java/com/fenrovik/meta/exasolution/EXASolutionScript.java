package com.fenrovik.meta.exasolution;

import java.awt.Component;

/**
 * A script of a schema with its text (the complete CREATE SCRIPT statement).
 */
public class EXASolutionScript extends EXASolutionNode {

    private final String owner;
    private final String scriptType;
    private final String language;
    private final String text;

    public EXASolutionScript(EXASolutionSchema schema, String name, String owner, String scriptType, String language, String text, String comment) {
        super(EXASolutionHierarchyEnum.SCRIPT, schema, name, comment);
        this.owner = owner;
        this.scriptType = scriptType;
        this.language = language;
        // A null text becomes empty, so shouldShowText is false and the create text is just the
        // slash line.
        this.text = text == null ? "" : text;
    }

    /**
     * The language as stored (e.g. LUA, R, PYTHON), or null.
     */
    public String getLanguage() {
        return language;
    }

    @Override
    protected String getIconName() {
        return "text_box";
    }

    @Override
    protected Object[] getInfoRows() {
        return new Object[] { "Owner", owner, "Type", scriptType, "Language", language, "Comment", getComment() };
    }

    @Override
    public String getShowText(Component parent) {
        return text;
    }

    /**
     * The script text ended by a line holding a slash.
     */
    @Override
    public String getCreateDDLText() {
        // A slash line ends the statement, since the script body may hold semicolons of its own.
        return text + "\n/\n";
    }

    /**
     * The script text as CREATE OR REPLACE statement.
     */
    @Override
    public String getEditorText(Component parent) {
        // Unlike the view's editor text, this one keeps the closing slash.
        return createOrReplace(text) + "\n/\n";
    }
}

package com.fenrovik.meta.exasolution;

import java.awt.Component;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.fenrovik.configurationserver.IconProvider;
import com.fenrovik.configurationserver.IconProviderUtils;
import com.fenrovik.configurationserver.info.SpawnInfo;
import com.fenrovik.meta.HierarchyInternalNode;
import com.fenrovik.meta.HierarchyNode;

/**
 * A database object: its kind, the node it belongs to, its raw name and its comment. A node is equal only to itself:
 * each load of a level, and each connection, has nodes of its own.
 */
public abstract class EXASolutionNode implements HierarchyNode, SpawnInfo {

    /**
     * Matches a leading CREATE or CREATE OR REPLACE in any case, with any blanks before and
     * between the words.
     */
    private static final Pattern CREATE = Pattern.compile("^\\s*CREATE\\s+(?:OR\\s+REPLACE\\s+)?", Pattern.CASE_INSENSITIVE);

    private final EXASolutionHierarchyEnum nodeType;
    private final HierarchyInternalNode parent;
    private final String name;
    private final String comment;
    /**
     * Created on first use, so that the console never loads Swing.
     */
    private IconProvider icon;

    protected EXASolutionNode(EXASolutionHierarchyEnum nodeType, HierarchyInternalNode parent, String name, String comment) {
        this.nodeType = nodeType;
        this.parent = parent;
        this.name = name;
        this.comment = comment;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public HierarchyInternalNode getPrimaryPosition() {
        return parent;
    }

    /**
     * The comment of the object, or null.
     */
    public String getComment() {
        return comment;
    }

    /**
     * The name of the icon of the object.
     */
    protected abstract String getIconName();

    @Override
    public synchronized IconProvider getIcon() {
        if (icon == null)
            icon = IconProviderUtils.getIconshockIconProvider(getIconName());
        return icon;
    }

    /**
     * The rows of the info table: pairs of label and value; rows with a null value are left out.
     */
    protected abstract Object[] getInfoRows();

    @Override
    public String getInfo() {
        // The name is escaped too, since object names may hold <, > or &.
        final StringBuilder b = new StringBuilder("<html><body><b>").append(html(name)).append("</b><table>");
        final Object[] rows = getInfoRows();
        // rows holds label and value pairs, so its length must be even.
        for (int i = 0; i < rows.length; i += 2) {
            if (rows[i + 1] != null)
                b.append("<tr><td>").append(html(rows[i].toString())).append(":</td><td>").append(html(rows[i + 1].toString())).append("</td></tr>");
        }
        return b.append("</table></body></html>").toString();
    }

    private static String html(String s) {
        // & is replaced first; otherwise the & of the other entities would be escaped again.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * The name as written in SQL, qualified by the name of the parent (e.g. SCHEMA.TABLE) unless that is the database.
     */
    public String getQualifiedName() {
        // Children of the database (schemas, users, roles, connections) are named alone, e.g. DROP
        // ROLE R;
        if (parent instanceof EXASolutionDatabase)
            return IdentifierUtils.quoteIfNeccessary(name);
        return IdentifierUtils.quoteIfNeccessary(parent.getName()) + "." + IdentifierUtils.quoteIfNeccessary(name);
    }

    /**
     * The CREATE statement as CREATE OR REPLACE statement.
     */
    static String createOrReplace(String text) {
        final Matcher m = CREATE.matcher(text);
        // "create view V as ..." gives "CREATE OR REPLACE view V as ...". Text that does not start
        // with CREATE is returned unchanged.
        return m.lookingAt() ? "CREATE OR REPLACE " + text.substring(m.end()) : text;
    }

    /**
     * The string as an SQL string literal.
     */
    protected static String literal(String s) {
        // Doubles each single quote: O'Brien gives 'O''Brien'.
        return "'" + s.replace("'", "''") + "'";
    }

    /**
     * An object shows its text (e.g. the CREATE statement of a view) when it has one.
     */
    @Override
    public boolean shouldShowText() {
        // Calls getShowText with a null component, so overrides must not rely on it.
        return getShowText(null).length() > 0;
    }

    @Override
    public String getShowText(Component parent) {
        return "";
    }

    /**
     * Every object but the database and the columns has a "create" text.
     */
    @Override
    public boolean shouldShowCreateDDLText() {
        return nodeType != EXASolutionHierarchyEnum.DATABASE && nodeType != EXASolutionHierarchyEnum.COLUMN;
    }

    @Override
    public String getCreateDDLText() throws Exception {
        return "";
    }

    /**
     * Every object but the database is dropped and renamed by the keyword of its kind; a column has texts of its own.
     */
    @Override
    public boolean shouldShowDropText() {
        return nodeType != EXASolutionHierarchyEnum.DATABASE;
    }

    @Override
    public String getDropText() throws Exception {
        // The constant name is the SQL keyword, e.g. DROP TABLE S.T; or DROP CONNECTION C;
        return "DROP " + nodeType + " " + getQualifiedName() + ";";
    }

    @Override
    public boolean shouldShowRenameText() {
        return shouldShowDropText();
    }

    @Override
    public String getRenameText() throws Exception {
        return "RENAME " + nodeType + " " + getQualifiedName() + " TO new_name;";
    }

    @Override
    public String getEditorText(Component parent) {
        return null;
    }

    @Override
    public String toString() {
        return name;
    }
}

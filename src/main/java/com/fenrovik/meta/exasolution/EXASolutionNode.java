package com.fenrovik.meta.exasolution;

import java.awt.Component;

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
        final StringBuilder b = new StringBuilder("<html><body><b>").append(html(name)).append("</b><table>");
        final Object[] rows = getInfoRows();
        for (int i = 0; i < rows.length; i += 2) {
            if (rows[i + 1] != null)
                b.append("<tr><td>").append(html(rows[i].toString())).append(":</td><td>").append(html(rows[i + 1].toString())).append("</td></tr>");
        }
        return b.append("</table></body></html>").toString();
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * The name as written in SQL, qualified by the name of the parent (e.g. SCHEMA.TABLE).
     */
    public String getQualifiedName() {
        return IdentifierUtils.quoteIfNeccessary(parent.getName()) + "." + IdentifierUtils.quoteIfNeccessary(name);
    }

    /**
     * The string as an SQL string literal.
     */
    protected static String literal(String s) {
        return "'" + s.replace("'", "''") + "'";
    }

    @Override
    public boolean shouldShowText() {
        return false;
    }

    @Override
    public String getShowText(Component parent) {
        return "";
    }

    @Override
    public boolean shouldShowCreateDDLText() {
        return false;
    }

    @Override
    public String getCreateDDLText() throws Exception {
        return "";
    }

    @Override
    public boolean shouldShowDropText() {
        return false;
    }

    @Override
    public String getDropText() throws Exception {
        return "";
    }

    @Override
    public boolean shouldShowRenameText() {
        return false;
    }

    @Override
    public String getRenameText() throws Exception {
        return "";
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

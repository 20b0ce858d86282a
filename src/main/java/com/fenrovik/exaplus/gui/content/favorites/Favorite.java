/*
 * Leaf of the favorites tree that holds a statement text alongside the inherited name and
 * shortcut. It writes and reads one "favorite" element whose "statement" attribute carries the
 * text, and it copies itself for deep copies of the tree.
 */
package com.fenrovik.exaplus.gui.content.favorites;

import com.fenrovik.configurationserver.IconProvider;
import com.fenrovik.configurationserver.IconProviderUtils;
import com.fenrovik.configurationserver.execeptions.ConfigFileException;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Favorite extends AbstractFavoriteNode {

    public static final IconProvider favoriteIcon = IconProviderUtils.getIconshockIconProvider("favorites");

    String stmt = null;

    public Favorite() {
    }

    /**
     * A leaf always reports an empty, unmodifiable child list.
     */
    public List<FavoriteNode> getChildren() {
        return Collections.emptyList();
    }

    public IconProvider getIcon() {
        return favoriteIcon;
    }

    public String getText() {
        return name;
    }

    public boolean isLeaf() {
        return true;
    }

    public FavoriteNode copy() {
        Favorite n = new Favorite();
        copyTo(n);
        return n;
    }

    /**
     * Adds the statement to the base name and shortcut copy.
     */
    public void copyTo(Favorite n) {
        super.copyTo(n);
        n.stmt = stmt;
    }

    public void addToNode(Document doc, Element prentEle) {
        Element e = doc.createElement("favorite");
        super.addValues(e);
        e.setAttribute("statement", stmt);
        prentEle.appendChild(e);    }

    public void deserialize(Element fE, Collection<ConfigFileException> errors) {
        // The statement is read first, so it is kept even when the base method returns early on a
        // bad shortcut number.
        stmt = fE.getAttribute("statement");
        super.deserialize(fE, errors);
    }

    public String getStatement() {
        return stmt;
    }

    @Override
    public String toString() {
        // Returns the statement rather than the name, so it is null when no statement was set.
        return stmt;
    }

    public String toString(String prefix) {
        return prefix + stmt;
    }

    public void setStatement(String text) {
        this.stmt = text;
    }

}

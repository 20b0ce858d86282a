/*
 * Represents a folder in the favorites tree as an ordered list of child nodes, either Favorites or
 * nested Directories. It writes and rebuilds nested "directory" and "favorite" XML elements and
 * offers recursive queries that collect all favorites, all shortcuts or a map from shortcut to
 * node, plus a containment test by identity. Because Directory extends Favorite, a directory also
 * passes instanceof Favorite checks, which decides the order of tests in the queries.
 */
package com.fenrovik.exaplus.gui.content.favorites;

import com.fenrovik.configurationserver.IconProvider;
import com.fenrovik.configurationserver.IconProviderUtils;
import com.fenrovik.configurationserver.execeptions.ConfigFileException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.KeyStroke;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Directory extends Favorite {
    public static IconProvider directoryIcon = IconProviderUtils.getIconshockIconProvider("folder");
    List<FavoriteNode> children = new ArrayList<FavoriteNode>();

    public List<FavoriteNode> getChildren() {
        return children;
    }

    public IconProvider getIcon() {
        return directoryIcon;

    }

    public String getText() {
        return name;
    }

    public boolean isLeaf() {
        return false;
    }

    public void clear() {
        children.clear();
    }

    /**
     * Deep copy: each child is copied with copy() and appended to n's existing children, which are
     * not cleared first.
     */
    public void copyTo(Directory n) {
        super.copyTo(n);
        for (FavoriteNode fN : children) {
            n.children.add(fN.copy());
        }
    }

    public FavoriteNode copy() {
        Directory n = new Directory();
        n.setName(name);
        copyTo(n);
        return n;
    }

    /**
     * Writes the children directly under parentEle, with no element for this directory itself.
     */
    public void serialize(Document doc, Element parentEle, Collection<ConfigFileException> errors) {
        for (FavoriteNode fC : children) {
            fC.addToNode(doc, parentEle);
        }
    }

    /**
     * One "directory" element holding name and shortcut attributes, with the children nested in
     * list order.
     */
    public void addToNode(Document doc, Element prentEle) {
        Element e = doc.createElement("directory");
        super.addValues(e);
        for (FavoriteNode fC : children) {
            fC.addToNode(doc, e);
        }
        prentEle.appendChild(e);
    }

    /**
     * Element names match without regard to case; text nodes and other element names are skipped,
     * and children are appended to any already present.
     */
    public void deserialize(Element fE, Collection<ConfigFileException> errors) {
        super.deserialize(fE, errors);

        for (Node fC = fE.getFirstChild(); fC != null; fC = fC.getNextSibling()) {
            if (!(fC instanceof Element)) {
                continue;
            }
            if (fC.getNodeName().equalsIgnoreCase("directory")) {
                Directory fD = new Directory();
                fD.deserialize((Element) fC, errors);
                add(fD);
            }
            if (fC.getNodeName().equalsIgnoreCase("favorite")) {
                Favorite f = new Favorite();
                f.deserialize((Element) fC, errors);
                add(f);
            }
        }
    }

    @Override
    public String toString() {
        // Only a nameless directory falls back to the indented tree dump.
        String name = getName();
        if (null != name) {
            return name;
        }
        return toString("");
    }

    /**
     * Each level is indented by one more tab; a directory "A" holding a favorite with statement
     * "x" gives "-- A\n\tx\n".
     */
    public String toString(String prefix) {
        String ret = prefix + "-- " + getName() + "\n";
        for (FavoriteNode c : children) {
            ret += c.toString(prefix + "\t");
            if (!ret.endsWith("\n")) {
                ret += "\n";
            }
        }
        return ret;
    }

    public void add(FavoriteNode node) {
        children.add(node);
    }

    public List<Favorite> getAllFavorites() {
        List<Favorite> ret = new ArrayList();
        getAllFavorites(ret);
        return ret;
    }

    private void getAllFavorites(List<Favorite> ret) {
        for (FavoriteNode n : children) {
            // Tested before Favorite because a Directory is also a Favorite; directories are
            // searched and never added themselves.
            if (n instanceof Directory) {
                ((Directory) n).getAllFavorites(ret);
            } else if (n instanceof Favorite) {
                ret.add((Favorite) n);
            }
        }
    }

    public void remove(FavoriteNode node) {
        children.remove(node);
    }

    /**
     * Compares by identity, not equals, searches every level, and a directory counts as containing
     * itself.
     */
    public boolean contains(FavoriteNode node) {
        if (node == this) {
            return true;
        }
        for (FavoriteNode n : children) {
            if (node == n) {
                return true;
            } else if (n instanceof Directory) {
                if (((Directory) n).contains(node)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void add(int index, FavoriteNode node) {
        children.add(index, node);
    }

    public List<KeyStroke> getAllKeystokes() {
        List<KeyStroke> ret = new ArrayList();
        getAllKeyStokes(ret);
        return ret;
    }

    /**
     * Collects strokes of directories and favorites alike, depth first in child order, keeping
     * duplicates.
     */
    public void getAllKeyStokes(List<KeyStroke> ret) {
        for (FavoriteNode n : children) {
            KeyStroke keyStroke = n.getKeystroke();
            if (keyStroke != null) {
                ret.add(keyStroke);
            }
            if (n instanceof Directory) {
                ((Directory) n).getAllKeyStokes(ret);
            }
        }
    }

    public Map<KeyStroke, FavoriteNode> getKeystokesMapping() {
        Map<KeyStroke, FavoriteNode> ret = new HashMap<KeyStroke, FavoriteNode>();
        getKeystokesMapping(ret);
        return ret;
    }

    /**
     * The Favorite test also matches subdirectories, and each directory puts its own stroke after
     * its children. So on a clash the later put wins: a directory outranks its descendants, and
     * the node this is called on is included last.
     */
    public void getKeystokesMapping(Map<KeyStroke, FavoriteNode> ret) {
        for (FavoriteNode n : children) {
            if (n instanceof Favorite) {
                KeyStroke keyStroke = n.getKeystroke();
                if (keyStroke != null) {
                    ret.put(keyStroke, n);
                }
            }
            if (n instanceof Directory) {
                ((Directory) n).getKeystokesMapping(ret);
            }
        }
        KeyStroke keyStroke = getKeystroke();
        if (keyStroke != null) {
            ret.put(keyStroke, this);
        }
    }

}

/*
 * Exposes a tree of TemplateNode objects under one root Directory to a JTree, reading each node's
 * children straight from its children list. The model does not watch the nodes, so after changing
 * them code must call fullUpdate. fullUpdate tells every registered listener that the whole
 * structure below the root changed, so a JTree reloads all of it.
 */
package com.fenrovik.exaplus.gui.content.templates;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class TemplateTreeModel implements TreeModel {
    final List<TreeModelListener> treeModelListeners = new ArrayList<TreeModelListener>();
    final Directory rootDirectory;

    public TemplateTreeModel(Directory rootDirectory) {
        this.rootDirectory = rootDirectory;
    }

    @Override
    public void addTreeModelListener(TreeModelListener l) {
        treeModelListeners.add(l);
    }

    @Override
    public Object getChild(Object parent, int index) {
        TemplateNode document = (TemplateNode) parent;
        return document.getChildren().get(index);
    }

    @Override
    public int getChildCount(Object parent) {
        TemplateNode tParent = (TemplateNode) parent;
        return tParent.getChildren().size();
    }

    @Override
    public int getIndexOfChild(Object parent, Object child) {
        // Returns -1 when child is not in the parent's list.
        return ((TemplateNode) parent).getChildren().indexOf(child);
    }

    @Override
    public Object getRoot() {
        return rootDirectory;
    }

    @Override
    public boolean isLeaf(Object node) {
        TemplateNode tNode = (TemplateNode) node;
        return tNode.isLeaf();
    }

    @Override
    public void removeTreeModelListener(TreeModelListener l) {
        treeModelListeners.remove(l);
    }

    @Override
    public void valueForPathChanged(TreePath path, Object newValue) {
    }

    public void fullUpdate() {
        // The event path holds only the root, which marks the entire tree as changed.
        TreeModelEvent e = new TreeModelEvent(this, new Object[] { rootDirectory });
        for (TreeModelListener l : treeModelListeners) {
            l.treeStructureChanged(e);
        }

    }
}

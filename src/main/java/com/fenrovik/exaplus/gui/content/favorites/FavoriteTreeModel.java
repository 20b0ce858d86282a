package com.fenrovik.exaplus.gui.content.favorites;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * A tree model for displaying the favorites in a JTree. 
 *
 */
public class FavoriteTreeModel implements TreeModel {
    
	final Directory rootDirectory;
	
	final List<TreeModelListener> treeModelListeners = new ArrayList<TreeModelListener>();

    /**
     * Constructor.
     * @param rootDirectory root directory.
     */
	public FavoriteTreeModel(Directory rootDirectory) {
		super();
		this.rootDirectory = rootDirectory;
	}

	/**
	 * @see javax.swing.tree.TreeModel#addTreeModelListener(TreeModelListener)
	 */	
	public void addTreeModelListener(TreeModelListener l) {		
		treeModelListeners.add(l);
	}

	/**
	 * @see javax.swing.tree.TreeModel#getChild(Object, int)
	 */	
	public Object getChild(Object parent, int index) {
		// Each node is cast to FavoriteNode, so any other object put into the tree causes a
		// ClassCastException.
		return ((FavoriteNode)parent).getChildren().get(index);
	}

	/**
	 * @see javax.swing.tree.TreeModel#getChildCount(Object)
	 */	
	public int getChildCount(Object parent) {
		return ((FavoriteNode)parent).getChildren().size();
	}

	/**
	 * @see javax.swing.tree.TreeModel#getIndexOfChild(Object, Object)
	 */	
	public int getIndexOfChild(Object parent, Object child) {
		// Returns -1 when child is not in the list. Lookup uses equals, so equal siblings all
		// resolve to the first match.
		return ((FavoriteNode)parent).getChildren().indexOf(child);
	}

	/**
	 * @see javax.swing.tree.TreeModel#getRoot()
	 */	
	public Object getRoot() {
		return rootDirectory;
	}

	/**
	 * @see javax.swing.tree.TreeModel#isLeaf(Object)
	 */	
	public boolean isLeaf(Object node) {
		return ((FavoriteNode)node).isLeaf();
	}

	/**
	 * @see javax.swing.tree.TreeModel#removeTreeModelListener(TreeModelListener)
	 */	
	public void removeTreeModelListener(TreeModelListener l) {
		treeModelListeners.remove(l);
	}

	/** 
	 * Not implemented.
	 * @see javax.swing.tree.TreeModel#valueForPathChanged(TreePath, Object)
	 */	
	public void valueForPathChanged(TreePath path, Object newValue) {
		// not implemented
	}

	/**
	 * Fire full tree change.
	 */
	public void fullUpdate() {
		// A single structure change rooted at the root directory; it reloads the whole tree and
		// collapses any expanded paths.
		TreeModelEvent event = new TreeModelEvent(this, new Object[] {rootDirectory});
		for (TreeModelListener l: treeModelListeners) {
			l.treeStructureChanged(event);
		}
	}
}

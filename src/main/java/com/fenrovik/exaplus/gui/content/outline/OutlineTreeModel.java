/*
 * Adapts a FoldManager from RSyntaxTextArea to Swing's TreeModel without copying anything: the
 * fold manager itself is the root, its top-level folds are the root's children, and each Fold's
 * nested folds are that fold's children. setFoldManager swaps the source, moves one
 * property-change listener from the old manager to the new one and calls fullUpdate. fullUpdate
 * tells every registered listener, such as the JTree, that the whole structure below the root
 * changed. Every property change on the current manager triggers that same full rebuild, and edits
 * made through the tree are ignored.
 */
package com.fenrovik.exaplus.gui.content.outline;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.fife.ui.rsyntaxtextarea.folding.Fold;
import org.fife.ui.rsyntaxtextarea.folding.FoldManager;

public class OutlineTreeModel implements TreeModel {

	/**
	 * The JTree registers itself here when the model is set on it; fullUpdate notifies every
	 * entry.
	 */
	final List<TreeModelListener> treeModelListeners = new ArrayList<TreeModelListener>();
	private FoldManager foldManager = null;

	public OutlineTreeModel() {

	}

	@Override
	public Object getRoot() {
		// Null until setFoldManager is called, so the tree shows nothing before an editor is
		// selected.
		return foldManager;
	}



    @Override
    public Object getChild(Object parent, int index) {

    	if(parent instanceof  FoldManager){
    		return ((FoldManager) parent).getFold(index);
    	}
		if(parent instanceof  Fold){
			return ((Fold) parent).getChild(index);
		}
		// Any node that is neither a FoldManager nor a Fold has no children.
		return null;
    }

	@Override
	public int getChildCount(Object parent) {
		if(parent instanceof FoldManager) {
			return ((FoldManager) parent).getFoldCount();
		}
		if(parent instanceof  Fold){
			return ((Fold) parent).getChildCount();
		}
		return 0;
	}

	@Override
	public boolean isLeaf(Object node) {
		if(node instanceof  FoldManager){
			return false;
		}
		if(node instanceof Fold) {
			// A fold without nested folds, for example a block containing no inner block, is drawn
			// as a leaf.
			return(((Fold) node).getChildCount() == 0);
		}
		return true;
	}

	@Override
	public void valueForPathChanged(TreePath path, Object newValue) {
	}

	@Override
	public int getIndexOfChild(Object parent, Object child) {



		// Linear scan comparing with equals, so each lookup costs one pass over the parent's
		// direct children.
		if(parent instanceof  FoldManager && foldManager != null){
			for (int i = 0; i < ((FoldManager) parent).getFoldCount(); i++)
				if (child.equals(((FoldManager) parent).getFold(i)))
					return i;

		} else if(parent instanceof Fold) {
			for (int i = 0; i < ((Fold) parent).getChildCount(); i++)
				if (child.equals(((Fold) parent).getChild(i)))
					return i;

		}
                
		return 0;
        }



	@Override
	public void addTreeModelListener(TreeModelListener l) {
		treeModelListeners.add(l);
	}

	@Override
	public void removeTreeModelListener(TreeModelListener l) {
		treeModelListeners.remove(l);
	}

	/**
	 * Held in a field so that setFoldManager can remove exactly this instance from the previous
	 * fold manager.
	 */
	private final PropertyChangeListener propertyChangeListener = new PropertyChangeListener(){

		public void propertyChange(PropertyChangeEvent e)
		{
			fullUpdate();
		}

	};

	/**
	 * The argument must not be null, since the listener is added to it without a check.
	 */
	public void setFoldManager(FoldManager foldManager){
		if(this.foldManager!=null)
			this.foldManager.removePropertyChangeListener(propertyChangeListener);
		this.foldManager = foldManager;
		foldManager.addPropertyChangeListener(propertyChangeListener);
		fullUpdate();
	}

	public void fullUpdate(){
		// The event path holds only the root, so listeners discard and re-read everything beneath
		// it.
		TreeModelEvent newEvent = new TreeModelEvent(this, new Object[] {foldManager});
            for (TreeModelListener tml : treeModelListeners) {
                tml.treeStructureChanged(newEvent);
            }
	}


}

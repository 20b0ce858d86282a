/*
 * Renders nodes of the favorites tree. Directories, and favorites with a non-empty name, get the
 * default renderer's label with the node's own icon at tree size. Any other value is handed to one
 * shared lazy component.
 */
package com.fenrovik.exaplus.gui.content.favorites;

import com.fenrovik.configurationserver.IconProviderUtils;
import com.fenrovik.exaplus.EXAplusEnvironment;
import com.fenrovik.exaplus.EXAplusEnvironmentGUI;
import com.fenrovik.exaplus.gui.content.TreeCellRendererLazyComponent;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;

public class FavoriteTreeCellRenderer implements TreeCellRenderer {

	final EXAplusEnvironment env;
	final TreeCellRendererLazyComponent component;
	final TreeCellRenderer defaultCellRenderer;

    public FavoriteTreeCellRenderer(TreeCellRenderer defaultCellRenderer, EXAplusEnvironmentGUI env, JTree tree) {
		super();
		this.defaultCellRenderer = defaultCellRenderer;
		this.env = env;
		component = new TreeCellRendererLazyComponent(env, tree);
	}

	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
    	if (value instanceof Directory) {
    		// The cast assumes the supplied default renderer returns a JLabel.
    		JLabel ret = (JLabel) defaultCellRenderer.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
    	    ret.setIcon(((Directory)value).getIcon().getIcon(IconProviderUtils.TREE_DIM));
    	    return ret;
    	} else if ((value instanceof Favorite) && (((Favorite)value).getName() != null) && (((Favorite)value).getName().length() > 0)) {
    		// The name, not the Favorite itself, is passed as the value, so the label shows the
    		// name rather than the node's string form.
    		JLabel ret = (JLabel) defaultCellRenderer.getTreeCellRendererComponent(tree, ((Favorite)value).getName(), selected, expanded, leaf, row, hasFocus);
    	    ret.setIcon(((Favorite)value).getIcon().getIcon(IconProviderUtils.TREE_DIM));
    	    return ret;
    	}
    	        			
		// Favorites with a null or empty name also end up here, along with any value that is not a
		// favorite node; the same component instance serves every such cell.
		component.setObject(value);
		return component;
	}

    public void clear() {
    	if (component != null) {
    		component.clear();
    	}
    }	
    
    public void setModel(TreeModel model) {
    	component.setModel(model);
    }
}

/*
 * Renders the rows of the database browser tree. The root and each connection node are drawn as an
 * invisible zero-size panel. Every other node's display text is passed to one shared default Swing
 * tree renderer, and that renderer's icon is then replaced. The text is the node's name, a Grant
 * shows as "grantor -> grantee", and any other object uses toString. The static getIcon picks an
 * icon provider from the node's type and is usable outside rendering.
 */
package com.fenrovik.exaplus.gui.content.databaseBrowser;

import com.fenrovik.configurationserver.IconProvider;
import com.fenrovik.configurationserver.IconProviderUtils;
import com.fenrovik.configurationserver.info.Info;
import com.fenrovik.connectionpool.ExtDBAccess;
import com.fenrovik.meta.Grant;
import com.fenrovik.meta.HierarchyInternalNode;
import com.fenrovik.meta.Role;
import com.fenrovik.meta.User;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;

public class HierarchyTreeCellRenderer
		implements TreeCellRenderer {
	/**
	 * Zero preferred size and a no-op paint make these rows take no visible space.
	 */
	final JPanel empty = new JPanel() {
		public Dimension getPreferredSize() {
			return new Dimension(0, 0);
		}
		public void paint(Graphics g) {
		}
	};

	static final Dimension dim = IconProviderUtils.TREE_DIM;
	/**
	 * Taken from a throwaway JTree to get the look-and-feel's default renderer; it returns itself,
	 * so every row reuses this one component and callers must not keep it across calls.
	 */
	DefaultTreeCellRenderer defaultRenderer = (DefaultTreeCellRenderer) new JTree().getCellRenderer();
	final static IconProvider rest = IconProviderUtils.getIconshockIconProvider("objects");
	final TreeModel model;

	public HierarchyTreeCellRenderer(TreeModel model) {
		this.model = model;
		defaultRenderer.setBackgroundNonSelectionColor(null);
	}

	public Component getTreeCellRendererComponent(JTree arg0, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		if (value == model.getRoot())
			return empty;

		if (value instanceof ExtDBAccess) {
			return empty;
		}
		String name;
		if (value instanceof HierarchyInternalNode) {
			name = ((HierarchyInternalNode)value).getName();
		} else if (value instanceof User) {
			name = ((User)value).getName();
		} else if (value instanceof Grant) {
			name = ((Grant)value).getGrantor().getName() + " -> " + ((Grant)value).getGrantee().getName();
		} else if (value instanceof Role) {
			name = ((Role)value).getName();
		} else {
			name = value.toString();
		}
		// The computed name, not the node, is handed on, so the default renderer shows this text
		// instead of the node's toString.
		DefaultTreeCellRenderer component = (DefaultTreeCellRenderer) defaultRenderer.getTreeCellRendererComponent(arg0, name, selected, expanded, leaf, row, hasFocus);
		IconProvider ico = getIcon(value);
		// A null provider leaves the icon the default renderer chose.
		if (ico != null)
			component.setIcon(ico.getIcon(dim));
		return component;
	}
	
	/**
	 * Connections use their configuration's icon, Info objects their own, and everything else the
	 * shared "objects" provider.
	 */
	public static IconProvider getIcon(Object value) {
		if (value instanceof ExtDBAccess) {
			return ((ExtDBAccess)(value)).getConfiguration().getIcon();
		} else if (value instanceof Info) {
			return ((Info)value).getIcon();
		}
		return rest;
	}

}

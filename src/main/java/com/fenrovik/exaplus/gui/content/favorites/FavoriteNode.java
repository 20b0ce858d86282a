package com.fenrovik.exaplus.gui.content.favorites;

import com.fenrovik.configurationserver.IconProvider;

import java.util.List;

import javax.swing.KeyStroke;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Base interface for all item in the favorites tree.
 *
 */
public interface FavoriteNode {
	
	/**
     * Returns the icon for this node.
	 * @return the icon for this node.
	 * @see com.fenrovik.exaplus.gui.content.favorites.Directory#getIcon() is example
	 */
	IconProvider getIcon();
	
	/**
     * Returns the display string for this node.
	 * @return the display string for this node.
	 * @see com.fenrovik.exaplus.gui.content.favorites.Directory#getText() is example
	 */
	String getText();
	
	/**
	 * Returns true if this node is a leaf.
	 * @return  true if this node is a leaf.
	 * @see com.fenrovik.exaplus.gui.content.favorites.Directory#isLeaf() is example
	 */	
	boolean isLeaf();
	
	/**
	 * Returns all children or empty list.
	 * @return list of all child nodes or empty list.
	 * @see com.fenrovik.exaplus.gui.content.favorites.Directory#getChildren() is example
	 */	
	List<FavoriteNode> getChildren();
	
	/**
	 * Copy the node.
	 * @return a copy of the FavoriteNode.
	 * @see com.fenrovik.exaplus.gui.content.favorites.Directory#copy() is example
	 */
	FavoriteNode copy();
	
	/**
	 * Add this node to an XML-document node.
	 * @param document XML document.
	 * @param node XML node.
	 * @see com.fenrovik.exaplus.gui.content.favorites.Directory#addToNode(Document, Element) is example
	 */
	void addToNode(Document document, Element node) ;
	
	/**
	 * Returns a string representation of this node.
	 * @param offset Used for indentations.
	 * @return a string representation of this node.
	 * @see com.fenrovik.exaplus.gui.content.favorites.Directory#toString(String) is example
	 */
	String toString(String offset);
	
	/**
     * Returns the keystroke of this node (null is fine).
	 * @return the keystroke of this node (null is fine).
	 * @see com.fenrovik.exaplus.gui.content.favorites.Directory#getKeystroke() is example
	 */
	KeyStroke getKeystroke();
	
	/**
	 * Sets the keystroke of this node (null is fine).
	 * @param ks keystroke.
	 * @see com.fenrovik.exaplus.gui.content.favorites.Directory#setKeyStroke(KeyStroke) is example
	 */
	void setKeyStroke(KeyStroke ks);
}

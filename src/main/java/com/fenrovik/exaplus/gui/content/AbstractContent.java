/*
 * Base for a single, leaf content panel. It keeps two listener lists, one for content events and
 * one for info-object events, and fires messages, configuration changes and vetoable closes to
 * them; visibility changes go through the inherited visibility listeners. Every lookup over
 * contained contents answers with this object alone. The toolbar is built lazily by the subclass
 * and its visibility is stored first, so serialize/apply can save and restore it before the
 * toolbar exists. detach clears both listener lists and then the inherited ones, after which no
 * events reach former listeners.
 */
package com.fenrovik.exaplus.gui.content;

import com.fenrovik.configurationserver.IconProviderUtils;
import com.fenrovik.configurationserver.execeptions.ConfigFileException;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

abstract public class AbstractContent  extends AbstractExtComponent implements ContentWithInfoObjects {

	@Override
	public void addContentListener(ContentListener contentListener) {
		contentListeners.add(contentListener);
	}
	
	@Override
	public void removeContentListener(ContentListener contentListener) {
		contentListeners.remove(contentListener);
	}
	
	
	@Override
	public void addInfoObjectsListener(InfoObjectsListener infoObjectsListener) {
		infoObjectsListeners.add(infoObjectsListener);		
	}

	@Override
	public void removeInfoObjectsListener(InfoObjectsListener infoObjectsListener) {
		infoObjectsListeners.remove(infoObjectsListener);
	}		
	
	
	
	@Override
	public void doPostInactiveAction() {
	}
		
	/**
	 * Stored visibility of the toolbar, also applied when getToolBar first creates it.
	 */
	boolean toolbarVisible = false;
	
	
	@Override
	public void setVisible(boolean visible) {
		// Returning early on an unchanged value means listeners only ever get real changes.
		if (this.visible==visible) return;
		boolean oldValue = this.visible;
		this.visible=visible;
		fireVisibilityChanged(oldValue, visible);		
	}
	
	
	
	@Override
	public void vetoableClose() throws CloseVetoException {
		fireVetoableClose();			
	}
	
	
	boolean visible=true;
	@Override
	public boolean isVisible() {
		return visible;
	}

	@Override
	public void showContent(Content content) {
		showContent(content, true);
	}

	@Override
	public void showContent(Content content, boolean showMethod) {
		// As a leaf, this only reacts when asked to show itself; any other content is ignored.
		if (this==content) {
			setVisible(true);
		}
	}
		
	@Override
	public void removeContent(Content content) {
		// A leaf holds no other contents, so reaching this always throws.
		throw new RuntimeException("Should not reach this line of code!");
	}
	
	
	
	
	/**
	 * ContentListener to fire.
	 */
	public List<ContentListener> contentListeners=new ArrayList<ContentListener>();
	
	public List<InfoObjectsListener> infoObjectsListeners=new ArrayList<InfoObjectsListener>();
	
		
	/**
	 * A listener that throws CloseVetoException stops the loop, so listeners after it are not
	 * asked.
	 */
	protected void fireVetoableClose() throws CloseVetoException {
		ContentEvent contentEvent=new ContentEvent(this, ContentEvent.ContentEventType.VetoableClose);
		// Work on a copy of the listener-lists.
		for (ContentListener contentListener : new ArrayList<ContentListener>(contentListeners)) {
			contentListener.vetoableClose(contentEvent);			
		}	
	}
	
	
	/**
	 * Fires an info-object request for the given object to all InfoObjectsListeners of this.
	 * @param object
	 */
	public void fireObjectInfoRequest(Object object) {
		fireObjectInfoRequest(new InfoObjectsEvent(this, object));
	}
	

	/**
	 * Fires an event to all InfoObjectsListeners of this.
	 */
	protected void fireObjectInfoRequest(InfoObjectsEvent infoObjectsEvent) {
		for (InfoObjectsListener infoObjectsListener : infoObjectsListeners) {
			infoObjectsListener.infoObjectRequested(infoObjectsEvent);
		}
	}


	
	
	/**
	 * Fires a message event to all ContentListeners of this class.
	 * @param message
	 * @param messageType
	 */
	public void fireMessageEvent(String message, ContentEvent.MessageType messageType) {
		ContentEvent contentEvent=
			new ContentEvent(this, ContentEvent.ContentEventType.Message, messageType, message);
		fireMessageEvent(contentEvent);		
	}
	
	
	protected void fireMessageEvent(ContentEvent contentEvent) {
		for (ContentListener contentListener : contentListeners) {
			contentListener.logEvent(contentEvent);
		}
	}
	
	
	/**
	 * Bundles the three strings into a ConfigurationChanged event and passes it to every content
	 * listener in list order.
	 */
	public void fireConfigurationChanged(String type, String parameter, String value) {
		ContentEvent contentEvent=
			new ContentEvent(this, ContentEvent.ContentEventType.ConfigurationChanged, type, parameter, value);
		fireConfigurationChanged(contentEvent);		
	}
	
	
	protected void fireConfigurationChanged(ContentEvent contentEvent) {
		for (ContentListener contentListener : contentListeners) {
			contentListener.configurationChanged(contentEvent);
		}
	}	

	
	@Override
	public boolean contains(Content content) {
		return content==this; 
	}

	@Override
	public void getContent(List<Content> contentList) {
		contentList.add(this);			
	}	
	
	@Override
	public void getContent(List<Content> contentList, ContentType type) {
		// Adds this only when its own type equals the requested one, compared by identity.
		if (getType()==type) contentList.add(this);			
	}
	
	
	@Override
	public List<Content> getContent() {
		List<Content> list = new ArrayList<Content>();
		list.add(this);
		return list;
	}
	
	
	@Override
	public List<Content> getContent(ContentType type) { 
		// Collections.emptyList is immutable, so callers must not add to the result in the
		// mismatch case.
		if (getType()!=type) return Collections.emptyList();
		List<Content> list = new ArrayList<Content>();
		list.add(this);
		return list;		
	}
	
	
	
	@Override
	public Element serialize(Document document,  Collection<ConfigFileException> exceptionCollection) {
		Element element=document.createElement("ExtComponent");
		element.setAttribute("type", "content");
		element.setAttribute("content-type", ""+getType());
		element.setAttribute("toolbar", ""+isToolbarVisible());
		return element;		
	}
	
	
	public boolean isToolbarVisible() {
		return toolbarVisible;
	}
	
	
	/**
	 * Safe to call before the toolbar exists: the flag is stored and getToolBar applies it on
	 * creation.
	 */
	public void setToolbarVisible(boolean visible) {
		toolbarVisible = visible;
		if (toolBar!=null) toolBar.setVisible(visible); 
	}	
	
	@Override
	public void apply(Element element) {
		
		// DOM getAttribute yields an empty string for a missing attribute, so only a "false" value
		// in any letter case hides the toolbar; anything else leaves the current setting.
		String toolbar=element.getAttribute("toolbar"); 
		if (toolbar!=null && toolbar.equalsIgnoreCase("false")) {
			setToolbarVisible(false);
		}
	}
	
	
	private JToolBar toolBar;
	
	/**
	 * Creates the toolBar if necessary and returns it.
	 */
	public JToolBar getToolBar() {
		// Created once; later calls return the same instance.
		if (toolBar==null) {
			toolBar=createToolBar();
			toolBar.setVisible(toolbarVisible);
		}
		return toolBar;
	}
	
	/**
	 * Called at most once per instance, from getToolBar.
	 */
	public abstract JToolBar createToolBar();

	
	
	/**
	 * Dimension of the Icons on the toolbar
	 */
	protected Dimension toolbarDim =  IconProviderUtils.SECTION_TOOLBAR_DIM;
	


	@Override
	public boolean requestFocusInWindow() {
		// Default, first and last focus targets all resolve to the single component returned by
		// getComponent.
		return getComponent().requestFocusInWindow();
	}

	
	@Override
	public Component getDefaultFocusComponent() {
		return getComponent();
	}
	
	
	@Override
	public Component getFirstFocusComponent() {
		return getComponent();
	}
	@Override
	public Component getLastFocusComponent() {
		return getComponent();
	}
	
	
	
	@Override
	public void detach() {
		// Listener lists are emptied before the inherited detach clears the visibility listeners.
		infoObjectsListeners.clear();
		contentListeners.clear();
		super.detach();
	}
	
	
	
	private ContentContainer container;
	
	@Override
	public void setContainer(ContentContainer container) {
		this.container=container;		
	}
	
	
	@Override
	public ContentContainer getContainer() {
		return container;
	}
	
	

	/**
	 * Adjusts the tree selection when the right mouse button is pressed on a node.
	 * 
	 * Without modifiers, a node outside the current selection becomes the only
	 * selected node; a node inside the selection keeps the selection unchanged,
	 * so that an action can work on all selected nodes.
	 * 
	 * With Shift+Right Mouse Button the selection is extended up to the pressed row,
	 * with Ctrl+Right Mouse Button the pressed node is added to the selection.
	 */
	public void doCorrectSelection(JTree tree, TreePath path, MouseEvent e)  {
		
		if (path!=null) {
			
			// The modifier text is compared as a whole string, so only exactly Shift with the
			// right button takes this branch.
			if (InputEvent.getModifiersExText(e.getModifiersEx()).equals("Shift+Button3")) 
			{
				int minRow = tree.getSelectionModel().getMinSelectionRow();
				int maxRow = tree.getSelectionModel().getMaxSelectionRow();
				
				int rightClickRow = tree.getRowForPath(path);
				
				// Example: selection rows 5 to 8, right click on row 2; the selection becomes rows
				// 5 down to 2, and the old rows 6 to 8 are dropped.
				if (rightClickRow < minRow) 
				{
					tree.getSelectionModel().clearSelection();
					for (int i=minRow; i>=rightClickRow; i--) 
					{
						tree.getSelectionModel().addSelectionPath(tree.getPathForRow(i));
					}
					return;
				} 
				
				// Example: selection rows 2 to 4, right click on row 7; the selection becomes rows
				// 4 to 7. A click inside the range falls through and leaves the selection as is.
				if (rightClickRow > maxRow) 
				{
					tree.getSelectionModel().clearSelection();
					for (int i=maxRow; i<=rightClickRow; i++) 
					{
						tree.getSelectionModel().addSelectionPath(tree.getPathForRow(i));
					}
					return;
					
				}
			} else 
			if (InputEvent.getModifiersExText(e.getModifiersEx()).equals("Ctrl+Button3")) {
				tree.getSelectionModel().addSelectionPath(path);
				return;
			} 
			else 
			{
				TreePath[] paths = tree.getSelectionPaths();
				// getSelectionPaths gives null when nothing is selected, hence the check before
				// the loop.
				if (paths!=null)
					for (int i=0; i<paths.length; i++) 
					{
						if (paths[i].equals(path)) return;
					}
				tree.getSelectionModel().clearSelection();
				tree.getSelectionModel().addSelectionPath(path);
			}
		}
	}	
}

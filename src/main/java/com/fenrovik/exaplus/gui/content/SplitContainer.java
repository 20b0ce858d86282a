/*
 * Places two ExtComponents side by side or stacked inside a JSplitPane and forwards container
 * operations to both of them, so nested SplitContainers form a binary tree of panels. Queries such
 * as getContent and contains visit the left child before the right. Focus goes to the child with
 * the higher focusPriority. serialize writes the divider plus both children as nested XML
 * elements. Each child learns its parent through setSplitContainer in the constructor, while a
 * nested container ignores that call.
 */
package com.fenrovik.exaplus.gui.content;

import com.fenrovik.configurationserver.execeptions.ConfigFileException;
import com.fenrovik.exaplus.configuration.AppearanceConfiguration;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JSplitPane;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SplitContainer extends AbstractExtComponent {
	
	final ExtComponent left;
	final ExtComponent right;
	final JSplitPane splitPane;
	public SplitContainer(int orientation, ExtComponent left, ExtComponent right) {
		splitPane = new JSplitPane(orientation);
		// Continuous layout redraws both sides while the divider is dragged; one-touch expansion
		// adds arrows that collapse either side.
		splitPane.setContinuousLayout(true);
		splitPane.setOneTouchExpandable(true);
		
		this.left = left;
		this.right = right;
		splitPane.add(left.getComponent(), JSplitPane.LEFT);
		splitPane.add(right.getComponent(), JSplitPane.RIGHT);
		// Back-reference so each child can reach the split that holds it.
		left.setSplitContainer(this);
		right.setSplitContainer(this);
	}

	@Override
	public void showContent(Content content) {
		showContent(content, true);
	}
	
	@Override
	public void showContent(Content content, boolean requestFocus) {
		// Both children receive the request; each decides whether the content belongs to it.
		left.showContent(content, requestFocus);
		right.showContent(content, requestFocus);
	}
	
	@Override
	public void removeContent(Content content) {
		left.removeContent(content);
		right.removeContent(content);
	}

	@Override
	public Component getComponent() {
		return splitPane;
	}

	@Override
	public void apply(AppearanceConfiguration appearanceConfiguration) {
		left.apply(appearanceConfiguration);
		right.apply(appearanceConfiguration);
	}


	public void setDividerLocation(Integer i) {
		splitPane.setDividerLocation(i);
	}



	/**
	 * Appends to the caller's list, left subtree first, so a walk over nested containers yields
	 * contents in left-to-right or top-to-bottom order.
	 */
	@Override
	public void getContent(List<Content> list) {
		left.getContent(list);
		right.getContent(list);
	}


	@Override
	public void getContent(List<Content> list, ContentType type) {
		left.getContent(list, type);
		right.getContent(list, type);
	}
	
	
	@Override
	public boolean contains(Content c) {
		// Short-circuits: the right side is only searched when the left does not hold the content.
		if (left.contains(c)) {
			return true;
		}
		return right.contains(c);
	}


	@Override
	public List<Content> getContent() {
		List<Content> contentList = new ArrayList<Content>();
		getContent(contentList);
		return contentList;
	}


	@Override
	public List<Content> getContent(ContentType type) {
		List<Content> contentList = new ArrayList<Content>();
		getContent(contentList, type);
		return contentList;
	}


	public int getOrientation() {
		return splitPane.getOrientation();
	}
	
	/**
	 * getTop and getLeft return the same child, as do getBottom and getRight; in a vertical split
	 * the left slot is drawn on top.
	 */
	public ExtComponent getTop() {
		return left;
	}
	
	public ExtComponent getBottom() {
		return right;
	}
	
	public ExtComponent getLeft() {
		return left;
	}
	
	public ExtComponent getRight() {
		return right;
	}
	
	@Override
	public Element serialize(Document document, Collection<ConfigFileException> errors) {
		Element divElement = document.createElement("ExtComponent");
		divElement.setAttribute("type", "SplitContainer");
		{
			Element element = document.createElement("Divider");
			if (getOrientation() == JSplitPane.HORIZONTAL_SPLIT) {
				element.setAttribute("orientation", "HORIZONTAL");
			} else {
				element.setAttribute("orientation", "VERTICAL");
			}
			// The divider location is written as the decimal string of the pane's current divider
			// position.
			element.setAttribute("location", "" + getDividerLocation());
			divElement.appendChild(element);
		}
		{
			Element element = left.serialize(document, errors);
			// Children are tagged left or right even in a vertical split, matching the JSplitPane
			// slot they occupy.
			element.setAttribute("position", "left");
			divElement.appendChild(element);
		}
		{
			Element element = right.serialize(document, errors);
			element.setAttribute("position", "right");
			divElement.appendChild(element);
		}
		return divElement;
	}

	private int getDividerLocation() {
		return splitPane.getDividerLocation();
	}


	@Override
	public int focusPriority() {
		// Reports the highest priority found on either side, so a nested container competes with
		// its sibling using its best descendant.
		return Math.max(left.focusPriority(), right.focusPriority());
	}

	
	
	@Override
	public boolean requestFocusInWindow() {
		
		// Strictly greater means ties go to the left child: with left 5 and right 5 the left side
		// gets focus; with right 6 the right side does.
		if (right.focusPriority() > left.focusPriority()) {
			return right.requestFocusInWindow();
		} else {
			return left.requestFocusInWindow();
		}
	}

	

	
	/**
	 * Uses the same rule as requestFocusInWindow, so the default focus component and the actual
	 * focus request agree.
	 */
	@Override
	public Component getDefaultFocusComponent() {
		if (right.focusPriority() > left.focusPriority()) {
			return right.getDefaultFocusComponent();
		} else {
			return left.getDefaultFocusComponent();
		}
	}

	@Override
	public Component getFirstFocusComponent() {
		// Focus traversal starts in the left child and ends in the right child.
		return left.getFirstFocusComponent();
	}

	@Override
	public Component getLastFocusComponent() {
		return right.getLastFocusComponent();
	}

	
	
	@Override
	public void detach() {
		if (left != null) {
			left.detach();
		}
		if (right != null) {
			right.detach();
		}
		super.detach();
	}
	
	public List<ContentContainer> getContentContainers() {
		List<ContentContainer> containers = new ArrayList<ContentContainer>();
		getContentContainers(containers);
		return containers;
	}

	private void getContentContainers(List<ContentContainer> containers) {
		// Both checks run for each child, and nested SplitContainers are walked recursively, so
		// every ContentContainer in the subtree is collected, left before right.
		ExtComponent[] xc = new ExtComponent[] { left, right };
		for (ExtComponent c : xc) {
			if (c instanceof ContentContainer) {
				containers.add((ContentContainer) c);
			}
			if (c instanceof SplitContainer) {
				((SplitContainer)c).getContentContainers(containers);
			}
		}
	}

	/**
	 * Nested containers do not keep a reference to the SplitContainer that holds them.
	 */
	@Override
	public void setSplitContainer(SplitContainer splitContainer) {
	}

}

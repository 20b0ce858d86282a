package com.fenrovik.exaplus.gui.content;

import com.fenrovik.configurationserver.IconProviderUtils;
import com.fenrovik.configurationserver.execeptions.ConfigFileException;
import com.fenrovik.exaplus.EXAplus;
import com.fenrovik.exaplus.configuration.AppearanceConfiguration;
import com.fenrovik.exaplus.gui.SelectedTabChangedListener;
import com.fenrovik.exaplus.gui.TabbedPaneCloseable;

import furbelow.SpinningDial;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class contains one or several {@link Content}.
 */
@SuppressWarnings("serial")
public class ContentContainer extends AbstractExtComponent {

	private final static boolean DEBUG = false;

	/**
	 * {@link TabbedPaneCloseable} that can report the currently selected {@link Content}
	 */
	public class TabbedPaneCloseable_Focusable extends TabbedPaneCloseable implements FocusableContentComponent {
		@Override
		public Content getContent() {
			return getSelectedContent();
		}
	}

	final List<ContentContainerListener> contentContainerListeners = new ArrayList<ContentContainerListener>();

	/**
	 * This is our display component. Additionally we need the means of a JPanel (layout)
	 */
	final JPanel contentComponent = new JPanel();

	/**
	 * Here we manage the Contents
	 */
	final List<Content> contents = new ArrayList<Content>();

	/**
	 * The component that is shown in the moment at {@link #contentComponent}. This is either a {@link TabbedPaneCloseable}
	 * or the component of a single Content.
	 */
	Component actualComponentShown = null;

	/**
	 * Containers don't need to be visible when there are no contents
	 */
	boolean isVisible = false;

	/**
	 * Tab placement for mulitple contents. 1: top 2: left 3: bottom 4: right (see {@link JTabbedPane}
	 */
	int tabPlacement = JTabbedPane.TOP;

	/**
	 * Whether to show tabs also for single contents
	 */
	boolean showSingleTab = false;

	/**
	 * Listens on visibility changes of our contents and rebuilds our layout
	 */
	VisibilityListener visibilityListener = new VisibilityListener() {
		public void visibilityChanged(VisibilityEvent e) {
			// A content that became visible is selected; one that was hidden hands selection to a
			// neighbour.
			if (e.isVisible()) {
				// Select new document
				rebuildUI((Content) e.getSource());
			} else {
				// Select an existing document
				rebuildUI(moveSelection());
			}
			checkVisibility();
		}
	};

	private Content tabbedPaneRebuildSelection;
	private ContentListener contentListener = new ContentListener() {
		public void configurationChanged(ContentEvent e) {
			if (e.getValueName().equalsIgnoreCase("title")) {
				// Titles, tooltips and icons live on tabs, so without a tab pane there is nothing
				// to update.
				if (!(actualComponentShown instanceof TabbedPaneCloseable))
					return; // <-- RETURN
				((TabbedPaneCloseable) actualComponentShown).updateTitle(e.getSource().getComponent(), e.getNewValue());
			} else if (e.getValueName().equalsIgnoreCase("tooltip")) {
				if (!(actualComponentShown instanceof TabbedPaneCloseable))
					return; // <-- RETURN
				((TabbedPaneCloseable) actualComponentShown).updateTooltip(e.getSource().getComponent(), e
						.getNewValue());
			} else if (e.getValueName().equalsIgnoreCase("icon")) {
				if (!(actualComponentShown instanceof TabbedPaneCloseable)) {
					return; // <-- RETURN
				}
				// Only editors carry an execute state used for the tab icon.
				if (!(e.getSource() instanceof EditorContent)) {
					return;  // <-- RETURN
				}
				((TabbedPaneCloseable) actualComponentShown).updateIcon(e.getSource().getComponent(), e.getSource().getIcon(), ((EditorContent)e.getSource()).executeState);
			}
		}

		public void logEvent(ContentEvent e) { /* nothing to do */
		}

		public void vetoableClose(ContentEvent e) throws CloseVetoException { /* nothing to do */
		}
	};

	private JPanel noContentComponent = new JPanel();

	private SplitContainer splitContainer;

	private boolean reopenSplit;

	public boolean isReopenSplit() {
		return reopenSplit;
	}

	public void setReopenSplit(boolean reopenSplit) {
		this.reopenSplit = reopenSplit;
	}

	/**
	 * Standard constructor
	 */
	public ContentContainer() {
		super();
		contentComponent.setLayout(new BorderLayout());
	}

	/**
	 * Sets the visibility state of the container to the correct value. However the holding structure is informed about
	 * this and can listen on it if it is interested in such message.
	 */
	protected void checkVisibility() {
		boolean newIsVisible = containsVisibleContents();
		if (isVisible != newIsVisible) {
			isVisible = newIsVisible;
			fireVisibilityChanged(!newIsVisible, newIsVisible);
		}
	}

	/**
	 * Add a new listener for added and removed contents
	 * @param ccl
	 */
	public void addContentContainerListener(ContentContainerListener ccl) {
		contentContainerListeners.add(ccl);
	}

	/**
	 * Removes a listener for added and removed contents
	 * @param ccl
	 */
	public void removeContentContainerListener(ContentContainerListener ccl) {
		contentContainerListeners.remove(ccl);
	}

	/**
	 * Whenever a new contents is added, this method is called to inform all registered listeners about it
	 * @param content
	 */
	protected void fireContentAdded(Content content) {
		// Added and removed events report the same value for old and new visibility.
		fireContentAdded(new ContentContainerEvent(this, content, ContentContainerEvent.ContentContainerEventType.ContentAdded, content.isVisible(), content.isVisible()));
	}

	/**
	 * Whenever a new contents is added, this method is called to inform all registered listeners about it
	 * @param cce
	 */
	protected void fireContentAdded(ContentContainerEvent cce) {
		for (ContentContainerListener ccl : contentContainerListeners) {
			ccl.contentAdded(cce);
		}
	}

	/**
	 * Whenever a contents is removed, this method is called to inform all registered listeners about it
	 * @param content
	 */
	protected void fireContentRemoved(Content content) {
		fireContentRemoved(new ContentContainerEvent(this, content, ContentContainerEvent.ContentContainerEventType.ContentRemoved, content.isVisible(), content.isVisible()));
	}

	/**
	 * Whenever a contents is removed, this method is called to inform all registered listeners about it
	 * @param cce
	 */
	protected void fireContentRemoved(ContentContainerEvent cce) {
		for (ContentContainerListener ccl : contentContainerListeners) {
			ccl.contentRemoved(cce);
		}
	}

	/**
	 * @return true if at least one child is visible here
	 */

	public boolean containsVisibleContents() {
		for (Content c : contents) {
			if (c.isVisible())
				return true;
		}
		return false;
	}

	/**
	 * Counts how many {@link Content}s are set to visible
	 * @return
	 */
	public int countVisibleContents() {
		int visibleCnt = 0;
		for (Content c : contents) {
			if (c.isVisible())
				visibleCnt++;
		}
		return visibleCnt;
	}

	/**
	 * Adds a new Content. visibilityChanged will be called if Content becomes visible
	 * @param content
	 */
	public void add(Content content) {
		contents.add(content);
		content.setContainer(this);
		content.addVisibilityListener(visibilityListener);
		content.addContentListener(contentListener);
		rebuildUI(content);
		// Visibility is recomputed after the layout is rebuilt so listeners see the final UI
		// state.
		checkVisibility();
		fireContentAdded(content);
	}

	/**
	 * Removes a content. visibilityChanged will be called if Content was visible
	 * @param content
	 */
	public void remove(Content content) {
		content.removeVisibilityListener(visibilityListener);
		content.removeContentListener(contentListener);
		Content moveSelectionTo = null;
		// The selection is read before the list changes, because it is derived from tab indexes
		// over the current contents.
		Content selectedContent = getSelectedContent();
		if (content == selectedContent) {
			moveSelectionTo = moveSelection();
		} else {
			moveSelectionTo = selectedContent;
		}
		// Removed only after the new selection is chosen; removing first would shift the
		// visible-index mapping.
		contents.remove(content);
		rebuildUI(moveSelectionTo);
		checkVisibility();
		fireContentRemoved(content);
	}

	/**
	 * Tries to move the selection to the next visible tab
	 * @return
	 */
	private Content moveSelection() {
		// Search the prior selected element
		int preSelected = -1;
		// Without a tab pane at most one content is shown, so it counts as visible index 0.
		int tabbedPaneidx = (actualComponentShown instanceof TabbedPaneCloseable)
				? ((TabbedPaneCloseable) actualComponentShown).getSelectedIndex() : 0;
		int visibleIdx = 0;
		int absIdx = 0;
		for (Content c : contents) {
			if (c.isVisible()) {
				// The tab index counts visible contents only, so it is mapped back to a position
				// in the full list; e.g. contents [A hidden, B, C] with tab 1 selected gives
				// preSelected 2 (C).
				if (visibleIdx == tabbedPaneidx) {
					preSelected = absIdx;
					break; // <--- break
				} else {
					visibleIdx++;
				}
			}
			absIdx++;
		}

		// search for next visible tab or prior visible tab
		for (int i = preSelected + 1; i < contents.size(); i++) {
			if (contents.get(i).isVisible())
				return contents.get(i); // <-- RETURN
		}
		for (int i = preSelected - 1; i >= 0; i--) {
			if (contents.get(i).isVisible())
				return contents.get(i); // <-- RETURN
		}
		// Null when no other visible content exists, which rebuildUI turns into no forced tab
		// selection.
		return null;
	}

	/**
	 * Creates the UI for an empty container
	 */
	private void buildNoContentComponent() {
		if (actualComponentShown == noContentComponent)
			return; // <-- RETURN
		if (actualComponentShown != null)
			contentComponent.remove(actualComponentShown);
		actualComponentShown = noContentComponent;
		contentComponent.add(actualComponentShown);
	}

	/**
	 * Creates the UI for containers with exactly one component
	 */
	private void buildSingleContentsComponent() {
		// Compares with the first content even if a later one is the visible one, so this early
		// return can be missed and the loop below picks the last visible content.
		if (actualComponentShown == contents.get(0).getComponent())
			return; // <-- RETURN
		if (actualComponentShown != null)
			contentComponent.remove(actualComponentShown);
		for (Content c : contents) {
			if (c.isVisible())
				actualComponentShown = c.getComponent();
		}
		contentComponent.add(actualComponentShown);
	}

	/**
	 * Creates the UI for containers where {@link #showSingleTab} or more there are two or more visible components
	 * @param selectThisContentsComponent
	 */
	protected void buildMultiContentsComponent(Content selectThisContentsComponent) {
		try {
			// While the new pane is filled, getSelectedContent returns this value, since the tab
			// selection is not yet meaningful; the finally block clears it on every exit.
			tabbedPaneRebuildSelection = selectThisContentsComponent;
			// A fresh tab pane is built on each rebuild, so the identity check further down never
			// matches a previous pane.
			TabbedPaneCloseable tabbedPaneCloseable = new TabbedPaneCloseable_Focusable();
			tabbedPaneCloseable.setTabPlacement(tabPlacement);
			tabbedPaneCloseable.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					// Request the focus on the current content
					getSelectedContent().requestFocusInWindow();
				}
			});
			tabbedPaneCloseable.addSelectedTabChangedListener(new SelectedTabChangedListener() {
				public void selectTabChanged(int index) {
					Content selectedContent = getSelectedContent();
					selectedContent.doPostShowAction();
					for (Content content : contents) {
						if (content.isVisible() && content != selectedContent) {
							content.doPostInactiveAction();
						}
					}
				}
			});
			// Only visible contents get a tab, which keeps tab index equal to the rank among
			// visible contents; every index lookup in this class depends on that.
			for (Content c : contents) {
				if (c.isVisible()) {
					ActionListener closeActionListener = null;
					if (c.isCloseable()) {
						closeActionListener = new ActionListener() {
							@Override
							public void actionPerformed(ActionEvent e) {
								// Closing routes through closeContent so hide-on-close and close
								// vetoes are honoured.
								closeContent(c);
							}
						};
					}
					ActionListener postInactiveActionListener = null;
					com.fenrovik.exaplus.gui.PopupMenuCreator postShowActionListener = null;
					if (c.getType().equals(ContentType.Editor)) {
						// An executing editor shows a spinning dial instead of its own icon.
						if(((EditorContent)c).executeState) {
							tabbedPaneCloseable.addTab(c.getName(), new SpinningDial(14,14), c.getComponent(), c.getTooltip(), closeActionListener, postInactiveActionListener, postShowActionListener, new WeakReference<Content>(c), false, false);
						} else {
							if(((EditorContent)c).getAttachedFile() != null) {
								tabbedPaneCloseable.addTab(c.getName(), c.getIcon().getIcon(IconProviderUtils.TABBED_PANE_DIM), c.getComponent(), c.getTooltip(), closeActionListener, postInactiveActionListener, postShowActionListener, new WeakReference<Content>(c), false, false);
							} else {
								// The last flag differs only for editors without an attached file.
								tabbedPaneCloseable.addTab(c.getName(), c.getIcon().getIcon(IconProviderUtils.TABBED_PANE_DIM), c.getComponent(), c.getTooltip(), closeActionListener, postInactiveActionListener, postShowActionListener, new WeakReference<Content>(c), false, true);
							}
						}
					} else {
						tabbedPaneCloseable.addTab(c.getName(), c.getIcon().getIcon(IconProviderUtils.TABBED_PANE_DIM), c.getComponent(), c.getTooltip(), closeActionListener, postInactiveActionListener, postShowActionListener, new WeakReference<Content>(c), false, false);
					}
				}
			}
			if (selectThisContentsComponent != null) {
				try {
					// Selection fails silently when getComponent returns a different instance than
					// the one added as a tab.
					tabbedPaneCloseable.setSelectedComponent(selectThisContentsComponent.getComponent());
				} catch (Exception e) { // .getComponent() does not return allways the same
					// component, so no way to select
					if (EXAplus.DEBUG) {
						System.out.println("Cannot select " + selectThisContentsComponent.getName()
								+ ". Propably because .getComponent() does not return allways the same instance.");
					}
				}
			}
			if (actualComponentShown == tabbedPaneCloseable)
				return; // <-- RETURN
			if (actualComponentShown != null)
				contentComponent.remove(actualComponentShown);
			actualComponentShown = tabbedPaneCloseable;
			contentComponent.add(actualComponentShown);
		} finally {
			tabbedPaneRebuildSelection = null;
		}
	}

	public void closeContent(Content c) {
		// Hide-on-close keeps the content in the container; it only becomes invisible and its tab
		// disappears through the visibility listener.
		if (c.isHideOnClose()) {
			c.setVisible(false);
		} else {
			try {
				// A veto aborts the close and the content stays attached and listed.
				c.vetoableClose();
			} catch (CloseVetoException e) { // Close was vetoed
				return; // <-- RETURN
			}
			c.detach();
			remove(c);
		}
	}

	/**
	 * Sets the correct UI representation for the real number of visible contents
	 */
	private void rebuildUI(Content selectThisContentsComponent) {
		// Zero visible contents shows an empty panel, one shows the bare component unless
		// showSingleTab is set, otherwise tabs are used.
		if (countVisibleContents() == 0) {
			buildNoContentComponent();
		} else if (!showSingleTab && countVisibleContents() == 1) {
			// 1 content, no tab pane
			buildSingleContentsComponent();
		} else {
			// mult content, tab pane
			buildMultiContentsComponent(selectThisContentsComponent);
		}
		// Refreshes the look of the swapped component tree.
		contentComponent.updateUI();
	}

	@Override
	public JComponent getComponent() {
		return contentComponent;
	}

	public void apply(AppearanceConfiguration configuration) {
		for (Content c : contents) {
			c.apply(configuration);
		}
	}

	public void showContent(TabbedPaneCloseable.TabbedPaneCloseablePanel panel) {
		for (Content c : contents) {
			if (panel.getOwner() == c.getComponent()) {
				showContent(c);
			}
		}
	}

	public void showContent(Content c) {
		showContent(c, true);
	}

	public void showContent(Content c, boolean setFocusOnContent) {
		// The thread check runs only in debug builds.
		if (EXAplus.DEBUG && !SwingUtilities.isEventDispatchThread()) {
			throw new RuntimeException("showContent needs to be in event dispatch thread");
		}

		for (Content myc : contents) {
			if (c == myc) {
				// Nothing is reselected when the content is already the single shown component.
				if (c.getComponent() != actualComponentShown) {
					if (actualComponentShown instanceof TabbedPaneCloseable_Focusable) {
						TabbedPaneCloseable_Focusable tabbedPane = (TabbedPaneCloseable_Focusable) actualComponentShown;
						int indexOfContent = -1;
						for (int i = 0; i < tabbedPane.getTabCount(); i++) {
							TabbedPaneCloseable.TabbedPaneCloseablePanel tabbedPaneCloseablePanel = (TabbedPaneCloseable.TabbedPaneCloseablePanel) tabbedPane
									.getTabComponentAt(i);
							if (tabbedPaneCloseablePanel.getOwner() == c.getComponent()) {
								indexOfContent = i;
							}
						}
						// A content not found among the tabs, for example one just made visible,
						// forces a rebuild selecting it.
						if (indexOfContent == -1) {
							rebuildUI(c);
						} else {
							tabbedPane.setSelectedIndex(indexOfContent);
						}
					} else {
						rebuildUI(c);
					}
				}
				if (setFocusOnContent)
					c.requestFocusInWindow();

				if (reopenSplit) {
					// reopen the split if its divider is collapsed to either side
					JSplitPane splitPanel = (JSplitPane) splitContainer.getComponent();
					// Within 10 pixels of either end counts as collapsed; the divider then returns
					// to its last location. Needs splitContainer set when reopenSplit is true.
					if ((splitPanel.getDividerLocation() < 10)
							|| (splitPanel.getDividerLocation() + 10 >= splitPanel.getMaximumDividerLocation())) {
						splitPanel.setDividerLocation(splitPanel.getLastDividerLocation());
					}	
				}
				return; // <-- RETURN
			}
		}
	}

	public void removeContent(Content c) {
		for(Content myc : contents) {
			if(c == myc) {
				remove(c);
				return; // <-- RETURN
			}
		}
	}

	public boolean contains(Content c) {
		return contents.contains(c);
	}

	/**
	 * Returns the live list, so callers' changes bypass listeners and UI rebuilds.
	 */
	public List<Content> getContent() {
		return contents;
	}

	public void getContent(List<Content> contentList) {
		contentList.addAll(contents);
	}

	public void getContent(List<Content> contentList, ContentType type) {
		for (Content c : contents) {
			if (c.getType() == type)
				contentList.add(c);
		}
	}

	public List<Content> getContent(ContentType type) {
		List<Content> contents = new ArrayList<Content>();
		getContent(contents, type);
		return contents;
	}

	public Element serialize(Document doc, Collection<ConfigFileException> errors) {
		Element el = doc.createElement("ExtComponent");
		el.setAttribute("type", "ContentContainer");

		if (showSingleTab)
			el.setAttribute("showSingleTab", "true");

		// Values other than the four placements write no attribute.
		switch (tabPlacement) {
			case JTabbedPane.TOP:
				el.setAttribute("tabPlacement", "TOP");
				break;
			case JTabbedPane.BOTTOM:
				el.setAttribute("tabPlacement", "BOTTOM");
				break;
			case JTabbedPane.LEFT:
				el.setAttribute("tabPlacement", "LEFT");
				break;
			case JTabbedPane.RIGHT:
				el.setAttribute("tabPlacement", "RIGHT");
				break;
		}

		Content selContent = getSelectedContent();

		for (Content c : contents) {
			Element cel = c.serialize(doc, errors);
			if (selContent == c)
				cel.setAttribute("selected", "true");
			el.appendChild(cel);
		}

		return el;
	}

	public Content getSelectedContent() {
		if (!(actualComponentShown instanceof TabbedPaneCloseable)) {
			if (contents.isEmpty())
				return null;

			for (Content visibleContent : contents) {
				if (visibleContent.isVisible())
					return visibleContent;
			}
			return null;
		}

		// Set only while buildMultiContentsComponent runs.
		if (tabbedPaneRebuildSelection != null)
			return tabbedPaneRebuildSelection;

		int tabbedPaneidx = ((TabbedPaneCloseable) actualComponentShown).getSelectedIndex();
		int visibleCnt = 0;
		int i = 0;
		for (Content absoluteContent : contents) {
			if (absoluteContent.isVisible()) {
				// Maps the selected tab index back to the matching visible content, the inverse of
				// the ordering used when tabs are added.
				if (visibleCnt == tabbedPaneidx)
					return absoluteContent;
				visibleCnt++;
			}
			i++;
		}

		// only one content visible !
		if (visibleCnt == 1) {
			for (Content c : contents) {
				if (c.isVisible())
					return c;
			}
		}
		// should never happen
		if (countVisibleContents() > 0) {
			throw new RuntimeException("Selection is broken.");
		}
		return null;
	}

	/**
	 * @param c
	 * @return -1 if c is not a child of this container
	 */
	public int getContentIndex(Content c) {
		if (!(actualComponentShown instanceof TabbedPaneCloseable))
			return -1; // <-- RETURN
		// No selected tab is treated like absence, even when c is a visible child.
		if (((TabbedPaneCloseable) actualComponentShown).getSelectedIndex() == -1)
			return -1; // <-- RETURN
		int visibleI = 0;
		int i = 0;
		for (Content myc : contents) {
			if (myc.isVisible()) {
				if (c == myc)
					return visibleI;
				visibleI++;
			}
			i++;
		}
		return -1;
	}

	/**
	 * @param c
	 * @return the TabComponent that is associated with the given Content. Null if there is no TabComponent, e.g. when
	 *         ShowSingleTab == false
	 */
	public Component getTabbedPaneComponent(Content c) {
		int visibleI = 0;
		for (Content myc : contents) {
			if (!myc.isVisible())
				continue; // <-- CONTINUE
			// Tab index equals the rank of c among visible contents; the bound guards against a
			// pane built from an older visibility state.
			if (c == myc && getTabbedPane() != null && visibleI < getTabbedPane().getTabCount()) {
				return getTabbedPane().getTabComponentAt(visibleI);
			}
			visibleI++;
		}
		return null;
	}

	public void apply(Element el) {
		String tabPlacement = el.getAttribute("tabPlacement");
		// getAttribute yields an empty string rather than null for a missing attribute, so an
		// unknown or absent value keeps the current placement.
		if (tabPlacement != null) {
			if (tabPlacement.equalsIgnoreCase("TOP")) {
				this.tabPlacement = JTabbedPane.TOP;
			} else if (tabPlacement.equalsIgnoreCase("BOTTOM")) {
				this.tabPlacement = JTabbedPane.BOTTOM;
			} else if (tabPlacement.equalsIgnoreCase("LEFT")) {
				this.tabPlacement = JTabbedPane.LEFT;
			} else if (tabPlacement.equalsIgnoreCase("RIGHT")) {
				this.tabPlacement = JTabbedPane.RIGHT;
			}
		}
		// Only the shown pane is updated; later rebuilds read the field.
		if (actualComponentShown instanceof TabbedPaneCloseable) {
			((TabbedPaneCloseable) actualComponentShown).setTabPlacement(this.tabPlacement);
		}
	}

	public int getTabPlacement() {
		return tabPlacement;
	}

	public void setTabPlacement(int tabPlacement) {
		this.tabPlacement = tabPlacement;
	}

	/**
	 * @return the focus priority of the selected content, 0 if there is none
	 */
	public int focusPriority() {
		Content selectedContent = getSelectedContent();
		if (selectedContent == null)
			return 0;
		return selectedContent.focusPriority();
	}

	public boolean requestFocusInWindow() {
		Content selectedContent = getSelectedContent();
		if (selectedContent == null)
			return false;
		return selectedContent.requestFocusInWindow();
	}

	public Component getDefaultFocusComponent() {
		Content selectedContent = getSelectedContent();
		if (selectedContent == null)
			return getComponent();
		return selectedContent.getDefaultFocusComponent();
	}

	public Component getFirstFocusComponent() {
		Content selectedContent = getSelectedContent();
		if (selectedContent == null)
			return null;
		return selectedContent.getFirstFocusComponent();
	}

	public Component getLastFocusComponent() {
		Content selectedContent = getSelectedContent();
		if (selectedContent == null)
			return null;
		return selectedContent.getLastFocusComponent();
	}

	@Override
	public void detach() {
		// Each content is unhooked before detaching so its late events no longer reach this
		// container.
		for (Content c : contents) {
			c.removeVisibilityListener(visibilityListener);
			c.removeContentListener(contentListener);
			c.detach();
		}
		contentContainerListeners.clear();
		super.detach();
	}

	public void setShowSingleTab(boolean showSingleTab) {
		this.showSingleTab = showSingleTab;
	}

	public JTabbedPane getTabbedPane() {
		if (!(actualComponentShown instanceof TabbedPaneCloseable))
			return null;
		return (JTabbedPane) actualComponentShown;
	}

	/**
	 * @return exactly the component that we currently show using our layout
	 */
	public Component getActualComponentShown() {
		return actualComponentShown;
	}

	public void setSplitContainer(SplitContainer splitContainer) {
		this.splitContainer = splitContainer;
	}
}

/*
 * Serves database metadata as a lazily built Swing tree: a translated root string, the open
 * connections beneath it, then each connection's metadata hierarchy. An internal node's children
 * are built on demand by buildList, which orders, flattens, groups, hides and sorts sub-elements
 * per Filter settings. The result is cached in cacheMap, and a counter lets getList discard lists
 * built while the cache was being cleared. Connection pool events refresh the connection snapshot
 * and fire insert or remove events. Metadata and session listeners, registered once per connection
 * on its first getChild, invalidate cached subtrees or reload metadata, and detach undoes these
 * registrations.
 */
package com.fenrovik.exaplus.gui.content.databaseBrowser;

import com.fenrovik.connectionpool.ConnectionPool;
import com.fenrovik.connectionpool.ConnectionPoolEvent;
import com.fenrovik.connectionpool.ConnectionPoolListener;
import com.fenrovik.connectionpool.ExtDBAccess;
import com.fenrovik.exaplus.EXAplus;
import com.fenrovik.exaplus.gui.MainWindow;
import com.fenrovik.exaplus.gui.content.ExecutorHolder;
import com.fenrovik.exaplus.gui.utils.CacheMap;
import com.fenrovik.exaplus.multilang.I18nHandler;
import com.fenrovik.jdbc.ConnectionException;
import com.fenrovik.meta.Column;
import com.fenrovik.meta.HierarchyEnum;
import com.fenrovik.meta.HierarchyInternalNode;
import com.fenrovik.meta.HierarchyNode;
import com.fenrovik.meta.MetaInformationEvent;
import com.fenrovik.meta.MetaInformationListener;
import com.fenrovik.meta.MetaInformationServer;
import com.fenrovik.meta.SessionInformationEvent;
import com.fenrovik.meta.SessionInformationListener;
import com.fenrovik.meta.exasolution.EXASolutionHierarchyEnum;
import com.fenrovik.meta.exasolution.EXASolutionSchema;

import java.awt.Component;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class HierarchyTreeModel implements TreeModel {



	/**
	 * Keyed by the enum class declaring a node's type; with two constructor filters of the same
	 * type, the later one wins.
	 */
	final Map<Class<Enum<? extends HierarchyEnum>>,Filter> filters = new HashMap<Class<Enum<? extends HierarchyEnum>>,Filter>();

	/**
	 * Compared by identity (==) throughout, so only this instance is the root; FAILURE is likewise
	 * an identity-checked placeholder leaf.
	 */
	final String ROOT = I18nHandler.i18n.tr("DB Access");
	final String FAILURE  = "FAILURE";
	final ConnectionPool connectionPool;
	protected ExecutorHolder executorHolder;
	protected final Component component;
	Object treeModelListenersLock = new Object();
	/**
	 * Copy-on-write: add and remove replace the list, so fire loops iterate a stable snapshot
	 * without ConcurrentModificationException.
	 */
	List<TreeModelListener> treeModelListeners = new ArrayList<TreeModelListener>();
	List<HierarchyTreeModelListener> hierarchyTreeModelListeners = new ArrayList<HierarchyTreeModelListener>();
	/**
	 * Snapshot of open connections whose indexes are the root's child indexes; it is refreshed
	 * before each pool event is fired.
	 */
	List<ExtDBAccess> accesses;
	MetaInformationListener metaInformationListener = new MetaInformationListener() {
		@Override
		public void hierarchyChanged(MetaInformationEvent e) {
			final ExtDBAccess access = e.getSource().getAccess();
			final HierarchyInternalNode node = e.getNode();
			final TreeModelEvent tEvent = new TreeModelEvent(this, new Object[] { ROOT, access }, new int[] {}, new Object[] {});
			Runnable r = new Runnable() {

				public void run() {
					synchronized (HierarchyTreeModel.this) {
						// A node whose children were never cached has nothing for the tree to
						// refresh, so no event is fired.
						if (cacheMap.get(node) == null) {
							return;
						}
						clearCache(node);
					}
					// The event path ROOT -> access makes the tree reload only that connection's
					// subtree.
					fireStructureChanged(tEvent);

				}
			};
			
			// Ensures the cache is cleared and listeners run on the Swing thread.
			if (SwingUtilities.isEventDispatchThread())
				r.run();
			else
				SwingUtilities.invokeLater(r);

		}
		@Override
		public void tabledAltered(MetaInformationEvent e) {
		}
		@Override
		public void tableCreated(MetaInformationEvent e) {
		}
		@Override
		public void tableDroped(MetaInformationEvent e) {
		}
		@Override
		public void tableRenamed(MetaInformationEvent e) {
		}
		@Override
		public void viewAltered(MetaInformationEvent e) {
		}
		@Override
		public void viewCreated(MetaInformationEvent e) {
		}
		@Override
		public void viewDroped(MetaInformationEvent e) {
		}
		@Override
		public void viewRenamed(MetaInformationEvent e) {
		}
	};
	SessionInformationListener sessionInformationListener = new SessionInformationListener() {

		@Override
		public void positionChanged(SessionInformationEvent e) {
			// A schema change alters what current-schema mode shows, so metadata is reloaded only
			// in that mode.
			if (((MainWindow)executorHolder).getEnvironment().getWindowConfiguration().isShowOnlyCurrentSchema())
				clear();
		}

	};
	/**
	 * Servers this model listens to, so listeners are added once and removed on connection removal
	 * or detach.
	 */
	final Map<ExtDBAccess, MetaInformationServer> metaInformationServers = new HashMap<ExtDBAccess, MetaInformationServer>();
	final CacheMap cacheMap = new CacheMap(100);
	/**
	 * Incremented once per key removed by clearCache; getList compares it before and after a
	 * build.
	 */
	int counter = 0;
	private ConnectionPoolListener connectionPoolListener = new ConnectionPoolListener() {

		@Override
		public void extDBAccessAdded(ConnectionPoolEvent event) {
			accesses = executorHolder.getOpenConnections();
			fireAccessAdded(event.getIndex(), event.getAccess());

		}

		@Override
		public void extDBAccessRemoved(ConnectionPoolEvent event) {
			accesses = executorHolder.getOpenConnections();
			MetaInformationServer server = metaInformationServers.remove(event.getAccess());
			if (server != null) {
				server.removeMetaInformationListener(metaInformationListener);
				server.getSessionInformation().removeSessionInformationListener(sessionInformationListener);
			}
			// When the last connection goes, a full structure change replaces an indexed remove
			// event.
			if (accesses.isEmpty()) {
				fireStructureChanged();
			} else {
				fireAccessRemoved(event.getIndex(), event.getAccess());
			}

		}

	};
	/**
	 * Used for node types whose enum class has no registered filter.
	 */
	private Filter defaultFilter = new Filter(null);
	
	/**
	 * Registers with the pool immediately; detach must be called to unregister.
	 */
	public HierarchyTreeModel(ConnectionPool connectionPool, ExecutorHolder executorHolder, Component component, Filter... filter) {
		for (Filter f: filter) {
			filters.put(f.getType(), f);
		}
		this.connectionPool = connectionPool;
		this.executorHolder = executorHolder;
		this.component = component;
		connectionPool.addConnectionPoolListener(executorHolder, connectionPoolListener);
		accesses = executorHolder.getOpenConnections();
	}

	/**
	 * Recursion follows only list elements that are themselves cache keys; any other element
	 * returns at the null check. The lock is reentrant, so nested calls do not block.
	 */
	protected void clearCache(Object object) {
		synchronized (cacheMap) {
			List list;
			list = (List) cacheMap.get(object);
			if (list == null) {
				return ;
			}
			for (Object element: list) {
				clearCache(element);
			}
			cacheMap.remove(object);
			counter++;
		}
	}

	protected void fireStructureChanged() {
		fireStructureChanged(new TreeModelEvent(this, new Object[] { ROOT }, new int[] {}, new Object[] {}));
	}

	protected void fireStructureChanged(TreeModelEvent evt) {
		for (TreeModelListener l: treeModelListeners) {
			l.treeStructureChanged(evt);
		}
	}

	protected void fireAccessRemoved(int index, ExtDBAccess access) {
		final TreeModelEvent evt = new TreeModelEvent(this, new Object[] { ROOT }, new int[] { index }, new Object[] { access });
		fireRemoved(evt);
	}

	/**
	 * invokeAndWait blocks until Swing listeners have processed the removal; it throws an Error if
	 * called on the event dispatch thread.
	 */
	private void fireRemoved(final TreeModelEvent evt) {
		try {
			SwingUtilities.invokeAndWait(
					new Runnable() {

						@Override
						public void run() {
							for (TreeModelListener l: treeModelListeners) {
								l.treeNodesRemoved(evt);
							}
						}

					}
			);
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	protected void fireAccessAdded(int index, ExtDBAccess access) {
		final TreeModelEvent evt = new TreeModelEvent(this, new Object[] { ROOT }, new int[] { index }, new Object[] { access });
		fireAdded(evt);
	}

	private void fireAdded(final TreeModelEvent evt) {
		try {
			SwingUtilities.invokeAndWait(
					new Runnable() {

						@Override
						public void run() {
							for (TreeModelListener l: treeModelListeners) {
								l.treeNodesInserted(evt);
							}
						}

					}
			);
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void addTreeModelListener(TreeModelListener arg0) {
		synchronized (treeModelListenersLock) {
			List<TreeModelListener> list = new ArrayList(treeModelListeners);
			list.add(arg0);
			treeModelListeners = list;
		}
	}

	@Override
	public Object getChild(Object arg0, int arg1) {
		try {
			if (arg0 == ROOT) {
				// Index into the connection snapshot; an index out of range ends in the
				// RuntimeException handler below.
				return accesses.get(arg1);
			} else if (arg0 instanceof GroupElement) {
				return (HierarchyNode) ((GroupElement)arg0).getElements().get(arg1);
			} else if (arg0 instanceof HierarchyInternalNode) {
				final HierarchyInternalNode node = (HierarchyInternalNode) arg0;
				try {
					// After a connection failure the dialog is shown and control falls through to
					// return FAILURE.
					List<Object> list = getList((HierarchyInternalNode) arg0, node);
					return list.get(arg1);
				} catch (ConnectionException e) {
					JOptionPane.showMessageDialog(component, I18nHandler.i18n.tr("Cannot access meta information because of problem with connection."));
				}

			} else if (arg0 instanceof ExtDBAccess) {
				ExtDBAccess access = (ExtDBAccess) arg0;
				MetaInformationServer metaInformationServer = access.getMetaInformationServer();
				// register the listeners only once per access
				if (!metaInformationServers.containsKey(access)) {
					metaInformationServer.addMetaInformationListener(metaInformationListener);
					metaInformationServer.getSessionInformation().addSessionInformationListener(sessionInformationListener);
					metaInformationServers.put(access, metaInformationServer);
				}
				// A connection's children are exactly its metadata main element's children.
				return getChild(metaInformationServer.getMetaInformation().getMainElement(), arg1);
			}
			return FAILURE;
		} catch (RuntimeException e) {
			if (DatabaseBrowserContent.DEBUG) {
				System.err.println("To solve this problem we need either a swing aware layer for the metadata or the loader for the metadat needs to be swing aware.I'd say the later is the better choice.");
				e.printStackTrace();	
			}
			return FAILURE;
		}

	}

	private List<Object> getList(HierarchyInternalNode arg0, final HierarchyInternalNode node) throws ConnectionException {
		// rebuild if the cache was cleared while the list was being built
		while (true) {
			List list;
			int startCounter;
			synchronized (cacheMap) {
				list = (List<Object>) cacheMap.get(node);
				// Counter and lookup are read under one lock, so they describe the same cache
				// state.
				startCounter = counter;
			}
			if (list != null) {
				return list;
			}
			// Built outside the lock so slow metadata loading does not block clearCache.
			List<Object> result = buildList(arg0, node);
			synchronized (cacheMap) {
				// Example: startCounter 5, a clearCache during the build raises counter to 6, so
				// the result is dropped and the loop rebuilds.
				if (counter != startCounter) {
					continue;
				}
				cacheMap.put(node, result);
			}
			return result;
		}
	}

	/**
	 * String.compareTo is case-sensitive by character code, so "Zeta" sorts before "alpha".
	 */
	private static Comparator<HierarchyNode> nodeComparatorAlphaNumeric = new Comparator<HierarchyNode>() {
		@Override
		public int compare(HierarchyNode o1, HierarchyNode o2) {
			return o1.getName().compareTo(o2.getName());
		}
	};

	private static Comparator<HierarchyNode> nodeComparatorAlphaNumericInverse = new Comparator<HierarchyNode>() {
		@Override
		public int compare(HierarchyNode o1, HierarchyNode o2) {
			return o2.getName().compareTo(o1.getName());
		}
	};

	/**
	 * Always returns a new list, leaving the input unchanged; sort types other than the two
	 * alphanumeric ones keep source order.
	 */
	public static List<? extends HierarchyNode> sort(List<? extends HierarchyNode> nodeList, FilterSettings.SortType sortType) {
		ArrayList<HierarchyNode> result = new ArrayList<HierarchyNode>(nodeList);
		switch (sortType) {
		case ALPHANUMERIC:
			Collections.sort(result, nodeComparatorAlphaNumeric); 
			break;
		case INVERSE_ALPHANUMERIC:
			Collections.sort(result, nodeComparatorAlphaNumericInverse); 
			break;
		default:
			break;
		}
		return result;
	}
	/**
	 * arg0 is the parent whose type, together with node's type, selects the filter order.
	 */
	private List<Object> buildList(HierarchyInternalNode arg0, final HierarchyInternalNode node) throws ConnectionException {
		final boolean onlyCurrentSchema = ((MainWindow)executorHolder).getEnvironment().getWindowConfiguration().isShowOnlyCurrentSchema();
		List<Object> list = new ArrayList<Object>();
		Filter filter = filters.get(node.getType().getDeclaringClass());
		if (filter == null) {
			filter = defaultFilter;
		}
		List order = filter.getOrder(arg0.getType(), node.getType());
		Collection keyOrder;
		if (order == null) {
			keyOrder = ((HierarchyEnum)node.getType()).subHierarchy();
		} else {
			// Filter order keys come first, then the remaining sub-hierarchy types; the set drops
			// duplicates, keeping first positions. Example: order [VIEW] and sub-hierarchy [TABLE,
			// VIEW] give [VIEW, TABLE].
			LinkedHashSet set = new LinkedHashSet();
			set.addAll(order);
			set.addAll(((HierarchyEnum)node.getType()).subHierarchy());
			keyOrder = set;
		}
		
		
		for (HierarchyEnum t: (Collection<HierarchyEnum>) keyOrder) {
			FilterSettings ft = filter.getFilter(node.getType(), (Enum) t);
			List subElements = node.getSubElements((Enum) t);
			// Skipping empty types means no empty group nodes appear.
			if (subElements.isEmpty()) {
				continue;
			}
			switch (ft.getType()) {
			case FLATTEN: {
				// Each internal child's own built list is spliced in its place, with node as
				// parent; non-internal elements are dropped.
				for (Object ele: subElements) {
					if (ele instanceof HierarchyInternalNode) {
						list.addAll(buildList(node, (HierarchyInternalNode) ele));
					}
				}
				break;
			}
			case GROUP: {
				// In current-schema mode other schemas are removed from the node's own sub-element
				// list, with SYS and EXA_STATISTICS always kept; with no current schema all stay.
				// The current schema is that of the connection whose main element the node is.
				if (onlyCurrentSchema && t == EXASolutionHierarchyEnum.SCHEMA) {
					String currentSchema = null;
					// If several connections share this main element, the last one's schema wins.
					for (ExtDBAccess access : accesses) {
						MetaInformationServer server = access.getMetaInformationServer();
						if (server.getMetaInformation().getMainElement() == node)
							currentSchema = server.getSessionInformation().getCurrentSchema();
					}
					if (currentSchema != null) {
						for (Iterator iterator = subElements.iterator(); iterator.hasNext();) {
							HierarchyNode o = (HierarchyNode) iterator.next();
							if (o instanceof EXASolutionSchema) {
								String s = o.getName();
								if (!s.equals(currentSchema) && !s.equals("SYS") && !s.equals("EXA_STATISTICS")) {
									iterator.remove();
								}
							}
						}
					}
				}

				// A GroupElement holds a sorted copy, so the sort does not touch the node's list.
				list.add(new GroupElement(t, sort(subElements, ft.sortType)));
				break;
			}
			// Hidden types contribute nothing, not even a group.
			case HIDDEN:
				break;
			default:
				// Other types are spliced in directly, sorted.
				list.addAll(sort(subElements, ft.sortType));
				break;
			}
		}
		return list;

	}

	@Override
	public int getChildCount(Object arg0) {
		if (arg0 == FAILURE) {
			return 0;
		} else if (arg0 == ROOT) {
			return accesses.size();
		} else if (arg0 instanceof GroupElement) {
			return ((GroupElement)arg0).getElements().size();
		} else if (arg0 instanceof HierarchyInternalNode) {
			final HierarchyInternalNode node = (HierarchyInternalNode) arg0;
			try {
				List<Object> list = getList((HierarchyInternalNode) arg0, node);
				return list.size();
			} catch (ConnectionException e) {
				// Unlike getChild, connection failures here go to hierarchy listeners and count as
				// no children.
				fireException(e);
				e.printStackTrace();
				return 0;
			}

		} else if (arg0 instanceof ExtDBAccess) {
			ExtDBAccess access = (ExtDBAccess) arg0;
			try {
				return getChildCount(access.getMetaInformationServer().getMetaInformation().getMainElement());
			} catch (Throwable e) {
				if (EXAplus.DEBUG) e.printStackTrace();
				return 0;
			} 
		}
		return 0;
	}

	@Override
	public int getIndexOfChild(Object arg0, Object arg1) {
		if (arg0 == ROOT) {
			return accesses.indexOf(arg1);
		} else if (arg0 instanceof GroupElement) {
			return ((GroupElement)arg0).getElements().indexOf(arg1);
		} else if (arg0 instanceof HierarchyInternalNode) {
			final HierarchyInternalNode node = (HierarchyInternalNode) arg0;
			try {
				List<Object> list = getList((HierarchyInternalNode) arg0, node);
				return list.indexOf(arg1);
			} catch (ConnectionException e) {
				// After the dialog, control falls through to return -1.
				JOptionPane.showMessageDialog(component, I18nHandler.i18n.tr("Cannot access meta information because of problem with connection."));
			}

		} else if (arg0 instanceof ExtDBAccess) {
			ExtDBAccess access = (ExtDBAccess) arg0;
			return getIndexOfChild(access.getMetaInformationServer().getMetaInformation().getMainElement(), arg1);
		}
		return -1;
	}

	@Override
	public Object getRoot() {
		return ROOT;
	}

	@Override
	public boolean isLeaf(Object arg0) {
		if (arg0 == FAILURE) {
			return true;
		} else if (arg0 == ROOT) {
			return false;
		} else if (arg0 instanceof GroupElement) {
			return false;
		} else if (arg0 instanceof Column) {
			return true;
		} else if (arg0 instanceof HierarchyInternalNode) {
			return false;
		} else if (arg0 instanceof ExtDBAccess) {
			return false;
		}
		return true;
	}

	@Override
	public void removeTreeModelListener(TreeModelListener arg0) {
		synchronized (treeModelListenersLock) {
			List<TreeModelListener> list = new ArrayList(treeModelListeners);
			list.remove(arg0);
			treeModelListeners = list;
		}
	}

	@Override
	public void valueForPathChanged(TreePath arg0, Object arg1) {
	}

	private void fireRebuild() {
		
		final TreeModelEvent evt = new TreeModelEvent(HierarchyTreeModel.this, new Object[] { ROOT });
		for (TreeModelListener l : treeModelListeners) {
			l.treeStructureChanged(evt);
		}
	}

	/**
	 * Asks each registered server to update; a connection error shows a dialog, then continues
	 * with the next server.
	 */
	public void clear() {
		for (MetaInformationServer server: metaInformationServers.values()) {
			try {
				server.update();
			} catch (ConnectionException e) {
				JOptionPane.showMessageDialog(null, I18nHandler.i18n.tr("Connection exception while reloading meta information: {0}",e.getMessage()), I18nHandler.i18n.tr("Metainformation update exception."), JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	public void detach() {
		connectionPool.removeConnectionPoolListener(executorHolder, connectionPoolListener);
		for (MetaInformationServer server: metaInformationServers.values()) {
			server.removeMetaInformationListener(metaInformationListener);
			server.getSessionInformation().removeSessionInformationListener(sessionInformationListener);
		}
		metaInformationServers.clear();
		// Later calls that cast executorHolder, such as buildList, cannot work after this.
		executorHolder = null;
		hierarchyTreeModelListeners.clear();
	}

	public void addHierarchyTreeModelListener(HierarchyTreeModelListener l) {
		hierarchyTreeModelListeners.add(l);
	}

	public void removeHierarchyTreeModelListener(HierarchyTreeModelListener l) {
		hierarchyTreeModelListeners.remove(l);
	}

	/**
	 * Called from getChildCount when building children fails with a ConnectionException.
	 */
	protected void fireException(Exception e) {
		for (HierarchyTreeModelListener l: hierarchyTreeModelListeners) {
			l.caughtException(e);
		}
	}


}

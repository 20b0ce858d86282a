package com.fenrovik.exaplus.history;

import com.fenrovik.exaplus.gui.content.ExecutorHolder;
import com.fenrovik.exaplus.multilang.I18nHandler;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Tree of the recorded commands of a history: below the root one node per day ("Today",
 * "Yesterday" or the date), oldest first; below a day the commands of the main block and one node
 * per other block (one executed text) holding its commands of that day, in the order they were
 * executed. The history is read on the event dispatch thread: its changes, which come from any
 * thread, are applied there and passed on as tree model events.
 */
public class HistoryTreeModel implements TreeModel {

	final PointedHistory history;

	final List<TreeModelListener> treeModelListeners = new ArrayList<TreeModelListener>();

	/**
	 * A plain object, recognised by identity in getChild, getChildCount and getIndexOfChild.
	 */
	final Object root = new Object() {
		@Override
		public String toString() {
			return I18nHandler.i18n.tr("History");
		}
	};

	/**
	 * The days, oldest first.
	 */
	final List<Day> days = new ArrayList<Day>();

	/**
	 * The node each command hangs below (a day or a block node).
	 */
	final Map<HistoryCommand, Node> parents = new HashMap<HistoryCommand, Node>();

	/**
	 * Node of a day or of the commands of one block on one day.
	 */
	abstract static class Node {
		final List<Object> children = new ArrayList<Object>();
	}

	static class Day extends Node {
		/** midnight of the day */
		final long start;

		final Map<HistoryBlock, BlockNode> blocks = new HashMap<HistoryBlock, BlockNode>();

		Day(long start) {
			this.start = start;
		}

		/**
		 * "Today", "Yesterday" or the date; computed on every call, so it follows the date and the
		 * language.
		 */
		@Override
		public String toString() {
			long today = startOfDay(new Date());
			if (start == today) {
				return I18nHandler.i18n.tr("Today");
			}
			// One ms before today's midnight lies in yesterday. Its start of day is yesterday's
			// midnight even when that day is not 24 h long.
			if (start == startOfDay(new Date(today - 1))) {
				return I18nHandler.i18n.tr("Yesterday");
			}
			return DateFormat.getDateInstance().format(new Date(start));
		}
	}

	static class BlockNode extends Node {
		final HistoryBlock block;

		final Day day;

		BlockNode(HistoryBlock block, Day day) {
			this.block = block;
			this.day = day;
		}

		/**
		 * The time of its first command and the name of the block.
		 */
		@Override
		public String toString() {
			// A node with no commands falls back to the time its block was created.
			Date time = children.isEmpty() ? block.getCreated() : startOf((HistoryCommand) children.get(0));
			return DateFormat.getTimeInstance().format(time) + " " + block.getName();
		}
	}

	private final HistoryListener historyListener = new HistoryListener() {
		// Block events are ignored: a block appears in the tree with its first command and goes
		// with its last.
		public void blockAdded(HistoryEvent e) {
		}

		public void blockRemoved(HistoryEvent e) {
		}

		public void cleared(HistoryEvent e) {
			// The tree is rebuilt on the event dispatch thread, the only thread that reads the
			// nodes.
			onEventDispatchThread(new Runnable() {
				public void run() {
					rebuild();
				}
			});
		}

		public void commandAdded(final HistoryEvent e) {
			onEventDispatchThread(new Runnable() {
				public void run() {
					add(e.getCommand());
				}
			});
		}

		public void commandRemoved(final HistoryEvent e) {
			onEventDispatchThread(new Runnable() {
				public void run() {
					remove(e.getCommand());
				}
			});
		}
	};

	/**
	 * @param executorHolder the window showing the tree
	 * @param history the history to show
	 */
	public HistoryTreeModel(ExecutorHolder executorHolder, PointedHistory history) {
		this.history = history;
		history.addHistoryListener(historyListener);
		build();
	}

	private static void onEventDispatchThread(Runnable r) {
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
		} else {
			// invokeLater keeps the order of the events posted from one thread.
			SwingUtilities.invokeLater(r);
		}
	}

	static long startOfDay(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/**
	 * When the command started; for entries without a start, when its block was created.
	 */
	static Date startOf(HistoryCommand command) {
		if (command.getStart() != null) {
			return command.getStart();
		}
		// An entry with neither a start nor a block is placed under today.
		return command.getBlock() != null ? command.getBlock().getCreated() : new Date();
	}

	/**
	 * Fills the nodes from the entries of the history.
	 */
	private void build() {
		days.clear();
		parents.clear();
		for (HistoryCommand command : history.getCommands()) {
			insert(command);
		}
	}

	/**
	 * Reads the history again and tells the listeners that the whole tree changed.
	 */
	private void rebuild() {
		build();
		fireStructureChanged();
	}

	/**
	 * Puts the command at the end of its day (for the main block) or of its block's node of that
	 * day, creating the nodes it needs.
	 *
	 * @return the path of the topmost node that was created, the command's own path if none
	 */
	private TreePath insert(HistoryCommand command) {
		long start = startOfDay(startOf(command));
		int dayIndex = days.size();
		// The search runs from the newest day, so a new entry usually takes no steps. An older
		// entry still gets its day in sorted order.
		while (dayIndex > 0 && days.get(dayIndex - 1).start > start) {
			dayIndex--;
		}
		TreePath inserted = null;
		Day day;
		if (dayIndex > 0 && days.get(dayIndex - 1).start == start) {
			day = days.get(dayIndex - 1);
		} else {
			day = new Day(start);
			days.add(dayIndex, day);
			// When a whole day is new, only the day node is reported; the nodes below it come with
			// it.
			inserted = new TreePath(new Object[] { root, day });
		}
		Node parent = day;
		HistoryBlock block = command.getBlock();
		if (block != null && !block.isMain()) {
			BlockNode blockNode = day.blocks.get(block);
			if (blockNode == null) {
				blockNode = new BlockNode(block, day);
				day.blocks.put(block, blockNode);
				day.children.add(blockNode);
				if (inserted == null) {
					inserted = new TreePath(new Object[] { root, day, blockNode });
				}
			}
			parent = blockNode;
		}
		parent.children.add(command);
		parents.put(command, parent);
		if (inserted == null) {
			inserted = getPath(parent).pathByAddingChild(command);
		}
		return inserted;
	}

	void add(HistoryCommand command) {
		// getPathForCommand may already have rebuilt the tree with this command before its queued
		// add runs.
		if (parents.containsKey(command)) {
			return;
		}
		TreePath inserted = insert(command);
		TreePath parentPath = inserted.getParentPath();
		Object child = inserted.getLastPathComponent();
		// The event names the parent of the topmost new node and that node's index in it.
		fireNodesInserted(new TreeModelEvent(this, parentPath, new int[] { getIndexOfChild(parentPath.getLastPathComponent(), child) },
				new Object[] { child }));
	}

	/**
	 * Takes the command out, and the nodes it leaves empty.
	 */
	void remove(HistoryCommand command) {
		Node parent = parents.remove(command);
		if (parent == null) {
			return;
		}
		// The index is taken before removal, because the event needs the old position.
		int index = parent.children.indexOf(command);
		parent.children.remove(index);
		Object removed = command;
		Node from = parent;
		// A block node left empty goes too; then its day, if that is empty as well.
		if (from.children.isEmpty() && from instanceof BlockNode) {
			BlockNode blockNode = (BlockNode) from;
			blockNode.day.blocks.remove(blockNode.block);
			from = blockNode.day;
			index = from.children.indexOf(blockNode);
			from.children.remove(index);
			removed = blockNode;
		}
		if (from.children.isEmpty()) {
			index = days.indexOf(from);
			days.remove(index);
			// A day going away is reported alone; the removed command or block node went with it.
			fireNodesRemoved(new TreeModelEvent(this, new Object[] { root }, new int[] { index }, new Object[] { from }));
			return;
		}
		fireNodesRemoved(new TreeModelEvent(this, getPath(from), new int[] { index }, new Object[] { removed }));
	}

	private TreePath getPath(Node node) {
		if (node instanceof BlockNode) {
			return new TreePath(new Object[] { root, ((BlockNode) node).day, node });
		}
		return new TreePath(new Object[] { root, node });
	}

	/**
	 * @return the path of a recorded command; also for a command whose addition has not reached the
	 *         tree yet
	 */
	public TreePath getPathForCommand(HistoryCommand command) {
		Node parent = parents.get(command);
		if (parent == null) {
			// Falls back to a full rebuild (and a structure change event) when the add event has
			// not been applied yet. Returns null only if the history no longer holds the command.
			rebuild();
			parent = parents.get(command);
			if (parent == null) {
				return null;
			}
		}
		return getPath(parent).pathByAddingChild(command);
	}

	/**
	 * Tells the listeners that the whole tree changed, e.g. after the language changed.
	 */
	public void fullUpdate() {
		fireStructureChanged();
	}

	/**
	 * Stops following the history.
	 */
	public void detach() {
		history.removeHistoryListener(historyListener);
		treeModelListeners.clear();
	}

	private void fireStructureChanged() {
		TreeModelEvent e = new TreeModelEvent(this, new Object[] { root });
		// The list is copied, so a listener may add or remove listeners while being notified.
		for (TreeModelListener l : new ArrayList<TreeModelListener>(treeModelListeners)) {
			l.treeStructureChanged(e);
		}
	}

	private void fireNodesInserted(TreeModelEvent e) {
		for (TreeModelListener l : new ArrayList<TreeModelListener>(treeModelListeners)) {
			l.treeNodesInserted(e);
		}
	}

	private void fireNodesRemoved(TreeModelEvent e) {
		for (TreeModelListener l : new ArrayList<TreeModelListener>(treeModelListeners)) {
			l.treeNodesRemoved(e);
		}
	}

	public Object getRoot() {
		return root;
	}

	public Object getChild(Object parent, int index) {
		if (parent == root) {
			return days.get(index);
		}
		return ((Node) parent).children.get(index);
	}

	public int getChildCount(Object parent) {
		if (parent == root) {
			return days.size();
		}
		if (parent instanceof Node) {
			return ((Node) parent).children.size();
		}
		// Commands are leaves and have no children.
		return 0;
	}

	public boolean isLeaf(Object node) {
		return node instanceof HistoryCommand;
	}

	public int getIndexOfChild(Object parent, Object child) {
		if (parent == root) {
			return days.indexOf(child);
		}
		if (parent instanceof Node) {
			return ((Node) parent).children.indexOf(child);
		}
		return -1;
	}

	public void valueForPathChanged(TreePath path, Object newValue) {
	}

	public void addTreeModelListener(TreeModelListener l) {
		treeModelListeners.add(l);
	}

	public void removeTreeModelListener(TreeModelListener l) {
		treeModelListeners.remove(l);
	}
}

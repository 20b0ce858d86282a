package com.fenrovik.exaplus.history;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

import junit.framework.TestCase;

/**
 * Where the history tree shows the recorded commands (the model is used on the event dispatch
 * thread, as the tree uses it).
 */
public class HistoryTreeModelTest extends TestCase {

	/**
	 * Milliseconds in one day.
	 */
	static final long DAY = 24L * 60 * 60 * 1000;

	PointedHistory history = new PointedHistory(null);

	HistoryTreeModel model;

	final List<TreeModelEvent> removed = new ArrayList<TreeModelEvent>();

	private HistoryCommand add(HistoryBlock block, String text, long start) {
		HistoryCommand command = new HistoryCommand(null, new Date(start), text, null, null, null, null, null);
		history.addCommand(block, command);
		return command;
	}

	private void onEventDispatchThread(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/**
	 * Each element of the path is a child of the one before, where the model says.
	 */
	private void assertConsistent(TreePath path) {
		assertSame(model.getRoot(), path.getPathComponent(0));
		for (int i = 1; i < path.getPathCount(); i++) {
			Object parent = path.getPathComponent(i - 1);
			int index = model.getIndexOfChild(parent, path.getPathComponent(i));
			assertTrue(path.toString(), index >= 0);
			assertSame(path.getPathComponent(i), model.getChild(parent, index));
		}
		assertTrue(model.isLeaf(path.getLastPathComponent()));
	}

	public void testPathsOfRecordedCommands() throws Exception {
		// All later commands use this same time, so they fall on one day even if midnight passes
		// during the test.
		long now = System.currentTimeMillis();
		// Three days back is always an earlier day than now, so the command gets a day node of its
		// own.
		final HistoryCommand old = add(null, "select 0;", now - 3 * DAY);
		onEventDispatchThread(new Runnable() {
			public void run() {
				// The model is built after the old command and before the others, which are added
				// off the event dispatch thread.
				model = new HistoryTreeModel(null, history);
				model.addTreeModelListener(new TreeModelListener() {
					public void treeNodesChanged(TreeModelEvent e) {
					}

					public void treeNodesInserted(TreeModelEvent e) {
					}

					public void treeNodesRemoved(TreeModelEvent e) {
						// Only removals are kept; they are checked once the limit is lowered.
						removed.add(e);
					}

					public void treeStructureChanged(TreeModelEvent e) {
					}
				});
			}
		});
		// recorded while the tree is shown, from another thread
		final HistoryCommand main = add(null, "select 1;", now);
		HistoryBlock block = history.addBlock("conn");
		final HistoryCommand first = add(block, "select 2;", now);
		final HistoryCommand second = add(block, "select 3;", now);
		final HistoryCommand last = add(null, "select 4;", now);

		onEventDispatchThread(new Runnable() {
			public void run() {
				TreePath mainPath = model.getPathForCommand(main);
				TreePath firstPath = model.getPathForCommand(first);
				TreePath secondPath = model.getPathForCommand(second);
				TreePath oldPath = model.getPathForCommand(old);
				for (TreePath path : new TreePath[] { mainPath, firstPath, secondPath, oldPath }) {
					assertConsistent(path);
				}
				// commands of the main block hang below their day, those of a block below its node
				assertEquals(3, mainPath.getPathCount());
				// Root, day, block node, command. A main-block command has no block node, so its
				// path has 3 elements.
				assertEquals(4, firstPath.getPathCount());
				assertEquals(firstPath.getParentPath(), secondPath.getParentPath());
				assertSame(mainPath.getPathComponent(1), firstPath.getPathComponent(1));
				assertNotSame(mainPath.getPathComponent(1), oldPath.getPathComponent(1));
				// days oldest first, in a day in the order of execution
				assertEquals(0, model.getIndexOfChild(model.getRoot(), oldPath.getPathComponent(1)));
				Object today = mainPath.getPathComponent(1);
				// Today holds main, the block node and last, in that order, so the block node is
				// at index 1.
				assertEquals(3, model.getChildCount(today));
				assertEquals(1, model.getIndexOfChild(today, firstPath.getPathComponent(2)));
				assertEquals(2, model.getIndexOfChild(today, model.getPathForCommand(last).getLastPathComponent()));
			}
		});

		// the oldest entries are dropped: the old day, then the main command
		history.setMaxHistoryEntries(4);
		history.setMaxHistoryEntries(3);
		onEventDispatchThread(new Runnable() {
			public void run() {
				assertEquals(1, model.getChildCount(model.getRoot()));
				Object today = model.getChild(model.getRoot(), 0);
				assertEquals(2, removed.size());
				assertEquals(new TreePath(model.getRoot()), removed.get(0).getTreePath());
				assertEquals(0, removed.get(0).getChildIndices()[0]);
				assertEquals(new TreePath(new Object[] { model.getRoot(), today }), removed.get(1).getTreePath());
				assertEquals(0, removed.get(1).getChildIndices()[0]);
				assertSame(main, removed.get(1).getChildren()[0]);
				// With main gone, the block node moves up to index 0.
				assertEquals(0, model.getIndexOfChild(today, model.getPathForCommand(first).getPathComponent(2)));
				assertNull(model.getPathForCommand(main));
			}
		});
	}
}

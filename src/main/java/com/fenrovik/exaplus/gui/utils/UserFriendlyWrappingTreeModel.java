package com.fenrovik.exaplus.gui.utils;

import com.fenrovik.exaplus.multilang.I18nHandler;

import furbelow.SpinningDial;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Wraps a tree model whose children may be slow to load, so that the tree does not block. The
 * children of a node are loaded from the wrapped model on a background thread the first time they
 * are asked for; meanwhile the node shows a single {@link #WAITING} child. Once loaded, all calls
 * for that node go straight to the wrapped model. With {@link #normalBehavior} set, every call goes
 * straight to the wrapped model.
 */
public class UserFriendlyWrappingTreeModel implements TreeModel {

    /**
     * The placeholder child shown while the children of a node are loading.
     */
    public static final Object WAITING = new Object() {
        @Override
        public String toString() {
            return I18nHandler.i18n.tr("Loading...");
        }
    };

    /**
     * Set while the caller needs the real children at once (e.g. to select search hits).
     */
    public volatile boolean normalBehavior = false;

    final TreeModel model;

    /**
     * Nodes whose children have been loaded, and nodes being loaded.
     */
    final Set<Object> loaded = new HashSet<Object>();
    /**
     * loading keeps a second loader from starting for the same node. loaded, loading and parents
     * are all guarded by the lock on loaded.
     */
    final Set<Object> loading = new HashSet<Object>();

    /**
     * The parent of every node handed out by getChild, to build the path of a loaded node.
     */
    final Map<Object, Object> parents = new HashMap<Object, Object>();

    volatile boolean detached = false;

    /**
     * Guarded by this; it is copied before events are sent.
     */
    List<TreeModelListener> treeModelListeners = new ArrayList<TreeModelListener>();

    /**
     * Passes the wrapped model's events on; events about a node whose children are not loaded yet
     * are dropped, the end of its loading rebuilds it anyway.
     */
    final TreeModelListener modelListener = new TreeModelListener() {
        public void treeNodesChanged(TreeModelEvent e) {
            // The last path component is the parent whose children changed.
            if (isLoaded(e.getTreePath().getLastPathComponent())) {
                for (TreeModelListener l : getListeners()) {
                    l.treeNodesChanged(wrap(e));
                }
            }
        }

        public void treeNodesInserted(TreeModelEvent e) {
            if (isLoaded(e.getTreePath().getLastPathComponent())) {
                for (TreeModelListener l : getListeners()) {
                    l.treeNodesInserted(wrap(e));
                }
            }
        }

        public void treeNodesRemoved(TreeModelEvent e) {
            if (isLoaded(e.getTreePath().getLastPathComponent())) {
                for (TreeModelListener l : getListeners()) {
                    l.treeNodesRemoved(wrap(e));
                }
            }
        }

        // Passed on even for nodes not loaded yet, since the tree rebuilds that part anyway.
        public void treeStructureChanged(TreeModelEvent e) {
            for (TreeModelListener l : getListeners()) {
                l.treeStructureChanged(wrap(e));
            }
        }
    };

    public UserFriendlyWrappingTreeModel(TreeModel model) {
        this.model = model;
        model.addTreeModelListener(modelListener);
    }

    private TreeModelEvent wrap(TreeModelEvent e) {
        // The wrapper becomes the source; path, indices and children are passed on unchanged.
        return new TreeModelEvent(this, e.getTreePath(), e.getChildIndices(), e.getChildren());
    }

    private synchronized List<TreeModelListener> getListeners() {
        // A copy, so listeners may add or remove listeners while an event is being sent, and
        // events go out without holding the lock.
        return new ArrayList<TreeModelListener>(treeModelListeners);
    }

    private boolean isLoaded(Object node) {
        // Every node then counts as loaded, so no loader is started and every call goes to the
        // wrapped model.
        if (normalBehavior) {
            return true;
        }
        synchronized (loaded) {
            return loaded.contains(node);
        }
    }

    /**
     * Starts loading the children of the node unless that is done or going on already.
     */
    private void load(final Object parent) {
        synchronized (loaded) {
            // After detach nothing is loaded. A node already being loaded does not get a second
            // thread.
            if (detached || loading.contains(parent)) {
                return;
            }
            loading.add(parent);
        }
        Thread loader = new Thread("Loading tree nodes") {
            public void run() {
                // Asking the wrapped model for all children makes it load and keep them.
                try {
                    // The wrapped model is called here off the event dispatch thread.
                    int count = model.getChildCount(parent);
                    for (int i = 0; i < count; i++) {
                        model.getChild(parent, i);
                    }
                } catch (RuntimeException e) {
                    // A failed load is only printed. The node is still marked loaded below, so
                    // later calls go to the wrapped model and the load is not retried.
                    e.printStackTrace();
                }
                // The sets change and the event is sent on the event dispatch thread, where the
                // tree reads the model.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        synchronized (loaded) {
                            if (detached) {
                                return;
                            }
                            loading.remove(parent);
                            loaded.add(parent);
                        }
                        // The path is rebuilt from the parents recorded by getChild.
                        TreeModelEvent e = new TreeModelEvent(UserFriendlyWrappingTreeModel.this, getPath(parent));
                        for (TreeModelListener l : getListeners()) {
                            l.treeStructureChanged(e);
                        }
                    }
                });
            }
        };
        // A daemon thread, so loads still pending do not keep the program running.
        loader.setDaemon(true);
        loader.start();
    }

    private TreePath getPath(Object node) {
        LinkedList<Object> path = new LinkedList<Object>();
        synchronized (loaded) {
            // Stops at the first node with no recorded parent, normally the root. A node never
            // handed out by getChild gives a path of itself alone.
            while (node != null) {
                path.addFirst(node);
                node = parents.get(node);
            }
        }
        return new TreePath(path.toArray());
    }

    @Override
    public Object getRoot() {
        return model.getRoot();
    }

    @Override
    public Object getChild(Object parent, int index) {
        if (isLoaded(parent)) {
            Object child = model.getChild(parent, index);
            synchronized (loaded) {
                // If the same child object is handed out under two parents, the last one is kept.
                parents.put(child, parent);
            }
            return child;
        }
        load(parent);
        // Before loading, every index gives the placeholder.
        return WAITING;
    }

    @Override
    public int getChildCount(Object parent) {
        // The placeholder has no children, and it must not be loaded itself.
        if (parent == WAITING) {
            return 0;
        }
        if (isLoaded(parent)) {
            return model.getChildCount(parent);
        }
        load(parent);
        // One child, so the tree shows the single placeholder.
        return 1;
    }

    @Override
    public boolean isLeaf(Object node) {
        // Passed on even for nodes not loaded yet; only the child calls are deferred.
        if (node == WAITING) {
            return true;
        }
        return model.isLeaf(node);
    }

    @Override
    public int getIndexOfChild(Object parent, Object child) {
        if (child == WAITING) {
            // Once the node is loaded, the placeholder is no longer its child.
            return isLoaded(parent) ? -1 : 0;
        }
        return model.getIndexOfChild(parent, child);
    }

    @Override
    public void valueForPathChanged(TreePath path, Object newValue) {
        model.valueForPathChanged(path, newValue);
    }

    @Override
    public synchronized void addTreeModelListener(TreeModelListener l) {
        treeModelListeners.add(l);
    }

    @Override
    public synchronized void removeTreeModelListener(TreeModelListener l) {
        treeModelListeners.remove(l);
    }

    /**
     * Stops listening to the wrapped model; loads still running are ignored when they end.
     */
    public void detach() {
        synchronized (loaded) {
            detached = true;
            // After this no node counts as loaded and load starts nothing, so the tree shows
            // placeholders unless normalBehavior is set.
            loaded.clear();
            loading.clear();
            parents.clear();
        }
        model.removeTreeModelListener(modelListener);
        synchronized (this) {
            treeModelListeners.clear();
        }
    }

    /**
     * Wraps a tree cell renderer and draws the {@link UserFriendlyWrappingTreeModel#WAITING} node
     * with a turning busy symbol; all other nodes are drawn by the wrapped renderer.
     */
    public static class WaitingSymbolRenderer implements TreeCellRenderer {

        final TreeCellRenderer renderer;
        final JTree tree;
        final SpinningDial dial = new SpinningDial(16, 16);

        /**
         * Set when a waiting node was drawn since the last animation step.
         */
        boolean waitingDrawn = false;

        /**
         * Repaints the tree for the next frame of the busy symbol as long as one is shown.
         */
        final Timer timer = new Timer(100, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // If no placeholder was drawn since the last tick, the timer stops; drawing one
                // starts it again.
                if (waitingDrawn) {
                    waitingDrawn = false;
                    // The repaint draws the placeholder again, which sets waitingDrawn for the
                    // next tick.
                    tree.repaint();
                } else {
                    ((Timer) e.getSource()).stop();
                }
            }
        });

        public WaitingSymbolRenderer(TreeCellRenderer renderer, JTree tree) {
            this.renderer = renderer;
            this.tree = tree;
        }

        @Override
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
                boolean leaf, int row, boolean hasFocus) {
            Component c = renderer.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
            // Only label components get the busy symbol; other components are shown as the wrapped
            // renderer made them.
            if (value == WAITING && c instanceof JLabel) {
                ((JLabel) c).setText(value.toString());
                ((JLabel) c).setIcon(dial);
                waitingDrawn = true;
                if (!timer.isRunning()) {
                    timer.start();
                }
            }
            return c;
        }

        /**
         * Stops the animation.
         */
        public void detach() {
            timer.stop();
            dial.setFrameInterval(0);
        }
    }
}

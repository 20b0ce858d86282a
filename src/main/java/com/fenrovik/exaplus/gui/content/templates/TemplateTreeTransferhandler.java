/*
 * Moves template tree nodes by drag and drop inside the tree, and leaves drag start and clipboard
 * export to the tree's original transfer handler. The base class exports the tree's selectionPath
 * property, which yields a flavor carrying a TreePath within the same JVM. canImport accepts only
 * drops that offer this flavor onto a tree path. importData takes either all selected paths or the
 * transferred path, removes each node from its parent and inserts it into the target directory. It
 * returns true only if at least one node moved.
 */
package com.fenrovik.exaplus.gui.content.templates;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.InputEvent;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.TreePath;

/**
 * Transferhandler to support dnd and clipboard copy/paste.
 */
public class TemplateTreeTransferhandler extends TransferHandler {
    final TransferHandler orgTransferHandler;
    final TemplateTreeModel templateTreeModel;
    final TemplateConfiguration configuration;
    final JTree tree;

    public TemplateTreeTransferhandler(TransferHandler orgTransferHandler, TemplateTreeModel treeModel,
            TemplateConfiguration conf, final JTree tree) {
        // Property transfer: the transferable carries the tree's selectionPath value, which is the
        // TreePath flavor checked in canImport and importData.
        super("selectionPath");
        this.tree = tree;
        this.orgTransferHandler = orgTransferHandler;
        this.templateTreeModel = treeModel;
        this.configuration = conf;
    }

    @Override
    public int getSourceActions(JComponent c) {
        return orgTransferHandler.getSourceActions(c);
    }

    /**
     * combines the default transferable with the one of the original tree transfer handler
     * 
     */
    @Override
    protected Transferable createTransferable(JComponent c) {
        Transferable basicTransferable = super.createTransferable(c);
        try {
            // getDeclaredMethod finds only methods declared by the original handler's own class,
            // not inherited ones; any reflection failure falls back to the property transferable
            // alone.
            Method createTransferable = orgTransferHandler.getClass().getDeclaredMethod("createTransferable",
                    new Class[] { JComponent.class });
            // Needed because createTransferable is protected and belongs to another class.
            createTransferable.setAccessible(true);
            Transferable treeTransferable = (Transferable) createTransferable.invoke(orgTransferHandler,
                    new Object[] { c });

            return new CombinedTransferable(basicTransferable, treeTransferable);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            return basicTransferable;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return basicTransferable;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return basicTransferable;
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            return basicTransferable;
        }
    }

    @Override
    public void exportAsDrag(final JComponent comp, InputEvent e, final int action) {
        // Both export paths go to the original handler, so starting a drag and copying to the
        // clipboard work as they do in the plain tree.
        orgTransferHandler.exportAsDrag(comp, e, action);
    }

    @Override
    public void exportToClipboard(final JComponent comp, Clipboard clip, final int action)
            throws IllegalStateException {
        orgTransferHandler.exportToClipboard(comp, clip, action);
    }

    @Override
    public boolean canImport(TransferSupport support) {
        if (!support.isDrop())
            return false;

        try {
            if (!support.isDataFlavorSupported(
                    new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=" + TreePath.class.getName()))) {
                return false;
            }
        } catch (ClassNotFoundException e) {
            return false;
        }

        // A drop location without a path lies outside every node and is refused.
        if (((JTree.DropLocation) support.getDropLocation()).getPath() == null)
            return false;
        return true;
    }

    @Override
    public boolean importData(TransferSupport support) {
        Transferable inTransfer = support.getTransferable();
        JTree.DropLocation dropLocation = (JTree.DropLocation) support.getDropLocation();
        TreePath dropParent = dropLocation.getPath();
        int index = dropLocation.getChildIndex();
        Object o = null;

        try {
            o = inTransfer.getTransferData(
                    new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=" + TreePath.class.getName()));
            TreePath sourcePath = (TreePath) o;

            // With more than one path selected the whole selection moves together; otherwise only
            // the single transferred path is used.
            TreePath[] dragPaths = tree.getSelectionPaths();
            List<TemplateNode> sourceNodes = new ArrayList<TemplateNode>();
            List<Directory> sourceParents = new ArrayList<Directory>();
            TreePath[] pathsToTransfer = null;

            if (dragPaths.length > 1) {
                // Multiple treepaths were selected, drag them all
                pathsToTransfer = dragPaths;
            } else {
                // One path selected, drag the one and only
                pathsToTransfer = new TreePath[] { sourcePath };
            }

            for (TreePath dragPath : pathsToTransfer) {
                TemplateNode sourceNode = (TemplateNode) dragPath.getLastPathComponent();
                // The root has no parent directory and is never moved.
                if (sourceNode == templateTreeModel.getRoot())
                    continue;
                // The cast requires the parent of every non-root node to be a Directory.
                Directory sourceParent = (Directory) dragPath.getParentPath().getLastPathComponent();
                sourceNodes.add((TemplateNode) sourceNode);
                sourceParents.add((Directory) sourceParent);
            }
            if (sourceNodes.isEmpty())
                return false;

            // Add the chosen nodes to the target folder
            boolean changed = false;
            // index is the drop position among the children, or -1 when the drop lands on the node
            // itself; in that case the nodes are appended.
            if (dropParent.getLastPathComponent() instanceof Directory) {
                for (int i = 0; i < sourceNodes.size(); i++) {
                    TemplateNode sourceNode = sourceNodes.get(i);
                    Directory sourceParent = sourceParents.get(i);

                    Directory folder = (Directory) dropParent.getLastPathComponent();
                    // A source directory moves only when its contains check is false for the
                    // target folder; nodes that are not directories always move.
                    if (!(sourceNode instanceof Directory) || !((Directory) sourceNode).contains(folder)) {
                        changed = true;

                        // Removing a node that sits before the drop point shifts the later
                        // children down by one. Example: children [A, B, C], A dropped at index 2;
                        // indexOf(A) is 0, so index becomes 1, and removing A leaves [B, C], then
                        // inserting at 1 gives [B, A, C].
                        if (sourceParent == folder && index != -1
                                && folder.getChildren().indexOf(sourceNode) < index) {
                            index--;
                        }
                        sourceParent.remove(sourceNode);

                        // Clamped because removals from the same folder can leave index past the
                        // end of the list.
                        if (index > folder.getChildren().size()) {
                            index = folder.getChildren().size();
                        }

                        // Incrementing puts several dropped nodes at consecutive positions, in the
                        // order they were collected.
                        if (index != -1) {
                            folder.add(index, sourceNode);
                            index++;
                        } else {
                            folder.add(sourceNode);
                        }
                    }
                }
            } else if (dropParent.getLastPathComponent() instanceof Template) {
                for (int i = 0; i < sourceNodes.size(); i++) {
                    TemplateNode sourceNode = sourceNodes.get(i);
                    Directory sourceParent = sourceParents.get(i);

                    // Dropping on a template puts the nodes into that template's parent directory.
                    // Here index is used unchanged for each node, with no same-folder shift and no
                    // increment.
                    Directory folder = (Directory) dropParent.getParentPath().getLastPathComponent();

                    if (!(sourceNode instanceof Directory) || !((Directory) sourceNode).contains(folder)) {
                        changed = true;

                        sourceParent.remove(sourceNode);

                        if (index != -1) {
                            folder.add(index, sourceNode);
                        } else {
                            folder.add(sourceNode);
                        }
                    }
                }
            } else {
                // User dropped element on inappropriate node type
                return false;
            }

            if (changed) {
                return true;
            } else {
                return false;
            }
        } catch (UnsupportedFlavorException e) {
            return false;
        } catch (IOException e) {
            return false;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}

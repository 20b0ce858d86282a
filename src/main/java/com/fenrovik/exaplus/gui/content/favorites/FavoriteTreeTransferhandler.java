package com.fenrovik.exaplus.gui.content.favorites;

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
 * A Transferhandler for the favorite JTree.
 * 
 */
public class FavoriteTreeTransferhandler extends TransferHandler {

	final TransferHandler orgTransferHandler;
	final FavoriteTreeModel favoriteTreeModel;
	final FavoriteConfiguration configuration;
	final JTree tree;

    /**
     * Constructor for the FavoriteTreeTransferHandler.
     * 
     * @param orgTransferHandler Original TransferHandler.
     * @param favoriteTreeModel FavoriteTreeModel
     * @param configuration FavoriteConfiguration
     * @param tree The JTree for favorites.
     */
	public FavoriteTreeTransferhandler(final TransferHandler orgTransferHandler,
			final FavoriteTreeModel favoriteTreeModel, FavoriteConfiguration configuration,
			final JTree tree) {
		// The "selectionPath" property makes super.createTransferable hand out the tree's
		// selection path, which importData later reads through the local-object TreePath flavor.
		super("selectionPath");
		this.tree = tree;
		this.orgTransferHandler = orgTransferHandler;
		this.favoriteTreeModel = favoriteTreeModel;
		this.configuration = configuration;
	}

	/**
	 * @see javax.swing.TransferHandler#getSourceActions(JComponent)
	 * @param c {@inheritDoc}
	 */
	@Override
	public int getSourceActions(JComponent c) {
		return orgTransferHandler.getSourceActions(c);
	}

	/**
	 * Returns a modified Tranferable so it can be transfered to other components.
	 * 
	 * @see TransferHandler#createTransferable(JComponent)
	 * @param c Component
	 * @return instances of CombinedTransferable
	 */
	@Override
	protected Transferable createTransferable(JComponent c) {
		final Transferable orgTransferable = super.createTransferable(c);
		
		try {
			// Calls the wrapped handler's protected createTransferable by reflection, because only
			// the class that declares it can be looked up this way. If that lookup or call fails,
			// only the TreePath transferable is returned, so the wrapped handler's data is not
			// offered.
			final Method m = orgTransferHandler.getClass().getDeclaredMethod(
					"createTransferable", new Class[] { JComponent.class });
			m.setAccessible(true);
			final Transferable pt = (Transferable) m.invoke(orgTransferHandler,
					new Object[] { c });
			return new CombinedTransferable(orgTransferable, pt);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return orgTransferable;
	}

	/**
	 * @see javax.swing.TransferHandler#exportAsDrag(JComponent, InputEvent, int)
	 * @param comp {@inheritDoc}
	 * @param e {@inheritDoc}
	 * @param action {@inheritDoc}
	 */	
	@Override
	public void exportAsDrag(JComponent comp, InputEvent e, int action) {
		orgTransferHandler.exportAsDrag(comp, e, action);

	}

	/**
	 * @see TransferHandler#exportToClipboard(JComponent, Clipboard, int)
	 * @param comp {@inheritDoc}
	 * @param clip {@inheritDoc}
	 * @param action {@inheritDoc}
	 * @throws IllegalStateException {@inheritDoc}
	 */	
	@Override
	public void exportToClipboard(JComponent comp, Clipboard clip, int action)
			throws IllegalStateException {
		orgTransferHandler.exportToClipboard(comp, clip, action);

	}

	/**
	 * @see TransferHandler#canImport(TransferHandler.TransferSupport)
	 * @param support {@inheritDoc}
	 */	
	@Override
	public boolean canImport(final TransferHandler.TransferSupport support) {
		// Paste and other non-drop imports are refused; only drag and drop of a TreePath onto a
		// path inside the tree is allowed.
		if (!support.isDrop()) {
			return false;
		}

		try {
			if (!support.isDataFlavorSupported(new DataFlavor(
					"application/x-java-jvm-local-objectref;class="
							+ TreePath.class.getName()))) {
				return false;
			}
		} catch (ClassNotFoundException e) {
			
			return false;
		}	

		final TreePath dropPath = ((JTree.DropLocation) support
				.getDropLocation()).getPath();

		return (dropPath != null);
	}

	/**
	 * Import data via drag and drop.
	 * @see TransferHandler#importData(TransferHandler.TransferSupport)
	 * @param support Support object containing the dropped object.
	 */	
	@Override
	public boolean importData(final TransferHandler.TransferSupport support) {

		final Transferable transferable = support.getTransferable();
		final JTree.DropLocation dropLocation = (JTree.DropLocation) support.getDropLocation();

		final TreePath dropPath = dropLocation.getPath();
		int dropIndex = dropLocation.getChildIndex();

		try {
			final TreePath sourcePath = (TreePath) transferable
					.getTransferData(new DataFlavor(
							"application/x-java-jvm-local-objectref;class="
									+ TreePath.class.getName()));

			
			TreePath[] treePaths = tree.getSelectionPaths();
			// If the dragged node is not part of a multiple selection, only that node is moved.
			// tree.getSelectionPaths() returns null when nothing is selected, in which case this
			// line throws.
			if (treePaths.length <= 1) {
				// unless several nodes are selected, move the dragged node
				treePaths = new TreePath[] {sourcePath};
			}
			
			List<FavoriteNode> favoriteNodes = new ArrayList<FavoriteNode>();
			List<Directory> currentParents = new ArrayList<Directory>();

			for (TreePath path: treePaths) {
			
				// collect the nodes of the treepaths and their parent directories
				
				FavoriteNode favoriteNode = (FavoriteNode) path.getLastPathComponent();
				
				if (favoriteNode == favoriteTreeModel.getRoot()) {
					// don't move the root node
					continue;
				}
				
				// Every node other than the root has a parent in the path, and that parent is
				// assumed to be a Directory.
				Directory parentDirectory = (Directory) path.getParentPath().getLastPathComponent();
				
				favoriteNodes.add(favoriteNode);
				currentParents.add(parentDirectory);
			}
			
			if(favoriteNodes.isEmpty()) {
				return false;
			}
			
			// insert nodes in the new parent directory
			
			boolean modified = false;
						
			if (dropPath.getLastPathComponent() instanceof Directory) {				
				for (int i = 0; i < favoriteNodes.size(); i++) {
					
					FavoriteNode favoriteNode = favoriteNodes.get(i);
					Directory currentParent = currentParents.get(i);
					Directory newParent = (Directory) dropPath.getLastPathComponent();

					// last checks: 
					if ((favoriteNode instanceof Directory) && ((Directory)favoriteNode).contains(newParent)) {
						// is a parent of the new parent
						// ignore:
						continue;
					}					
					
					modified = true;
					if (currentParent == newParent && dropIndex != -1
							&& currentParent.getChildren().indexOf(favoriteNode) < dropIndex) {
						// the node sits before the drop position, which shifts by one once it is removed
						dropIndex--;
					}
					currentParent.remove(favoriteNode);
					
					// The index is clamped after the node has been removed. When it is moved
					// within the same directory, the list is now one shorter.
					if(dropIndex > newParent.getChildren().size()) {
						// index beyond the end of the list: put the node at the end
						dropIndex = newParent.getChildren().size();
					}
					if (dropIndex != -1) {
						// Each later node goes after the one before, so the nodes keep their order.
						newParent.add(dropIndex, favoriteNode);
						dropIndex++;
					} else {
						newParent.add(favoriteNode);
					}
				}				
			} else if (dropPath.getLastPathComponent() instanceof Favorite) {			
				for (int i = 0; i < favoriteNodes.size(); i++) {
										
					FavoriteNode favoriteNode = favoriteNodes.get(i);					
					Directory currentParent = currentParents.get(i);					
					// Dropping onto a favorite inserts into that favorite's parent directory. The
					// child index is not clamped here.
					Directory newParent = (Directory) dropPath.getParentPath().getLastPathComponent();
					
					// last checks:
					if ((favoriteNode instanceof Directory) && ((Directory)favoriteNode).contains(newParent)) {
						// is a parent of the new parent
						// ignore:
						continue;
					}					
					
					modified = true;
					
					currentParent.remove(favoriteNode);

					if (dropIndex != -1) {
						newParent.add(dropIndex, favoriteNode);
					} else {
						newParent.add(favoriteNode);
					}
				}				
			} else {
				return false;
			}		
			
			if(!modified) {
				return false;
			}
			// Listeners are notified only when at least one node was actually moved.
			configuration.fireFavoritesChanged();
		} catch (UnsupportedFlavorException ufe) {				
			return false;
		} catch (IOException ioe) {			
			return false;
		} catch (ClassNotFoundException e) {			
			return false;
		}

		return true;
	}

}

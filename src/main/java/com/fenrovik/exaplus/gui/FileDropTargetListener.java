/*
 * Opens files that other applications drop onto the main window. The dropped data is read in one
 * of two ways: as a text URI list with one URI per line, or as the platform file list. Each entry
 * that names an existing regular file is passed to main.openFile with the load/save encoding from
 * the window configuration, and other entries are skipped. The drag notification methods do
 * nothing, so all the work happens in drop.
 */
package com.fenrovik.exaplus.gui;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.CharBuffer;
import java.util.List;

public class FileDropTargetListener implements DropTargetListener {
	final MainWindow main;

	public FileDropTargetListener(MainWindow main) {
		this.main = main;
	}

	@Override
	public void dragEnter(DropTargetDragEvent dtde) {
	}

	@Override
	public void dragExit(DropTargetEvent dtde) {
	}

	@Override
	public void dragOver(DropTargetDragEvent dtde) {
	}

	@Override
	public void dropActionChanged(DropTargetDragEvent dtde) {
	}

	@Override
	public void drop(DropTargetDropEvent event) {
		try {
			// ignore drags from within the application
			if (event.isLocalTransfer())
				return;
			Transferable transferable = event.getTransferable();
			DataFlavor[] flavors = transferable.getTransferDataFlavors();
			DataFlavor correctedMimeTypeFlavor = null;
			// The loop has no break, so if several flavors match, the last one wins.
			for (int i=0;i<flavors.length;i++) {
				if (flavors[i].getMimeType().equals("text/uri-list; class=java.nio.CharBuffer; charset=Unicode")) {
					correctedMimeTypeFlavor = flavors[i];
				}
			}
			// When both are offered, the URI-list flavor is used in preference to
			// javaFileListFlavor.
			if (correctedMimeTypeFlavor != null) {
				event.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);

				// the URI list arrives as a CharBuffer, one URI per line
				String filenames = ((CharBuffer) transferable.getTransferData(correctedMimeTypeFlavor)).toString();
				String[] filenameList = filenames.split("\n");
				for (int i=0;i<filenameList.length;i++) {
					// trim strips the carriage return of CRLF line ends. An empty line gives an
					// empty URI, which new File rejects, so the loop skips it. A line that is not
					// a valid URI throws URISyntaxException and ends the whole drop, after files
					// on earlier lines have already been opened.
					URI uri = new URI(filenameList[i].trim());
					File file;
					try {
						file = new File(uri);
					} catch (IllegalArgumentException notAFile) {
						// links that do not name a local file are skipped
						continue;
					}
					// isFile is false for directories and for paths that no longer exist, so these
					// are not opened.
					if (file.isFile()) {
						main.openFile(file, main.getEnvironment().getWindowConfiguration().getLoadSaveEncoding());
					}
				}
				// Reported as successful once every entry has been handled, even if no file was
				// opened.
				event.getDropTargetContext().dropComplete(true);
			}
			else if (transferable.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
				event.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
				@SuppressWarnings("unchecked")
				List<File> files = (List<File>) transferable.getTransferData(DataFlavor.javaFileListFlavor);
				int s = files.size();
				for (int i = 0; i < s; i++) {
					File f = files.get(i);
					// Same rule as the URI branch: only existing regular files are opened.
					if (f.isFile()) {
						main.openFile(f, main.getEnvironment().getWindowConfiguration().getLoadSaveEncoding());
					}
				}
				event.getDropTargetContext().dropComplete(true);
			}
		} catch (IOException | UnsupportedFlavorException | URISyntaxException exception) {
			event.rejectDrop();
		}
	}

}

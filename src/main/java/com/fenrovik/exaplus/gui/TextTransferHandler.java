package com.fenrovik.exaplus.gui;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.CharBuffer;
import java.util.List;

import javax.swing.JComponent;

import org.fife.ui.rtextarea.RTATextTransferHandler;

/**
 * Transfer handler of the editor: files dropped or pasted on it are opened by the main window, the
 * same way as {@link FileDropTargetListener} does for the frame; all other data is handled as text
 * by the library's default handler.
 */
@SuppressWarnings("serial")
public class TextTransferHandler extends RTATextTransferHandler {

	static final String URI_LIST_MIME_TYPE = "text/uri-list; class=java.nio.CharBuffer; charset=Unicode";

	final MainWindow main;

	public TextTransferHandler(MainWindow main) {
		this.main = main;
	}

	/**
	 * Returns the URI list flavor among the given ones, or null.
	 */
	private static DataFlavor getUriListFlavor(DataFlavor[] flavors) {
		DataFlavor correctedMimeTypeFlavor = null;
		for (int i = 0; i < flavors.length; i++) {
			if (flavors[i].getMimeType().equals(URI_LIST_MIME_TYPE)) {
				correctedMimeTypeFlavor = flavors[i];
			}
		}
		return correctedMimeTypeFlavor;
	}

	private static boolean hasFileListFlavor(DataFlavor[] flavors) {
		for (int i = 0; i < flavors.length; i++) {
			if (DataFlavor.javaFileListFlavor.equals(flavors[i])) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean canImport(JComponent comp, DataFlavor[] flavors) {
		if (getUriListFlavor(flavors) != null || hasFileListFlavor(flavors)) {
			return true;
		}
		return super.canImport(comp, flavors);
	}

	/**
	 * Opens every regular file of a file list, using the configured load/save encoding; directories
	 * and missing paths are skipped. Anything else is imported as text.
	 */
	@Override
	public boolean importData(JComponent comp, Transferable transferable) {
		DataFlavor[] flavors = transferable.getTransferDataFlavors();
		DataFlavor correctedMimeTypeFlavor = getUriListFlavor(flavors);
		try {
			if (correctedMimeTypeFlavor != null) {
				// the URI list arrives as a CharBuffer, one URI per line
				String filenames = ((CharBuffer) transferable.getTransferData(correctedMimeTypeFlavor)).toString();
				String[] filenameList = filenames.split("\n");
				for (int i = 0; i < filenameList.length; i++) {
					URI uri = new URI(filenameList[i].trim());
					if (!"file".equalsIgnoreCase(uri.getScheme())) {
						return super.importData(comp, transferable);
					}
					File file = new File(uri);
					if (file.isFile()) {
						main.openFile(file, main.getEnvironment().getWindowConfiguration().getLoadSaveEncoding());
					}
				}
				return true;
			} else if (transferable.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
				@SuppressWarnings("unchecked")
				List<File> files = (List<File>) transferable.getTransferData(DataFlavor.javaFileListFlavor);
				for (File f : files) {
					if (f.isFile()) {
						main.openFile(f, main.getEnvironment().getWindowConfiguration().getLoadSaveEncoding());
					}
				}
				return true;
			}
		} catch (IOException | UnsupportedFlavorException | URISyntaxException exception) {
			return false;
		}
		return super.importData(comp, transferable);
	}
}

/*
 * Presents two Transferables as one, with the first taking precedence: data for a flavor comes
 * from the first if it can supply it, and from the second otherwise.
 */
package com.fenrovik.exaplus.gui.content.templates;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class CombinedTransferable
implements Transferable {

final Transferable transferable1;
final Transferable transferable2;

public CombinedTransferable(final Transferable transferable1, final Transferable transferable2) {
    super();
    this.transferable1 = transferable1;
    this.transferable2 = transferable2;
}

@Override
public Object getTransferData(final DataFlavor flavor) throws UnsupportedFlavorException, IOException {
    Object result = null;
    try {
        result = transferable1.getTransferData(flavor);
        if (result != null) return result;
    } catch (final UnsupportedFlavorException e) {
        try {
            return transferable2.getTransferData(flavor);
        } catch (final UnsupportedFlavorException e1) {
            throw e;
        }
    }
    return transferable2.getTransferData(flavor);
}

@Override
public DataFlavor[] getTransferDataFlavors() {
    // Only flavors whose description contains String or TreePath are offered, merged without
    // duplicates through the set, so their order is not fixed; isDataFlavorSupported asks both
    // sources without this filter.
    final Set<DataFlavor> result = new HashSet<DataFlavor>();
    for (final DataFlavor flavor : transferable1.getTransferDataFlavors()) {
    	if(flavor.toString().contains("String") || flavor.toString().contains("TreePath")){
    		result.add(flavor);
    	}
    }
    for (final DataFlavor flavor : transferable2.getTransferDataFlavors()) {
    	if(flavor.toString().contains("String") || flavor.toString().contains("TreePath")){
    		result.add(flavor);
    	}
    }
    return result.toArray(new DataFlavor[result.size()]);
}

@Override
public boolean isDataFlavorSupported(final DataFlavor flavor) {
    if (transferable1.isDataFlavorSupported(flavor)) return true;
    return transferable2.isDataFlavorSupported(flavor);
}
}

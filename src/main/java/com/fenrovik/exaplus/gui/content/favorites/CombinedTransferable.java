/*
 * Merges two Transferables so that data comes from the first when it can supply it and from the
 * second otherwise. The flavors it advertises are only those from either side whose description
 * contains "String" or "TreePath", while support checks accept anything either side supports.
 */
package com.fenrovik.exaplus.gui.content.favorites;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class CombinedTransferable implements Transferable {
    final Transferable first;
    final Transferable second;

    public CombinedTransferable(Transferable first, Transferable second) {
        this.first = first;
        this.second = second;
    }

    /**
     * If the first throws UnsupportedFlavorException the second is tried, and when that also fails
     * the first exception is rethrown. If the first returns null, the second's result or exception
     * is passed on directly.
     */
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
        try {
            Object o = first.getTransferData(flavor);
            if (o != null) {
                return o;
            }
        } catch (UnsupportedFlavorException e) {
            try {
                return second.getTransferData(flavor);
            } catch (UnsupportedFlavorException ee) {
                throw e;
            }
        }
        return second.getTransferData(flavor);
    }

    public DataFlavor[] getTransferDataFlavors() {
        // A set, so a flavor offered by both sides appears once.
        Set<DataFlavor> flavors = new HashSet();

        for (DataFlavor f : first.getTransferDataFlavors()) {
            if (f.toString().contains("String") || f.toString().contains("TreePath")) {
                flavors.add(f);
            }
        }

        for (DataFlavor f : second.getTransferDataFlavors()) {
            if (f.toString().contains("String") || f.toString().contains("TreePath")) {
                flavors.add(f);
            }
        }

        return (DataFlavor[]) flavors.toArray(new DataFlavor[flavors.size()]);
    }

    public boolean isDataFlavorSupported(DataFlavor flavor) {
        if (first.isDataFlavorSupported(flavor)) {
            return true;
        }
        return second.isDataFlavorSupported(flavor);
    }

}

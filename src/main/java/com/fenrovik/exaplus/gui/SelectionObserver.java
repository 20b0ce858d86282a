/*
 * A component whose selection can be watched through change listeners, queried, cleared, copied or
 * cut.
 */
package com.fenrovik.exaplus.gui;

import javax.swing.event.ChangeListener;

public interface SelectionObserver {
    public void addSelectionListener(ChangeListener cl);
    public void removeSelectionListener(ChangeListener cl);
    public void clearSelection();
    public boolean hasSelection();
    public void copy();
    public void cut();
}

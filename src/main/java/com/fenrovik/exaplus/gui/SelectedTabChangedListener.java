/*
 * Notified when the selected tab changes, receiving the previously selected tab's index.
 */
package com.fenrovik.exaplus.gui;

public interface SelectedTabChangedListener {
    public void selectTabChanged(int previousTab);
}

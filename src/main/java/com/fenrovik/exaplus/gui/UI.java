/*
 * Declares one call that shows a titled input dialog from elements, returning strings.
 */
package com.fenrovik.exaplus.gui;

public interface UI {

    String[] inputDialog(String title, DialogElement[] elements);
}

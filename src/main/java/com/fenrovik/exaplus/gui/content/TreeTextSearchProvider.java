package com.fenrovik.exaplus.gui.content;

/**
 * A tree node that offers its own text to {@link JTreeTextSearch} instead of its toString().
 */
public interface TreeTextSearchProvider {
    String getTextForSearch();
}

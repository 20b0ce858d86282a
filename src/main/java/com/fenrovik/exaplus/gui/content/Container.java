/*
 * Marker subtype of ExtComponent that adds no members.
 */
package com.fenrovik.exaplus.gui.content;

public interface Container extends ExtComponent {
}

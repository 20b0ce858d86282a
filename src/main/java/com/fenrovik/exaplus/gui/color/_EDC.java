package com.fenrovik.exaplus.gui.color;

/** The colours of the GUI under the name the components use; they stand in ColorConstants. */
public class _EDC extends ColorConstants {
}

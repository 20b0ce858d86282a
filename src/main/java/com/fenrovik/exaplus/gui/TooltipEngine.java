package com.fenrovik.exaplus.gui;

import java.awt.Component;
import java.awt.Point;

/**
 * Shows and removes tooltips for a parent component at a given location.
 */
public interface TooltipEngine {
    /**
     * Sets the tooltip at the location for a certain text.
     */
    void setTooltip(String text, Point location, Component parent);
    
    /**
     * Removes the Tooltip.
     */
    void killTooltip();

    /**
     * The mode is passed as a plain string; this interface does not constrain its values.
     */
    void setSyntaxHighlightingMode(String mode);
}

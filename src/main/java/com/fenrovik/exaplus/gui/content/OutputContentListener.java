/*
 * Receives an OutputContentEvent when an output's line limit changes.
 */
package com.fenrovik.exaplus.gui.content;

public interface OutputContentListener {

    void linesLimitChanged(OutputContentEvent event);
    
}

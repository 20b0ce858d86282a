/*
 * A caret that keeps a text component's selection shown after focus leaves, hiding only the caret
 * itself. Static fields record the last caret to lose focus, so the next caret that gains focus
 * can run that caret's normal focus-lost handling.
 */
package com.fenrovik.exaplus.gui;

import java.awt.event.FocusEvent;

import javax.swing.UIManager;
import javax.swing.text.DefaultCaret;

public class SelectionPreservingCaret extends DefaultCaret {
    private static SelectionPreservingCaret last = null;
    private static FocusEvent lastFocusEvent = null;
    
    
    public SelectionPreservingCaret() {
        super();

        int blinkRate = 500;

        // Uses the look and feel's text-area blink rate when it is an Integer, otherwise 500 ms.
        Object blinkRateObj = UIManager.get("TextArea.caretBlinkRate");
        if (blinkRateObj != null && blinkRateObj instanceof Integer) {
            blinkRate = ((Integer)blinkRateObj).intValue();
        }
        this.setBlinkRate(blinkRate);
    }

    public void focusGained(FocusEvent evt) {
        super.focusGained(evt);
        
        // When another caret gains focus, the previous caret's deferred DefaultCaret focus-lost
        // handling is completed.
        if (last != null && last != this) {
            last.hide();
        }
    }
    
    public void focusLost(FocusEvent evt) {
        // hide caret to preserve selection of this control too
        setVisible(false);
        last = this;
        lastFocusEvent = evt;
    }
    
    protected void hide() {
        // restore complete state for the simple focus-lost
        if (last == this) {
            super.focusLost(lastFocusEvent);
            last = null;
            lastFocusEvent = null;
        }
    }
}

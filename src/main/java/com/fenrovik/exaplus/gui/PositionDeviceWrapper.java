/*
 * Turns caret movements in a Swing text component into zero-based column and line numbers and
 * passes them to position listeners. The constructor registers a caret listener on the component.
 * Each caret update finds the line through the document's root element and takes the column as the
 * offset from that line's start, or reports (-1, -1) when the component is not editable.
 * firePositionChanged drops repeated positions, remembers the last pair, and notifies listeners in
 * the order they registered.
 */
package com.fenrovik.exaplus.gui;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

public class PositionDeviceWrapper implements PositionDevice {
    public PositionDeviceWrapper(JTextComponent textComponent) {
        super();
        this.textComponent = textComponent;
        textComponent.addCaretListener(caretListener);
    }

    final JTextComponent textComponent;
        
    CaretListener caretListener = new CaretListener() {
        public void caretUpdate(CaretEvent ce) {
            // Read-only components report (-1, -1) in place of a real position.
            if (textComponent.isEditable()) {
                // Example: a caret at offset 7 in "ab\ncdef" lies in line index 1, which starts at
                // offset 3, giving column 4.
                int xPos = -1;
                int yPos = -1;

                                    // Get the root element 
                                    Element rootElement = textComponent.getDocument().getDefaultRootElement(); 
                                    // Get index of the line based on the caret position 
                                    yPos = rootElement.getElementIndex(ce.getDot()); 
                                    // Get the text Element for the line corresponding to the caret 
                                    Element paragraphElement = rootElement.getElement(yPos); 
                                    // Find out the offset of the caret within the current line 
                                    xPos = (ce.getDot() - paragraphElement.getStartOffset()); 

                firePositionChanged(xPos, yPos);
            }
            else
                firePositionChanged(-1, -1);
       }
    };
    
    
    List<PositionListener> positionsListeners = new ArrayList<PositionListener>();
    
    public void addPositionListener(PositionListener listener) {
        positionsListeners.add(listener);
    }

    public void removePositionListener(PositionListener listener) {
        positionsListeners.remove(listener);        
    }

    /**
     * The last reported position, starting at (-1, -1); it supplies the old values of the next
     * event and is what getPosition and the caret getters return.
     */
    int oldX = -1;
    int oldY = -1;
    
    public void firePositionChanged(int newX, int newY) {
        // Because the start is (-1, -1), a first update from a read-only component fires nothing.
        if (oldX == newX && newY == oldY)
            return;
        
        // The event is built before the fields are overwritten, so it carries both the old and the
        // new values.
        PositionEvent e = 
            new PositionEvent(textComponent, oldX, newX, oldY, newY);
        
        oldX = newX;
        oldY = newY;

        for (PositionListener listener : positionsListeners) {
            listener.positionChanged(e);
        }                
    }
    
    public int getCaretX(){return oldX;}
    
    public int getCaretY(){return oldY;}
    
    public Point getPosition() {
        return new Point(oldX, oldY);
    }
}

package com.fenrovik.exaplus.gui.content;

import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * baseclass for all content items which realize their requestFocusInWindow via delegation to a certain swing component
 */
@SuppressWarnings("serial")
public class JPanel_FocusableContentComponent extends JPanel implements FocusableContentComponent {

    /**
     * Owning content; fixed for the component's lifetime.
     */
    final Content content;
    JComponent focusElement;

    /**
     * Without a focus element, the default mechanisms of swing are triggered.
     */
    public JPanel_FocusableContentComponent(Content content) {
        this(content, null);
    }

    /**
     * @param focusElement may be null, in that case the default mechanisms of swing will be triggered
     */
    public JPanel_FocusableContentComponent(Content content, JComponent focusElement) {
        this.content = content;
        this.focusElement = focusElement;
    }

    public Content getContent() {
        return content;
    }

    /**
     * call this method to release the reference to the focus element
     */
    public void detach() {
        // After detach, focus requests fall back to Swing's default handling.
        focusElement = null;
    }

    @Override
    public boolean requestFocusInWindow() {
        if (focusElement == null) {
            return super.requestFocusInWindow();
        } else {
            return focusElement.requestFocusInWindow();
        }
    }
    
    @Override
    public Dimension getMinimumSize() {
    	// A zero minimum size lets split panes and layouts shrink this panel completely.
    	return new Dimension(0,0); 
    }
}

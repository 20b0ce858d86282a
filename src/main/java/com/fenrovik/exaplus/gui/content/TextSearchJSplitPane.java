package com.fenrovik.exaplus.gui.content;

import java.awt.Component;

import javax.swing.JSplitPane;

/**
 * Shows a component with a {@link JTreeTextSearch} below it. The search panel stays hidden until
 * {@link #openFindBox()} is called.
 */
@SuppressWarnings("serial")
public class TextSearchJSplitPane extends JSplitPane {

    final JTreeTextSearch search;

    public TextSearchJSplitPane(Component main, JTreeTextSearch search) {
        super(JSplitPane.VERTICAL_SPLIT, main, search);
        this.search = search;
        // Extra space goes to the main component.
        setResizeWeight(1.0);
        setBorder(null);
        search.setVisible(false);
    }

    /**
     * Shows the search panel at its preferred height and moves the focus into it.
     */
    public void openFindBox() {
        search.setVisible(true);
        setDividerLocation(getHeight() - getDividerSize() - search.getPreferredSize().height);
        search.requestFocusInWindow();
    }
}

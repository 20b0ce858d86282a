package com.fenrovik.exaplus.gui.content;

/**
 * Classes implementing this interface represent components within the content that are
 * able to return the <code>Content</code> instance they are part of.
 *
 */
public interface FocusableContentComponent {
    
    /**
     * @return the instance of Content where that component is part of
     */
    public Content getContent();
}

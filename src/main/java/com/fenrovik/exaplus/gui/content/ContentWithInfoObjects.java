package com.fenrovik.exaplus.gui.content;

/**
 * Content that displays objects of the database
 * Allows registration of listener which gets informed about the currently viewed objects 
 */
public interface ContentWithInfoObjects extends Content
{
    /**
     * Listeners are told which database objects this content currently shows.
     */
    void removeInfoObjectsListener(InfoObjectsListener l);

    void addInfoObjectsListener(InfoObjectsListener l);
    
}

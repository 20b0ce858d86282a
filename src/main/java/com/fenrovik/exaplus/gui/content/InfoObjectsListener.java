/*
 * Receives InfoObjectsEvent notifications carrying a requested object and its source Content.
 */
package com.fenrovik.exaplus.gui.content;

public interface InfoObjectsListener
{
    void infoObjectRequested(InfoObjectsEvent evt);
}

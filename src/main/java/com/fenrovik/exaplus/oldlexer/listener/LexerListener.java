/*
 * Callback with one method per LexerEvent type, invoked by LexerListenerHolder's fire methods.
 */
package com.fenrovik.exaplus.oldlexer.listener;

public interface LexerListener
{

    public void inserted(LexerEvent e);

    public void removed(LexerEvent e);

    public void replaced(LexerEvent e);

    public void contentChanged(LexerEvent e);

}

/*
 * Base for objects that own a token list (subclasses supply getTokens) and report changes to it. A
 * subclass calls a protected fire method with tokens and indices. That method wraps them in a
 * LexerEvent and hands it to the matching dispatch overload. The dispatcher calls each registered
 * listener in registration order, then the separate navigator listener if one is set.
 */
package com.fenrovik.exaplus.oldlexer.listener;

import com.fenrovik.exaplus.oldlexer.Token;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public abstract class LexerListenerHolder
{
    /**
     * Duplicates are allowed, and remove drops only the first match. Dispatch iterates this
     * Vector, so a listener that adds or removes listeners during a callback triggers a
     * ConcurrentModificationException.
     */
    Vector<LexerListener> lexerListeners = new Vector<LexerListener>();
    /**
     * A single extra slot: setting it replaces the previous one. It is always notified after every
     * listener in the list.
     */
    LexerListener dwSyntaxTreeNavigatorLexerListener;

    public LexerListenerHolder()
    {
        super();
    }

    public void addLexerListener(LexerListener l)
    {
        lexerListeners.add(l);
    }

    public void removeLexerListener(LexerListener l)
    {
        lexerListeners.remove(l);
    }

    public abstract List<? extends Token> getTokens();

    public LexerListener getDwSyntaxTreeNavigatorLexerListener()
    {
        return dwSyntaxTreeNavigatorLexerListener;
    }

    public void setDwSyntaxTreeNavigatorLexerListener(LexerListener dwSyntaxTreeNavigatorLexerListener)
    {
        this.dwSyntaxTreeNavigatorLexerListener = dwSyntaxTreeNavigatorLexerListener;
    }

    /**
     * Forwards neu as the changed token and org as the original, matching the constructor's
     * parameter order.
     */
    protected void fireContentChanged(Token org, Token neu, int lowIndexOrg)
    {
        fireContentChanged(new LexerEvent(this, neu, org, lowIndexOrg));
    }

    protected void fireContentChanged(LexerEvent e)
    {
        for (LexerListener l : lexerListeners) {
            l.contentChanged(e);
        }
        if (dwSyntaxTreeNavigatorLexerListener != null) {
            dwSyntaxTreeNavigatorLexerListener.contentChanged(e);
        }
    }

    protected void fireInsertTokens(List<Token> inserted, int lowIndexReplace, int highIndexReplace)
    {
        // No original list. Both original indices are collapsed to lowIndexReplace; for example,
        // inserting at 4 with highIndexReplace 7 gives an original range of 4 to 4 and a
        // replacement range of 4 to 7.
        fireInsertTokens(new LexerEvent(this, LexerEvent.LexerEventType.Insert, null, inserted, lowIndexReplace, lowIndexReplace,
                lowIndexReplace, highIndexReplace));
    }

    protected void fireInsertTokens(LexerEvent e)
    {
        for (LexerListener l : lexerListeners) {
            l.inserted(e);
        }
        if (dwSyntaxTreeNavigatorLexerListener != null) {
            dwSyntaxTreeNavigatorLexerListener.inserted(e);
        }
    }

    protected void fireRemoveTokens(List<Token> removed, int lowIndexOrg, int highIndexOrg)
    {
        // Mirrors insert: the replacement range is collapsed to lowIndexOrg, and no replacement
        // list is sent.
        fireRemoveTokens(new LexerEvent(this, LexerEvent.LexerEventType.Remove, removed, null, lowIndexOrg, highIndexOrg, lowIndexOrg, lowIndexOrg));
    }

    protected void fireRemoveTokens(LexerEvent e)
    {
        for (LexerListener l : lexerListeners) {
            l.removed(e);
        }
        if (dwSyntaxTreeNavigatorLexerListener != null) {
            dwSyntaxTreeNavigatorLexerListener.removed(e);
        }
    }

    /**
     * One-for-one swap; passes lowIndex + 1 as both high indices.
     */
    protected void fireReplaceTokens(Token original, Token replacement, int lowIndex)
    {
        // Wraps each token in its own list. For example, lowIndex 3 produces original and
        // replacement ranges of 3 to 4.
        List<Token> tokensOrg = new ArrayList<Token>();
        List<Token> tokensReplace = new ArrayList<Token>();
        tokensOrg.add(original);
        tokensReplace.add(replacement);
        fireReplaceTokens(tokensOrg, tokensReplace, lowIndex, lowIndex + 1, lowIndex + 1);
    }

    protected void fireReplaceTokens(List<Token> original, List<Token> replacement, int lowIndexOrg, int highIndexOrg, int highIndexReplace)
    {
        // The replacement range always starts at lowIndexOrg, so callers supply only its upper
        // end.
        fireReplaceTokens(new LexerEvent(this, LexerEvent.LexerEventType.Replace, original, replacement, lowIndexOrg, highIndexOrg, lowIndexOrg, highIndexReplace));
    }

    protected void fireReplaceTokens(LexerEvent e)
    {
        for (LexerListener l : lexerListeners) {
            l.replaced(e);
        }
        if (dwSyntaxTreeNavigatorLexerListener != null) {
            dwSyntaxTreeNavigatorLexerListener.replaced(e);
        }
    }

}

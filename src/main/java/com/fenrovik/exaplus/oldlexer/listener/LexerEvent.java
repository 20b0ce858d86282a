/*
 * Describes a single change to a lexer's token list, handed from LexerListenerHolder's fire
 * methods to each LexerListener. The eight-argument constructor serves Insert, Remove and Replace
 * events: it holds the removed and inserted token lists plus an index range into each. The
 * four-argument constructor serves ContentChanged: it holds one token before and after the change,
 * and both lists stay null. Fields are final and set only in the constructors, and toString and
 * fullDescription render the event as text for inspection.
 */
package com.fenrovik.exaplus.oldlexer.listener;

import com.fenrovik.exaplus.oldlexer.Token;

import java.util.List;

public class LexerEvent
{
    final LexerListenerHolder source;
    final LexerEventType type;

    /**
     * Range in the original token list. The ContentChanged constructor sets high to low + 1.
     * Insert events from the holder set both ends to the insertion point, so the range is empty
     * there.
     */
    final int lowIndexOrg;
    final int highIndexOrg;

    /**
     * Range in the replacement list. It is -1 for ContentChanged. For Remove events from the
     * holder, both ends equal lowIndexOrg.
     */
    final int lowIndexReplace;
    final int highIndexReplace;

    /**
     * Null for Insert and ContentChanged events built by the holder; replacement is null for
     * Remove and ContentChanged.
     */
    final List<Token> original;
    final List<Token> replacement;
    final Token changedToken;
    /**
     * Set only by the ContentChanged constructor and null for every other event type.
     */
    final Token orginalToken;

    /**
     * Stores the lists as given, without copying and without checking indices against list sizes.
     * The single-token fields stay null.
     */
    public LexerEvent(LexerListenerHolder source, LexerEventType type, List<Token> original, List<Token> replacement, int lowIndexOrg, int highIndexOrg, int lowIndexReplace,
            int highIndexReplace)
    {
        super();
        this.source = source;
        this.type = type;
        this.original = original;
        this.replacement = replacement;
        this.lowIndexOrg = lowIndexOrg;
        this.highIndexOrg = highIndexOrg;
        this.lowIndexReplace = lowIndexReplace;
        this.highIndexReplace = highIndexReplace;
        this.changedToken = null;
        this.orginalToken = null;
    }

    /**
     * Takes the changed token before the original one. For example, lowIndexOrg 5 yields an
     * original range of 5 to 6 and replacement indices of -1.
     */
    public LexerEvent(LexerListenerHolder source, Token changedToken, Token orginalToken, int lowIndexOrg)
    {
        this.source = source;
        type = LexerEventType.ContentChanged;

        this.original = null;
        this.replacement = null;
        this.lowIndexOrg = lowIndexOrg;
        this.highIndexOrg = lowIndexOrg + 1;
        this.lowIndexReplace = -1;
        this.highIndexReplace = -1;
        this.changedToken = changedToken;
        this.orginalToken = orginalToken;
    }

    public List<Token> getOriginal()
    {
        return original;
    }

    /**
     * Returns the same list as getOriginal; getInserted likewise mirrors getReplacement.
     */
    public List<Token> getRemoved()
    {
        return original;
    }

    public List<Token> getReplacement()
    {
        return replacement;
    }

    public List<Token> getInserted()
    {
        return replacement;
    }

    public int getHighIndexOrg()
    {
        return highIndexOrg;
    }

    public int getHighIndexReplace()
    {
        return highIndexReplace;
    }

    public int getLowIndexOrg()
    {
        return lowIndexOrg;
    }

    public int getLowIndexReplace()
    {
        return lowIndexReplace;
    }

    public LexerListenerHolder getSource()
    {
        return source;
    }

    public LexerEventType getType()
    {
        return type;
    }

    public Token getChangedToken()
    {
        return changedToken;
    }

    @Override
    public String toString()
    {
        // The Insert, Remove and Replace summaries call size() on the lists, so they depend on
        // those lists being non-null for their type. This holds for events created by the holder's
        // fire methods.
        switch (type) {
        case Insert:
            return "EinfÃ¼gen #" + replacement.size() + " an " + lowIndexReplace + " bis " + highIndexReplace;
        case Remove:
            return "Entfernen #" + original.size() + " an " + lowIndexOrg + " bis " + highIndexOrg;
        case Replace:
            // The Replace summary reports only the two counts and omits the indices.
            return "Ersetzen von #" + original.size() + " mit #" + replacement.size();
        case ContentChanged:
            return "Inhalt verÃ¤ndert.";
        default:
            return super.toString();
        }
    }

    /**
     * Appends the one-line summary, then each non-null token list with one line per token (simple
     * class name, then its text in angle brackets), then the changed token. It uses the platform
     * line separator throughout.
     */
    public String fullDescription()
    {
        String nl = System.getProperty("line.separator");
        StringBuilder sb = new StringBuilder();
        sb.append(this);
        if (original != null) {
            sb.append(nl);
            sb.append(nl);
            sb.append("UrsprÃ¼ngliche Tokens:");
            for (Token t : original) {
                sb.append(nl);
                sb.append(t.getClass().getSimpleName() + " <" + t.toString() + ">");
            }
        }
        if (replacement != null) {
            sb.append(nl);
            sb.append(nl);
            sb.append("Neue Tokens:");
            for (Token t : replacement) {
                sb.append(nl);
                sb.append(t.getClass().getSimpleName() + " <" + t.toString() + ">");
            }
        }
        if (changedToken != null) {
            sb.append(nl);
            sb.append(nl);
            sb.append("GeÃ¤ndertes Token:");
            sb.append(nl);
            sb.append(changedToken.getClass().getSimpleName() + " <" + changedToken.toString() + ">");
        }
        sb.append(nl);

        // Prints only the index fields that are meaningful for the event type, matching the
        // constructor that built it.
        switch (type) {
        case Insert:
            sb.append(nl + "Unterer Index vom EinfÃ¼gen " + lowIndexReplace);
            sb.append(nl + "Oberer Index vom EinfÃ¼gen " + highIndexReplace);
            break;
        case Remove:
            sb.append(nl + "Unterer Index vom Entfernen " + lowIndexOrg);
            sb.append(nl + "Oberer Index vom Entfernen  " + highIndexOrg);
            break;
        case Replace:
            sb.append(nl + "Unterer Index vom Orginal " + lowIndexOrg);
            sb.append(nl + "Oberer Index vom Orginal " + highIndexOrg);
            sb.append(nl + "Unterer Index vom Neuen " + lowIndexReplace);
            sb.append(nl + "Oberer Index vom Neuen " + highIndexReplace);
            break;
        case ContentChanged:
            sb.append(nl + "Unterer Index vom VerÃ¤nderten " + lowIndexOrg);
            sb.append(nl + "Oberer Index vom VerÃ¤nderten " + highIndexOrg);
            break;
        }

        return sb.toString();
    }

    public enum LexerEventType
    {
        Insert,
        Remove,
        Replace,
        ContentChanged
    }

    public Token getOriginalToken()
    {
        return orginalToken;
    }

}

package com.fenrovik.exaplus.oldlexer;

import com.fenrovik.exaplus.Utils;

import java.io.IOException;
import java.io.Writer;

/**
 * A word that is not quoted, as written in the text.
 */
public class IdentifierToken extends AbstractToken implements Cloneable {
    String identifier;

    public IdentifierToken(int offset, int length, String identifier) {
        super(offset, length);
        this.identifier = identifier;
    }

    public String toString() {
        return identifier;
    }

    public void storeJava(Writer out) throws IOException {
        out.append("new IdentifierToken(" + offset + ", " + length + ", \"" + Utils.escape(identifier) + "\")");
    }

    public boolean isOpen() {
        return false;
    }

    public void takeValuesOf(Token other) {
        super.takeValuesOf(other);
        // other must be an IdentifierToken; otherwise the cast fails after offset and length were
        // already taken.
        identifier = ((IdentifierToken) other).identifier;
    }

    /**
     * The copy is of the same class as this token, so a copy of a keyword stays a keyword.
     */
    public Token copy() {
        try {
            // The class implements Cloneable, so the catch is never reached. The shallow copy
            // shares the identifier String, which cannot change.
            return (Token) clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}

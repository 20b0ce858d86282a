/*
 * A token whose text is one identifier string; toString() returns it, so AbstractToken.similar
 * compares these tokens by that text.
 */
package com.fenrovik.exaplus.oldlexer;

import com.fenrovik.exaplus.Utils;

import java.io.IOException;
import java.io.Writer;

/**
 * An identifier made of several parts; the formatter keeps it apart from simple identifiers.
 */
public class ComplexIdentifierToken extends AbstractToken {
    String identifier;

    public ComplexIdentifierToken(int offset, int length, String identifier) {
        super(offset, length);
        this.identifier = identifier;
    }

    public String toString() {
        return identifier;
    }

    /**
     * Writes a Java constructor call that recreates this token, with the identifier escaped by
     * Utils.escape.
     */
    public void storeJava(Writer out) throws IOException {
        out.append("new ComplexIdentifierToken(" + offset + ", " + length + ", \"" + Utils.escape(identifier) + "\")");
    }

    public boolean isOpen() {
        return false;
    }

    /**
     * other must be a ComplexIdentifierToken, or the cast throws ClassCastException.
     */
    public void takeValuesOf(Token other) {
        super.takeValuesOf(other);
        identifier = ((ComplexIdentifierToken) other).identifier;
    }

    public Token copy() {
        return new ComplexIdentifierToken(offset, length, identifier);
    }
}

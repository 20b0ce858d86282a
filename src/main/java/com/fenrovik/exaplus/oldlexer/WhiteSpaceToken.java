/*
 * Token for a run of whitespace characters that keeps the exact text, so toString gives it back
 * unchanged and storeJava writes Java source that rebuilds the token with its offset and length.
 */
package com.fenrovik.exaplus.oldlexer;

import com.fenrovik.exaplus.Utils;

import java.io.IOException;
import java.io.Writer;

public class WhiteSpaceToken extends AbstractToken {
    String space;

    public WhiteSpaceToken(int offset, int length, String space) {
        super(offset, length);
        this.space = space;
    }

    @Override
    public String toString() {
        return space;
    }

    @Override
    public void storeJava(Writer wr) throws IOException {
        wr.append("new WhiteSpaceToken(" + offset + ", " + length + ", \""+ Utils.escape(space) + "\")");
    }

    @Override
    public boolean isOpen() {
        return false;
    }

    @Override
    public void takeValuesOf(Token template) {
        super.takeValuesOf(template);
        // The template must be a WhiteSpaceToken, otherwise this cast throws a ClassCastException.
        space = ((WhiteSpaceToken) template).space;
    }

    @Override
    public Token copy() {
        return new WhiteSpaceToken(offset, length, space);
    }
}

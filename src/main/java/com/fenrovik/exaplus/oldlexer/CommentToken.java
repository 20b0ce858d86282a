package com.fenrovik.exaplus.oldlexer;

import com.fenrovik.exaplus.Utils;

import java.io.IOException;
import java.io.Writer;

/**
 * A simple comment ("--" to the end of the line, the line break not included) or a long comment
 * ("/*" to "*&#47;", or to the end of the text when it is not closed).
 */
public class CommentToken extends DelimitedToken {

    public CommentToken(int offset, int length, String txt) {
        super(offset, length, txt);
    }

    public boolean isSimple() {
        // Simple and long comments are told apart by their first two characters.
        return txt.startsWith("--");
    }

    public boolean isLong() {
        return txt.startsWith("/*");
    }

    /**
     * A long comment is open until it ends in "*&#47;"; the "*" must not be the one of its start.
     */
    public boolean isOpen() {
        return isLong() && !(txt.length() >= 4 && txt.endsWith("*/"));
    }

    public void storeJava(Writer out) throws IOException {
        // Writes a Java expression that recreates this token.
        out.append("new CommentToken(" + offset + ", " + length + ", \"" + Utils.escape(txt) + "\")");
    }

    public void takeValuesOf(Token other) {
        super.takeValuesOf(other);
        // other must be a CommentToken; otherwise the cast fails after offset and length were
        // already taken.
        txt = ((CommentToken) other).txt;
    }

    public Token copy() {
        return new CommentToken(offset, length, txt);
    }
}

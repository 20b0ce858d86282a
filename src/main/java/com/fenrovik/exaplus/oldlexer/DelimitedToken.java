package com.fenrovik.exaplus.oldlexer;

/**
 * A token enclosed in delimiters (quotes, comments); txt holds the whole text, delimiters included.
 */
public abstract class DelimitedToken extends AbstractToken {
    String txt;

    public DelimitedToken(int offset, int length, String txt) {
        super(offset, length);
        this.txt = txt;
    }

    /**
     * Delimiters included; similar() compares this text.
     */
    public String toString() {
        return txt;
    }
}

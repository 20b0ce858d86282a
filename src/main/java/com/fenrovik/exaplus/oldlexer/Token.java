package com.fenrovik.exaplus.oldlexer;

import java.io.IOException;
import java.io.Writer;

/**
 * A lexed piece of text, located by an offset and a length in the source text.
 */
public interface Token {
    public int getOffset();
    public int getLength();
    public void storeJava(Writer wr) throws IOException;
    /**
     * False for every token type shown here.
     */
    public boolean isOpen();
    // Moves by a given offset:
    public void translate(int delta);
    // Copy the content of a similar token:
    public void takeValuesOf(Token template);
    // True if the token content is equal to the content of another token
    public boolean similar(Token token);
    // Create a copy of this token:
    public Token copy();
}

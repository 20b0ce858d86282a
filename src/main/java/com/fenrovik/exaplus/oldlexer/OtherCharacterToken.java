/*
 * A token holding one character that no other token kind took; it can be copied, take another such
 * token's values and be written out as a Java constructor call.
 */
package com.fenrovik.exaplus.oldlexer;

import com.fenrovik.exaplus.Utils;

import java.io.IOException;
import java.io.Writer;

/**
 * 
 * All characters that do not match any other to-be-handled tokens. (So: unknown characters)
 *
 */
public class OtherCharacterToken extends AbstractToken {
    /**
     * The single character this token stands for.
     */
    char ch;

    public OtherCharacterToken(int offset, int length, char ch) {
        super(offset, length);
        this.ch = ch;
    }

    public String toString() {
        return ""+ch;
    }

    /**
     * Writes a constructor call that recreates this token, the character passed through
     * Utils.escape inside a char literal.
     */
    public void storeJava(Writer out)throws IOException {
        out.append("new OtherCharacterToken("+offset+", "+length+", '"+Utils.escape(ch)+"')");
    }

    public char getOtherCharacter() {
        return ch;
    }

    public boolean isOpen() {
        return false;
    }

    public void takeValuesOf(Token other) {
        super.takeValuesOf(other);
        // other must be an OtherCharacterToken, or the cast throws ClassCastException.
        ch = ((OtherCharacterToken)other).ch;
    }

    public Token copy() {
        return new OtherCharacterToken(offset, length, ch); 
    }
    
}

/*
 * A token for a numeric literal that keeps the literal's text, which it can copy, take from
 * another number token, write out as a Java constructor call and classify as integer or decimal by
 * the characters it contains.
 */
package com.fenrovik.exaplus.oldlexer;

import com.fenrovik.exaplus.Utils;

import java.io.IOException;
import java.io.Writer;

public class NumberToken extends AbstractToken {

    String number;
    public NumberToken(int offset, int length, String number) {
        super(offset, length);
        this.number = number;
    }

    public String toString() {
        return number;
    }

    /**
     * Writes a constructor call that recreates this token, with the text passed through
     * Utils.escape.
     */
    public void storeJava(Writer out) throws IOException {
        out.append("new NumberToken("+offset+", "+length+", \""+Utils.escape(number)+"\")");
    }

    public boolean isOpen() {
        return false;
    }

    /**
     * other must be a NumberToken, or the cast throws ClassCastException.
     */
    public void takeValuesOf(Token other) {
        super.takeValuesOf(other);
        number = ((NumberToken) other).number;
    }

    public Token copy() {
        return new NumberToken(offset, length, number);
    }
    
    /**
     * e.g. "42" is an integer, while "4.2" and "4e2" are not.
     */
    public boolean isInteger() {
        if (number.contains("."))
            return false;
        if (number.contains("e"))
            return false;
        if (number.contains("E"))
            return false;
        return true;
    }
    
    /**
     * Only exponent forms are excluded, so every integer also counts as decimal; e.g. "4.2" and
     * "42" give true, "4E2" false.
     */
    public boolean isDecimal() {
        if (number.contains("e"))
            return false;
        if (number.contains("E"))
            return false;
        return true;
    }
    
}

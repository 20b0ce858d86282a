/*
 * Token for one punctuation character from SpecialCharacter, holding its offset, length and
 * constant; copy and storeJava rebuild it from those three values.
 */
package com.fenrovik.exaplus.oldlexer;

import java.io.IOException;
import java.io.Writer;

public class SpecialCharacterToken extends AbstractToken {
    SpecialCharacter ch;

    public SpecialCharacterToken(int offset, int length, SpecialCharacter ch) {
        super(offset, length);
        this.ch = ch;
    }

    @Override
    public String toString() {
        return ch.toString();
    }

    @Override
    public void storeJava(Writer wr) throws IOException {
        // Writes Java source that recreates the token; every character in the set can sit
        // unescaped between single quotes, so valueOf(char) gets the same constant back.
        wr.append("new SpecialCharacterToken(" + offset + ", " + length +
                ", SpecialCharacter.valueOf('" + ch.toString() + "'))");
    }

    @Override
    public boolean isOpen() {
        return false;
    }

    public SpecialCharacter getSpecialCharacter() {
        return ch;
    }

    @Override
    public Token copy() {
        return new SpecialCharacterToken(offset, length, ch);
    }
}

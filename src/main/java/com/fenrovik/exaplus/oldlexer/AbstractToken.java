package com.fenrovik.exaplus.oldlexer;

/**
 * Base of the tokens: the place of the token in the text. Subclasses add the token's content and
 * its text form (toString()).
 */
public abstract class AbstractToken implements Token {
    /**
     * Position and length in the text.
     */
    int offset;
    int length;

    public AbstractToken(int offset, int length) {
        this.offset = offset;
        this.length = length;
    }

    public int getOffset() {
        return offset;
    }

    public int getLength() {
        return length;
    }

    /**
     * Only the offset moves; the length stays.
     */
    public void translate(int delta) {
        offset += delta;
    }

    /**
     * Copies offset and length; subclasses copy their content as well.
     */
    public void takeValuesOf(Token template) {
        offset = template.getOffset();
        length = template.getLength();
    }

    /**
     * Tokens are similar when they are of the same class and have the same text; the offsets are
     * not compared.
     */
    public boolean similar(Token token) {
        // Lengths are compared before the text. Offsets are ignored, so a token moved with
        // translate stays similar.
        return token != null && token.getClass() == getClass() && token.getLength() == length
                && toString().equals(token.toString());
    }
}

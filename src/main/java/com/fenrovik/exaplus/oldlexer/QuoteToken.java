/*
 * A token for quoted text whose kind comes from the first character of its text: single quote,
 * double quote or a doubled square bracket. strip returns the inner text and isOpen tells whether
 * the closing quote is present, both reading the same text.
 */
package com.fenrovik.exaplus.oldlexer;

import com.fenrovik.exaplus.Utils;

import java.io.IOException;
import java.io.Writer;

public class QuoteToken extends DelimitedToken {

    /**
     * Taken from the first character, so the text must not be empty; copy and takeValuesOf keep it
     * in step with txt.
     */
    char quoteChar;

    public QuoteToken(int offset, int length, String txt) {
        super(offset, length, txt);
        quoteChar = txt.charAt(0);
    }

    public void storeJava(Writer out) throws IOException {
        out.append("new QuoteToken("+offset+", "+length+", \""+Utils.escape(txt)+"\")");
    }

    public boolean isSimpleQuote() {
        return quoteChar=='\'';
    }

    public boolean isDoubleQuote() {
        return quoteChar=='"';
    }

    public boolean isSquaredBracketQuote() {
        return quoteChar=='[';
    }

    public char getQuoteChar() {
        return quoteChar;
    }

    /**
     * e.g. "[[foo]]" and the open "[[foo" both give "foo", "'foo'" gives "foo", and the open
     * "'foo" also gives "foo".
     */
    public String strip() {
        if (quoteChar == '[') { // [[foo]]
            return txt.substring(2, isOpen()?txt.length():txt.length()-2);
        }
        if (txt.length() == 1 || quoteChar != txt.charAt(txt.length()-1)) { // 'foo
            return txt.substring(1, txt.length());
        }
        return txt.substring(1, txt.length()-1); // 'foo'
    }

    /**
     * A bracket quote is closed only when the text ends in "]]"; another quote is closed when the
     * text is longer than one character and ends with its opening character, e.g. "'a'" is closed
     * and "'" alone is open.
     */
    public boolean isOpen() {
        if (quoteChar == '[') {
            if(txt.charAt(txt.length()-1)==']'&&txt.charAt(txt.length()-2)==']')
                return false;
        }
        else if (txt.length() > 1 && quoteChar == txt.charAt(txt.length()-1)) // start and end quote are the same
            return false;
        return true;
    }

    public void takeValuesOf(Token other) {
        super.takeValuesOf(other);
        txt = ((QuoteToken) other).txt;
        quoteChar = ((QuoteToken) other).quoteChar;
    }

    /**
     * The constructor derives quoteChar again from txt, so the copy has the same kind.
     */
    public Token copy() {
        return new QuoteToken(offset, length, txt);
    }
}

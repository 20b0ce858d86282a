/*
 * An identifier token that also records the Keyword it matched, can write itself out as a Java
 * constructor expression, and can take over another keyword token's values during incremental
 * updates.
 */
package com.fenrovik.exaplus.oldlexer;

import com.fenrovik.exaplus.Utils;
import com.fenrovik.meta.Keyword;
import com.fenrovik.meta.KeywordType;

import java.io.IOException;
import java.io.Writer;

public class KeywordToken extends IdentifierToken {
    Keyword keyword;

    public KeywordToken(final int offset, final int length,final Keyword keyword, final String identifier) {
        super(offset, length, identifier);
        this.keyword = keyword;
    }

    public void storeJava(Writer output) throws IOException {
        output.append("new KeywordToken(" + offset + ", " + length + ", "
                + ((KeywordType) keyword.getKeywordType()).storeJava() + "." + keyword + ",\""
                + Utils.escape(identifier) + "\")");
    }

    /**
     * The argument must be a KeywordToken; IncLexer only calls this after checking that both
     * tokens have the same class.
     */
    public void takeValuesOf(Token token) {
        super.takeValuesOf(token);
        keyword = ((KeywordToken) token).keyword;
    }

    public Keyword getKeyword() {
        return keyword;
    }
}

package com.fenrovik.meta;

/**
 * The type of a {@link Keyword}; implemented by enums, whose constants the lexer options key their colours by.
 */
public interface KeywordType {

    /**
     * Returns the name of the Java class that holds the keyword constants of this type, as written by
     * KeywordToken.storeJava.
     */
    String storeJava();
}

package com.fenrovik.meta;

/**
 * A keyword of a language. toString() returns the keyword text in upper case.
 */
public interface Keyword<T extends Enum<T> & KeywordType> {

    /**
     * An enum constant, so it can be compared with == and switched on.
     */
    T getKeywordType();
}

package com.fenrovik.meta.exasolution;

import com.fenrovik.meta.KeywordType;

/**
 * The keyword types of the database and of EXAplus. The constant names are stored in the lexer options of saved
 * configurations and must not change.
 */
public enum EXASolutionKeywordType implements KeywordType {
    /** A keyword of the database's SQL. */
    SQL("KeywordsBasicSQL"),
    /** A command word of EXAplus only. */
    EXAplus("KeywordsEXAplus"),
    /** A word that is both an SQL keyword and an EXAplus command word. */
    EXAplusSQL("KeywordsEXAplus");

    private final String javaClass;

    /**
     * Types may share a lexer class: EXAplus and EXAplusSQL both give KeywordsEXAplus.
     */
    private EXASolutionKeywordType(String javaClass) {
        this.javaClass = javaClass;
    }

    @Override
    public String storeJava() {
        return javaClass;
    }
}

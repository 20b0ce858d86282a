package com.fenrovik.meta.exasolution;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import com.fenrovik.exaplus.oldlexer.KeywordsBasicSQL;
import com.fenrovik.jdbc.ConnectionException;
import com.fenrovik.meta.Keyword;
import com.fenrovik.meta.MetaInformation;
import com.fenrovik.meta.exasolutionInc.EXASolutionIncMetaInformationLader;

/**
 * The meta information of a database: the database node and the SQL keywords, read once when this is created.
 */
public class EXASolutionMetaInformation implements MetaInformation {

    /**
     * An SQL keyword read from the database; equal to any keyword with the same text.
     */
    private static class SQLKeyword implements Keyword<EXASolutionKeywordType> {
        private final String word;

        SQLKeyword(String word) {
            this.word = word;
        }

        @Override
        public EXASolutionKeywordType getKeywordType() {
            return EXASolutionKeywordType.SQL;
        }

        @Override
        public String toString() {
            return word;
        }

        @Override
        public int hashCode() {
            return word.hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            // Compares by text with any Keyword, so a keyword read from the database matches a
            // basic keyword of the same word.
            return obj instanceof Keyword && word.equals(obj.toString());
        }
    }

    private final EXASolutionDatabase database;
    private final List<Keyword> keywords;

    /**
     * Reads the name of the database and the keywords; if no keywords can be read, the basic SQL keywords are used.
     */
    public EXASolutionMetaInformation(EXASolutionIncMetaInformationLader lader) {
        String name;
        try {
            name = lader.loadDatabaseName();
        } catch (ConnectionException e) {
            // A failure here does not stop the keywords from being read.
            name = "";
        }
        database = new EXASolutionDatabase(lader, name);
        List<Keyword> list = new ArrayList<Keyword>();
        try {
            for (Map.Entry<String, Boolean> k : lader.loadKeywords().entrySet()) {
                // The list gets the upper-case form; addReservedWord upper-cases the word on its
                // own.
                list.add(new SQLKeyword(IdentifierUtils.sqlUpperCase(k.getKey())));
                if (k.getValue())
                    IdentifierUtils.addReservedWord(k.getKey());
            }
        } catch (ConnectionException e) {
            // A partial list is dropped so that the fallback below applies.
            list.clear();
        }
        // The fallback is also taken when the database reports no keywords.
        if (list.isEmpty())
            list = Arrays.<Keyword>asList(KeywordsBasicSQL.values());
        keywords = list;
    }

    @Override
    public EXASolutionDatabase getMainElement() {
        return database;
    }

    @Override
    public List<Keyword> getKeywords() {
        // A copy, since the fallback list from Arrays.asList has a fixed size.
        return new ArrayList<Keyword>(keywords);
    }
}

/*
 * A fixed set of plain SQL keywords, each reporting the SQL keyword type; IncLexer uses them,
 * merged with the EXAplus keywords, when no keyword list was given.
 */
package com.fenrovik.exaplus.oldlexer;

import com.fenrovik.meta.Keyword;
import com.fenrovik.meta.exasolution.EXASolutionKeywordType;

public enum KeywordsBasicSQL implements Keyword {
    /**
     * Lookup compares constant names with token text exactly, so each name must be spelled as it
     * appears in code.
     */
    ADD, ALL, ALTER, ANY, AS, BY, CASCADE, CHANGE, CLOSE, COLUMN, COMMIT, COUNT, CREATE, DEFAULT, DELETE, DESCRIBE, DISTRIBUTE, DISTRIBUTION, DROP, FROM, FOREIGN, FUNCTION, GRANT, GROUP, HAVING, IDENTIFIED, INVALID, INSERT, INTO, KEY, KEYS, MATCHED, MERGE, MODIFY, NOT, ON, OPEN, OR, ORDER, OWNER, PACKAGE, PRIMARY, PRIVILEGES, REFERENCING, RENAME, REPLACE, RESTRICT, REVOKE, ROLE, ROLLBACK, SELECT, SESSION, SET, SCHEMA, SUM, SYSTEM, TABLE, THEN, TO, TRUNCATE, UNIQUE, UPDATE, USER, USING, VALUES, VIEW, WHEN, WHERE, WITH, LIMIT;

    @Override
    public EXASolutionKeywordType getKeywordType() {
        return EXASolutionKeywordType.SQL;
    }
}

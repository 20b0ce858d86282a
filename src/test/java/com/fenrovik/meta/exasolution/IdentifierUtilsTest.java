/*
 * Checks how identifiers are quoted, unquoted and split. Plain upper-case names stay bare, while
 * mixed case, a leading digit, a reserved word or an embedded quote cause quoting, with inner
 * quotes doubled.
 */
package com.fenrovik.meta.exasolution;

import java.util.Arrays;

import junit.framework.TestCase;

public class IdentifierUtilsTest extends TestCase {

    public void testQuoteIfNeccessary() {
        assertEquals("RETAIL", IdentifierUtils.quoteIfNeccessary("RETAIL"));
        assertEquals("\"Retail\"", IdentifierUtils.quoteIfNeccessary("Retail"));
        assertEquals("\"2010_X\"", IdentifierUtils.quoteIfNeccessary("2010_X"));
        assertEquals("\"SELECT\"", IdentifierUtils.quoteIfNeccessary("SELECT"));
        assertEquals("\"A\"\"B\"", IdentifierUtils.quoteIfNeccessary("A\"B"));
    }

    public void testUnquoteIfQuoted() {
        assertEquals("Retail", IdentifierUtils.unquoteIfQuoted("Retail"));
        assertEquals("A\"B", IdentifierUtils.unquoteIfQuoted("\"A\"\"B\""));
        // An opening quote with no closing quote is still stripped.
        assertEquals("My Sch", IdentifierUtils.unquoteIfQuoted("\"My Sch"));
    }

    public void testSplitIdentifier() {
        // A trailing dot yields an empty last part, a dot inside quotes does not split, and empty
        // input gives one empty part.
        assertEquals(Arrays.asList("RETAIL", ""), Arrays.asList(IdentifierUtils.splitIdentifier("RETAIL.")));
        assertEquals(Arrays.asList("\"A.B\"", "T", "C"), Arrays.asList(IdentifierUtils.splitIdentifier("\"A.B\".T.C")));
        assertEquals(Arrays.asList(""), Arrays.asList(IdentifierUtils.splitIdentifier("")));
    }
}

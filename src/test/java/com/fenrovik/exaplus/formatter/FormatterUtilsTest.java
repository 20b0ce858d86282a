/*
 * JUnit 3 tests for the whitespace search helpers and for textAlign's padding, truncation and
 * alignment modes.
 */
package com.fenrovik.exaplus.formatter;

import junit.framework.TestCase;
import junit.textui.TestRunner;

public class FormatterUtilsTest extends TestCase {
    public static void main(String[] args) {
        // Runs the suite with the text runner.
        TestRunner.run(FormatterUtilsTest.class);
    }

    /**
     * Test method for 'com.fenrovik.exaplus.formatter.FormatterUtils.findFirstNonSpace(String)'
     */
    public final void testFindFirstNonSpace() {
        assertEquals(-1, FormatterUtils.findFirstNonSpace(null));
        assertEquals(0, FormatterUtils.findFirstNonSpace("abcd def "));
        assertEquals(3, FormatterUtils.findFirstNonSpace("   abcd"));
        // Tabs count as whitespace, so the first letter sits at index 5.
        assertEquals(5, FormatterUtils.findFirstNonSpace("  \t \tabcdkj "));
    }

    /**
     * Test method for 'com.fenrovik.exaplus.formatter.FormatterUtils.findLastSpace(String)'
     */
    public final void testFindLastSpace() {
        assertEquals(-1, FormatterUtils.findLastSpace(null));
        // For an all-space string the last index, 3, is returned.
        assertEquals(3, FormatterUtils.findLastSpace("    "));
        // Spaces at 4 and 5 come before "jhk", so the answer is 5.
        assertEquals(5, FormatterUtils.findLastSpace(" d d  jhk"));
        assertEquals(3, FormatterUtils.findLastSpace("\t\t\t\tslkjglskjdfsgldkjlgkjfldh"));
    }

    /**
     * Test method for 'com.fenrovik.exaplus.formatter.FormatterUtils.textAlign(boolean, String, int, int, char)'
     */
    public final void testTextAlign() {
        // null is treated as empty, so a width of 1 is filled entirely with the pad character.
        assertEquals("=",
                FormatterUtils.textAlign(false, null, 1, 0, '='));
        // Centering an empty string splits the delta of 10 into 5 and 5.
        assertEquals("----------",
                FormatterUtils.textAlign(false, "", 10, 1, '-'));
        assertEquals("012345678901234567890123456789",
                FormatterUtils.textAlign(false, "012345678901234567890123456789",
                        "012345678901234567890123456789".length(), 0, ' '));
        // A longer string is cut to 10 characters and nothing is added.
        assertEquals("0123456789",
                FormatterUtils.textAlign(false, "012345678901234567890123456789", 10,
                        0, ' '));

        assertEquals("     0123456789", FormatterUtils.textAlign(false, "0123456789", 15, 2));

        // A delta of 6 gives half 3, so there are 3 spaces on each side.
        assertEquals("   0123456789   ", FormatterUtils.textAlign(false, "0123456789", 16, 1));

        // Left alignment puts the 8 missing characters on the right as '#'.
        assertEquals("0123456789########",
                FormatterUtils.textAlign(false, "0123456789", 18, 0, '#'));
    }
}

/*
 * JUnit 3 tests for Utils helpers: converting line breaks while writing, finding a shared prefix,
 * splitting text into lines, and turning line breaks and tabs into spaces. The test data are
 * parallel arrays, so entry r of an input array is checked against entry r of its expected array.
 */
package com.fenrovik.exaplus;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import junit.framework.TestCase;

public class UtilsTest extends TestCase {

    public static Map<String, String> convertLineBreakTestCases = new HashMap<String, String>();

    // Create test data
    static final String orgs[] = { "line1\nline2", "line1\nline2\nline3", "line1\n\nline3"
            , "line1\rline2", "line1\rline2\rline3", "line1\r\rline3"
            , "line1\r\nline2", "line1\r\nline2\r\nline3", "line1\r\n\r\nline3"
            , "line1\nline2\r\nline3", "line1\r\nline2\rline3", "line1\r\n\rline3"
            , "line1\r\n\nline3", "line1\n\r\nline3", "line1\n\rline3"};
    /**
     * Expected output with "\n" breaks. Each "\r\n" counts as one break, and so does each lone
     * "\r" or "\n": orgs[10] "line1\r\nline2\rline3" gives "line1\nline2\nline3", while orgs[14]
     * "line1\n\rline3" is not a pair, so it gives two breaks, "line1\n\nline3".
     */
    static final String Linux[] = { "line1\nline2", "line1\nline2\nline3", "line1\n\nline3"
            , "line1\nline2", "line1\nline2\nline3", "line1\n\nline3"
            , "line1\nline2", "line1\nline2\nline3", "line1\n\nline3"
            , "line1\nline2\nline3", "line1\nline2\nline3", "line1\n\nline3"
            , "line1\n\nline3", "line1\n\nline3", "line1\n\nline3"};
    /**
     * Same cases as Linux, with every break written as "\r".
     */
    static final String mac[] = { "line1\rline2", "line1\rline2\rline3", "line1\r\rline3"
            , "line1\rline2", "line1\rline2\rline3", "line1\r\rline3"
            , "line1\rline2", "line1\rline2\rline3", "line1\r\rline3"
            , "line1\rline2\rline3", "line1\rline2\rline3", "line1\r\rline3"
            , "line1\r\rline3", "line1\r\rline3", "line1\r\rline3"};
    /**
     * Same cases as Linux, with every break written as "\r\n", so a single "\r" in orgs[3] widens
     * to two characters.
     */
    static final String windows[] = { "line1\r\nline2", "line1\r\nline2\r\nline3", "line1\r\n\r\nline3"
            , "line1\r\nline2", "line1\r\nline2\r\nline3", "line1\r\n\r\nline3"
            , "line1\r\nline2", "line1\r\nline2\r\nline3", "line1\r\n\r\nline3"
            , "line1\r\nline2\r\nline3", "line1\r\nline2\r\nline3", "line1\r\n\r\nline3"
            , "line1\r\n\r\nline3", "line1\r\n\r\nline3", "line1\r\n\r\nline3"};
    /**
     * The index order here must match compareList: 0 "\n" is checked against Linux, 1 "\r" against
     * mac and 2 "\r\n" against windows.
     */
    static final String lineBreaks[] = { "\n", "\r", "\r\n" };
    static final String compareList[][] = { Linux, mac, windows };

    public static void testWriteWithConvertedLineBreak() throws IOException {
        // for each mode, linux, mac and windows
        for (int lineBreakIdx = 0; lineBreakIdx < lineBreaks.length; ++lineBreakIdx) {
            // for each test case
            for (int r = 0; r < orgs.length; ++r) {
                // write the lines to the output stream
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // UTF-8 is named for both encoding and decoding, so the comparison does not depend
                // on the platform default charset.
                Writer streamWriter = new OutputStreamWriter(byteArrayOutputStream, "utf8");
                Utils.writeWithConvertedLineBreak(orgs[r], lineBreaks[lineBreakIdx], streamWriter);
                // Closing flushes the writer's buffer into the byte stream; reading the bytes
                // before this could miss output.
                streamWriter.close();   // write remaining stuff

                // compare
                String result = new String(byteArrayOutputStream.toByteArray(), "utf8");

                // The message carries r, so a failure names which entry of orgs broke.
                UtilsTest.assertEquals("Test string #" + r, compareList[lineBreakIdx][r], result);
            }
        }
    }

    /**
     * sharedPrefix is checked in both argument orders and gives the same result. It returns ""
     * when either string is empty and the whole shorter string when it is a prefix of the other.
     * For "EXA_ALL_INDEX_COLUMNS" against "EXA_ALL_INDICES", the strings first differ at index 11
     * ('E' against 'I'), giving "EXA_ALL_IND".
     */
    public static void testSharedPrefix() {
        // No shared prefix, return ""
        assertEquals("", Utils.sharedPrefix("EXA_ALL", "SYSCAT"));

        // Shared prefix
        assertEquals("EXA_ALL", Utils.sharedPrefix("EXA_ALL", "EXA_ALL_INDEX_COLUMNS"));
        assertEquals("EXA_ALL", Utils.sharedPrefix("EXA_ALL_INDEX_COLUMNS", "EXA_ALL"));
        assertEquals("EXA_ALL_IND", Utils.sharedPrefix("EXA_ALL_INDEX_COLUMNS", "EXA_ALL_INDICES"));
        assertEquals("EXA_ALL_IND", Utils.sharedPrefix("EXA_ALL_INDICES", "EXA_ALL_INDEX_COLUMNS"));

        // Empty Strings
        assertEquals("", Utils.sharedPrefix("", "SYSCAT"));
        assertEquals("", Utils.sharedPrefix("EXA_ALL", ""));

        // Same Strings
        assertEquals("EXA_ALL_INDEX_COLUMNS", Utils.sharedPrefix("EXA_ALL_INDEX_COLUMNS", "EXA_ALL_INDEX_COLUMNS"));
    }

    // Create test data
    static final String texts[] = { "\n\n", "Hello\nWorld", "\nHello\nWorld\n",
            "\r\nHello\r\n\r\nWorld\r\n" };
    /**
     * Each break, "\r\n" included, ends a line, and leading or trailing breaks yield empty
     * strings, so n breaks give n+1 lines: texts[3] has four "\r\n" and splits into five lines.
     */
    static final String lines[][] = { { "", "", "" },    // 2 line breaks = 3 lines
            { "Hello", "World" }, { "", "Hello", "World", "" }, { "", "Hello", "", "World", "" } };

    public static void testLineCut() throws IOException {

        // for each test text
        for (int r = 0; r < texts.length; ++r) {
            String finds[] = Utils.splitLines(texts[r]);

            // The count is checked first, so the element loop below cannot index past the end of
            // lines[r].
            assertEquals("Amount of lines", lines[r].length, finds.length);

            for (int i = 0; i < finds.length; ++i) {
                assertEquals("Amount of lines", lines[r][i], finds[i]);
            }
        }
    }

    /**
     * Each "\r\n", "\r", "\n" or "\t" becomes exactly one space; "\r\n" collapses to one space,
     * not two ("bla\r\nblub" gives "bla blub"). Existing spaces are kept unchanged.
     */
    public static void testHarmfulCharacterRemove(){
        //In the middle, replace Character with SPACE
        assertEquals("bla blub", Utils.removeHarmfulCharacters("bla\r\nblub"));
        assertEquals("bla blub", Utils.removeHarmfulCharacters("bla\rblub"));
        assertEquals("bla blub", Utils.removeHarmfulCharacters("bla\nblub"));
        assertEquals("bla blub", Utils.removeHarmfulCharacters("bla\tblub"));
        assertEquals("bla blub", Utils.removeHarmfulCharacters("bla blub"));
        assertEquals("bla blub bla", Utils.removeHarmfulCharacters("bla\r\nblub\r\nbla"));
        assertEquals("bla blub bla", Utils.removeHarmfulCharacters("bla\r\nblub\rbla"));
        assertEquals("bla blub bla", Utils.removeHarmfulCharacters("bla\rblub\r\nbla"));
        assertEquals("bla blub bla", Utils.removeHarmfulCharacters("bla\r\nblub\nbla"));
        assertEquals("bla blub bla", Utils.removeHarmfulCharacters("bla\r\nblub bla"));
        assertEquals("bla blub bla", Utils.removeHarmfulCharacters("bla\r\nblub\tbla"));
        assertEquals("bla blub bla", Utils.removeHarmfulCharacters("bla\tblub bla"));
        assertEquals("bla blub bla", Utils.removeHarmfulCharacters("bla blub bla"));
        //At Start
        assertEquals(" blub bla", Utils.removeHarmfulCharacters("\r\nblub\r\nbla"));
        assertEquals(" blub bla", Utils.removeHarmfulCharacters("\r\nblub\rbla"));
        assertEquals(" blub bla", Utils.removeHarmfulCharacters("\rblub\r\nbla"));
        assertEquals(" blub bla", Utils.removeHarmfulCharacters("\r\nblub\nbla"));
        assertEquals(" blub bla", Utils.removeHarmfulCharacters("\r\nblub bla"));
        assertEquals(" blub bla", Utils.removeHarmfulCharacters("\r\nblub\tbla"));
        assertEquals(" blub bla", Utils.removeHarmfulCharacters("\tblub bla"));
        assertEquals(" blub bla", Utils.removeHarmfulCharacters(" blub bla"));
        //At End
        assertEquals(" blub ", Utils.removeHarmfulCharacters("\r\nblub\r\n"));
        assertEquals(" blub ", Utils.removeHarmfulCharacters("\r\nblub\r"));
        assertEquals(" blub ", Utils.removeHarmfulCharacters("\rblub\r\n"));
        assertEquals(" blub ", Utils.removeHarmfulCharacters("\r\nblub\n"));
        assertEquals(" blub ", Utils.removeHarmfulCharacters("\r\nblub "));
        assertEquals(" blub ", Utils.removeHarmfulCharacters("\r\nblub\t"));
        assertEquals(" blub ", Utils.removeHarmfulCharacters("\tblub "));
        assertEquals(" blub ", Utils.removeHarmfulCharacters(" blub "));


    }


}

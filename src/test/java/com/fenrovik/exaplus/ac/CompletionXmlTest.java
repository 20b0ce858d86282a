/*
 * Builds the SQL and Lua completion providers for English and German and checks that each chosen
 * word yields exactly one completion from the provider's default provider. The words include a
 * function, keywords and the SPOOL command.
 */
package com.fenrovik.exaplus.ac;

import java.util.List;
import java.util.Locale;

import junit.framework.TestCase;

import org.fife.ui.autocomplete.DefaultCompletionProvider;
import org.fife.ui.autocomplete.LanguageAwareCompletionProvider;

/**
 * The completion XML resources load through the providers: the language file, the keywords and the EXAplus commands.
 */
public class CompletionXmlTest extends TestCase {

    private static int count(LanguageAwareCompletionProvider p, String text) {
        final List<?> l = ((DefaultCompletionProvider) p.getDefaultCompletionProvider()).getCompletionByInputText(text);
        // A null lookup result counts as 0, so a missing word fails the assertion instead of
        // throwing.
        return l == null ? 0 : l.size();
    }

    public void testSQLCompletions() {
        for (Locale locale : new Locale[] { Locale.ENGLISH, Locale.GERMAN }) {
            final EXASolutionSQLCompletionProvider p = new EXASolutionSQLCompletionProvider(locale);
            // Exactly 1: a word present twice would count 2.
            assertEquals(1, count(p, "COUNT"));
            assertEquals(1, count(p, "SELECT"));
            assertEquals(1, count(p, "COMMIT"));
            assertEquals(1, count(p, "SPOOL"));
        }
    }

    public void testLUACompletions() {
        for (Locale locale : new Locale[] { Locale.ENGLISH, Locale.GERMAN }) {
            final EXASolutionLUACompletionProvider p = new EXASolutionLUACompletionProvider(locale);
            assertEquals(1, count(p, "pairs"));
            assertEquals(1, count(p, "function"));
        }
    }
}

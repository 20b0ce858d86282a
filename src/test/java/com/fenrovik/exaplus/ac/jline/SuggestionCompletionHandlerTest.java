package com.fenrovik.exaplus.ac.jline;

import com.fenrovik.exaplus.ac.EXADefaultCompletionProvider;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import jline.Completor;
import jline.ConsoleReader;
import jline.UnixTerminal;

import junit.framework.TestCase;

import org.fife.ui.autocomplete.VariableCompletion;

/**
 * Tab in the console with autocompletion on: keys are fed to a ConsoleReader as bytes (the terminal
 * is not switched), its completor asks the provider as ConsoleInput does.
 */
public class SuggestionCompletionHandlerTest extends TestCase {

    /**
     * Collects all echoed output, including the candidate list; JUnit 3 makes a new test object
     * per test method, so no output carries over.
     */
    private final StringWriter screen = new StringWriter();

    /** Reads one line from the keys typed and returns it. */
    private String type(String keys) throws IOException {
        final EXADefaultCompletionProvider provider = new EXADefaultCompletionProvider();
        List completions = new ArrayList();
        // Two names share the start EXA_ALL_IND and one is unrelated, covering the one, several
        // and no candidate cases.
        for (String name : new String[] { "EXA_ALL_INDEX_COLUMNS", "EXA_ALL_INDICES", "SELECT" }) {
            completions.add(new VariableCompletion(provider, name, null));
        }
        provider.addCompletions(completions);

        // US-ASCII suffices, as the keys hold only ASCII and escape sequences; readLine returns at
        // the typed carriage return.
        ConsoleReader reader = new ConsoleReader(new ByteArrayInputStream(keys.getBytes("US-ASCII")), screen, null,
                new UnixTerminal());
        reader.addCompletor(new Completor() {
            public int complete(String buffer, int cursor, List candidates) {
                candidates.addAll(provider.getCompletionsForConsole(buffer, cursor));
                // The cursor, not the word's start, is returned; replacing "sel" in
                // testOneCandidate therefore depends on the handler finding the typed word itself.
                return cursor;
            }
        });
        reader.setCompletionHandler(new SuggestionCompletionHandler());
        return reader.readLine("SQL> ");
    }

    /** One candidate replaces the word typed before the cursor, whatever its case; the rest stays. */
    public void testOneCandidate() throws IOException {
        // "sel FROM", Home, three times right, Tab, Enter
        assertEquals("SELECT FROM", type("sel FROM\u001b[H\u001b[C\u001b[C\u001b[C\t\r"));
    }

    /** Several candidates put in the start they share and are listed. */
    public void testSeveralCandidates() throws IOException {
        // Typed in lower case, yet the shared start comes back in the candidates' case.
        assertEquals("EXA_ALL_IND", type("exa\t\r"));
        assertTrue(screen.toString().contains("EXA_ALL_INDEX_COLUMNS"));
        assertTrue(screen.toString().contains("EXA_ALL_INDICES"));
    }

    /** Without candidates the line stays as typed. */
    public void testNoCandidate() throws IOException {
        assertEquals("xyz", type("xyz\t\r"));
    }
}

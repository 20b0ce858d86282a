package com.fenrovik.exaplus.ac.jline;

import com.fenrovik.exaplus.Utils;
import com.fenrovik.exaplus.ac.EXADefaultCompletionProvider;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import jline.CompletionHandler;
import jline.ConsoleReader;

import org.fife.ui.autocomplete.Completion;

/**
 * Puts the autocompletion's candidates (org.fife Completions of an EXADefaultCompletionProvider)
 * into the console line on Tab: one candidate replaces the text typed before the cursor, several
 * put in the start they share and are listed below the prompt, none change nothing.
 */
public class SuggestionCompletionHandler implements CompletionHandler {

    /**
     * @param pos the cursor position the candidates were found for; the typed text they complete
     *        ends there and is found by the provider's own rule
     * @return whether the line changed
     */
    public boolean complete(ConsoleReader reader, List candidates, int pos) throws IOException {
        if (candidates.isEmpty()) {
            return false;
        }
        Completion first = (Completion) candidates.get(0);
        // Every candidate is taken to come from an EXADefaultCompletionProvider; only the first
        // one's provider finds the typed text.
        String typed = ((EXADefaultCompletionProvider) first.getProvider())
                .getAlreadyEnteredTextFromConsole(reader.getCursorBuffer().toString(), pos);

        // The same text may come from the database and from the keyword list.
        Set<String> texts = new LinkedHashSet<String>();
        // Starts from the first text and shrinks to the prefix common to all of them, compared
        // with case.
        String shared = first.getReplacementText();
        for (Object candidate : candidates) {
            String text = ((Completion) candidate).getReplacementText();
            texts.add(text);
            shared = Utils.sharedPrefix(shared, text);
        }

        // Candidates match the typed text ignoring case; several only change the line when their
        // shared start is longer than what was typed.
        boolean changed = texts.size() == 1 ? !shared.equals(typed) : shared.length() > typed.length();
        if (changed) {
            // The cursor goes to pos first, so the backspaces remove exactly the typed text before
            // it.
            reader.setCursorPosition(pos);
            reader.backspace(typed.length());
            reader.putString(shared);
        }
        if (texts.size() > 1) {
            // The list is printed even when the line stayed the same.
            reader.printColumns(texts);
        }
        return changed;
    }
}

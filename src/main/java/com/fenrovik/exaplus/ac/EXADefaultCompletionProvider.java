package com.fenrovik.exaplus.ac;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.fife.ui.autocomplete.BasicCompletion;
import org.fife.ui.autocomplete.Completion;
import org.fife.ui.autocomplete.DefaultCompletionProvider;
import org.fife.ui.autocomplete.FunctionCompletion;
import org.fife.ui.autocomplete.Util;
import org.fife.ui.autocomplete.VariableCompletion;

/**
 * The CompletionProvider which overrides the addCompletion method and checks
 * if a completion is already contained in the internal collection
 */
public class EXADefaultCompletionProvider extends DefaultCompletionProvider {
    /**
     * Keys are replacement texts, so a function and a variable with the same text can both be
     * kept; a Hashtable rejects null keys, so a null replacement text throws.
     */
    private Map<String, VariableCompletion> varCompMap = new Hashtable<String, VariableCompletion>();
    private Map<String, FunctionCompletion> funcCompMap = new Hashtable<String, FunctionCompletion>();

    @Override
    public void addCompletions(List list) {
        Iterator it = list.iterator();
        while (it.hasNext()) {
            Completion ac = (Completion) it.next();

            String acRepl = ac.getReplacementText();

            // Exact class checks let subclasses of these completion types pass through without
            // deduplication.
            if (ac.getClass().equals(FunctionCompletion.class)) {
                if (funcCompMap.containsKey(acRepl)) {
                    // The list is changed in place, so the caller's list loses the duplicates and
                    // BasicCompletions.
                    it.remove();
                } else {
                    funcCompMap.put(acRepl, (FunctionCompletion) ac);
                }
            } else
            if (ac.getClass().equals(VariableCompletion.class)) {
                if (varCompMap.containsKey(acRepl)) {
                    it.remove();
                } else {
                    varCompMap.put(acRepl, (VariableCompletion) ac);
                }
            } else
            if (ac.getClass().equals(BasicCompletion.class)) {
                //never add BasicCompletions, we use VariableCompletions and FunctionCompletions instead.
                it.remove();
            }
        }

        super.addCompletions(list);
    }

    /**
     * Obtain all completions matching the text already entered before the given
     * position of a console line.
     *
     * @param concatLines The single long line a HTML-Console is written in
     * @param position The position in text of the last entered token.
     * @return A possibly empty list of completion choices.
     */
    public List getCompletionsForConsole(String concatLines, int position){
        String prefix = getAlreadyEnteredTextFromConsole(concatLines, position);

        List retVal = new ArrayList();
        if (prefix!=null) {

            // Requires completions to be sorted with the same comparator; a miss gives -(insertion
            // point)-1, which the next step turns back into the insertion point.
            int index = Collections.binarySearch(completions, prefix, comparator);

            if (index<0) { // No exact match
                index = -index-1;
            }
            else {
                /* Also collect the equal completions before the one found by
                 * Collections.binarySearch()
                 */
                int pos = index-1;
                // With pos>0, position 0 is never collected; the backward matches are added in
                // descending order, before the forward run.
                while (pos>0 && comparator.compare(completions.get(pos), prefix)==0) {
                    retVal.add((Completion)completions.get(pos));
                    pos--;
                }
            }

            /* Add all following completions that start with the prefix,
             * ignoring case
             */
            while (index<completions.size()) {
                Completion c = (Completion)completions.get(index);
                // The forward scan stops at the first entry without the prefix, which relies on
                // the sort order keeping prefix matches adjacent.
                if (!Util.startsWithIgnoreCase(c.getInputText(), prefix)) {
                    break;
                }
                retVal.add(c);
                index++;
            }

        }

        return retVal;
    }

    /**
     * Finds the text that has already been entered in the console line before the
     * specified position, walking backward over valid characters.
     *
     * @param concatLines The single long line a HTML-Console is written in
     * @param from The offset in the text to start looking backward for the
     *        already-entered text.
     * @return The text that has already been entered at the position, or
     *        an empty string if no text has been entered here.
     */
    public String getAlreadyEnteredTextFromConsole(String concatLines, int from) {
        // An empty line returns at once, whatever value from has.
        if (concatLines.length() == 0) {
            return concatLines;
        }

        int start = from-1;
        // Walks back while characters are valid; for "SELECT ab" with from=9 the result is "ab".
        while (start>=0 && isValidChar(concatLines.toCharArray()[start])) {
            start--;
        }
        start++;

        return concatLines.substring(start, from);
    }
}

/*
 * Finds and replaces text in the document of a JTextComponent, starting from the caret. findNext
 * selects each hit, placing the caret so that the next search continues past it, and wraps once to
 * the other end if asked. replace changes the current selection; replaceAll rewrites a whole range
 * with a literal regex in a single edit. When highlighting is on, every occurrence is painted with
 * a TextHighlightPainter, and removing highlights removes only those of that painter.
 * configureEngine must run before any search.
 */
package com.fenrovik.exaplus.gui.findreplace;

import com.fenrovik.common.Util;
import com.fenrovik.exaplus.gui.color._EDC;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.LayeredHighlighter;
import javax.swing.text.Position;
import javax.swing.text.View;

/**
 * Text find and replace engine. Works with {@link JTextComponent}s, not with JTables.
 */
public class TextFindReplaceEngine implements FindReplaceEngine {

    private String textToFind;

    private String textToReplace;

    private boolean matchCase = false;

    private boolean matchEntireWord = false;

    private boolean searchBackwards = false;

    public boolean isSearchBackwards() {
        return this.searchBackwards;
    }

    private boolean wrapAround = false;

    private boolean highlight = false;

    private JTextComponent textComponent;

    private int foundStart = -1;

    private boolean configured = false;

    /**
     * One shared painter instance; removeAllHighLights recognises this engine's highlights by its
     * class.
     */
    private TextHighlightPainter highlightPainter = new TextHighlightPainter(_EDC.MATCH_HIGHLIGHT);

    public TextFindReplaceEngine(JTextComponent textComponent) {
        this.textComponent = textComponent;
    }

    @Override
    public void configureEngine(String textToFind, String textToReplace, boolean matchCase,
            boolean matchEntireWord, boolean searchBackwards, boolean wrapAround, boolean highlight) {
        removeAllHighLights(true);
        // The selection is reduced to its start, so a forward search begins there and a selected
        // hit can be found again.
        int selectionStart = textComponent.getSelectionStart();
        if (selectionStart > -1)
            textComponent.setSelectionEnd(selectionStart);
        this.textToFind = textToFind;
        this.textToReplace = textToReplace;
        this.matchCase = matchCase;
        this.matchEntireWord = matchEntireWord;
        this.searchBackwards = searchBackwards;
        this.wrapAround = wrapAround;
        this.highlight = highlight;
        foundStart = -1;
        configured = true;
    }

    @Override
    public boolean findNext() throws FindReplaceException {
        return _findNext(false);
    }

    /**
     * recursed is true only on the wrapped retry, which stops further wrapping.
     */
    public boolean _findNext(boolean recursed) throws FindReplaceException {
        if (!configured)
            throw new FindReplaceException("FindReplace Engine is not configured");
        // foundStart is -1 after configuration or a failed search, so all occurrences are painted
        // again then.
        if (foundStart == -1)
            highLightAll();
        // Forward searches use the text from the caret to the end and backward searches the text
        // from 0 to the caret, so a match must lie fully on one side of the caret.
        int caretPosition = textComponent.getCaretPosition();
        String s = null;
        try {
            if (searchBackwards) {
                // If reading the text fails, s stays null and the method returns false.
                s = textComponent.getDocument().getText(0, caretPosition);
            }
            else {
                s = textComponent.getDocument().getText(caretPosition,
                        textComponent.getDocument().getLength() - caretPosition);
            }
        } catch (BadLocationException ex) {
        }
        if (s != null) {
            boolean searching = true;
            while (searching) {

                if (searchBackwards) {
                    if (matchCase) {
                        foundStart = s.lastIndexOf(textToFind);
                    }
                    else {
                        // Both sides are converted with Util.toUpperCase so that the comparison
                        // ignores case.
                        foundStart = Util.toUpperCase(s).lastIndexOf(Util.toUpperCase(textToFind));
                    }
                }
                else {
                    if (matchCase) {
                        foundStart = s.indexOf(textToFind);
                    }
                    else {
                        foundStart = Util.toUpperCase(s).indexOf(Util.toUpperCase(textToFind));
                    }
                }

                if (foundStart < 0) {
                    searching = false;
                    continue;
                }

                if (!searchBackwards) {
                    // Offsets in the forward substring count from the caret and are shifted to
                    // document offsets; the backward substring starts at 0 and needs no shift.
                    foundStart += caretPosition;
                }

                if (matchEntireWord) {
                    // A rejected hit moves the local caretPosition past it (forward) or to its
                    // start (backward), and the text is fetched again. Example: "ab abc ab", find
                    // "ab" from caret 3: "abc" fails, the caret moves to 5, and the next hit is at
                    // 7.
                    if (!matchEntireWordCheck(foundStart, foundStart + textToFind.length())) {
                        if (searchBackwards) {
                            caretPosition = foundStart;
                        }
                        else {
                            caretPosition = foundStart + textToFind.length();
                        }
                        try {
                            if (searchBackwards) {
                                s = textComponent.getDocument().getText(0, caretPosition);
                            }
                            else {
                                s = textComponent.getDocument().getText(caretPosition,
                                        textComponent.getDocument().getLength() - caretPosition);
                            }
                        } catch (BadLocationException ex) {
                        }
                    } else {
                        searching = false;
                    }
                } else {
                    searching = false;
                }
            }

            if (foundStart > -1) {
                if (searchBackwards) {
                    // Backward hits are selected from end to start so the caret ends at the start,
                    // and the next backward search only sees the text before this hit.
                    setSelection(foundStart + textToFind.length(), foundStart);
                } else {
                    setSelection(foundStart, foundStart + textToFind.length());
                }
                return true;
            }

            if (wrapAround && !recursed) {
                if (!searchBackwards) {
                    // Wrapping moves the real caret to the opposite end of the document and
                    // retries once.
                    textComponent.setCaretPosition(0);
                } else {
                    textComponent.setCaretPosition(textComponent.getDocument().getLength());
                }
                boolean wrapped = true;
                return _findNext(wrapped);
            }
        }
        return false;
    }

    /**
     * Checks the characters just outside start..end in the document; an edge of the document also
     * counts as a word boundary.
     */
    private boolean matchEntireWordCheck(int start, int end) {
        try {
            if (start > 0) {
                // string has to start at 0 or begin with space/semicolon
                char c = textComponent.getDocument().getText(start - 1, 1).charAt(0);
                if (!checkIfCharIsWhiteSpace(c))
                    return false;
            }
        } catch (BadLocationException ex) {
        }
        if (end < textComponent.getDocument().getLength()) {
            // string has to end at length of string or a character followed by space.
            try {
                char c = textComponent.getDocument().getText(end, 1).charAt(0);
                if (checkIfCharIsWhiteSpace(c))
                    return true;
                else
                    return false;
            } catch (BadLocationException ex) {
                // If reading the character after the hit fails, the hit is accepted.
                return true;
            }
        } else {
            return true;
        }

    }

    /**
     * Treated as word boundaries besides whitespace, so a name directly before "(" or "," still
     * counts as a whole word.
     */
    private final char[] additionalWhitespaceSQLCharacters = new char[] { '(', ')', ';', ',', '.' };

    private boolean checkIfCharIsWhiteSpace(char c) {
        if (Character.isWhitespace(c)) {
            return true;
        }
        for (int idx = 0; idx < additionalWhitespaceSQLCharacters.length; idx++) {
            if (c == additionalWhitespaceSQLCharacters[idx]) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void replace() {
        // Works on whatever is selected, normally the hit just selected by findNext, whose start
        // is held in foundStart.
        textComponent.replaceSelection(textToReplace);
        if (searchBackwards) {
            setSelection(foundStart + textToReplace.length(), foundStart);
            // With the caret at the start of the inserted text (backward) or after it (forward),
            // the next search does not see the replacement.
            textComponent.setCaretPosition(foundStart);
        }
        else {
            setSelection(foundStart, foundStart + textToReplace.length());
            textComponent.setCaretPosition(foundStart + textToReplace.length());
        }
        if (highlight)
            highLightAll();
    }

    @Override
    public boolean replaceAndFind() throws FindReplaceException {
        replace();
        return findNext();
    }

    @Override
    public int replaceAll() throws FindReplaceException {
        int caretPosition = textComponent.getCaretPosition();
        int count = 0;
        String text = null;
        int start = 0;
        int length = textComponent.getDocument().getLength();
        // With wrapAround the whole document is processed, otherwise only the part after the caret
        // (forward) or before it (backward).
        if (!wrapAround) {
            if (searchBackwards) {
                length = caretPosition;
            }
            else {
                start = caretPosition;
                length = textComponent.getDocument().getLength() - caretPosition;
            }
        }
        try {
            text = textComponent.getDocument().getText(start, length);
        } catch (BadLocationException e) {
            return 0;
        }

        Matcher matcher;
        if (matchCase) {
            // create a Matcher
            matcher = Pattern.compile(textToFind, Pattern.LITERAL).matcher(text);
        }
        else {
            // create a Matcher
            matcher = Pattern.compile(textToFind, Pattern.LITERAL | Pattern.CASE_INSENSITIVE).matcher(
                    text);
        }
        // quote the string that is to be a replacement
        String s = Matcher.quoteReplacement(textToReplace);

        StringBuffer buffer = new StringBuffer();
        while (matcher.find()) {
            // Offsets are shifted by start and checked against the document; the document is not
            // changed until the loop ends, so they still match. Skipped hits stay in the output
            // through the next appendReplacement or appendTail.
            if (matchEntireWord && !matchEntireWordCheck(start + matcher.start(), start + matcher.end()))
                continue;
            count++;
            // perform the replacement
            matcher.appendReplacement(buffer, s);
        }

        // append the string buffer with the remaining data
        matcher.appendTail(buffer);

        // Replacing the whole range with one replaceSelection call makes it a single document
        // edit.
        textComponent.setSelectionStart(start);
        textComponent.setSelectionEnd(start + length);
        textComponent.replaceSelection(buffer.toString());

        int newLength = textComponent.getDocument().getLength();
        // The caret is clamped to the new length. Example: length 10, caret 8, text shrinks to 6:
        // the caret goes to 6.
        textComponent.setCaretPosition((caretPosition < newLength) ? caretPosition : newLength);
        return count;
    }

    private void setSelection(int start, int end) {
        // When start > end, the caret is set at start and moved to end, so the caret ends at end;
        // select would always put the caret at the higher offset.
        if (start <= end)
            textComponent.select(start, end);
        else {
            textComponent.setCaretPosition(start);
            textComponent.moveCaretPosition(end);
        }
    }

    @Override
    public void setReplaceText(String textToReplace) {
        this.textToReplace = textToReplace;
    }

    static class TextHighlightPainter extends LayeredHighlighter.LayerPainter {

        protected Color color; // The highlight color

        /**
         * Constructs a new highlight painter. If <code>c</code> is null, the JTextComponent will be queried for it's
         * selection color.
         * 
         * @param c
         *            the color for the highlight
         */
        public TextHighlightPainter(Color c) {
            color = c;
        }

        // Unneeded because the Layered version of the paint() method is
        // implemented..
        @Override
        public void paint(Graphics g, int offs0, int offs1, Shape bounds, javax.swing.text.JTextComponent c) {

        }

        @Override
        public Shape paintLayer(Graphics g, int offs0, int offs1, Shape bounds,
                javax.swing.text.JTextComponent c, View view) {
            final int selectionStart = c.getSelectionStart();
            final int selectionEnd = c.getSelectionEnd();
            // A highlight whose range equals the current selection, in either order, is painted in
            // the selection color, so the selected hit looks selected.
            if ((selectionStart != selectionEnd)
                    && (((offs0 == selectionStart) || (offs0 == selectionEnd)) && ((offs1 == selectionEnd) || (offs1 == selectionStart)))) {
                g.setColor(c.getSelectionColor());
            }
            else {
                g.setColor((color == null) ? c.getSelectionColor() : color);
            }

            Rectangle alloc = null;

            // If the highlight covers the whole view, the given bounds are used directly;
            // otherwise modelToView computes the area of just that offset range.
            if (offs0 == view.getStartOffset() && offs1 == view.getEndOffset()) {
                if (bounds instanceof Rectangle) {
                    alloc = (Rectangle) bounds;
                }
                else {
                    alloc = bounds.getBounds();
                }
            }
            else {
                try {
                    // --- determine locations ---
                    Shape shape = view.modelToView(offs0, Position.Bias.Forward, offs1,
                            Position.Bias.Backward, bounds);
                    alloc = (shape instanceof Rectangle) ? (Rectangle) shape : shape.getBounds();
                } catch (BadLocationException e) {
                    // Returning null means nothing was painted for this range.
                    return null;
                }
            }
            g.fillRect(alloc.x, alloc.y, alloc.width, alloc.height);
            return alloc;
        }

    }

    @Override
    public void highLightAll() {
        // Only this engine's own highlights are cleared before painting again.
        removeAllHighLights(false);
        if (!highlight)
            return;
        String text;
        try {
            Document document = textComponent.getDocument();
            if (matchCase) {
                text = document.getText(0, document.getLength());
            }
            else {
                text = document.getText(0, document.getLength()).toLowerCase();
            }
        } catch (BadLocationException e1) {
            return;
        }
        int previousEnd = 0;
        String textToFind = this.textToFind;
        if (!matchCase)
            textToFind = textToFind.toLowerCase();
        int foundAt;
        // Searching resumes at the end of each occurrence, so occurrences don't overlap: "aaaa"
        // with "aa" gives 0 and 2.
        while ((foundAt = text.indexOf(textToFind, previousEnd)) != -1) {
            previousEnd = foundAt + this.textToFind.length();
            boolean wholeWordOK = true;
            if (matchEntireWord)
                wholeWordOK = matchEntireWordCheck(foundAt, previousEnd);
            try {
                if (wholeWordOK) {
                    textComponent.getHighlighter().addHighlight(foundAt, previousEnd, highlightPainter);
                }
            } catch (BadLocationException e) {
            }
        }
    }

    @Override
    public void removeAllHighLights(boolean keepCurrent) {
        Highlighter highlighter = textComponent.getHighlighter();
        Highlighter.Highlight[] highlights = highlighter.getHighlights();

        for (int i = 0; i < highlights.length; i++) {
            Highlighter.Highlight h = highlights[i];
            // Other highlights, for example those of the selection, are left in place.
            if (h.getPainter() instanceof TextHighlightPainter) {
                highlighter.removeHighlight(h);
            }
        }

    }

    @Override
    public void setHighlighting(boolean highlight) {
        this.highlight = highlight;
        // Only redraws while a hit exists; otherwise the setting applies from the next search.
        if (foundStart != -1) {
            highLightAll();
        }
    }

    @Override
    public void setSearchBackwards(boolean searchBackwards) {
        this.searchBackwards = searchBackwards;
        // Configuring again clears the highlights, reduces the selection to its start and resets
        // foundStart, so the next search starts fresh in the new direction.
        configureEngine(textToFind, textToReplace, matchCase, matchEntireWord, this.searchBackwards,
                wrapAround, highlight);
    }

}

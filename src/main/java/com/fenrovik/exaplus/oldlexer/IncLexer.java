/*
 * Keeps a token list for a Swing Document in step with its edits and reports each change to the
 * listeners held by LexerListenerHolder. Every insert or remove rescans the whole document with
 * TokenIterator, keeps the old tokens at the unchanged head and tail, shifts the tail by the
 * length difference and swaps in only the middle, then fires one content-changed, insert, remove
 * or replace event. The document sees a DocumentModificationListener wrapping this lexer. Full
 * scans switch that wrapper inactive, and if the document changes during a scan, switchActive
 * throws ConcurrentModificationException and the scan is repeated. getKeyword resolves token text
 * to a Keyword, falling back to basic SQL plus EXAplus keywords when none were given.
 */
package com.fenrovik.exaplus.oldlexer;

import com.fenrovik.exaplus.oldlexer.listener.LexerListenerHolder;
import com.fenrovik.meta.Keyword;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.List;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * An incremental lexer which can be put on top of a {@link Document} in order to be updated automatically when the
 * document is changed and notify the interested listeners about the changes.
 */
public class IncLexer extends LexerListenerHolder implements DocumentListener {
    /**
     * Current tokens in document order; null until the first scan, replaced wholesale by full
     * scans and edited in place by updateTokens, which also moves new Token objects into it.
     */
    List<Token> tokens = null;
    final Document document;
    /**
     * When null, getKeyword fills in the default SQL plus EXAplus list on first use.
     */
    private List<? extends Keyword> keywords;

    private boolean enabled = true;

    /**
     * Sits between the document and the lexer: while active it forwards every event, while
     * inactive it only records that the document changed, so a full scan can tell whether edits
     * happened during it.
     */
    static class DocumentModificationListener implements DocumentListener {
        private boolean documentModified = false;
        private boolean active = true;
        final DocumentListener documentListener;

        public DocumentModificationListener(DocumentListener documentListener) {
            this.documentListener = documentListener;
        }

        public synchronized void changedUpdate(DocumentEvent e) {
            if (active)
                documentListener.changedUpdate(e);
            else
                documentModified = true;
        }

        public synchronized void insertUpdate(DocumentEvent e) {
            if (active)
                documentListener.insertUpdate(e);
            else
                documentModified = true;
        }

        public synchronized void removeUpdate(DocumentEvent e) {
            if (active)
                documentListener.removeUpdate(e);
            else
                documentModified = true;
        }

        /**
         * Called after a scan; if any event arrived since reset it throws and leaves the listener
         * inactive, so the caller has to reset and scan again.
         */
        public synchronized void switchActive() throws ConcurrentModificationException {
            if (documentModified)
                throw new ConcurrentModificationException();
            active = true;
        }

        public synchronized boolean isDocumentModified() {
            return documentModified;
        }

        /**
         * Begins a guarded scan by clearing the modification flag and stopping forwarding.
         */
        public synchronized void reset() {
            documentModified = false;
            active = false;
        }
    }

    /**
     * This wrapper, not the lexer itself, is what gets registered with the document.
     */
    DocumentModificationListener documentModificationListener = new DocumentModificationListener(this);

    public IncLexer(Document document) {
        this(document, (List<Keyword>) null);
    }

    public IncLexer(Document document, List<Keyword> keywords) {
        this.document = document;
        this.keywords = keywords;
        // The listener is attached before scanning so edits made during the first scan are noticed
        // and the scan is retried, printing a dot per retry.
        document.addDocumentListener(documentModificationListener);
        while (true) {
            try {
                tryInit(null);
                break;
            } catch (ConcurrentModificationException e) {
                System.out.print(".");
            }
        }
    }

    /**
     * Tokenizes the given string initially instead of the document content; the document listener is attached
     * afterwards.
     */
    public IncLexer(Document document, String codeStr, List<? extends Keyword> keywords) {
        this.document = document;
        this.keywords = keywords;
        // The listener is not attached yet, so no modification can be recorded and this loop runs
        // once; edits made before the listener is attached below are not tracked.
        while (true) {
            try {
                tryInit(codeStr);
                break;
            } catch (ConcurrentModificationException e) {
                System.out.print(".");
            }
        }
        document.addDocumentListener(documentModificationListener);
    }

    /**
     * Disabling detaches the listener, so tokens go stale; enabling reattaches it and rescans the
     * whole document, retrying silently until a scan completes without concurrent edits. Passing
     * the current value does nothing.
     */
    public void setEnabled(boolean enabled) {
        if (this.enabled == enabled)
            return;
        this.enabled = enabled;
        if (enabled) {
            document.addDocumentListener(documentModificationListener);
            while (true) {
                try {
                    fullUpdate();
                    break;
                } catch (ConcurrentModificationException e) {
                }
            }
        } else {
            document.removeDocumentListener(documentModificationListener);
        }
    }

    /**
     * If the document changed during the scan, tokens already hold this scan's result but the
     * listener stays inactive until a retry succeeds.
     */
    protected void fullUpdate() throws ConcurrentModificationException {
        documentModificationListener.reset();
        tokens = findTokens();
        documentModificationListener.switchActive();
    }

    /**
     * A non-null string is tokenized directly, without the guard; null behaves like fullUpdate.
     */
    protected void tryInit(final String codeStr) throws ConcurrentModificationException {
        if (codeStr != null)
            tokens = findTokensInitially(codeStr);
        else {
            documentModificationListener.reset();
            tokens = findTokens();
            documentModificationListener.switchActive();
        }
    }

    /**
     * If the iterator cannot be built, the stack trace is printed and the previous tokens are
     * returned unchanged, which is null before the first scan.
     */
    private List<Token> findTokens() {
        TokenIterator tokenIterator;
        try {
            tokenIterator = new TokenIterator(this, true);
        } catch (BadLocationException e) {
            e.printStackTrace();
            return tokens;
        }
        tokenIterator.findTokens();
        return tokenIterator.tokens;
    }

    /**
     * Same as findTokens but over codeStr, and prints the scan time in milliseconds to standard
     * output.
     */
    private List<Token> findTokensInitially(final String codeStr) {
        TokenIterator tokenIterator;
        try {
            tokenIterator = new TokenIterator(this, codeStr, true);
        } catch (BadLocationException e) {
            e.printStackTrace();
            return tokens;
        }
        long st = System.currentTimeMillis();
        tokenIterator.findTokens();
        long en = System.currentTimeMillis();
        System.out.println("Find tokens: " + (en - st));
        return tokenIterator.tokens;
    }

    /**
     * Linear search by toString that returns the first match, so earlier entries win on duplicate
     * names; text not in the list throws IllegalArgumentException.
     */
    protected Keyword<?> getKeyword(String text) {
        if (keywords == null) {
            // if keyword token is used in document without setting keywords, then they're set to SQL and EXAplus
            // keywords
            keywords = Arrays.asList(KeywordsBasicSQL.values());
            keywords = KeywordsEXAplus.combineWithEXAplusKeywords(keywords);
        }
        for (Keyword keyword : keywords)
            if (keyword.toString().equals(text))
                return keyword;
        throw new IllegalArgumentException();
    }

    public List<Token> getTokens() {
        return tokens;
    }

    /**
     * Attribute-only changes leave the text, and so the tokens, as they are.
     */
    public void changedUpdate(DocumentEvent e) {
    }

    public synchronized void insertUpdate(DocumentEvent e) {
        updateTokens();
    }

    public synchronized void removeUpdate(DocumentEvent e) {
        updateTokens();
    }

    /**
     * Rescans the whole document, then diffs the result against the current tokens so that only
     * the changed middle is replaced and reported; tokens must already be set by an earlier scan.
     */
    public void updateTokens() {
        TokenIterator tokenIterator;
        try {
            tokenIterator = new TokenIterator(this, true);
        } catch (BadLocationException e) {
            e.printStackTrace();
            return;
        }
        tokenIterator.findTokens();
        List<Token> newTokens = tokenIterator.tokens;

        // Length of the common head: leading pairs for which similar holds.
        int eqStartPos = 0;
        while (eqStartPos < newTokens.size() && eqStartPos < tokens.size()
                && tokens.get(eqStartPos).similar(newTokens.get(eqStartPos)))
            ++eqStartPos;
        // Walks back from both ends over similar pairs without entering the head, leaving the old
        // middle as [eqStartPos, eqEndPosInc) and the new middle as [eqStartPos, eqEndPosExcl).
        int eqEndPosInc = tokens.size();
        int eqEndPosExcl = newTokens.size();
        while (eqEndPosInc > eqStartPos && eqEndPosExcl > eqStartPos
                && tokens.get(eqEndPosInc - 1).similar(newTokens.get(eqEndPosExcl - 1))) {
            --eqEndPosInc;
            --eqEndPosExcl;
        }

        int oldStrLen = 0;
        for (int i = eqStartPos; i < eqEndPosInc; ++i)
            oldStrLen += tokens.get(i).getLength();
        int newStrLen = 0;
        for (int i = eqStartPos; i < eqEndPosExcl; ++i)
            newStrLen += newTokens.get(i).getLength();
        // Example: if the old middle sums to length 2 and the new one to 3, shift is 1 and each
        // kept tail token moves right by 1; a deletion gives a negative shift.
        int shift = newStrLen - oldStrLen;
        for (int i = eqEndPosInc; i < tokens.size(); ++i)
            tokens.get(i).translate(shift);
        // When exactly one token differs on each side and both have the same class, the old object
        // is updated in place so references to it stay valid, and listeners get a copy of its
        // prior state.
        if (eqEndPosInc - eqStartPos == 1 && eqEndPosExcl - eqStartPos == 1
                && tokens.get(eqStartPos).getClass().equals(newTokens.get(eqStartPos).getClass())) {
            Token oldToken = tokens.get(eqStartPos);
            Token newToken = newTokens.get(eqStartPos);
            Token oldTokenCopy = oldToken.copy();
            oldToken.takeValuesOf(newToken);
            fireContentChanged(oldTokenCopy, oldToken, eqStartPos);
        } else {
            // The old middle is copied before removal because subList is only a view of tokens.
            List<Token> subListOld = new ArrayList<Token>(tokens.subList(eqStartPos, eqEndPosInc));
            for (int i = 0; i < eqEndPosInc - eqStartPos; ++i)
                tokens.remove(eqStartPos);
            for (int i = eqStartPos; i < eqEndPosExcl; ++i)
                tokens.add(i, newTokens.get(i));
            // An empty old middle means a pure insertion, an empty new middle a pure removal, and
            // otherwise a replacement; the new-side list passed on is a view of newTokens.
            if (eqStartPos == eqEndPosInc && eqStartPos == eqEndPosExcl) {
                // do nothing (or just change locations)
            } else if (eqStartPos == eqEndPosInc) {
                fireInsertTokens(newTokens.subList(eqStartPos, eqEndPosExcl), eqStartPos, eqEndPosExcl);
            } else if (eqStartPos == eqEndPosExcl) {
                fireRemoveTokens(subListOld, eqStartPos, eqEndPosInc);
            } else {
                fireReplaceTokens(subListOld, newTokens.subList(eqStartPos, eqEndPosExcl), eqStartPos, eqEndPosInc,
                        eqEndPosExcl);
            }
        }
    }

    public Document getDocument() {
        return document;
    }

    /**
     * Binary search that returns the index of the token whose range [offset, offset+length)
     * contains pos, for example pos 4 over tokens (0,3),(3,2) gives index 1. It assumes tokens are
     * sorted by offset and that some token covers pos; otherwise it can index past the list.
     */
    public int getTokenIndex(int pos) {
        int l = 0, r = tokens.size();
        while (true) {
            int m = (l + r) / 2;
            Token token = tokens.get(m);
            if (token.getOffset() > pos)
                r = m;
            else if (token.getLength() + token.getOffset() > pos)
                return m;
            else
                l = m + 1;
        }
    }

    /**
     * Sets the keywords used by this lexer and updates the tokens.
     * 
     * @param keywords
     */
    public void setKeywords(List<? extends Keyword> keywords) {
        // Thanks to the diff in updateTokens, listeners only hear about tokens that come out
        // different under the new keywords.
        this.keywords = keywords;
        updateTokens();
    }

    @Override
    public String toString() {
        String re = "";
        for (Token token : tokens)
            re += "[" + token + "]";
        return re;
    }

    /**
     * Removes this lexer's listener from the document.
     */
    public void detach() {
        document.removeDocumentListener(documentModificationListener);
    }

}

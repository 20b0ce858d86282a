/*
 * Defines the operations the find/replace dialog drives: it pushes the search text and options
 * through configureEngine or the single setters, then calls findNext, replace, replaceAndFind or
 * replaceAll and reads back whether a match was found or how many replacements were made.
 */
package com.fenrovik.exaplus.gui.findreplace;

/**
 * Interface für alle Engines die diesem Find Replace Dialog unterstützen wollen
 */
public interface FindReplaceEngine {

    public void configureEngine(
            String searchString,
            String replaceString,
            boolean matchCase,
            boolean matchEntireWord,
            boolean searchBackwards,
            boolean wrapAround,
            boolean highlight);

    public boolean findNext() throws FindReplaceException;

    public void replace();

    public boolean replaceAndFind() throws FindReplaceException;

    public int replaceAll() throws FindReplaceException;

    public void setReplaceText(String replaceText);

    public void highLightAll();

    public void removeAllHighLights(boolean init);

    public void setHighlighting(boolean doHighlight);

    public void setSearchBackwards(boolean searchBackwards);
}

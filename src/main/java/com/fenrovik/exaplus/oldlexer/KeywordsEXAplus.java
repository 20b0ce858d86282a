/*
 * Lists the EXAplus client command words, including abbreviated forms of several commands, all
 * reporting the EXAplus keyword type. combineWithEXAplusKeywords merges another keyword list with
 * these, retyping names present in both as EXAplusSQL, and its result is the default list IncLexer
 * falls back on. main prints a curated, sorted subset of the names as XML keyword entries.
 */
package com.fenrovik.exaplus.oldlexer;

import com.fenrovik.meta.Keyword;
import com.fenrovik.meta.exasolution.EXASolutionKeywordType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public enum KeywordsEXAplus implements Keyword {

    COLUMN, COMMIT, DEFAULT, DELETE, ON, REPLACE, ROLLBACK, TO, WITH, TRANSFER, BATCH, BAT, 
    BEGIN, END, CLEAR, 
    CONNECT, CONN, 
    
    DEFINE, DEF, 
    DISCONNECT, DISC, 
    SHUT, DOWN, 
    UNDEFINE, UNDEF, ACCEPT, PROMPT, HIDE, OFF, LAST, DESC, DESCR, DESCRI, DESCRIB, DESCRIBE, EXIT, QUIT, HELP, HEL, HOST, HO, INPUT, INPU, INP, 
    LIST, LIS, LI, 
    PAUSE, PRO, 
    SAVE, SAV, APPEND,  SHOW, SHO, SH,  SPOOL, SPO, TIMING, TIMIN, TIMI, 
    TIM, TIMER, 
    START,
    STOP,

    WHENEVER, WHE, OSERROR, SQLERROR,CONTINUE, ABORT, ONE,
    
    SET, AUTOCOMMIT, AUTOCOMPLETION, COLSEPARATOR, ESCAPE,  FEEDBACK, HEADING, HIGHLIGHTING, LINESIZE, NULL, NUMFORMAT, PAGESIZE, TIME, VERBOSE, ENCODING
       ;
    
    @Override
    public EXASolutionKeywordType getKeywordType() {
        return EXASolutionKeywordType.EXAplus;
    }

    /**
     * copy starts as every EXAplus keyword and loses each one matched by name in the input, so
     * afterwards it holds only EXAplus-only keywords.
     */
    public static List<Keyword> combineWithEXAplusKeywords(List<? extends Keyword> keywords) {
        List<Keyword> rejected = new ArrayList();
        List<Keyword> combined = new ArrayList();
        Set<Keyword> copy = new HashSet<Keyword>();
        for (Keyword kw : KeywordsEXAplus.values())
            copy.add(kw);
        // valueOf throws for a name not in this enum, and any exception sends the input keyword to
        // rejected unchanged.
        for (Keyword kw : keywords) {
            try {
                final KeywordsEXAplus correspondingKeyword = KeywordsEXAplus.valueOf(kw.toString());
                if (correspondingKeyword == null)
                    throw new IllegalAccessException();
                copy.remove(correspondingKeyword);
                // The wrapper hashes like the enum constant and equals it, the input keyword,
                // itself, or any object whose toString gives the same name.
                combined.add(new Keyword() {
                    public EXASolutionKeywordType getKeywordType() {
                        return EXASolutionKeywordType.EXAplusSQL;
                    }

                    public String toString() {
                        return correspondingKeyword.toString();
                    }

                    public int hashCode() {
                        return correspondingKeyword.hashCode();
                    }

                    public boolean equals(Object obj) {
                        if (obj == this)
                            return true;
                        if (obj == correspondingKeyword)
                            return true;
                        if (obj == kw)
                            return true;
                        return correspondingKeyword.toString().equals(obj.toString());
                    }
                });
            } catch (Exception e) {
                rejected.add(kw);
            }
        }
        // Order is input-only keywords, then shared ones, then EXAplus-only ones in HashSet order.
        // Example: input [SELECT, COMMIT] gives SELECT, then COMMIT typed EXAplusSQL, then the
        // rest, with COMMIT no longer among them.
        List<Keyword> re = new ArrayList();
        re.addAll(rejected);
        re.addAll(combined);
        re.addAll(copy);
        return re;
    }
    
    public static void main(String[] args) {
        // print the sorted keyword names as XML keyword entries
        KeywordsEXAplus[] vs = KeywordsEXAplus.values();
        List<String> start = new LinkedList<String>();
        for (KeywordsEXAplus v : vs) {
            start.add(v.toString());
        }

        // The printed list adds three names that are not constants here and drops the names
        // removed below before sorting alphabetically.
        start.add("EXA");
        start.add("KILL");
        start.add("WHO");
        start.remove("CONN");
        start.remove("DEF");
        start.remove("DESC");
        start.remove("DESCR");
        start.remove("DESCRI");
        start.remove("DESCRIB");
        start.remove("DESCRIBE");
        start.remove("DISC");
        start.remove("HEL");
        start.remove("HO");
        start.remove("INP");
        start.remove("INPU");
        start.remove("LI");
        start.remove("LIS");
        start.remove("SAV");
        start.remove("SH");
        start.remove("SHO");
        start.remove("SPO");
        start.remove("TIM");
        start.remove("TIME");
        start.remove("TIMER");
        start.remove("TIMI");
        start.remove("TIMIN");
        start.remove("UNDEF");
        start.remove("WHE");
        start.remove("BAT");
        start.remove("SHUT");
        start.remove("DOWN");
        start.remove("PRO");

        start.remove("TRANSFER");
        
        java.util.Collections.sort(start);

        for (String k : start) {
            System.out.println("<keyword name=\"" + k + "\" type=\"constant\"></keyword>");
        }
    }

}

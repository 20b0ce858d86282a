/*
 * Reformats SQL given as a lexer token list, either into a new string or into a list of whitespace
 * edits for a Swing Document. The passes run in a fixed order. First the bracket splitter cuts the
 * tokens into statements at each semicolon, nests bracket and case/end blocks as BracketLists, and
 * records short blocks as glue and plain comma lists as enumeration blocks. Next the flat level
 * list gives every token, in document order, an indentation level from three tiers of clause
 * keywords. Finally the nice printer walks those levels and picks, for each gap between
 * non-whitespace tokens, nothing, a space or a newline with tabs, using whiteSpaceBetweenTokens
 * and length-bucketed word tables that the setters rebuild.
 */
package com.fenrovik.exaplus.oldlexer;

import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * Holds the formatting configuration and the lookup tables derived from it. The inner pass classes
 * read these fields from the enclosing instance while a formatting call runs.
 */
public class SQLAutoFormatter {

    static final boolean DEBUG = false;

    /**
     * Line break written between formatted lines; getModifications sizes a wanted gap as
     * nlc.length plus one tab per level.
     */
    static final String nl = "\n";
    static final char[] nlc = nl.toCharArray();

    /**
     * A bracket or case block whose content counts below this many characters (see countForGlue)
     * is glued, that is kept on one line; a count of exactly 50 is not below and is not glued.
     */
    static final int GLUE_THRESHOLD_DEFAULT = 50;
    /**
     * Inside an enumeration block a new line starts once the running width plus two plus the next
     * token's length exceeds this value, e.g. 95 + 2 + 4 = 101 > 100.
     */
    static final int ENUMERATION_BLOCK_THRESHOLD_DEFAULT = 100;
    static final boolean INCREMENT_FOR_BRACKETS_DEFAULT = true;
    /**
     * Words after which whiteSpaceBetweenTokens asks for a new line, so "a and b" breaks after
     * "and"; the lookup lowercases the previous token first, so "AND" matches too.
     */
    static final String[] NEW_LINE_AFTER_DEFAULT = {"or", "and", "plus", "to"};
    /**
     * Words that keep a space before a following open bracket, e.g. "in (" rather than "in(";
     * unlike the newline words, this lookup uses the token text as it stands, without lowercasing.
     */
    static final String[] SPACE_IN_FRONT_OF_OPEN_BRACKET_DEFAULT = {"as", "from", "values", "in"};
    static final String[][] DOUBLE_TOKEN_KEYWORDS = { {"prior", "to"}, {"connect", "by"}, {"start", "with"}};
    /**
     * Delimiter pairs the splitter nests: the content between "(" and ")", or between "case" and
     * "end", becomes its own BracketList and, because increment is true, is laid out one level
     * deeper than the delimiters themselves.
     */
    static final Block[] BLOCKS_DEFAULT = {new Block("(", ")", true), new Block("case", "end", true)};
    /**
     * Three tiers of clause keywords, where the tier index decides nesting: each tier's keywords
     * sit at the current level and the stretches around them are laid out with the following tiers
     * one level deeper, while tiers with no keyword in a stretch are skipped without adding a
     * level, so in a plain select the tier 1 words sit at level 0. Extra strings after a keyword
     * are words that stay on the keyword's level when they follow it after one whitespace token,
     * as "by" after "order".
     */
    static final IndentationKeyword[][] INDENTATION_KEYWORDS_DEFAULT = {
            {ik("union", "all", "join", "distinct", "or", "nothing"), ik("intersect", "all", "join", "distinct", "or", "nothing"), ik("enforce", "any", "index", "local", "global"),
                    ik("merge", "into"), ik("using"), ik("on"),
                    ik("when", "not", "matched"), ik("then"), ik("else"),
                    ik("grant"), ik("import"), ik("to")},
            {ik("update"), ik("set"), ik("where"), ik("create", "any", "or", "replace", "table", "view", "schema", "user", "role", "connection", "session", "trigger", "constrain", "ordering", "for"), ik("authenticated", "by"), ik("identified", "by"), 
             ik("insert", "into"), ik("values"), ik("select"), ik("from"), ik("where"), ik("preferring"), ik("order", "by"), ik("partition", "by"), ik("group", "by"), 
             ik("start", "with"), ik("connect", "by", "prior"), ik("limit"), ik("having"), ik("with"), 
             ik("drop", "any", "column", "schema", "table", "view", "user", "session", "distribution", "keys" ), ik("delete", "any", "from"), 
             ik("alter", "any", "column", "schema", "table", "user", "role", "connection", "session", "trigger", "system", "privilege", "constrain"), ik("rename"), 
             ik("add", "column", "attribute", "domain", "constrain", "original", "overriding"), ik("modify"), ik("distribute", "by")},
            {ik("low", "plus"), ik("high", "plus"), ik("left"), ik("right"), ik("inner"), ik("outer"), ik("join"), ik("cross"), ik("referencing"), ik("prior", "to")}
    };


    /**
     * Pairs a clause keyword, stored lowercased, with the optional set of words that may follow it
     * on its own level; a null set means the keyword has no such words and buildGlueKeys leaves it
     * out.
     */
    static class IndentationKeyword {

        final String keyword;
        final Set<String> hugsKeywords;

        public IndentationKeyword(String keyword) {
            this(keyword, null);
        }

        /**
         * Hug words are copied as given and not lowercased, while computeRecList compares them
         * against lowercased token text, so they have to be written in lowercase to ever match.
         */
        public IndentationKeyword(String keyword, String... hugsKeywords) {
            this.keyword = keyword.toLowerCase();
            // A null array, as passed by the one-argument constructor, yields a null set rather
            // than an empty one, which is what isHugsKeywords tests.
            if (hugsKeywords == null) {
                this.hugsKeywords = null;
            } else {
                this.hugsKeywords = new HashSet<String>();
                for (String s : hugsKeywords) {
                    this.hugsKeywords.add(s);
                }
            }
        }

        public String getKeyword() {
            return keyword;
        }

        public boolean isHugsKeywords() {
            return hugsKeywords != null;
        }
    }

    /**
     * With a single argument Java picks the non-varargs overload below, so ik("select") gets no
     * hug set, while ik("order", "by") gets the set {"by"}.
     */
    static SQLAutoFormatter.IndentationKeyword ik(String keyword, String... hugsKeywords) {
        return new SQLAutoFormatter.IndentationKeyword(keyword, hugsKeywords);
    }

    static SQLAutoFormatter.IndentationKeyword ik(String keyword) {
        return new SQLAutoFormatter.IndentationKeyword(keyword);
    }

    /**
     * How a Modification edits a Document in applyModifications: remove deletes the whole token,
     * removeFromWhitespace deletes length characters from the token's end, replaceWithWhitespace
     * swaps the token for the insert string, and appendWhitespace inserts the string right after
     * the token, or at offset 0 when the token is null.
     */
    public static enum ModificationType {removeFromWhitespace, replaceWithWhitespace, remove, appendWhitespace}

    /**
     * One planned edit. token is the whitespace token being changed, or for appendWhitespace the
     * token the new text goes after. length is the number of characters cut for
     * removeFromWhitespace and otherwise the insert string's length or 0; applyModifications reads
     * it only for removeFromWhitespace.
     */
    public static class Modification {

        final ModificationType type;
        final Token token;
        final String insertString;
        final int length;

        public Modification(ModificationType type, Token token, String insertString, int length) {
            this.type = type;
            this.token = token;
            this.insertString = insertString;
            this.length = length;
        }

        public ModificationType getType() {
            return type;
        }

        public Token getToken() {
            return token;
        }

        public String getInsertString() {
            return insertString;
        }

        public int getLength() {
            return length;
        }
    }

    /**
     * Gap decision between two adjacent non-whitespace tokens; FORCE_NEWLINE comes only from
     * simple comments and survives glue, while NEWLINE is turned into a single space inside a
     * glued block by both printers.
     */
    static enum WhiteSpaceBetweenToken {FORCE_NEWLINE, NEWLINE, NONE, SPACE}

    ;

    /**
     * A token together with its index in the full token list; the level pass uses the index, not
     * the token, to emit every token exactly once and in order.
     */
    public static class TokenMark {

        Token token;
        int pos;

        public TokenMark(Token token, int pos) {
            this.token = token;
            this.pos = pos;
        }

        public Token getToken() {
            return token;
        }

        public int getPos() {
            return pos;
        }

        public String toString() {
            return "\"" + token + "\", " + pos;
        }

        /**
         * Value equality on token and position is needed because filterTokens hands out fresh
         * TokenMark copies, and computeRec finds them again in the tier lists with
         * List.remove(Object).
         */
        public boolean equals(Object o) {
            if (!(o instanceof TokenMark)) return false;
            TokenMark t = (TokenMark) o;
            return t.token.equals(token) && t.pos == pos;
        }

        public int hashCode() {
            return token.hashCode() + pos;
        }
    }

    /**
     * Output of the level pass: one entry per token, whitespace included, holding the number of
     * tabs that token's line gets.
     */
    private static class TokenLevel {

        final Token token;
        int level;

        public TokenLevel(Token token, int level) {
            this.token = token;
            this.level = level;
        }

        public int getLevel() {
            return level;
        }
    }

    /**
     * A run of tokens printed as one unit. For glue, glueStart is the token just before the
     * content (the opener such as "(" or "case"); for an enumeration it is the first content
     * token. lastElement is the last content token and may be whitespace; length is the glue
     * count, or -1 for enumerations.
     */
    static class BracketGlue {

        TokenMark glueStart;
        TokenMark lastElement;
        int length;

        public BracketGlue(TokenMark glueStart, TokenMark lastElement, int length) {
            this.glueStart = glueStart;
            this.lastElement = lastElement;
            this.length = length;
        }

        public Token getOpen() {
            return glueStart.token;
        }

        public Token getLastElement() {
            return lastElement.token;
        }

        public int getLength() {
            return length;
        }
    }

    /**
     * Configuration read by the inner pass classes of this instance during each formatting call.
     */
    int glueThreshold = GLUE_THRESHOLD_DEFAULT;
    int enumerationBlockThreshold = ENUMERATION_BLOCK_THRESHOLD_DEFAULT;
    boolean incForBrackets = INCREMENT_FOR_BRACKETS_DEFAULT;

    private String[] newlineAfter = NEW_LINE_AFTER_DEFAULT;
    /**
     * Index len - 1 holds the set of newline words of length len; see buildNewLineAfterByLen.
     */
    private Set<String>[] newlineAfterByLen;
    private String[] spaceInFrontOfOpenBracket = SPACE_IN_FRONT_OF_OPEN_BRACKET_DEFAULT;
    private Set<String>[] spaceInFrontOfOpenBracketByLen;


    IndentationKeyword[][] indentationKeywords = INDENTATION_KEYWORDS_DEFAULT;
    Block[] blocks = BLOCKS_DEFAULT;

    private Map<String, List<IndentationKeyword>>[] complexIndentationKeywordsByLen;
    /**
     * glueKeys[tier][len - 1] maps each keyword of that tier and length to its hug set; a tier
     * without any hug keywords keeps a null row.
     */
    private Map<String, Set<String>>[][] glueKeys;

    /**
     * The tables must be built here, before any formatting call, because whiteSpaceBetweenTokens
     * and getGlueKeyMapping read them without checking the arrays for null.
     */
    public SQLAutoFormatter() {
        buildNewLineAfterByLen();
        buildSpaceInFrontOfOpenBracketByLen();
        buildGlueKeys();
    }

    /**
     * Rebuilds glueKeys for the current tiers, growing each row to the longest hug keyword seen so
     * far. With the defaults, "merge" (5 letters, tier 0) lands in glueKeys[0][4] as "merge" ->
     * {"into"}; a later, longer keyword first copies the row into a larger array.
     */
    private void buildGlueKeys() {
        // Each call starts from a fresh outer array sized to the number of tiers.
        glueKeys = new Map[indentationKeywords.length][];
        for (int i = 0; i < indentationKeywords.length; i++) {
            for (IndentationKeyword kw : indentationKeywords[i]) {
                if (kw.isHugsKeywords()) {
                    int len = kw.keyword.length();
                    if (glueKeys[i] == null) {
                        glueKeys[i] = new Map[len];
                    } else if (glueKeys[i].length < len) {
                        Map[] m = new Map[len];
                        System.arraycopy(glueKeys[i], 0, m, 0, glueKeys[i].length);
                        glueKeys[i] = m;
                    }
                    if (glueKeys[i][len - 1] == null) {
                        glueKeys[i][len - 1] = new HashMap<String, Set<String>>();
                    }
                    glueKeys[i][len - 1].put(kw.keyword, kw.hugsKeywords);
                }
            }
        }
    }

    /**
     * Replaces the tiers and rebuilds glueKeys so the hug lookup matches them; computeRec reads
     * the new tiers on the next formatting call.
     */
    public void setIndentationKeywords(IndentationKeyword[][] indentationKeywords) {
        this.indentationKeywords = indentationKeywords;
        buildGlueKeys();
    }

    public void setGlueThreshold(int glueThreshold) {
        this.glueThreshold = glueThreshold;
    }

    public void setEnumerationBlockThreshold(int enumerationBlockThreshold) {
        this.enumerationBlockThreshold = enumerationBlockThreshold;
    }

    /**
     * Rebuilds the length buckets so whiteSpaceBetweenTokens sees the new words.
     */
    public void setNewlineAfter(String[] newlineAfter) {
        this.newlineAfter = newlineAfter;
        buildNewLineAfterByLen();
    }

    public void setSpaceInFrontOfOpenBracket(String[] spaceInFrontOfOpenBracket) {
        this.spaceInFrontOfOpenBracket = spaceInFrontOfOpenBracket;
        buildSpaceInFrontOfOpenBracketByLen();
    }

    /**
     * Sorts the words into sets by length. The array is created on first use and afterwards only
     * grown, and each word is added to whatever set already sits in its bucket.
     */
    private void buildSpaceInFrontOfOpenBracketByLen() {
        for (String s : spaceInFrontOfOpenBracket) {
            int len = s.length();
            if (spaceInFrontOfOpenBracketByLen == null) {
                spaceInFrontOfOpenBracketByLen = new Set[len];
            } else if (spaceInFrontOfOpenBracketByLen.length < len) {
                Set[] s2 = new Set[len];
                System.arraycopy(spaceInFrontOfOpenBracketByLen, 0, s2, 0, spaceInFrontOfOpenBracketByLen.length);
                spaceInFrontOfOpenBracketByLen = s2;
            }
            if (spaceInFrontOfOpenBracketByLen[len - 1] == null) {
                spaceInFrontOfOpenBracketByLen[len - 1] = new HashSet<String>();
            }
            spaceInFrontOfOpenBracketByLen[len - 1].add(s);
        }
    }

    /**
     * Same bucketing for the newline words; the defaults give an array of length 4 with index 1
     * {"or", "to"}, index 2 {"and"}, index 3 {"plus"} and index 0 left null.
     */
    private void buildNewLineAfterByLen() {
        for (String s : newlineAfter) {
            int len = s.length();
            if (newlineAfterByLen == null) {
                newlineAfterByLen = new Set[len];
            } else if (newlineAfterByLen.length < len) {
                Set[] s2 = new Set[len];
                System.arraycopy(newlineAfterByLen, 0, s2, 0, newlineAfterByLen.length);
                newlineAfterByLen = s2;
            }
            if (newlineAfterByLen[len - 1] == null) {
                newlineAfterByLen[len - 1] = new HashSet<String>();
            }
            newlineAfterByLen[len - 1].add(s);
        }
    }

    /**
     * Runs the passes in their required order: split must come first because it nests the tokens
     * into BracketLists for the level pass and fills the glue and enumeration lists the printer
     * reads. Each call builds fresh pass objects, so only the configuration is shared between
     * calls.
     */
    public List<Modification> getSQLModifications(List<Token> tokenList) {
        SQLAutoFormatterBracketSplitter splitter = new SQLAutoFormatterBracketSplitter(tokenList);
        splitter.split();
        SQLAutoFormatterFlatLevelList flatLevelList = new SQLAutoFormatterFlatLevelList(tokenList, splitter.bracketLists);
        flatLevelList.compute();
        // The printer gets only the two block lists and the levels; the nesting itself is not
        // needed after the level pass.
        SQLAutoFormatterNicePrint formatterNicePrint = new SQLAutoFormatterNicePrint(splitter.bracketGlues, splitter.enumerationBlocks, flatLevelList.tokenLevelList);
        return formatterNicePrint.getModifications();
    }

    /**
     * Same pipeline as getSQLModifications but renders text; trim drops whitespace at both ends of
     * the result.
     */
    public String prettyPrint(List<Token> tokenList) {
        SQLAutoFormatterBracketSplitter splitter = new SQLAutoFormatterBracketSplitter(tokenList);
        splitter.split();
        SQLAutoFormatterFlatLevelList flatLevelList = new SQLAutoFormatterFlatLevelList(tokenList, splitter.bracketLists);
        flatLevelList.compute();
        SQLAutoFormatterNicePrint formatterNicePrint = new SQLAutoFormatterNicePrint(splitter.bracketGlues, splitter.enumerationBlocks, flatLevelList.tokenLevelList);
        return formatterNicePrint.prettyPrint().trim();
    }

    /**
     * Walks tokenLevelList once while tracking at most one active glue and one active enumeration
     * block; both block lists are consumed in order through iterators, so the printer depends on
     * them being sorted by position.
     */
    class SQLAutoFormatterNicePrint {

        final List<TokenLevel> tokenLevelList;
        List<BracketGlue> bracketGlues;
        List<BracketGlue> enumerationBlocks;

        public SQLAutoFormatterNicePrint(List<BracketGlue> bracketGlues, List<BracketGlue> enumerationBlocks, List<TokenLevel> tokenLevelList) {
            this.tokenLevelList = tokenLevelList;
            this.bracketGlues = bracketGlues;
            this.enumerationBlocks = enumerationBlocks;
        }

        /**
         * Returns the next block, passing over ones whose start is a whitespace token at or after
         * their last element; returns null once the iterator is exhausted.
         */
        public BracketGlue nextNoEmptyBracketGlue(Iterator<BracketGlue> iter) {
            while (iter.hasNext()) {
                BracketGlue g = iter.next();
                if (g.glueStart.pos < g.lastElement.pos) {
                    return g;
                } else if (!(g.glueStart.token instanceof WhiteSpaceToken)) {
                    return g;
                }
            }
            return null;
        }


        /**
         * Builds the formatted text from scratch: whitespace tokens are never printed, and every
         * gap comes from the levels and whiteSpaceBetweenTokens. lastToken is always the previous
         * non-whitespace token, since whitespace tokens skip the update at the end of the loop.
         */
        public String prettyPrint() {
            Token lastToken = null;
            StringBuilder sb = new StringBuilder();
            int lastLevel = 0;
            Iterator<BracketGlue> iterBracketGlue = bracketGlues.iterator();
            BracketGlue gb = null;
            Token openElement = null;
            Token lastElement = null;
            // Primes the first glue; an opener that is whitespace is replaced by the token after
            // it, found through the level list whose index equals the token position, so it can be
            // compared with lastToken, which is never whitespace.
            gb = nextNoEmptyBracketGlue(iterBracketGlue);
            if (gb != null) {
                openElement = gb.getOpen();
                if (openElement instanceof WhiteSpaceToken) {
                    openElement = tokenLevelList.get(gb.glueStart.pos + 1).token;
                }
            }
            Iterator<BracketGlue> iterEnumerationBlock = enumerationBlocks.iterator();
            BracketGlue geb = nextNoEmptyBracketGlue(iterEnumerationBlock);
            Token openEnumerationElement = null;
            if (geb != null) {
                openEnumerationElement = geb.getOpen();
                if (openEnumerationElement instanceof WhiteSpaceToken) {
                    openEnumerationElement = tokenLevelList.get(geb.glueStart.pos + 1).token;
                }
            }
            Token lastEnumerationElement = null;
            // eLen is the width of the current output line of the active enumeration, counted from
            // its first element.
            int eLen = 0;
            for (TokenLevel tl : tokenLevelList) {
                // A glue becomes active on the token right after its opener, so the opener itself
                // is still placed by the normal rules.
                if (gb != null && openElement == lastToken) {
                    lastElement = gb.getLastElement();
                }
                // An enumeration becomes active on the token after its first element, with eLen
                // starting at that element's width.
                if (geb != null && openEnumerationElement == lastToken) {
                    lastEnumerationElement = geb.getLastElement();
                    eLen = lastToken.getLength();
                }
                if (tl.token instanceof WhiteSpaceToken) {
                    // When the glue's last element is whitespace, the previous printed token takes
                    // its place, so the end test below still fires.
                    if (lastElement == tl.token) {
                        lastElement = lastToken;
                    }
                    if (lastEnumerationElement == tl.token) {
                        lastEnumerationElement = null;
                    }
                    continue;
                }
                int level = tl.getLevel();
                // Inside an enumeration, tokens flow like words in a paragraph with eLen as the
                // line width; a glued part within it keeps ordinary pairwise spacing.
                if (lastEnumerationElement != null) {
                    if (lastElement != null) {
                        // level does not change
                        eLen += tl.token.getLength();
                        if (whiteSpaceBetweenTokens(lastToken, tl.token) != WhiteSpaceBetweenToken.NONE) {
                            eLen++;
                            sb.append(' ');
                        }
                    } else {
                        // Commas join the previous element without a space and only add to the
                        // width.
                        if (tl.token instanceof SpecialCharacterToken && ((SpecialCharacterToken) tl.token).ch == SpecialCharacter.COMMA) {
                            // level does not change
                            eLen += tl.token.getLength();
                        } else {
                            // Wraps when the token plus a separator would overflow: with the
                            // threshold 100, eLen 95 and a 4-character token, 95 + 2 + 4 = 101, so
                            // the token starts a new line at its level and eLen restarts at 4.
                            if (eLen + 2 + tl.token.getLength() > enumerationBlockThreshold) {
                                if (lastToken != null) {
                                    sb.append("\n");
                                }
                                for (int i = 0; i < level; i++) {
                                    sb.append('\t');
                                }
                                eLen = tl.token.getLength();
                            } else {
                                sb.append(' ');
                                eLen++;
                                eLen += tl.token.getLength();
                            }
                        }
                    }
                } else {
                    // Output stays on the current line when the level is unchanged, inside glue,
                    // or before a semicolon, unless the tokens want a new line (inside glue only a
                    // line comment does); a level change starts a new line indented with one tab
                    // per level.
                    WhiteSpaceBetweenToken w = whiteSpaceBetweenTokens(lastToken, tl.token);
                    boolean newLine = w == WhiteSpaceBetweenToken.FORCE_NEWLINE || (w == WhiteSpaceBetweenToken.NEWLINE && lastElement == null);
                    if (!newLine && (lastLevel == level || lastElement != null || ((tl.token instanceof SpecialCharacterToken && ((SpecialCharacterToken) tl.token).ch == SpecialCharacter.SEMICOLON)))) {
                        switch (w) {
                            case SPACE:
                                sb.append(' ');
                                break;
                            default:
                                if (lastElement != null) {
                                    sb.append(' ');
                                }
                                break;
                        }
                    } else {
                        // No line break before the very first token, so the output does not start
                        // with a newline.
                        if (lastToken != null) {
                            sb.append("\n");
                        }
                        for (int i = 0; i < level; i++) {
                            sb.append('\t');
                        }
                    }
                }
                sb.append(tl.token);
                lastLevel = level;
                // A glue ends only after the token following its last element is printed, so the
                // closing ")" or "end" is still placed by glue rules; then the next non-empty glue
                // is primed.
                if (lastElement != null) {
                    if (lastToken == lastElement) {
                        lastElement = null;
                        gb = nextNoEmptyBracketGlue(iterBracketGlue);
                        if (gb != null) {
                            openElement = gb.getOpen();
                            if (openElement instanceof WhiteSpaceToken) {
                                openElement = tokenLevelList.get(gb.glueStart.pos + 1).token;
                            }
                        }
                    }
                }
                // An enumeration ends right after its last element itself is printed, and the next
                // non-empty enumeration block is primed.
                if (lastEnumerationElement != null) {
                    if (tl.token == lastEnumerationElement) {
                        lastEnumerationElement = null;
                        geb = nextNoEmptyBracketGlue(iterEnumerationBlock);
                        if (geb != null) {
                            openEnumerationElement = geb.getOpen();
                            if (openEnumerationElement instanceof WhiteSpaceToken) {
                                openEnumerationElement = tokenLevelList.get(geb.glueStart.pos + 1).token;
                            }
                        }
                    }
                }
                lastToken = tl.token;
            }
            return sb.toString();
        }

        /**
         * Computes the same layout as prettyPrint, but as edits to the whitespace that already
         * lies between tokens: for each non-whitespace token the gap before it is compared with
         * the wanted gap and an edit is recorded to turn one into the other. Edits come out in
         * document order, which applyModifications relies on when it applies them back to front.
         */
        public List<Modification> getModifications() {
            List<Modification> modList = new ArrayList<Modification>();
            Token lastToken = null;
            int lastLevel = 0;
            // The whitespace token directly before the current token, or null when the two touch;
            // if several whitespace tokens lie between, only the last one is kept.
            WhiteSpaceToken lastWhiteSpaceToken = null;
            Iterator<BracketGlue> iterBracketGlue = bracketGlues.iterator();
            BracketGlue gb = null;
            Token openElement = null;
            Token lastElement = null;
            gb = nextNoEmptyBracketGlue(iterBracketGlue);
            if (gb != null) {
                openElement = gb.getOpen();
                if (openElement instanceof WhiteSpaceToken) {
                    openElement = tokenLevelList.get(gb.glueStart.pos + 1).token;
                }
            }
            Iterator<BracketGlue> iterEnumerationBlock = enumerationBlocks.iterator();
            BracketGlue geb = null;
            Token openEnumerationElement = null;
            geb = nextNoEmptyBracketGlue(iterEnumerationBlock);
            if (geb != null) {
                openEnumerationElement = geb.getOpen();
                if (openEnumerationElement instanceof WhiteSpaceToken) {
                    openEnumerationElement = tokenLevelList.get(geb.glueStart.pos + 1).token;
                }
            }
            Token lastEnumerationElement = null;
            int eLen = 0;
            // t is 1 when the token before the previous one was "prior", so that "prior to" can
            // keep a space after "to" although "to" is a newline word.
            int t = 0;
            for (TokenLevel tl : tokenLevelList) {
                if (gb != null && openElement == lastToken) {
                    lastElement = gb.getLastElement();
                }
                if (geb != null && openEnumerationElement == lastToken) {
                    lastEnumerationElement = geb.getLastElement();
                    eLen = lastToken.getLength();
                }
                if (tl.token instanceof WhiteSpaceToken) {
                    lastWhiteSpaceToken = (WhiteSpaceToken) tl.token;
                    if (lastElement == tl.token) {
                        lastElement = lastToken;
                    }
                    if (lastEnumerationElement == tl.token) {
                        lastEnumerationElement = null;
                    }
                    continue;
                }
                int level = tl.getLevel();
                WhiteSpaceBetweenToken w2 = WhiteSpaceBetweenToken.NONE;
                // On the same level, inside glue or before a semicolon the pairwise rule decides;
                // a level change always asks for a line break.
                if (lastLevel == level || lastElement != null || ((tl.token instanceof SpecialCharacterToken && ((SpecialCharacterToken) tl.token).ch == SpecialCharacter.SEMICOLON))) {
                    w2 = whiteSpaceBetweenTokens(lastToken, tl.token);
                } else {
                    w2 = WhiteSpaceBetweenToken.NEWLINE;
                }
                // Inside glue a wanted line break becomes a space; FORCE_NEWLINE from a simple
                // comment is left alone.
                if (w2 == WhiteSpaceBetweenToken.NEWLINE && lastElement != null) {
                    w2 = WhiteSpaceBetweenToken.SPACE;
                }
                int le = level;
                // After "low" and "high" a space is used whatever the levels say. On the first
                // token lastToken is null, the call throws, and the catch leaves w2 as it is.
                try {
                    if (lastToken.toString().equalsIgnoreCase("low")) w2 = WhiteSpaceBetweenToken.SPACE;
                } catch (Exception e) {}
                try {
                    if (lastToken.toString().equalsIgnoreCase("high")) w2 = WhiteSpaceBetweenToken.SPACE;
                } catch (Exception e) {}
                // The space after "to" applies only when "prior" came directly before it; see t.
                try {
                    if (lastToken.toString().equalsIgnoreCase("to") && t != 0) w2 = WhiteSpaceBetweenToken.SPACE;
                } catch (Exception e) {}
                lastLevel = le;
                // Enumeration layout overrides w2 with a space or a line break, using the same
                // width count as prettyPrint; commas and glued parts keep the w2 computed above.
                if (lastEnumerationElement != null) {
                    if (lastElement != null) {
                        // level does not change
                        eLen += tl.token.getLength();
                        if (w2 != WhiteSpaceBetweenToken.NONE) {
                            eLen++;
                        }
                    } else {
                        if (tl.token instanceof SpecialCharacterToken && ((SpecialCharacterToken) tl.token).ch == SpecialCharacter.COMMA) {
                            // level does not change
                            eLen += tl.token.getLength();
                        } else {
                            if (eLen + 2 + tl.token.getLength() > enumerationBlockThreshold) {
                                w2 = WhiteSpaceBetweenToken.NEWLINE;
                                eLen = tl.token.getLength();
                            } else {
                                w2 = WhiteSpaceBetweenToken.SPACE;
                                eLen += tl.token.getLength();
                                eLen++;
                            }
                        }
                    }
                }
                switch (w2) {
                    case NEWLINE:
                    case FORCE_NEWLINE:
                        // calc, how many tabs + newlines
                        int numChars = lastToken != null ? nlc.length + level : level;
                        // The array is filled with tabs and its first nlc.length slots are then
                        // overwritten with the newline, e.g. level 2 yields "\n\t\t", 3
                        // characters; before the first token only the tabs are wanted.
                        char[] cs = new char[numChars];
                        for (int i = 0; i < numChars; i++) cs[i] = '\t';
                        if (lastToken != null) {
                            for (int i = 0; i < nlc.length; i++) {
                                cs[i] = nlc[i];
                            }
                        }
                        String sb = new String(cs);
                        // adjust the existing whitespace
                        if (lastWhiteSpaceToken != null) {
                            //--- same length but different content: replace
                            if (lastWhiteSpaceToken.length == numChars) {
                                if (!sb.equals(lastWhiteSpaceToken.toString())) {
                                    modList.add(new Modification(ModificationType.replaceWithWhitespace, lastWhiteSpaceToken, sb, numChars));
                                }
                            }
                            if (lastWhiteSpaceToken.length < numChars) {
                                if (lastWhiteSpaceToken.toString().startsWith(sb)) {
                                    // padding to the right
                                    int s2 = numChars - lastWhiteSpaceToken.length;
                                    modList.add(new Modification(ModificationType.appendWhitespace, lastWhiteSpaceToken, new String(cs, lastWhiteSpaceToken.length, s2), s2));
                                } else {
                                    // replace
                                    modList.add(new Modification(ModificationType.replaceWithWhitespace, lastWhiteSpaceToken, sb, numChars));
                                }
                            } else {
                                if (sb.toString().startsWith(lastWhiteSpaceToken.toString())) {
                                    // remove from right
                                    modList.add(new Modification(ModificationType.removeFromWhitespace, lastWhiteSpaceToken, null, lastWhiteSpaceToken.length - numChars));
                                } else {
                                    // replace
                                    modList.add(new Modification(ModificationType.replaceWithWhitespace, lastWhiteSpaceToken, sb, numChars));
                                }
                            }
                        } else {
                            // No whitespace precedes the token, so the gap is inserted after the
                            // previous token; for the first token that token is null and
                            // applyModifications inserts at offset 0.
                            modList.add(new Modification(ModificationType.appendWhitespace, lastToken, sb, numChars));
                        }
                        break;
                    case SPACE:
                        // if current whitespace is not one space, then replace
                        if (lastWhiteSpaceToken != null) {
                            if (lastWhiteSpaceToken.length == 1) {
                                if (lastWhiteSpaceToken.toString().charAt(0) != ' ') {
                                    modList.add(new Modification(ModificationType.replaceWithWhitespace, lastWhiteSpaceToken, " ", 1));
                                }
                            } else {
                                // Longer whitespace that starts with a space only needs its tail
                                // cut, e.g. "  \t" loses its last 2 characters; whitespace
                                // starting with anything else is replaced by a single space.
                                if (lastWhiteSpaceToken.toString().charAt(0) != ' ') {
                                    // replace
                                    modList.add(new Modification(ModificationType.replaceWithWhitespace, lastWhiteSpaceToken, " ", 1));
                                } else {
                                    // remove from right
                                    modList.add(new Modification(ModificationType.removeFromWhitespace, lastWhiteSpaceToken, null, lastWhiteSpaceToken.length - 1));
                                }
                            }
                        } else {
                            modList.add(new Modification(ModificationType.appendWhitespace, lastToken, " ", 1));
                        }
                        break;
                    case NONE:
                        // Tokens that should touch lose the whole whitespace between them.
                        if (lastWhiteSpaceToken != null) {
                            modList.add(new Modification(ModificationType.remove, lastWhiteSpaceToken, null, 0));
                        }
                        break;
                }
                // Glue and enumeration ends are tracked exactly as in prettyPrint so that both
                // methods produce the same line breaks.
                if (lastElement != null) {
                    if (lastToken == lastElement) {
                        lastElement = null;
                        gb = nextNoEmptyBracketGlue(iterBracketGlue);
                        if (gb != null) {
                            openElement = gb.getOpen();
                            if (openElement instanceof WhiteSpaceToken) {
                                openElement = tokenLevelList.get(gb.glueStart.pos + 1).token;
                            }
                        }
                    }
                }
                if (lastEnumerationElement != null) {
                    if (tl.token == lastEnumerationElement) {
                        lastEnumerationElement = null;
                        geb = nextNoEmptyBracketGlue(iterEnumerationBlock);
                        if (geb != null) {
                            openEnumerationElement = geb.getOpen();
                            if (openEnumerationElement instanceof WhiteSpaceToken) {
                                openEnumerationElement = tokenLevelList.get(geb.glueStart.pos + 1).token;
                            }
                        }
                    }
                }
                // Remembers whether the previous token was "prior" for the "prior to" case; on the
                // first token lastToken is null and the catch sets 0.
                try {
                    if (lastToken.toString().equalsIgnoreCase("prior"))
                        t = 1;
                    else
                        t = 0;
                } catch (Exception e) {
                    t = 0;
                }
                lastToken = tl.token;
                // The next gap starts empty until a whitespace token is met.
                lastWhiteSpaceToken = null;
            }
            return modList;
        }
    }

    /**
     * Decides the gap between two adjacent non-whitespace tokens, checking in a fixed order: a
     * simple comment on either side forces a line break, nothing goes before the first token,
     * newline words break after themselves, then the previous token's special character decides,
     * then the current token's; anything unmatched gets one space. The order matters: for ","
     * followed by "(" the comma rule returns NEWLINE before the open-bracket rule is reached.
     */
    public WhiteSpaceBetweenToken whiteSpaceBetweenTokens(Token lastToken, Token currentToken) {
        if (lastToken instanceof CommentToken && ((CommentToken) lastToken).isSimple()) {
            return WhiteSpaceBetweenToken.FORCE_NEWLINE;
        } else if (currentToken instanceof CommentToken && ((CommentToken) currentToken).isSimple()) {
            return WhiteSpaceBetweenToken.FORCE_NEWLINE;
        }
        if (lastToken == null) {
            return WhiteSpaceBetweenToken.NONE;
        } else {
            // Length-bucket lookup: a previous token longer than the longest newline word skips
            // the set lookup altogether.
            if (lastToken.getLength() <= newlineAfterByLen.length) {
                Set<String> ss = newlineAfterByLen[lastToken.getLength() - 1];
                if (ss != null && ss.contains(lastToken.toString().toLowerCase())) {
                    return WhiteSpaceBetweenToken.NEWLINE;
                }
            }
            if (lastToken instanceof SpecialCharacterToken) {
                SpecialCharacter sc = ((SpecialCharacterToken) lastToken).ch;
                // Nothing is put directly after an open bracket, giving "(a" rather than "( a".
                if (sc == SpecialCharacter.OPEN_BRACKET) {
                    return WhiteSpaceBetweenToken.NONE;
                }
                switch (sc) {
                    case SEMICOLON:
                    case COMMA:
                        return WhiteSpaceBetweenToken.NEWLINE;
                    case SLASH:
                        return WhiteSpaceBetweenToken.SPACE;
                    // After ")" there is no space before ";", ")", "(" or ",", as in "f(g(a))" or
                    // "(a);", and one space before anything else.
                    case CLOSE_BRACKET:
                        if (currentToken instanceof SpecialCharacterToken) {
                            SpecialCharacter c = ((SpecialCharacterToken) currentToken).ch;
                            if (c.equals(SpecialCharacter.SEMICOLON) || c.equals(SpecialCharacter.CLOSE_BRACKET) || c.equals(SpecialCharacter.OPEN_BRACKET) || c.equals(SpecialCharacter.COMMA)) {
                                return WhiteSpaceBetweenToken.NONE;
                            }
                            return WhiteSpaceBetweenToken.SPACE;
                        }
                        return WhiteSpaceBetweenToken.SPACE;
                    // Two pipes stay joined as "||".
                    case PIPE: {
                        if (currentToken instanceof SpecialCharacterToken) {
                            SpecialCharacter c = ((SpecialCharacterToken) currentToken).ch;
                            if (c.equals(SpecialCharacter.PIPE)) {
                                return WhiteSpaceBetweenToken.NONE;
                            }
                            return WhiteSpaceBetweenToken.SPACE;
                        }
                        return WhiteSpaceBetweenToken.SPACE;
                    }
                    case EQUAL: {
                        return WhiteSpaceBetweenToken.SPACE;
                    }
                    // A comparison sign followed by "<", ">" or "=" is kept together, as in "<="
                    // or "<>".
                    case LESS_THAN:
                    case GREATER_THAN: {
                        if (currentToken instanceof SpecialCharacterToken) {
                            SpecialCharacter c = ((SpecialCharacterToken) currentToken).ch;
                            if (c.equals(SpecialCharacter.LESS_THAN) || c.equals(SpecialCharacter.GREATER_THAN) || c.equals(SpecialCharacter.EQUAL)) {
                                return WhiteSpaceBetweenToken.NONE;
                            }
                            return WhiteSpaceBetweenToken.SPACE;
                        }
                        return WhiteSpaceBetweenToken.SPACE;
                    }
                    // After a dot, identifiers, double-quoted names, "*", "&" and another dot
                    // attach directly, as in "t.col" or "t.*"; any other token falls through to
                    // the rules on the current token.
                    case POINT: {
                        if (currentToken instanceof IdentifierToken) {
                            return WhiteSpaceBetweenToken.NONE;
                        }
                        if (currentToken instanceof ComplexIdentifierToken) {
                            return WhiteSpaceBetweenToken.NONE;
                        }
                        if (currentToken instanceof QuoteToken) {
                            if (((QuoteToken) currentToken).isDoubleQuote()) {
                                return WhiteSpaceBetweenToken.NONE;
                            }
                        }
                        if (currentToken instanceof SpecialCharacterToken) {
                            SpecialCharacter c = ((SpecialCharacterToken) currentToken).ch;
                            switch (c) {
                                case STAR:
                                case AMPERSAND:
                                case POINT:
                                    return WhiteSpaceBetweenToken.NONE;
                            }
                        }
                        break;
                    }
                    // After "*" a space follows except before ")", so "count(*)" stays tight.
                    case STAR: {
                        if (currentToken instanceof SpecialCharacterToken) {
                            SpecialCharacter c = ((SpecialCharacterToken) currentToken).ch;
                            if (c.equals(SpecialCharacter.CLOSE_BRACKET)) {
                                return WhiteSpaceBetweenToken.NONE;
                            }
                        }
                        return WhiteSpaceBetweenToken.SPACE;
                    }
                    // Every other special character in front gets no space after it.
                    default:
                        return WhiteSpaceBetweenToken.NONE;
                }
            } else if (lastToken instanceof OtherCharacterToken) {
                switch (((OtherCharacterToken) lastToken).ch) {
                    case '[':
                        return WhiteSpaceBetweenToken.NONE;
                }
            }
            // No space before a comma, semicolon, ")" or "&".
            if (currentToken instanceof SpecialCharacterToken) {
                SpecialCharacter sc = ((SpecialCharacterToken) currentToken).ch;
                switch (sc) {
                    case COMMA:
                    case SEMICOLON:
                    case CLOSE_BRACKET:
                        return WhiteSpaceBetweenToken.NONE;
                    case AMPERSAND:
                        return WhiteSpaceBetweenToken.NONE;
                    // Before "(" there is a space after the configured words such as "in" and
                    // after operators and separators, but none after a name, which keeps calls
                    // like "max(" together.
                    case OPEN_BRACKET:
                        if (lastToken.getLength() <= spaceInFrontOfOpenBracketByLen.length) {
                            Set<String> ss = spaceInFrontOfOpenBracketByLen[lastToken.getLength() - 1];
                            if (ss != null) {
                                if (ss.contains(lastToken.toString()))
                                    return WhiteSpaceBetweenToken.SPACE;
                            }
                        }
                        if (lastToken instanceof SpecialCharacterToken) {
                            SpecialCharacter lc = ((SpecialCharacterToken) lastToken).ch;
                            switch (lc) {
                                case POINT:
                                    break;
                                case STAR:
                                case COMMA:
                                case SEMICOLON:
                                case SLASH:
                                case EQUAL:
                                case LESS_THAN:
                                case GREATER_THAN:
                                case PLUS:
                                case MINUS:
                                case PIPE:
                                    return WhiteSpaceBetweenToken.SPACE;
                            }
                        }
                        return WhiteSpaceBetweenToken.NONE;
                    // An "=" directly after any special character gets no space.
                    case EQUAL:
                        if (lastToken instanceof SpecialCharacterToken) {
                            return WhiteSpaceBetweenToken.NONE;
                        }
                        break;
                    // A dot after an identifier or a double-quoted name attaches, as in
                    // "schema.table".
                    case POINT:
                        if (lastToken instanceof IdentifierToken) {
                            return WhiteSpaceBetweenToken.NONE;
                        }
                        if (lastToken instanceof ComplexIdentifierToken) {
                            return WhiteSpaceBetweenToken.NONE;
                        }
                        if (lastToken instanceof QuoteToken) {
                            if (((QuoteToken) lastToken).isDoubleQuote()) {
                                return WhiteSpaceBetweenToken.NONE;
                            }
                        }
                        break;
                    case PIPE:
                        if (lastToken instanceof SpecialCharacterToken) {
                            SpecialCharacter lc = ((SpecialCharacterToken) lastToken).ch;
                            if (lc == SpecialCharacter.PIPE) return WhiteSpaceBetweenToken.NONE;
                        }
                        break;
                    case STAR:
                        if (lastToken instanceof SpecialCharacterToken) {
                            SpecialCharacter lc = ((SpecialCharacterToken) lastToken).ch;
                            if (lc == SpecialCharacter.POINT) return WhiteSpaceBetweenToken.NONE;
                        }
                        break;
                    case GREATER_THAN:
                        if (lastToken instanceof SpecialCharacterToken) {
                            SpecialCharacter lc = ((SpecialCharacterToken) lastToken).ch;
                            if (lc == SpecialCharacter.LESS_THAN) return WhiteSpaceBetweenToken.NONE;
                        }
                        break;
                }
            } else if (currentToken instanceof OtherCharacterToken) {
                switch (((OtherCharacterToken) currentToken).ch) {
                    case ']':
                        return WhiteSpaceBetweenToken.NONE;
                }
            }
            return WhiteSpaceBetweenToken.SPACE;
        }
    }

    /**
     * Formats a procedural block apart from the SQL pipeline: the header up to the first "as"
     * keyword has its whitespace normalised, and behind it only the whitespace around the closing
     * slash changes. Returns null, meaning no edits, for empty input, for input not ending in a
     * slash (one trailing whitespace token is allowed), and for input without an "as" keyword.
     */
    public List<Modification> getPLSQLModifications(List<Token> tokenList) {
        if (tokenList == null || tokenList.isEmpty()) {
            return null;
        }
        Token lastToken = tokenList.get(tokenList.size() - 1);
        if (lastToken instanceof WhiteSpaceToken && tokenList.size() > 1) {
            lastToken = tokenList.get(tokenList.size() - 2);
        }
        // only blocks terminated by a slash are formatted
        if (!(lastToken instanceof SpecialCharacterToken) || !((SpecialCharacterToken) lastToken).ch.equals(SpecialCharacter.SLASH)) {
            return null;
        }
        Token asToken = null;
        for (Token t : tokenList) {
            // The first "as" keyword, in any case, ends the header.
            if (t instanceof KeywordToken && ((KeywordToken) t).getKeyword().toString().equalsIgnoreCase("as")) {
                asToken = t;
                break;
            }
        }
        if (asToken == null) {
            return null;
        }
        List<Modification> modList = new ArrayList<Modification>();
        boolean afterAs = false;
        int size = tokenList.size();
        // i runs over the inner tokens so prev and next always exist; the first and last tokens
        // are only touched as neighbours.
        for (int i = 1; i < size - 1; i++) {
            Token t = tokenList.get(i);
            Token prev = tokenList.get(i - 1);
            Token next = tokenList.get(i + 1);
            // Whitespace before the first token is removed once.
            if (i == 1 && prev instanceof WhiteSpaceToken) {
                modList.add(new Modification(ModificationType.remove, prev, null, 0));
            }
            // behind the header only the whitespace around the closing slash is changed
            if (!afterAs || t.equals(lastToken) || next.equals(lastToken)) {
                if (t instanceof WhiteSpaceToken) {
                    // Whitespace right after "as", next to a simple comment or before the closing
                    // slash becomes a single newline; any other header whitespace is normalised
                    // below.
                    if (!prev.equals(asToken)
                            && !(prev instanceof CommentToken && ((CommentToken) prev).isSimple())
                            && !(next instanceof CommentToken && ((CommentToken) next).isSimple())
                            && !next.equals(lastToken)) {
                        // Whitespace after "(" or before ")", "(" or "," is dropped, so "p ( a int
                        // )" becomes "p(a int)"; other whitespace becomes one space, and a gap
                        // already equal to one space is left as it is.
                        if (prev instanceof SpecialCharacterToken && ((SpecialCharacterToken) prev).getSpecialCharacter().equals(SpecialCharacter.OPEN_BRACKET)
                                || next instanceof SpecialCharacterToken && (((SpecialCharacterToken) next).getSpecialCharacter().equals(SpecialCharacter.CLOSE_BRACKET)
                                || ((SpecialCharacterToken) next).getSpecialCharacter().equals(SpecialCharacter.OPEN_BRACKET)
                                || ((SpecialCharacterToken) next).getSpecialCharacter().equals(SpecialCharacter.COMMA))) {
                            modList.add(new Modification(ModificationType.remove, t, null, 0));
                        } else if (!t.toString().equals(" ")) {
                            modList.add(new Modification(ModificationType.replaceWithWhitespace, t, " ", 1));
                        }
                    } else {
                        modList.add(new Modification(ModificationType.replaceWithWhitespace, t, nl, nlc.length));
                        // From the newline after "as" on, only the whitespace around the slash is
                        // touched.
                        if (prev.equals(asToken)) {
                            afterAs = true;
                        }
                    }
                } else if (t.equals(lastToken) && next instanceof WhiteSpaceToken) {
                    modList.add(new Modification(ModificationType.remove, next, null, 0));
                }
            }
        }
        return modList;
    }

    /**
     * Assigns every token a level by walking each statement's BracketList: keyword tokens of the
     * current tier get the current level, the stretches between them go to the next tiers one
     * level deeper, and nested blocks recurse. pos is the index of the next token to emit, and add
     * asserts that it equals the token's position, so tokens must be produced strictly in document
     * order.
     */
    class SQLAutoFormatterFlatLevelList {

        final List<Token> tokens;
        final List<BracketList> bracketLists;
        List<TokenLevel> tokenLevelList = new ArrayList<TokenLevel>();
        int pos;
        boolean isSelect;
        boolean isFrom;
        boolean isPreferring;

        public SQLAutoFormatterFlatLevelList(List<Token> tokens, List<BracketList> bracketLists) {
            this.tokens = tokens;
            this.bracketLists = bracketLists;
            isSelect = false;
            isFrom = false;
            isPreferring = false;
        }

        /**
         * Every statement starts at level 0; pos runs on across statements because tokenLevelList
         * covers the whole token list.
         */
        public void compute() {
            pos = 0;
            for (BracketList bl : bracketLists) {
                computeRec(bl, 0);
            }
        }

        private void computeRec(BracketList bracketList, int level) {
            // lists[0..n-1] collect the marks of each tier's keywords and lists[n] everything
            // else, nested BracketLists included, all in position order. The pairs in al map each
            // keyword to its tier's list; a keyword listed in two tiers ends up in the later one,
            // because filterTokens keeps the last mapping.
            List[] lists = new List[indentationKeywords.length + 1];
            List<Object> al = new ArrayList<Object>();
            for (int i = 0; i < indentationKeywords.length; i++) {
                lists[i] = new ArrayList<TokenMark>();
                for (int j = 0; j < indentationKeywords[i].length; j++) {
                    IndentationKeyword tx = indentationKeywords[i][j];
                    String t = tx.keyword;
                    al.add(t);
                    al.add(lists[i]);
                }
            }
            lists[indentationKeywords.length] = new ArrayList<TokenMark>();
            filterTokens(bracketList.iterator(), false, false, false, false, lists[indentationKeywords.length], al.toArray());
            al.clear();
            // Second scan of the same statement. An "on" stays in tier 0 when the nearest earlier
            // on/grant/using is what decides, as in a merge's "using ... on"; otherwise, as when
            // that token is a "join", it moves to tier 2 beside the join. A "cross join" pair is
            // stepped over so the token before it decides, and the first collected word is never
            // moved.
            List<TokenMark> onTokens = new ArrayList<TokenMark>();
            String[] keys = {"on", "grant", "using", "join", "cross"};
            for (String s : keys) {
                al.add(s);
                al.add(onTokens);
            }
            filterTokens(bracketList.iterator(), false, false, false, false, null, al.toArray());
            for (int i = 1; i < onTokens.size(); i++) {
                TokenMark to = onTokens.get(i);
                if (to.token.toString().equalsIgnoreCase("on")) {
                    for (int j = i; j > 0; ) {
                        String x = onTokens.get(j - 1).token.toString().toLowerCase();
                        if (x.equals("using") || x.equals("grant") || x.equals("on")) {
                            break;
                        } else if (x.equals("join") && j > 1 && onTokens.get(j - 2).token.toString().equalsIgnoreCase("cross")) {
                            j -= 2;
                            continue;
                        } else {
                            // Inserted before the first mark with a larger position so the tier
                            // list stays sorted, which computeRecList relies on when it takes the
                            // head.
                            lists[0].remove(to);
                            int k1 = 2;
                            boolean ok = false;
                            for (int k = 0; k < lists[k1].size(); k++) {
                                TokenMark ko = (TokenMark) lists[k1].get(k);
                                if (ko.pos > to.pos) {
                                    lists[k1].add(k, to);
                                    ok = true;
                                    break;
                                }
                            }
                            if (!ok) {
                                lists[k1].add(to);
                            }
                        }
                        break;
                    }
                }
            }
            al.clear();
            // Third scan: a "to" stays in tier 0 only when the nearest earlier
            // grant/rename/prior/to is "grant"; after "prior" it moves to tier 2 beside it,
            // otherwise to tier 1, e.g. the "to" of "rename table a to b" sits level with
            // "rename".
            List<TokenMark> toTokens = new ArrayList<TokenMark>();
            String[] keys2 = {"to", "grant", "rename", "prior"};
            for (String s : keys2) {
                al.add(s);
                al.add(toTokens);
            }
            filterTokens(bracketList.iterator(), false, false, false, false, null, al.toArray());
            for (int i = 1; i < toTokens.size(); i++) {
                TokenMark to = toTokens.get(i);
                if (to.token.toString().equalsIgnoreCase("to")) {
                    for (int j = i; j > 0; j--) {
                        String x = toTokens.get(j - 1).token.toString().toLowerCase();
                        if (x.equals("grant")) {
                            break;
                        } else {
                            lists[0].remove(to);
                            int k1 = 1;
                            if (x.equals("prior")) k1 = 2;
                            boolean ok = false;
                            for (int k = 0; k < lists[k1].size(); k++) {
                                TokenMark ko = (TokenMark) lists[k1].get(k);
                                if (ko.pos > to.pos) {
                                    lists[k1].add(k, to);
                                    ok = true;
                                    break;
                                }
                            }
                            if (!ok) {
                                lists[k1].add(to);
                            }
                        }
                        break;
                    }
                }
            }
            al.clear();
            // Fourth scan: each "with" after another with/start mark is taken out of tier 1 and
            // put back at its position-ordered place in the same tier.
            List<TokenMark> withTokens = new ArrayList<TokenMark>();
            String[] keys3 = {"with", "start"};
            for (String s : keys3) {
                al.add(s);
                al.add(withTokens);
            }
            filterTokens(bracketList.iterator(), false, false, false, false, null, al.toArray());
            for (int i = 1; i < withTokens.size(); i++) {
                TokenMark to = withTokens.get(i);
                if (to.token.toString().equalsIgnoreCase("with")) {
                    for (int j = i; j > 0; j--) {
                        String x = withTokens.get(j - 1).token.toString().toLowerCase();
                        {
                            lists[1].remove(to);
                            int k1 = 1;
                            if (x.equals("start")) k1 = 1;
                            boolean ok = false;
                            for (int k = 0; k < lists[k1].size(); k++) {
                                TokenMark ko = (TokenMark) lists[k1].get(k);
                                if (ko.pos > to.pos) {
                                    lists[k1].add(k, to);
                                    ok = true;
                                    break;
                                }
                            }
                            if (!ok) {
                                lists[k1].add(to);
                            }
                        }
                        break;
                    }
                }
            }
            // Lays out the whole statement range, starting with tier 0 at the given level.
            computeRecList(bracketList.getLowIndex(), bracketList.getHighIndex(), lists, 0, level);
        }

        /**
         * Emits the tokens from pos up to top, exclusive, using tier nr: each tier keyword gets
         * level, runs before and after it go to the next tier at level + 1, and after a keyword
         * its hug words are taken from the others list at the same level. For "select a from t" (7
         * tokens with whitespace) tier 0 is skipped, "select" gets 0, tokens 1 to 3 get 1, "from"
         * gets 0 and tokens 5 and 6 get 1, which prettyPrint turns into four lines with "a" and
         * "t" indented by a tab.
         */
        private void computeRecList(int low, int top, List[] lists, int nr, int level) {
            // Skips tiers whose list is empty or whose next entry lies at or beyond top, comparing
            // a nested BracketList by its first token; skipping does not add a level.
            while (nr < lists.length && (lists[nr].isEmpty() || (lists[nr].get(0) instanceof TokenMark && ((TokenMark) lists[nr].get(0)).pos >= top) ||
                    (lists[nr].get(0) instanceof BracketList && ((BracketList) lists[nr].get(0)).getLowIndex() >= top))) {
                nr++;
            }
            while (!lists[nr].isEmpty()) {
                if (pos == top) break;
                // A nested block is laid out in full, one level deeper if its Block increments,
                // and its tokens move pos past the whole block.
                if (lists[nr].get(0) instanceof BracketList) {
                    BracketList bl = (BracketList) lists[nr].get(0);
                    computeRec(bl, bl.block != null && bl.block.increment ? level + 1 : level);
                    lists[nr].remove(0);
                    continue;
                }
                TokenMark to = (TokenMark) lists[nr].get(0);
                // The next keyword of this tier lies beyond the range, so the rest of the range
                // belongs to the deeper tiers.
                if (to.pos >= top) {
                    computeRecList(pos, top, lists, nr + 1, level + 1);
                    return;
                }
                // Tokens before the keyword form a deeper run; after that call pos has reached the
                // keyword, as add asserts.
                if (to.pos != pos) {
                    computeRecList(pos, to.pos, lists, nr + 1, level + 1);
                }
                add(to, level);
                lists[nr].remove(0);
                // Only real tiers have hug words; the others list at index n has none.
                if (nr < indentationKeywords.length) {
                    Set<String> glueKey = getGlueKeyMapping(to.token, nr);
                    if (glueKey != null) {
                        // Pulls pairs of whitespace and hug word from the front of the others list
                        // while the word is in the keyword's set, so "create or replace" keeps
                        // "or" and "replace" on create's level.
                        while (lists[indentationKeywords.length].size() >= 2) {
                            Object o1 = lists[indentationKeywords.length].get(0);
                            if (!(o1 instanceof TokenMark)) break;
                            TokenMark ws = (TokenMark) o1;
                            if (ws != null && ws.token instanceof WhiteSpaceToken) {
                                Object o2 = lists[indentationKeywords.length].get(1);
                                if (!(o2 instanceof TokenMark)) break;
                                to = (TokenMark) o2;
                                if (glueKey.contains(to.token.toString().toLowerCase())) {
                                    add(ws, level);
                                    lists[indentationKeywords.length].remove(0);
                                    add(to, level);
                                    lists[indentationKeywords.length].remove(0);
                                } else break;
                            } else break;
                        }
                    }
                }
                // Stops once the range is filled, leaving later entries for the caller's range.
                if (pos == top) {
                    break;
                }
            }
            // Whatever follows this tier's last keyword goes one tier and one level deeper.
            if (pos < top) {
                computeRecList(pos, top, lists, nr + 1, level + 1);
            }
        }

        /**
         * Levels are appended strictly in token order, so index i of tokenLevelList describes
         * token i, which the printer uses through get(pos + 1).
         */
        private void add(TokenMark tm, int level) {
            assert tm.pos == tokenLevelList.size();
            tokenLevelList.add(new TokenLevel(tm.token, level));
            pos++;
        }
    }

    /**
     * A pair of delimiter words used for nesting; the lengths are cached so the splitter can rule
     * tokens out by length before comparing text. With increment false the content would stay on
     * the delimiters' level.
     */
    public static class Block {

        final String start;
        final String end;
        final boolean increment;
        final int startLen;
        final int endLen;

        public Block(String start, String end, boolean increment) {
            this.start = start;
            this.end = end;
            this.increment = increment;
            startLen = start.length();
            endLen = end.length();
        }

        public String getStart() {
            return start;
        }

        public String getEnd() {
            return end;
        }

        public boolean isIncrement() {
            return increment;
        }
    }

    /**
     * A run of TokenMarks and nested BracketLists in document order; block is the delimiter pair
     * that produced it, or null for a whole statement. The opening and closing tokens stay in the
     * parent list, outside the nested one.
     */
    public static class BracketList extends ArrayList<Object> {

        final Block block;

        /**
         * ArrayList's copy constructor takes the entries over, so the caller can remove them from
         * the source list afterwards.
         */
        public BracketList(Block block, List<Object> list) {
            super(list);
            this.block = block;
        }

        /**
         * One past the position of the last token, following a trailing nested list down; a list
         * ending with the mark at 9 returns 10.
         */
        public int getHighIndex() {
            if (get(size() - 1) instanceof TokenMark)
                return ((TokenMark) get(size() - 1)).pos + 1;
            else
                return ((BracketList) get(size() - 1)).getHighIndex();
        }

        /**
         * Position of the first token, following a leading nested list down.
         */
        public int getLowIndex() {
            if (get(0) instanceof TokenMark)
                return ((TokenMark) get(0)).pos;
            else
                return ((BracketList) get(0)).getLowIndex();
        }

        /**
         * An empty list for one statement; split fills it with add.
         */
        public BracketList(Block block) {
            this.block = block;
        }
    }

    /**
     * First pass: turns the flat token list into one BracketList per statement and then nests each
     * configured block, recording glued blocks and enumeration blocks for the printer on the way.
     */
    public class SQLAutoFormatterBracketSplitter {

        List<BracketList> bracketLists = new ArrayList<BracketList>();
        int pos = 0;
        final List<Token> tokens;
        final List<BracketGlue> bracketGlues = new ArrayList<BracketGlue>();
        final List<BracketGlue> enumerationBlocks = new ArrayList<BracketGlue>();

        SQLAutoFormatterBracketSplitter(List<Token> tokens) {
            this.tokens = tokens;
        }

        /**
         * A statement runs to and including its semicolon, and tokens after the last semicolon
         * form a final statement. Each block type is applied to all statements in turn, so with
         * the defaults every bracket is nested before case/end blocks are searched, and those are
         * also found inside the bracket lists through the recursion.
         */
        void split() {
            // Index of the first token of the current statement.
            int lastSemicolonIndex = 0;
            for (int i = 0; i < tokens.size(); i++) {
                Token t = tokens.get(i);
                if (t instanceof SpecialCharacterToken) {
                    if (((SpecialCharacterToken) t).ch == SpecialCharacter.SEMICOLON) {
                        // end statement ;
                        BracketList list = new BracketList(null);
                        // add flat element list
                        for (int j = lastSemicolonIndex; j <= i; j++) {
                            list.add(new TokenMark(tokens.get(j), j));
                        }
                        bracketLists.add(list);
                        lastSemicolonIndex = i + 1;
                    }
                }
            }
            // no last ;
            if (lastSemicolonIndex < tokens.size()) {
                BracketList list = new BracketList(null);
                for (int j = lastSemicolonIndex; j < tokens.size(); j++) {
                    list.add(new TokenMark(tokens.get(j), j));
                }
                bracketLists.add(list);
            }

            for (SQLAutoFormatter.Block b : blocks) {
                for (BracketList bracketList : bracketLists) {
                    splitBlockRec(b, bracketList);
                }
            }
        }

        /**
         * Scans a list for opening words and wraps each block found, searching nested lists
         * recursively. The opener is compared with equals on the lowercased text, so a Block's
         * start has to be lowercase to match.
         */
        private void splitBlockRec(SQLAutoFormatter.Block b, BracketList bracketList) {
            for (int i = 0; i < bracketList.size(); i++) {
                Object oi = bracketList.get(i);
                if (oi instanceof BracketList) {
                    splitBlockRec(b, (BracketList) oi);
                } else {
                    TokenMark to = (TokenMark) oi;
                    if (to.token.getLength() == b.startLen) {
                        if (to.token.toString().toLowerCase().equals(b.start)) {
                            // For a closed, non-empty block the index moves over the new nested
                            // list onto the closer, which the loop's increment then steps past;
                            // for an unterminated block only the nested list is stepped over.
                            if (splitBlockRecSingleBlock(b, bracketList, i + 1)) i++;
                            i++;
                        }
                    }
                }
            }
        }

        /**
         * Looks from start for the matching closer, resolving nested openers of the same block
         * first, and replaces the entries between opener and closer with one BracketList. Returns
         * true when a closer was found and false when the block runs to the end of the list, in
         * which case everything from start is wrapped.
         */
        private boolean splitBlockRecSingleBlock(SQLAutoFormatter.Block b, BracketList bracketList, int start) {
            for (int i = start; i < bracketList.size(); i++) {
                Object oi = bracketList.get(i);
                if (oi instanceof BracketList) {
                    splitBlockRec(b, (BracketList) oi);
                } else {
                    TokenMark to = (TokenMark) oi;
                    // The closer is matched ignoring case.
                    if (to.token.getLength() == b.endLen) {
                        if (to.token.toString().equalsIgnoreCase(b.end)) {
                            // An empty block such as "()" gets no nested list.
                            if (start == i) {
                                return true;
                            } else {
                                // build level
                                BracketList bl = new BracketList(b, bracketList.subList(start, i));
                                // bl already holds copies of the entries, so the originals are
                                // removed one by one at the same index.
                                for (int j = start; j < i; j++) {
                                    bracketList.remove(start);
                                }
                                bracketList.add(start, bl);
                                // Short content is glued, and only content too long for glue is
                                // tested as an enumeration, so a short list like "(1, 2)" becomes
                                // glue rather than an enumeration block.
                                if (!checkGlue(bl.getLowIndex(), bl.getHighIndex())) {
                                    checkForEnumeration(bl.getLowIndex(), bl.getHighIndex());
                                }
                                return true;
                            }
                        }
                    }
                    // A nested opener of the same kind is resolved first, so the closer found here
                    // belongs to the outer opener.
                    if (to.token.getLength() == b.startLen) {
                        if (to.token.toString().equalsIgnoreCase(b.start)) {
                            if (splitBlockRecSingleBlock(b, bracketList, i + 1)) i++;
                            i++;
                        }
                    }
                }
            }
            int size = bracketList.size();
            // An opener at the very end wraps nothing.
            if (start == size) return false;
            // build level
            BracketList bl = new BracketList(b, bracketList.subList(start, size));
            for (int j = start; j < size; j++) {
                bracketList.remove(start);
            }
            bracketList.add(start, bl);
            // An unterminated block may still be glued but is never tested as an enumeration.
            checkGlue(bl.getLowIndex(), bl.getHighIndex());
            return false;
        }

        /**
         * True when tokens start..end, inclusive, form a comma-separated list whose items are
         * single identifiers, numbers, quoted values or glued blocks such as "(1, 2)", with at
         * most one whitespace token around each item and comma; e.g. "1, 'a', b" passes and "a b"
         * does not.
         */
        private boolean isEnumeration(int start, int end) {
            Iterator<BracketGlue> iter = bracketGlues.iterator();
            BracketGlue gl = null;
            if (iter.hasNext()) gl = iter.next();
            for (int i = start; i <= end; i++) {
                Token t = tokens.get(i);
                // Moves the glue cursor to the first glue starting at or after i, which assumes
                // the glues are in position order.
                while (gl != null && gl.glueStart.pos < i) {
                    if (iter.hasNext()) gl = iter.next();
                    else gl = null;
                }
                if (t instanceof WhiteSpaceToken) {
                    i++;
                    // Whitespace at the very end, after an item or a comma, still counts as a
                    // list.
                    if (i > end) return true;
                    t = tokens.get(i);
                }
                // A glued block counts as one item; i jumps to the token after its closer, that is
                // two past its last element.
                if (gl != null && gl.glueStart.pos == i) {
                    // glue!
                    i = gl.lastElement.pos;
                    i++;
                    i++;
                } else if (t instanceof IdentifierToken || t instanceof ComplexIdentifierToken || t instanceof NumberToken || t instanceof QuoteToken) {
                    // ok
                    i++;
                } else {
                    return false;
                }
                // Ending right after an item is accepted, and so is ending after a comma, because
                // the loop then exits and returns true.
                if (i > end) return true;
                t = tokens.get(i);
                if (t instanceof WhiteSpaceToken) {
                    i++;
                    if (i > end) return true;
                    t = tokens.get(i);
                }
                // Between items only a comma is allowed.
                if (!(t instanceof SpecialCharacterToken) || ((SpecialCharacterToken) t).ch != SpecialCharacter.COMMA) {
                    return false;
                }
            }
            return true;
        }

        /**
         * end is exclusive here, as getHighIndex returns it, hence end - 1; the block is recorded
         * from its first to its last content token with length -1.
         */
        private boolean checkForEnumeration(int start, int end) {
            boolean ok = isEnumeration(start, end - 1);
            if (ok) {
                TokenMark tm1 = new TokenMark(tokens.get(start), start);
                TokenMark tm2 = new TokenMark(tokens.get(end - 1), end - 1);
                enumerationBlocks.add(new BracketGlue(tm1, tm2, -1));
                return true;
            }
            return false;
        }

        /**
         * Glues the content start..end, exclusive, when its count is below glueThreshold,
         * recording the opener at start - 1 and the last content token at end - 1. Recorded glues
         * whose opener lies after this one are first dropped from the tail, which removes glues of
         * blocks nested inside this one, since those are recorded earlier.
         */
        private boolean checkGlue(int start, int end) {
            int z = countForGlue(start, end);
            if (z < glueThreshold) {
                TokenMark tm1 = new TokenMark(tokens.get(start - 1), start - 1);
                TokenMark tm2 = new TokenMark(tokens.get(end - 1), end - 1);
                while (!bracketGlues.isEmpty() && bracketGlues.get(bracketGlues.size() - 1).glueStart.pos > tm1.pos) {
                    bracketGlues.remove(bracketGlues.size() - 1);
                }
                bracketGlues.add(new BracketGlue(tm1, tm2, z));
                return true;
            }
            return false;
        }

        /**
         * Counts each non-whitespace token's length plus one separator, so "a, b" gives 2 + 2 + 2
         * = 6. A simple comment anywhere yields FORCE_NEWLINE and a count above the threshold, so
         * such a block is never glued.
         */
        private int countForGlue(int start, int end) {
            int count = 0;
            Token lastToken = null;
            for (Token t : tokens.subList(start, end)) {
                if (t instanceof WhiteSpaceToken) continue;
                WhiteSpaceBetweenToken ws = whiteSpaceBetweenTokens(lastToken, t);
                switch (ws) {
                    case FORCE_NEWLINE:
                        return glueThreshold + 1;
                    default:
                        count++;
                        count += t.getLength();
                        lastToken = t;
                }
            }
            return count;
        }
    }

    /**
     * Finds the hug set of a keyword token in the given tier by length bucket and then lowercased
     * text; null when the tier, the length bucket or the word has no entry.
     */
    public Set<String> getGlueKeyMapping(Token token, int level) {
        if (glueKeys[level] == null) {
            return null;
        } else if (glueKeys[level].length < token.getLength()) {
            return null;
        }
        Map<String, Set<String>> m = (Map<String, Set<String>>) glueKeys[level][token.getLength() - 1];
        if (m == null) return null;
        return m.get(token.toString().toLowerCase());
    }

    /**
     * Sorts the entries of one BracketList level into target lists: keysList alternates a key word
     * and the list that receives its marks. Unmatched tokens, whitespace, comments and complex
     * identifiers (unless the flags include them) and nested lists go to others when it is
     * non-null. Entries keep their order, so every target list is sorted by position; nested lists
     * are passed on whole, not searched.
     */
    private static void filterTokens(Iterator<? extends Object> tokensIterator, boolean componentHasCase, boolean includeWhiteSpace, boolean includeComments, boolean includeComplexIdentifiers, List<Object> others, Object... keysList) {
        assert keysList.length > 0;
        assert keysList.length % 2 == 0;
        for (int i = 0; i < keysList.length; i += 2) {
            assert keysList[i] instanceof String;
            assert keysList[i + 1] instanceof List;
        }
        // Keys are bucketed by length like the other lookup tables; a key given twice keeps the
        // list paired with it last.
        Map[] maps = new Map[1];
        for (int i = 0; i < keysList.length; i += 2) {
            String key = (String) keysList[i];
            List targetList = (List) keysList[i + 1];
            if (key.length() > maps.length) {
                Map[] m = new Map[key.length()];
                System.arraycopy(maps, 0, m, 0, maps.length);
                maps = m;
            }
            if (maps[key.length() - 1] == null) {
                maps[key.length() - 1] = new HashMap();
            }
            maps[key.length() - 1].put(key, targetList);
        }
        while (tokensIterator.hasNext()) {
            Object o = tokensIterator.next();
            // A nested BracketList is not a token and goes to others unchanged.
            if (!(o instanceof TokenMark)) {
                if (others != null) others.add(o);
                continue;
            }
            TokenMark to = (TokenMark) o;
            Token ti = to.token;
            int length = to.token.getLength();
            if (length > maps.length) {
                if (others != null) others.add(new TokenMark(ti, to.pos));
                continue;
            }
            Map mapi = maps[length - 1];
            if (mapi == null) {
                if (others != null) others.add(new TokenMark(ti, to.pos));
            } else if (!includeWhiteSpace && ti instanceof WhiteSpaceToken) {
                if (others != null) others.add(new TokenMark(ti, to.pos));
            } else if (!includeComments && ti instanceof CommentToken) {
                if (others != null) others.add(new TokenMark(ti, to.pos));
            } else if (!includeComplexIdentifiers && ti instanceof ComplexIdentifierToken) {
                if (others != null) others.add(new TokenMark(ti, to.pos));
            } else {
                String key = ti.toString();
                // Keys must be lowercase, because token text is lowercased before the lookup
                // unless componentHasCase is set.
                if (!componentHasCase) {
                    key = key.toLowerCase();
                }
                List<TokenMark> listi = (List<TokenMark>) mapi.get(key);
                if (listi != null) {
                    listi.add(new TokenMark(ti, to.pos));
                } else {
                    if (others != null) others.add(new TokenMark(ti, to.pos));
                }
            }
        }
    }

    /**
     * Applies the edits with no callbacks.
     */
    public static void applyModifications(Document document, List<SQLAutoFormatter.Modification> modificationList) {
        applyModifications(document, modificationList, null, null, null, null, null, null);
    }

    /**
     * Applies the edits from the last to the first: each edit takes its offset from its token, and
     * going back to front means no edit made so far has moved an earlier token. This needs
     * modificationList in document order, as getModifications produces it. Listeners get a null
     * event before and after each Document change, "first" being the first change made, i.e. the
     * list's last entry. A BadLocationException is printed and ends the loop, leaving the
     * remaining edits unapplied.
     */
    public static void applyModifications(Document document, List<SQLAutoFormatter.Modification> modificationList, ActionListener beforeUpdateFirst, ActionListener actionPerformedFirst, ActionListener beforeUpdateMiddle, ActionListener actionPerformedMiddle, ActionListener beforeUpdateLast, ActionListener actionPerformedLast) {
        try {
            for (int i = modificationList.size() - 1; i >= 0; i--) {
                // first and last refer to the order of application; in a one-element list the
                // single edit is both.
                boolean first = i == modificationList.size() - 1;
                boolean last = i == 0;
                boolean middle = !first && !last;
                SQLAutoFormatter.Modification modification = modificationList.get(i);
                int offset = 0;
                int len = 0;
                String s = null;
                switch (modification.getType()) {
                    // The new text is inserted after the token before the old text is removed, so
                    // offset still points at the token for the removal; e.g. "  " at 10 replaced
                    // by "\n" inserts at 12, removes 10 to 11, and leaves "\n" at 10.
                    case replaceWithWhitespace: {
                        Token t = modification.getToken();
                        offset = t.getOffset();
                        len = t.getLength();
                        if (first && beforeUpdateFirst != null) {
                            beforeUpdateFirst.actionPerformed(null);
                        }
                        if (!first && beforeUpdateMiddle != null) {
                            beforeUpdateMiddle.actionPerformed(null);
                        }
                        document.insertString(offset + len, modification.getInsertString(), null);
                        if (first && actionPerformedFirst != null) {
                            actionPerformedFirst.actionPerformed(null);
                        }
                        if (!first && actionPerformedMiddle != null) {
                            actionPerformedMiddle.actionPerformed(null);
                        }
                        // The removal half of a replacement uses the last and middle callbacks, so
                        // a one-edit replacement raises both the first and the last callbacks.
                        if (last && beforeUpdateLast != null) {
                            beforeUpdateLast.actionPerformed(null);
                        }
                        if (!last && beforeUpdateMiddle != null) {
                            beforeUpdateMiddle.actionPerformed(null);
                        }
                        document.remove(offset, len);
                        if (last && actionPerformedLast != null) {
                            actionPerformedLast.actionPerformed(null);
                        }
                        if (!last && actionPerformedMiddle != null) {
                            actionPerformedMiddle.actionPerformed(null);
                        }
                        break;
                    }
                    case appendWhitespace: {
                        Token t = modification.getToken();
                        // A null token means text before the first token, inserted at the start of
                        // the document.
                        offset = 0;
                        if (t != null) {
                            offset = t.getOffset() + t.getLength();
                        }
                        if (first && beforeUpdateFirst != null) {
                            beforeUpdateFirst.actionPerformed(null);
                        }
                        if (last && beforeUpdateLast != null) {
                            beforeUpdateLast.actionPerformed(null);
                        }
                        if (middle && beforeUpdateMiddle != null) {
                            beforeUpdateMiddle.actionPerformed(null);
                        }
                        document.insertString(offset, modification.getInsertString(), null);
                        if (first && actionPerformedFirst != null) {
                            actionPerformedFirst.actionPerformed(null);
                        }
                        if (last && actionPerformedLast != null) {
                            actionPerformedLast.actionPerformed(null);
                        }
                        if (middle && actionPerformedMiddle != null) {
                            actionPerformedMiddle.actionPerformed(null);
                        }
                        break;
                    }
                    case removeFromWhitespace: {
                        Token t = modification.getToken();
                        offset = 0;
                        offset = t.getOffset() + t.getLength();
                        if (first && beforeUpdateFirst != null) {
                            beforeUpdateFirst.actionPerformed(null);
                        }
                        if (last && beforeUpdateLast != null) {
                            beforeUpdateLast.actionPerformed(null);
                        }
                        if (middle && beforeUpdateMiddle != null) {
                            beforeUpdateMiddle.actionPerformed(null);
                        }
                        // Removes the token's last length characters; a 3-character token at
                        // offset 20 with length 2 loses offsets 21 and 22.
                        document.remove(offset - modification.getLength(), modification.getLength());
                        if (first && actionPerformedFirst != null) {
                            actionPerformedFirst.actionPerformed(null);
                        }
                        if (last && actionPerformedLast != null) {
                            actionPerformedLast.actionPerformed(null);
                        }
                        if (middle && actionPerformedMiddle != null) {
                            actionPerformedMiddle.actionPerformed(null);
                        }
                        break;
                    }
                    case remove: {
                        Token t = modification.getToken();
                        offset = t.getOffset();
                        if (first && beforeUpdateFirst != null) {
                            beforeUpdateFirst.actionPerformed(null);
                        }
                        if (last && beforeUpdateLast != null) {
                            beforeUpdateLast.actionPerformed(null);
                        }
                        if (middle && beforeUpdateMiddle != null) {
                            beforeUpdateMiddle.actionPerformed(null);
                        }
                        document.remove(offset, t.getLength());
                        if (first && actionPerformedFirst != null) {
                            actionPerformedFirst.actionPerformed(null);
                        }
                        if (last && actionPerformedLast != null) {
                            actionPerformedLast.actionPerformed(null);
                        }
                        if (middle && actionPerformedMiddle != null) {
                            actionPerformedMiddle.actionPerformed(null);
                        }
                        break;
                    }
                }
            }
        } catch (BadLocationException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Names the single punctuation characters the lexer treats as separate tokens and maps between
 * each constant and its character. valueOf(char) turns a raw character back into a constant and
 * returns null for any other character, which lets callers tell special characters apart from all
 * other characters.
 */
package com.fenrovik.exaplus.oldlexer;

public enum SpecialCharacter {
    SEMICOLON(';'),
    POINT('.'),
    STAR('*'),
    OPEN_BRACKET('('),
    CLOSE_BRACKET(')'),
    EQUAL('='),
    LESS_THAN('<'),
    GREATER_THAN('>'),
    COMMA(','),
    MINUS('-'),
    PLUS('+'),
    SLASH('/'),
    PIPE('|'),
    AMPERSAND('&'),
    EXCLAMATION_MARK('!');

    final char ch;

    private SpecialCharacter(char ch) {
        this.ch = ch;
    }

    @Override
    public String toString() {
        return "" + ch;
    }

    /**
     * Overloads the enum's valueOf(String). For example, valueOf('|') gives PIPE and valueOf('?')
     * gives null.
     */
    public static SpecialCharacter valueOf(char ch) {
        switch (ch) {
        case ';':
            return SEMICOLON;
        case '.':
            return POINT;
        case '*':
            return STAR;
        case '(':
            return OPEN_BRACKET;
        case ')':
            return CLOSE_BRACKET;
        case '=':
            return EQUAL;
        case '<':
            return LESS_THAN;
        case '>':
            return GREATER_THAN;
        case ',':
            return COMMA;
        case '-':
            return MINUS;
        case '+':
            return PLUS;
        case '/':
            return SLASH;
        case '|':
            return PIPE;
        case '&':
            return AMPERSAND;
        case '!':
            return EXCLAMATION_MARK;
        default:
            return null;
        }
    }

}

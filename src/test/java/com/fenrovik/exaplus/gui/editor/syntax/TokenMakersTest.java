/*
 * Tokenizes single lines with the SQL and R token makers and compares lexeme:type strings, with
 * whitespace left out; the types are RSyntaxTextArea's numeric Token constants. The R test also
 * starts a line in the string state, as a preceding line ending inside a string would leave it.
 */
package com.fenrovik.exaplus.gui.editor.syntax;

import javax.swing.text.Segment;

import junit.framework.TestCase;

import org.fife.ui.rsyntaxtextarea.Token;
import org.fife.ui.rsyntaxtextarea.TokenMaker;

/**
 * The token types the fold parsers of SQL and R look for.
 */
public class TokenMakersTest extends TestCase {

	private static String types(TokenMaker tokenMaker, String line, int initialTokenType) {
		StringBuilder b = new StringBuilder();
		// The initial type carries the state from the previous line; the loop stops at the first
		// token that is not paintable.
		for (Token t = tokenMaker.getTokenList(new Segment(line.toCharArray(), 0, line.length()), initialTokenType, 0);
				t != null && t.isPaintable(); t = t.getNextToken()) {
			if (t.type != Token.WHITESPACE) {
				b.append(t.getLexeme()).append(':').append(t.type).append(' ');
			}
		}
		return b.toString();
	}

	public void testSQLScriptAndFunctionAreReservedWords() {
		assertEquals("create:6 or:6 replace:20 Script:6 s:20 (:22 ):22 as:6 function:6 ;:20 ",
				types(new EXASolutionSQLTokenMaker(), "create or replace Script s() as function;", Token.NULL));
	}

	/**
	 * A string may go on over lines; a brace inside it is no separator.
	 */
	public void testR() {
		EXASolutionRTokenMaker r = new EXASolutionRTokenMaker();
		assertEquals("f:20 <:23 -:23 function:6 (:22 x:20 ):22 {:22 \"a\\\"{:13 ",
				types(r, "f <- function(x) { \"a\\\"{", Token.NULL));
		String line = "f <- function(x) { \"a\\\"{";
		assertEquals(Token.LITERAL_STRING_DOUBLE_QUOTE,
				r.getLastTokenTypeOnLine(new Segment(line.toCharArray(), 0, line.length()), Token.NULL));
		// Starting in the string state, "b { \"" is one string token; the brace after it is a
		// separator, and # begins a comment that runs to the end of the line.
		assertEquals("b { \":13 }:22 # c }:1 ", types(r, "b { \" } # c }", Token.LITERAL_STRING_DOUBLE_QUOTE));
	}
}

package com.fenrovik.exaplus.oldlexer;

import java.util.ArrayList;
import java.util.List;

import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import junit.framework.TestCase;

/**
 * The tokens of the old lexer as TokenIterator makes them, the formatter reads them and the
 * incremental lexer updates them.
 */
public class LexerTokenTest extends TestCase {

	private static List<Token> tokens(String text) throws BadLocationException {
		PlainDocument doc = new PlainDocument();
		doc.insertString(0, text, null);
		IncLexer lexer = new IncLexer(doc);
		lexer.detach();
		return lexer.getTokens();
	}

	private static String describe(List<Token> tokens) {
		StringBuilder b = new StringBuilder();
		for (Token t : tokens) {
			b.append(t.getClass().getSimpleName()).append('@').append(t.getOffset()).append(':')
					.append(t.getLength()).append('[').append(t).append("] ");
		}
		return b.toString();
	}

	/**
	 * A keyword, a quoted identifier, a line comment and an identifier; the formatter, as edits or
	 * as printed text, keeps the comment on a line of its own, so the following keyword is not
	 * commented out.
	 */
	public void testStatementThroughIteratorAndFormatter() throws BadLocationException {
		String text = "select \"My Col\" -- pick it\nfrom t";
		PlainDocument doc = new PlainDocument();
		doc.insertString(0, text, null);
		IncLexer lexer = new IncLexer(doc);
		List<Token> tokens = new ArrayList<Token>(lexer.getTokens());
		lexer.detach();

		assertEquals("KeywordToken@0:6[select] WhiteSpaceToken@6:1[ ] QuoteToken@7:8[\"My Col\"] "
				+ "WhiteSpaceToken@15:1[ ] CommentToken@16:10[-- pick it] WhiteSpaceToken@26:1[\n] "
				+ "KeywordToken@27:4[from] WhiteSpaceToken@31:1[ ] IdentifierToken@32:1[t] ", describe(tokens));
		CommentToken comment = (CommentToken) tokens.get(4);
		assertTrue(comment.isSimple());
		assertFalse(comment.isLong());

		assertEquals("select\n\t\"My Col\"\n\t-- pick it\nfrom\n\tt", new SQLAutoFormatter().prettyPrint(tokens));
		SQLAutoFormatter.applyModifications(doc, new SQLAutoFormatter().getSQLModifications(tokens));
		assertEquals("select\n\t\"My Col\"\n\t-- pick it\nfrom\n\tt", doc.getText(0, doc.getLength()));
	}

	/**
	 * A long comment that is not closed at the end of the text is open; "/*&#47;" is not closed
	 * either, its star belongs to the start.
	 */
	public void testOpenLongComment() throws BadLocationException {
		CommentToken open = (CommentToken) tokens("select 1 /*/").get(4);
		assertTrue(open.isLong());
		assertTrue(open.isOpen());
		CommentToken closed = (CommentToken) tokens("select 1 /**/").get(4);
		assertFalse(closed.isOpen());
	}

	/**
	 * Checks after an edit that the incremental lexer's tokens equal those of lexing the whole text
	 * again.
	 */
	private static void assertSameAsNew(PlainDocument doc, IncLexer lexer) throws BadLocationException {
		String text = doc.getText(0, doc.getLength());
		assertEquals(text, describe(tokens(text)), describe(lexer.getTokens()));
	}

	private static void insertAfter(PlainDocument doc, String anchor, String text) throws BadLocationException {
		doc.insertString(doc.getText(0, doc.getLength()).indexOf(anchor) + anchor.length(), text, null);
	}

	/**
	 * Typing into and deleting from an identifier and comments changes, moves or replaces single
	 * tokens of the incremental lexer.
	 */
	public void testIncrementalUpdate() throws BadLocationException {
		PlainDocument doc = new PlainDocument();
		doc.insertString(0, "select a -- c\nfrom t /* x */ where b", null);
		ImprovedIncLexer lexer = new ImprovedIncLexer(doc);

		insertAfter(doc, "select a", "bc"); // identifier a -> abc
		assertSameAsNew(doc, lexer);
		insertAfter(doc, "-- c", "om"); // line comment "-- c" -> "-- com"
		assertSameAsNew(doc, lexer);
		insertAfter(doc, "/* x", "yz"); // long comment "/* x */" -> "/* xyz */"
		assertSameAsNew(doc, lexer);
		insertAfter(doc, "abc", "\n--"); // a line break and a new comment before the old one
		assertSameAsNew(doc, lexer);
		doc.remove(doc.getText(0, doc.getLength()).indexOf("abc") + 1, 1); // identifier abc -> ac
		assertSameAsNew(doc, lexer);
		doc.remove(doc.getText(0, doc.getLength()).indexOf("yz"), 2); // long comment back to "/* x */"
		assertSameAsNew(doc, lexer);
		assertEquals("select ac\n-- -- com\nfrom t /* x */ where b", doc.getText(0, doc.getLength()));
		lexer.detach();
	}

	/**
	 * A digit typed after an upper-case exponent letter joins number and exponent into one number;
	 * a quote typed before a quoted identifier turns it into a string that the next quote ends.
	 */
	public void testIncrementalExponentAndQuoteChange() throws BadLocationException {
		PlainDocument doc = new PlainDocument();
		doc.insertString(0, "select 1E from x \"a\"", null);
		ImprovedIncLexer lexer = new ImprovedIncLexer(doc);
		insertAfter(doc, "1E", "5"); // number 1 and identifier E -> number 1E5
		assertSameAsNew(doc, lexer);
		insertAfter(doc, "x ", "'"); // "a" -> open string '"a"
		insertAfter(doc, "'\"a", "'"); // string '"a' and an open "
		assertSameAsNew(doc, lexer);
		lexer.detach();
	}
}

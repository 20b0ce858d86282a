package com.fenrovik.common;

import com.fenrovik.common.executor.ExecutorCharacterSequence;

import java.util.Arrays;
import java.util.HashSet;

import junit.framework.TestCase;

public class UtilTest extends TestCase {

	/** Command words as the commands' match() recognise them. */
	public void testStartsWithPrefix() {
		// The third argument is the fewest letters that count as the keyword. Case and leading
		// blanks don't matter.
		assertTrue(Util.startsWithPrefix(new ExecutorCharacterSequence("pro hello"), "PROMPT", 3));
		assertTrue(Util.startsWithPrefix("  Prompt", "PROMPT", 3));
		assertTrue(Util.startsWithPrefix("spool;", "SPOOL", 3));
		assertTrue(Util.startsWithPrefix("timing\tstart", "TIMING", 3));
		// shorter than the minimum, longer than the keyword, or not ended by blank, ';' or end
		assertFalse(Util.startsWithPrefix("pr hello", "PROMPT", 3));
		assertFalse(Util.startsWithPrefix("prompts", "PROMPT", 3));
		assertFalse(Util.startsWithPrefix("promptx hello", "PROMPT", 3));
		assertFalse(Util.startsWithPrefix("pro'x'", "PROMPT", 3));
		assertFalse(Util.startsWithPrefix("   ", "PROMPT", 3));
		// -1 and the short form ask for the whole word
		assertTrue(Util.startsWithPrefix("quit;", "QUIT", -1));
		assertFalse(Util.startsWithPrefix("exi", "EXIT", -1));
		assertTrue(Util.startsWithPrefix("set x 1", "SET"));
		assertFalse(Util.startsWithPrefix("se x 1", "SET"));
	}

	/** Quoted parts stay one word with their quotes; unquote takes them off. */
	public void testTokenizeAndUnquote() {
		// Runs of blanks and tabs separate words. A quoted part is one word, even with blanks or
		// the other quote kind inside it.
		String[] t = Util.tokenize(" SPOOL  'my \"file\".txt'");
		assertEquals(Arrays.asList("SPOOL", "'my \"file\".txt'"), Arrays.asList(t));
		assertEquals("my \"file\".txt", Util.unquote(t[1]));
		assertEquals(3, Util.tokenize("SPOOL my file").length);
		assertEquals(Arrays.asList("ACCEPT", "v", "PROMPT", "\"a b\""),
				Arrays.asList(Util.tokenize("ACCEPT v\tPROMPT \"a b\"")));
		// A doubled quote inside quotes stands for one quote. A value with no closing quote is
		// returned unchanged.
		assertEquals("it's", Util.unquote("'it''s'"));
		assertEquals("off", Util.unquote("off"));
		assertEquals("'open", Util.unquote("'open"));
	}

	public void testNameVariations() {
		// Gives every prefix from the minimum length up to the full name: here 4 to 8 letters, so
		// five names.
		assertEquals(new HashSet<String>(Arrays.asList("FEED", "FEEDB", "FEEDBA", "FEEDBAC", "FEEDBACK")),
				new HashSet<String>(Arrays.asList(Util.nameVariations("FEEDBACK", 4))));
		// Blanks count as characters: the name has 19 characters, and lengths 10 to 19 give 10
		// variations.
		assertEquals(10, Util.nameVariations("SPOOL ROW SEPARATOR", 10).length);
	}
}

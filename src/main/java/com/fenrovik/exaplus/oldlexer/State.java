package com.fenrovik.exaplus.oldlexer;

/**
 * States of the character-driven lexer; none means no token is in progress and the buffer is
 * empty.
 */
public enum State {
	none,
	text, number, numberAfterPoint, whiteSpace, minus, point, E, Esign, exponent,
	slash, openSquaredBracket,
	simpleComment, longComment, singleQuote, doubleQuote, squaredBracketQuote,
	// Entered after a quote character inside a quoted string; a repeated quote continues the string:
	singleQuoteClosing, doubleQuoteClosing
}

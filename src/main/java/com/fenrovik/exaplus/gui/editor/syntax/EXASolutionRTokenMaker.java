package com.fenrovik.exaplus.gui.editor.syntax;

import javax.swing.text.Segment;

import org.fife.ui.rsyntaxtextarea.AbstractTokenMaker;
import org.fife.ui.rsyntaxtextarea.Token;
import org.fife.ui.rsyntaxtextarea.TokenMap;

/**
 * R token maker of the editor: comments ("#" to the end of the line), strings in double or single
 * quotes (they may span lines), names in back quotes, numbers, keywords, identifiers, brackets and
 * braces as separators (the curly braces are what the fold parser of R looks for), and operators.
 */
public class EXASolutionRTokenMaker extends AbstractTokenMaker {

	@Override
	public TokenMap getWordsToHighlight() {
		// A TokenMap made this way matches exact case only, as R does: "true" and "null" stay
		// identifiers.
		TokenMap tokenMap = new TokenMap();
		for (String word : new String[] { "if", "else", "repeat", "while", "function", "for", "in", "next",
				"break", "return" }) {
			tokenMap.put(word, Token.RESERVED_WORD);
		}
		for (String word : new String[] { "TRUE", "FALSE", "T", "F", "NULL", "NA", "NaN", "Inf" }) {
			tokenMap.put(word, Token.LITERAL_BOOLEAN);
		}
		return tokenMap;
	}

	@Override
	public String[] getLineCommentStartAndEnd() {
		return new String[] { "#", null };
	}

	@Override
	public boolean getCurlyBracesDenoteCodeBlocks() {
		return true;
	}

	/**
	 * Returns the index after the closing quote, or -1 if the string does not end on this line.
	 */
	private static int findStringEnd(char[] array, int i, int end, char quote) {
		while (i < end) {
			if (array[i] == '\\') {
				// A backslash skips itself and the next character, so an escaped quote does not
				// end the string. A backslash at the end of the line takes i past end, and the
				// string goes on to the next line.
				i += 2;
			} else if (array[i++] == quote) {
				return i;
			}
		}
		return -1;
	}

	private static boolean isNameChar(char c) {
		return Character.isLetterOrDigit(c) || c == '.' || c == '_';
	}

	/**
	 * A string that does not end on the line is the last token of the line, so the next line
	 * starts inside it.
	 */
	@Override
	public Token getTokenList(Segment text, int initialTokenType, int startOffset) {
		resetTokenList();
		char[] array = text.array;
		int offset = text.offset;
		int end = offset + text.count;
		// document offset of array[i] is i + shift
		int shift = startOffset - offset;
		int i = offset;

		if (initialTokenType == Token.LITERAL_STRING_DOUBLE_QUOTE || initialTokenType == Token.LITERAL_CHAR) {
			char quote = initialTokenType == Token.LITERAL_STRING_DOUBLE_QUOTE ? '"' : '\'';
			int stop = findStringEnd(array, i, end, quote);
			if (stop < 0) {
				// the whole line (maybe empty) is inside the string
				addToken(array, i, end - 1, initialTokenType, i + shift);
				return firstToken;
			}
			addToken(array, i, stop - 1, initialTokenType, i + shift);
			i = stop;
		}

		while (i < end) {
			char c = array[i];
			int start = i;
			int type;
			if (c == ' ' || c == '\t') {
				while (i < end && (array[i] == ' ' || array[i] == '\t')) {
					i++;
				}
				type = Token.WHITESPACE;
			} else if (c == '#') {
				i = end;
				type = Token.COMMENT_EOL;
			} else if (c == '"' || c == '\'') {
				i = findStringEnd(array, i + 1, end, c);
				type = c == '"' ? Token.LITERAL_STRING_DOUBLE_QUOTE : Token.LITERAL_CHAR;
				if (i < 0) {
					addToken(array, start, end - 1, type, start + shift);
					return firstToken;
				}
			} else if (c == '`') {
				i++;
				// The closing back quote is part of the token. A name left open runs to the end of
				// the line but, unlike a string, never into the next line.
				while (i < end && array[i++] != '`') {
				}
				type = Token.LITERAL_BACKQUOTE;
			} else if (Character.isDigit(c) || (c == '.' && i + 1 < end && Character.isDigit(array[i + 1]))) {
				// Letters and dots go on the number, so "1e5", "0x1F", "10L" and "1.2.3" are each
				// a single token.
				while (i < end && (Character.isLetterOrDigit(array[i]) || array[i] == '.')) {
					i++;
				}
				type = Token.LITERAL_NUMBER_DECIMAL_INT;
			} else if (Character.isLetter(c) || c == '.' || c == '_') {
				while (i < end && isNameChar(array[i])) {
					i++;
				}
				int wordType = wordsToHighlight.get(array, start, i - 1);
				type = wordType != -1 ? wordType : Token.IDENTIFIER;
			} else if ("{}()[]".indexOf(c) >= 0) {
				i++;
				type = Token.SEPARATOR;
			} else {
				i++;
				type = Token.OPERATOR;
			}
			addToken(array, start, i - 1, type, start + shift);
		}
		// A line ending outside a string ends with the null token, so the next line starts in the
		// plain state.
		addNullToken();
		return firstToken;
	}
}

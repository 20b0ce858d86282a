package com.fenrovik.exaplus.gui.editor.syntax;

import org.fife.ui.rsyntaxtextarea.Token;
import org.fife.ui.rsyntaxtextarea.TokenMap;
import org.fife.ui.rsyntaxtextarea.modes.SQLTokenMaker;

/**
 * SQL token maker of the editor. Besides the library's SQL keywords it marks the words that start
 * scripts and functions as reserved words, which the SQL fold parser looks for.
 */
public class EXASolutionSQLTokenMaker extends SQLTokenMaker {

	/**
	 * Words the library reads as identifiers; any case matches.
	 */
	private static final TokenMap EXASOLUTION_KEYWORDS = new TokenMap(true);
	static {
		EXASOLUTION_KEYWORDS.put("CREATE", Token.RESERVED_WORD);
		EXASOLUTION_KEYWORDS.put("SCRIPT", Token.RESERVED_WORD);
		EXASOLUTION_KEYWORDS.put("FUNCTION", Token.RESERVED_WORD);
	}

	@Override
	public void addToken(char[] array, int start, int end, int tokenType, int startOffset) {
		// Only tokens the library calls identifiers are looked up, so "create" inside a string or
		// comment keeps its type.
		if (tokenType == Token.IDENTIFIER) {
			int keywordType = EXASOLUTION_KEYWORDS.get(array, start, end);
			if (keywordType != -1) {
				tokenType = keywordType;
			}
		}
		super.addToken(array, start, end, tokenType, startOffset);
	}
}

/*
 * Splits text into tokens with a hand-written state machine that reads one character at a time,
 * and hands the tokens out through the Iterator interface. findTokens moves pos along the text and
 * grows buf while a token is being read, then appends each finished token to the tokens queue.
 * hasNext and next take tokens from the front of that queue and call findTokens again once it is
 * empty. In yield mode scanning pauses and later resumes from the saved state, pos, buf, stack and
 * sign; when building all at once, one call lexes to the end.
 */
package com.fenrovik.exaplus.oldlexer;

import com.fenrovik.common.Util;
import com.fenrovik.meta.Keyword;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.text.BadLocationException;

public class TokenIterator implements Iterator<Token> {
	/**
	 * Queue of finished tokens not yet returned by next: tokens are appended at the end and taken
	 * from the front.
	 */
	List<Token> tokens = new ArrayList<Token>();
	String text = null;

	State state=State.none;
	StringBuilder buf = new StringBuilder();
	/**
	 * Holds the opening quote character of a string, or the 'e' or 'E' of an exponent, so it can
	 * be matched or emitted later.
	 */
	char stack=' ';
	char sign='-';
	final IncLexer lexer;
	int pos=0;
	boolean finished = false;
	final boolean buildAllAtOnce;
	/**
	 * When true, findTokens stops at the top of its loop once more than one token is queued; a
	 * single character can still add up to three tokens before that check.
	 */
	boolean yield;

	public TokenIterator(IncLexer lexer, boolean buildAllAtOnce) throws BadLocationException {
		this(lexer, buildAllAtOnce, 0);
	}
	/**
	 * The text is read once here, so later document edits are not seen. Lexing starts at start in
	 * state none, while token offsets still count from the start of the document.
	 */
	public TokenIterator(IncLexer lexer, boolean buildAllAtOnce, int start) throws BadLocationException {
		tokens = new ArrayList<Token>();
		text = lexer.getDocument().getText(0, lexer.getDocument().getLength());
		this.lexer = lexer;
		pos = start;
		this.buildAllAtOnce = buildAllAtOnce;
		this.yield = ! buildAllAtOnce;
	}
    public TokenIterator(IncLexer lexer, String text, boolean buildAllAtOnce) throws BadLocationException {
        tokens = new ArrayList<Token>();
        this.text = text;
        this.lexer = lexer;
        pos = 0;
        this.buildAllAtOnce = buildAllAtOnce;
        this.yield = ! buildAllAtOnce;
    }
	/**
	 * For each character, the first blocks decide whether it extends the pending token. If it does
	 * not, they flush that token, usually setting state to none, and fall through so that the last
	 * switch can start a new token with the same character.
	 */
	protected void findTokens() {

		while(pos < text.length()) {
			// Return if iterator should return yield at the end of each token.
			// Tokens are ended twice for error tokens (e.g. Number with signature)
			if (yield && tokens.size() > 1) return;
			char ch = text.charAt(pos);
			// Leaving this block means the current character has been consumed
			charDone: {
				// If Esign token terminates
				if (state == State.Esign) {
					// Example "1e-5": buf holds "1", stack holds 'e' and sign holds '-'; the digit
					// makes buf "1e-5" in state exponent.
					if (ch>='0' && ch<='9') {
						buf.append(stack);buf.append(sign);buf.append(ch);
						state=State.exponent;
						break charDone;
					}
					else {
						// Example "1e-x" with x at pos 3: the number "1" goes to offset 0 and the
						// letter e to offset 1. The '-' becomes state minus, which the switch
						// below turns into a MINUS token at offset 2 before x is lexed.
						int length = buf.length();
						addToken(new NumberToken(pos-length-2, length, buf.toString()));
						addToken(new IdentifierToken(pos-2, 1, ""+stack));
						buf = new StringBuilder();
						if (sign=='-')
							state = State.minus;
						else {
							addToken(new SpecialCharacterToken(pos-1, 1, SpecialCharacter.PLUS));
							state = State.none;
						}
					}
				}

				// if string token terminates
				if (state==State.singleQuoteClosing || state==State.doubleQuoteClosing) {
					// A doubled quote stands for one escaped quote: in 'it''s', the second quote
					// of the pair puts the string back in singleQuote and the token continues.
					if (ch==stack) {
						buf.append(ch);
						state = state == State.singleQuoteClosing ? State.singleQuote : State.doubleQuote;
						break charDone;
					} else {
						int length = buf.length();
						// buf includes both quote characters, so for 'ab' followed by a space at
						// pos 4 the token covers offsets 0 to 3.
						addToken(new QuoteToken(pos-length, length, buf.toString()));
						buf = new StringBuilder();
						state = State.none;
					}
				}

				// States that may end here; the current character is then handled below
				switch(state) {
				// Only "[[" opens a bracket quote; a lone '[' becomes an OtherCharacterToken at
				// the previous position.
				case openSquaredBracket:
					if (ch=='[') {
						state=State.squaredBracketQuote;
						buf.append("[[");
						break charDone;
					}
					addToken(new OtherCharacterToken(pos-1, 1, '['));
					state = State.none;
					break;
				case slash:
					if (ch=='*') {
						state = State.longComment;
						buf.append("/*");
						break charDone;
					}
					addToken(new SpecialCharacterToken(pos-1, 1, SpecialCharacter.SLASH));
					state = State.none;
					break;
				case minus:
					// A second '-' starts a line comment, and a digit starts a negative number
					// whose buf keeps the sign, so "-5" becomes a single NumberToken.
					if (ch=='-') {
						state = State.simpleComment;
						buf.append("--");
						break charDone;
					}
					if (ch >= '0' && ch <= '9') {
						state = State.number;
						buf.append("-"+ch);
						break charDone;
					}
					addToken(new SpecialCharacterToken(pos-1, 1, SpecialCharacter.MINUS));
					state = State.none;
					break;
				// Point is reached from state none with an empty buf, or from number with buf
				// holding the integer digits. "1.5" continues as numberAfterPoint with buf "1.5";
				// in "1.x" the number "1" is flushed at offset 0 and the point at offset 1.
				case point:
					if (ch>='0' && ch<='9') {
						state = State.numberAfterPoint;
						buf.append("."+ch);
						break charDone;
					}
					int length = buf.length();
					if (length>0) {
						addToken(new NumberToken(pos-length-1, length, buf.toString()));
						buf = new StringBuilder();
					}
					addToken(new SpecialCharacterToken(pos-1, 1, SpecialCharacter.POINT));
					state = State.none;
					break;
				case whiteSpace:
					if (Character.isWhitespace(ch)) {
						buf.append(ch);
						break charDone;
					}
					length = buf.length();
					addToken(new WhiteSpaceToken(pos-length, length, buf.toString()));
					buf = new StringBuilder();
					state = State.none;
					break;
				case number:
				case numberAfterPoint:
				case exponent:
					// Only an integer part accepts '.', and an exponent accepts neither '.' nor
					// another 'e', so "1.2.3" gives the numbers "1.2" and ".3".
					if (state==State.number && ch=='.') {
						state = State.point;
						break charDone;
					}
					if (ch>='0' && ch<='9') {
						buf.append(ch);
						break charDone;
					}
					// The exponent letter goes into stack and not into buf, because it may turn
					// out not to belong to the number.
					if (state != State.exponent && (ch=='e' || ch=='E')) {
						state = State.E;
						stack = ch;
						break charDone;
					}
					length = buf.length();
					addToken(new NumberToken(pos-length, length, buf.toString()));
					buf = new StringBuilder();
					state = State.none;
					break;
				case E: // before sign or digit for number exponent
					if (ch>='0' && ch<='9') {
						buf.append(stack);buf.append(ch);
						state=State.exponent;
						break charDone;
					}
					if (ch=='-' || ch=='+') {
						sign=ch;
						state=State.Esign;
						break charDone;
					}
					// No exponent follows: for "12ex" the number "12" is flushed at offset 0 and
					// the letter restarts as identifier text, so the characters after it can join
					// it.
					length = buf.length();
					addToken(new NumberToken(pos-length-1, length, buf.toString()));
					buf = new StringBuilder();
					state=State.text;
					buf.append(stack);
					break;
				default:
					break;
				}

				// If identifier token terminates
				if (state == State.text) {
					if (Util.isIdentifierTail(ch)) {
						buf.append(ch);
						break charDone;
					}
					else {
						int length = buf.length();
						try {
							Keyword k = lexer.getKeyword(buf.toString().toUpperCase());
							addToken(new KeywordToken(pos-length, length, k, buf.toString()));

						} catch (IllegalArgumentException e) {
							addToken(new IdentifierToken(pos-length, length, buf.toString()));
						}
						buf = new StringBuilder();
						state = State.none;
					}
				}

				switch(state) {
				case none:
					if (Character.isWhitespace(ch)) {
						state = State.whiteSpace;
						buf.append(ch);
						break;
					}
					switch(ch) {
					case '-':
						state = State.minus;
						break;
					case '.':
						state = State.point;
						break;
					case '/':
						state = State.slash;
						break;
					case '[':
						State old = state;
						state = State.openSquaredBracket;
						break;
					case '\'':
					case '\"':
						if (ch=='\'')
							state=State.singleQuote;
						else
							state=State.doubleQuote;
						stack=ch;
						buf.append(ch);
						break;
					default:
						if (Util.isIdentifierHead(ch)) {
							buf.append(ch);
							state = State.text;
						}
						else if (ch>='0' && ch<='9') {
							buf.append(ch);
							state = State.number;
						}
						else {
							SpecialCharacter sc = SpecialCharacter.valueOf(ch);
							if (sc != null) {
								addToken(new SpecialCharacterToken(pos, 1, sc));
								break;
							}
							addToken(new OtherCharacterToken(pos, 1, ch));
						}
						// SpecialCharacter or OtherCharacterTokens here
					}
					break;
				case singleQuote:
				case doubleQuote:
					// Here we have a list of chars
					buf.append(ch);
					if ( ch == stack) {
					    state = state == State.singleQuote ? State.singleQuoteClosing : State.doubleQuoteClosing;
					}
					break;
				case simpleComment:
					switch(ch) {
					// The line break does not belong to the comment; it starts a whitespace run
					// instead.
					case '\n':
					case '\r':
					case '\f':
						int length = buf.length();
						addToken(new CommentToken(pos-length, length, buf.toString()));
						buf = new StringBuilder();
						buf.append(ch);
						state = State.whiteSpace;
						break;
					default:
						buf.append(ch);
					}
					break;
				case longComment:
					if (ch=='*' && pos < text.length()-1 && text.charAt(pos+1)=='/') {
						pos++;
						buf.append("*/");
						int length = buf.length();
						addToken(new CommentToken(pos-length+1, length, buf.toString()));
						buf = new StringBuilder();
						state = State.none;
						break;
					}
					buf.append(ch);
					break;
				case squaredBracketQuote:
					if (ch==']' && pos < text.length()-1 && text.charAt(pos+1)==']') {
						pos++;
						buf.append("]]");
						int length = buf.length();
						addToken(new QuoteToken(pos-length+1, length, buf.toString()));
						buf = new StringBuilder();
						state = State.none;
						break;
					}
					buf.append(ch);
					break;
				default:
					break;
				}
			}
			pos++;
		}

		// We have reached the end of the string, we might need some transformations:

		int length = buf.length();

		// At the end of the text, any pending token is flushed as it stands, so an unclosed
		// string, bracket quote or comment still becomes a token that reaches the end.
		switch(state) {
		case singleQuote:
		case doubleQuote:
		case singleQuoteClosing:
		case doubleQuoteClosing:
			addToken(new QuoteToken(text.length()-length, length, buf.toString()));
			break;
		case number:
		case numberAfterPoint:
		case exponent:
			addToken(new NumberToken(text.length()-length, length, buf.toString()));
			break;
		// For text ending in "1e-", this gives the number at offset 0, the identifier e at offset
		// 1 and MINUS at offset 2.
		case Esign:
			addToken(new NumberToken(text.length()-length-2, length, buf.toString()));
			addToken(new IdentifierToken(text.length()-2, 1, ""+stack));
			if (sign=='-')
				addToken(new SpecialCharacterToken(text.length()-1, 1, SpecialCharacter.MINUS));
			else
				addToken(new SpecialCharacterToken(text.length()-1, 1, SpecialCharacter.PLUS));
			break;
		case E: // before sign or digit for number exponent
			addToken(new NumberToken(text.length()-length-1, length, buf.toString()));
			addToken(new IdentifierToken(text.length()-1, 1, ""+stack));
			break;
		case minus:
			addToken(new SpecialCharacterToken(text.length()-1, 1, SpecialCharacter.MINUS));
			break;
		case point:
			if (length>0)
				addToken(new NumberToken(text.length()-length-1, length, buf.toString()));
			addToken(new SpecialCharacterToken(text.length()-1, 1, SpecialCharacter.POINT));
			break;
		case slash:
			addToken(new SpecialCharacterToken(text.length()-1, 1, SpecialCharacter.SLASH));
			break;
		case whiteSpace:
			addToken(new WhiteSpaceToken(text.length()-length, length, buf.toString()));
			break;
		case text:
			try {
				Keyword k = lexer.getKeyword(buf.toString().toUpperCase());
				addToken(new KeywordToken(text.length()-length, length, k, buf.toString()));

			} catch (IllegalArgumentException e) {
				addToken(new IdentifierToken(text.length()-length, length, buf.toString()));
			}
			break;
		case openSquaredBracket:
            addToken(new OtherCharacterToken(text.length()-1, 1, '['));
            break;
		case squaredBracketQuote:
		    addToken(new QuoteToken(text.length()-length, length, buf.toString()));
		    break;
		case simpleComment:
		case longComment:
		    addToken(new CommentToken(text.length()-length, length, buf.toString()));
		    break;
		case none:
			// does nothing
			break;
		default:
			break;
		}
		finished = true;
	}

	private void addToken(Token token) {
		tokens.add(token);
	}

	@Override
	public boolean hasNext() {
		// Keeps scanning until a token is queued or the text is used up, so a true result means
		// next has a token ready.
		while (! finished && tokens.size()==0 )
			findTokens();
		return tokens.size()!=0;
	}

	@Override
	public Token next() {
		// Returns null rather than throwing an exception when no tokens remain.
		if (tokens.size()==0) {
			if (finished)
				return null;
			findTokens();
		}
		if (tokens.size() == 0) return null;
		Token ret = tokens.get(0);
		tokens.remove(0);
		return ret;
	}

	@Override
	public void remove() {
	}

}

package com.fenrovik.exaplus.oldlexer;

import com.fenrovik.common.Util;
import com.fenrovik.exaplus.oldlexer.listener.LexerEvent;
import com.fenrovik.meta.Keyword;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.DocumentEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public class ImprovedIncLexer extends IncLexer
{
	static boolean DEBUG = false;

	public ImprovedIncLexer( Document in, List<Keyword> keywords ) {
		super( in, keywords );
	}

	public ImprovedIncLexer( Document in ) {
		super( in );
	}

	public ImprovedIncLexer( Document document, String dialect,
			List<? extends Keyword> keywords ) {
		super( document, dialect, keywords );
	}

	@Override
	public void insertUpdate( DocumentEvent e ) {
		if ( tokens == null || tokens.size() == 0 ) {
			updateTokens();
			return;
		}

		String newtext;
		try
		{
			newtext = document.getText( e.getOffset(), e.getLength() );
		} catch ( BadLocationException ee ) {
			ee.printStackTrace();
			updateTokens();
			return;
		}
		char ch[] = newtext.toCharArray();
		if ( ch.length == 0 ) {
			return;
		}

		// we must work with tokens!

		int eOffset = e.getOffset();
		// Index of the token that ends at the insert offset, so typing right after a token extends
		// that token instead of starting the next one. See getTokenIndex_VeryEndOfLastToken.
		int iEndOfLastTokenThatFinishesWithInserted = getTokenIndex_VeryEndOfLastToken( e
				.getOffset() );

		Token t = tokens.get( iEndOfLastTokenThatFinishesWithInserted );
		int tOffset = t.getOffset();
		int tLength = t.getLength();
		// Position of the insert inside token t. A value of 0 means the insert is at t's start; a
		// value of tLength means it is at t's end.
		int delta = eOffset - tOffset; // the offset we are inserting

		boolean isInsideAComment = t instanceof CommentToken;
		boolean isInsideAQuotedIdentifier = t instanceof QuoteToken
				&& ((QuoteToken) t).isSquaredBracketQuote();
		if ( isInsideAComment || isInsideAQuotedIdentifier ) // whatever the
		// offset is
		{
			if ( delta < 2 ) {
				updateTokensInsert( tOffset,
						iEndOfLastTokenThatFinishesWithInserted );
				return;
			}
			DelimitedToken dt = (DelimitedToken) t;

			if ( isInsideAComment && ((CommentToken) t).isSimple() ) {
				// a simple comment
				for ( char c : ch ) {
					switch ( c ) {
					case '\n':
					case '\r':
					case '\f':
						// a line break ends the simple comment
						updateTokensInsert( tOffset,
								iEndOfLastTokenThatFinishesWithInserted );
						return;
					}
				}
				try
				{
					// Only reached when no line break was inserted, so the simple comment grows by
					// exactly the inserted length.
					int newLengthOfT = tLength + e.getLength();
					String newSpace = getDocument().getText( tOffset,
							newLengthOfT );

					Token oldToken = dt.copy();
					dt.txt = newSpace;
					dt.length = newLengthOfT;

					changeToken( iEndOfLastTokenThatFinishesWithInserted,
							oldToken, dt );
					return;
				} catch ( BadLocationException ee ) {
					ee.printStackTrace();
					updateTokensInsert( tOffset,
							iEndOfLastTokenThatFinishesWithInserted );
					return; // error
				}

			}
			else {
				boolean isLongComment = isInsideAComment
						&& ((CommentToken) t).isLong();
				if ( isLongComment || isInsideAQuotedIdentifier ) {
					// If the insert lands before the last char, it may split or complete the
					// closing delimiter. An open (unterminated) token may swallow more text, so
					// both cases relex from t.
					if ( delta == tLength - 1 || dt.isOpen() ) {
						// the closing delimiter may be affected, lex again from this token
						updateTokensInsert( tOffset,
								iEndOfLastTokenThatFinishesWithInserted );
					}
					else if ( delta == tLength ) {
						// there's just one possibility for it: if our
						// document(!) ends with tLength, we just expand
						// the token and search for the next tokens
						if ( iEndOfLastTokenThatFinishesWithInserted == tokens
								.size() - 1 ) // we had the last token
						{
							try
							{
								// starting from the next char...
								TokenIterator it = new TokenIterator( this,
										true, tOffset + tLength );
								it.findTokens(); // gather the tokens

								tokens.addAll( it.tokens );
								fireInsertTokens(
										it.tokens,
										iEndOfLastTokenThatFinishesWithInserted + 1,
										iEndOfLastTokenThatFinishesWithInserted + 1
												+ it.tokens.size() );
								return;
							} catch ( BadLocationException ee ) {
								ee.printStackTrace();
								updateTokensInsert( tOffset,
										iEndOfLastTokenThatFinishesWithInserted );
								return;
							}
						}

						// if it's not the last token, we lex again from
						// the following token
						updateTokensInsert( tOffset + tLength,
								iEndOfLastTokenThatFinishesWithInserted + 1 );
						return;
					}
					else
					{ // we cannot predict the tokens
						try
						{
							int newLengthOfT = tLength
									+ e.getLength() /* insert */;

							String newSpace = getDocument().getText(
									tOffset, newLengthOfT );

							if ( isLongComment ) {
								// The inserted '/' follows a '*' already in the comment, which
								// closes it early.
								if ( delta > 2 && ( ch[0] == '/' && newSpace
										.charAt( delta - 1 ) == '*' ) ) // "/*|/"
								{
									updateTokensInsert( tOffset,
											iEndOfLastTokenThatFinishesWithInserted );
									return;
								}
								// The inserted text ends in '*' right before an existing '/',
								// which also forms a terminator.
								if ( ( ch[ch.length - 1] == '*' && newSpace
										.charAt( delta + ch.length ) == '/' ) ) {
									updateTokensInsert( tOffset,
											iEndOfLastTokenThatFinishesWithInserted );
									return;
								}
								for ( int i = 0; i < ch.length - 1; i++ ) {
									if ( ch[i] == '*' && ch[i + 1] == '/' ) {
										// we have created */ -- it's over
										// now...
										updateTokensInsert( tOffset,
												iEndOfLastTokenThatFinishesWithInserted );
										return;
									}
								}

							}

							if ( isInsideAQuotedIdentifier )
							{
								// Same checks as for comments, with "]]" as the sequence that ends
								// the quoted identifier.
								if ( delta > 2 && ( ch[0] == ']' && newSpace
										.charAt( delta - 1 ) == ']' ) ) // "]|]"
								{
									updateTokensInsert( tOffset,
											iEndOfLastTokenThatFinishesWithInserted );
									return;
								}
								if ( ( ch[ch.length - 1] == ']' && newSpace
										.charAt( delta + ch.length ) == ']' ) ) {
									updateTokensInsert( tOffset,
											iEndOfLastTokenThatFinishesWithInserted );
									return;
								}
								// [ab]cd]e]f => [ab]] -- it's over
								for ( int i = 0; i < ch.length - 1; i++ ) {
									if ( ch[i] == ']' && ch[i + 1] == ']' ) {
										// we have created ]] -- it's over
										// now... again
										updateTokensInsert( tOffset,
												iEndOfLastTokenThatFinishesWithInserted );
										return;
									}
								}

							}

							// No delimiter was touched, so the token just widens by the inserted
							// length and later tokens shift.
							Token oldToken = dt.copy();
							dt.txt = newSpace;
							dt.length = newLengthOfT;

							changeToken( iEndOfLastTokenThatFinishesWithInserted,
									oldToken, dt );
							return;
						} catch ( BadLocationException ee ) {
							updateTokensInsert( tOffset,
									iEndOfLastTokenThatFinishesWithInserted );
							return; // error
						}
					}
				}
				else {
					updateTokensInsert( tOffset,
							iEndOfLastTokenThatFinishesWithInserted );
				}
				return;

			}
		}
		else if ( t instanceof QuoteToken ) {
			// An insert on the opening quote or past the closing quote changes token boundaries.
			if ( delta < 1 || delta >= tLength ) {
				updateTokensInsert( tOffset,
						iEndOfLastTokenThatFinishesWithInserted );
				return;
			}
			QuoteToken qt = (QuoteToken) t;
			char quote = qt.getQuoteChar();
			// The char before the insert is a quote, so inserted text could pair with it into an
			// escaped quote or end the string.
			if ( delta > 1 && qt.toString().charAt( delta - 1 ) == quote ) {
				updateTokensInsert( tOffset,
						iEndOfLastTokenThatFinishesWithInserted );
				return;
			}
			int posInside = 0;
			int consequentNumber = 0;
			// This is set when a run of inserted quotes reaches an even count in a way that could
			// pair with neighbouring text. Such a case is relexed instead of just extending the
			// string.
			boolean oddEvenSuite = false;
			for ( char c : ch ) {
				if ( c == quote ) {
					consequentNumber++;
					// an even quote count reached on a quote that does not
					// follow another quote
					if ( ( consequentNumber & 1 ) == 0 && posInside == 0 )
					{
						oddEvenSuite = true;
					}
					posInside++;
				}
				else {
					posInside = 0;
				}
			}
			// An odd number of inserted quotes always changes where the string ends.
			if ( consequentNumber % 2 != 0 ) {
				// there is a quote inside the string
				updateTokensInsert( tOffset,
						iEndOfLastTokenThatFinishesWithInserted );
				return;
			}
			else {
				if ( oddEvenSuite ) {
					updateTokensInsert( tOffset,
							iEndOfLastTokenThatFinishesWithInserted );
					return;
				}
				try
				{
					int newLengthOfT = t.getLength() + e.getLength();
					String newSpace = getDocument().getText( tOffset,
							newLengthOfT );

					Token oldToken = qt.copy();
					qt.txt = newSpace;
					qt.length = newLengthOfT;

					changeToken( iEndOfLastTokenThatFinishesWithInserted,
							oldToken, qt );
					return;
				} catch ( BadLocationException ee ) {
					ee.printStackTrace();
					updateTokensInsert( tOffset,
							iEndOfLastTokenThatFinishesWithInserted );
					return; // error
				}

			}
		}
		else if ( t instanceof WhiteSpaceToken ) {
			WhiteSpaceToken wt = (WhiteSpaceToken) t;

			// Whitespace grows in place only if every inserted char is whitespace; otherwise a new
			// token starts.
			for ( char c : ch ) {
				if ( !Character.isWhitespace( c ) ) {
					// all the characters typed should be the part of the
					// whitespace!
					updateTokensInsert( tOffset,
							iEndOfLastTokenThatFinishesWithInserted );
					return;
				}
			}
			try
			{
				int newLengthOfT = tLength + ch.length;
				String newSpace = getDocument().getText( tOffset,
						newLengthOfT );

				Token oldToken = wt.copy();
				wt.length = newLengthOfT;
				wt.space = newSpace;

				changeToken( iEndOfLastTokenThatFinishesWithInserted,
						oldToken, wt );
				return;
			} catch ( BadLocationException ee ) {
				ee.printStackTrace();
				updateTokensInsert( tOffset,
						iEndOfLastTokenThatFinishesWithInserted );
				return; // error
			}
		}
		else if ( t instanceof IdentifierToken || t instanceof KeywordToken )
		{
			// A '+', '-' or digit typed next to a token starting with "e" or "E" may turn the previous
			// number plus this token into a float like 1e+5, so lexing restarts one token earlier.
			if ( ( tLength == 1 || delta == 1 )
					&& ( ( ch[0] == '-' || ch[0] == '+' ) || ch[0] >= '0'
							&& ch[0] <= '9' )
					&& t.toString().regionMatches( true, 0, "e", 0, 1 ) ) {
				// possible case: inserting '+'/'-' or a digit after 'e',
				// the former token may start a float
				updateTokensInsert(
						tokens.get(
								Math.max(
										iEndOfLastTokenThatFinishesWithInserted - 1,
										0 ) ).getOffset(),
						Math.max(
								iEndOfLastTokenThatFinishesWithInserted - 1,
								0 ) );
				return;
			}

			// Text inserted before the first char may merge with the previous token.
			if ( delta == 0 ) // insert adds something at the beginning of
			// the token
			{
				updateTokensInsert( tOffset,
						iEndOfLastTokenThatFinishesWithInserted );
				return;
			}
			for ( char c : ch ) {
				if ( !Util.isIdentifierTail( c ) ) { // full string is the
					// part of the
					// token
					updateTokensInsert( tOffset,
							iEndOfLastTokenThatFinishesWithInserted );
					return;
				}
			}
			try
			{
				int newLengthOfT = t.getLength() + e.getLength();
				String newText = getDocument().getText( tOffset,
						newLengthOfT );
				try
				{
					// getKeyword signals a non-keyword by throwing IllegalArgumentException. The
					// catch below handles the identifier case, so the token class may flip either
					// way.
					Keyword k = getKeyword( newText.toUpperCase() );
					// oh boy, our token is a keyword
					if ( t instanceof KeywordToken ) {
						// and it was a keyword before, all is good, nice
						// and easy
						Token oldToken = t.copy();
						((KeywordToken) t).identifier = newText;
						((KeywordToken) t).keyword = k;
						((KeywordToken) t).length = newLengthOfT;
						changeToken( iEndOfLastTokenThatFinishesWithInserted,
								oldToken, t );
					}
					else {
						// it is a keyword now, and was an identifier
						// before
						replaceToken( iEndOfLastTokenThatFinishesWithInserted,
								t, new KeywordToken( tOffset,
										newLengthOfT, k, newText ) );
					}
				} catch ( IllegalArgumentException ee ) {
					if ( t instanceof KeywordToken ) {
						// it is an identifier now, and was a keyword before
						replaceToken(
								iEndOfLastTokenThatFinishesWithInserted,
								t,
								new IdentifierToken( tOffset,
										newLengthOfT, newText ) );
					}
					else {
						// yay, still an identifier! the simplest case
						Token oldToken = t.copy();
						((IdentifierToken) t).identifier = newText;
						((IdentifierToken) t).length = newLengthOfT;
						changeToken( iEndOfLastTokenThatFinishesWithInserted,
								oldToken, t );
					}
				}
				return;
			} catch ( BadLocationException ee ) {
				ee.printStackTrace();
				updateTokensInsert( tOffset,
						iEndOfLastTokenThatFinishesWithInserted );
				return; // error
			}
		}
		else if ( t instanceof SpecialCharacterToken ) {
			SpecialCharacterToken sc = (SpecialCharacterToken) t;
			switch ( sc.getSpecialCharacter() ) {
			case POINT:
				// A sign or digit after '.' may form a float like 12.5, so lexing restarts at the
				// token before the point.
				if ( ch[0] == '+' || ch[0] == '-' || ch[0] >= '0'
						&& ch[0] <= '9' ) {
					// possible case: sign or digit inserted after '.',
					// so lex again from the integer part of the number
					int prevNumStart = Math
							.max( iEndOfLastTokenThatFinishesWithInserted - 1,
									0 );
					updateTokensInsert(
							tokens.get( prevNumStart ).getOffset(),
							prevNumStart );
					return;
				}
				break;
			case PLUS:
			case MINUS:
				if ( ch[0] >= '0' && ch[0] <= '9' ) {
					// possible case: digit inserted after 1e+ / 1e-
					int prevNumStart = Math
							.max( iEndOfLastTokenThatFinishesWithInserted - 2,
									0 );
					updateTokensInsert(
							tokens.get( prevNumStart ).getOffset(),
							prevNumStart );
					return;
				}
				break;
			}
		}

		updateTokensInsert( tOffset, iEndOfLastTokenThatFinishesWithInserted );
	}

	private void changeToken( int i, Token oldToken, Token newToken ) {

		// All tokens right of i shift by the length change, so offsets stay contiguous for
		// sanityCheck.
		int diff = newToken.getLength() - oldToken.getLength();
		// fix all the offsets to the right from token i
		if ( diff != 0 ) {
			for ( int j = i + 1, s = tokens.size(); j < s; j++ ) {
				tokens.get( j ).translate( diff );
			}
		}
		fireContentChanged( oldToken, newToken, i );
	}

	private void replaceToken( int i, Token oldToken, Token newToken ) {
		int diff = newToken.getLength() - oldToken.getLength();
		// The new token object takes slot i, unlike changeToken, which mutates the existing one.
		tokens.set( i, newToken );
		// fix all the offsets to the right from token i
		if ( diff != 0 ) {
			for ( int j = i + 1, s = tokens.size(); j < s; j++ ) {
				tokens.get( j ).translate( diff );
			}
		}
		fireReplaceTokens( oldToken, newToken, i );
	}

	/**
	 *
	 * @param offOfNewToken
	 *            the offset from which the document is lexed again.
	 * @param iEndOfLastTokenThatFinishesWithInserted
	 *            the index of the first token that may be replaced by the
	 *            newly lexed tokens.
	 */
	private void updateTokensInsert( int offOfNewToken,
			int iEndOfLastTokenThatFinishesWithInserted ) {

		try
		{
			TokenIterator piter = new TokenIterator( this, false, offOfNewToken );
			int totalLen = document.getLength();
			Token lastTokenThisToken = tokens.get( tokens.size() - 1 );
			// how much the document length differs from the length covered by the old tokens
			int lengthLastTokensDelta = totalLen
					- ( lastTokenThisToken.getOffset() + lastTokenThisToken
							.getLength() );

			// just to spare time, we shall find something to be replaced with
			// the accuracy. When one token has found a space in the tokens that
			// it can be inserted in, we consider the thing as done.

			int replaceTokensStart = iEndOfLastTokenThatFinishesWithInserted;

			int oldTokenToConsider = getTokenIndex( offOfNewToken );
			Token oldTokTested = tokens.get( oldTokenToConsider );

			boolean tokenFound = false;
			List<Token> deletedTokens = new ArrayList<Token>();
			List<Token> insertedTokens = new ArrayList<Token>();

			// Lexing from the edit point stops at the first new token that sits at an old token's
			// shifted offset and is similar to it. From there on, old and new tokens are taken to
			// agree, so only the region in between is replaced.
			while ( piter.hasNext() ) {
				Token newTok = piter.next();

				// Old tokens that start before the new token, once shifted, are passed over by the
				// new lexing and count as deleted.
				while ( oldTokTested != null
						&& oldTokTested.getOffset() + lengthLastTokensDelta < newTok
						.getOffset() ) {
					deletedTokens.add( oldTokTested );
					oldTokenToConsider++;
					if ( tokens.size() == oldTokenToConsider ) // till the end
					{
						oldTokTested = null;
					}
					else {
						oldTokTested = tokens.get( oldTokenToConsider );
					}
				}

				if ( oldTokTested != null
						&& oldTokTested.getOffset() + lengthLastTokensDelta == newTok
						.getOffset()
						&& newTok.similar( oldTokTested ) ) {
					tokenFound = true;
					break; // now we know that we've found the token
				}
				insertedTokens.add( newTok );
			}

			// No resync point was found, so every remaining old token up to the end is replaced.
			if ( !tokenFound ) {
				// just add all the rest old tokens to the list of deleted
				// ones
				for ( int i = oldTokenToConsider; i < tokens.size(); i++ ) {
					deletedTokens.add( tokens.get( i ) );
				}
			}

			// there could be the simplest thing when
			// deleted/added lists start
			// with the same items.
			while ( deletedTokens.size() > 0 && insertedTokens.size() > 0
					&& deletedTokens.get( 0 )
					.similar( insertedTokens.get( 0 ) ) ) {
				deletedTokens.remove( 0 );
				insertedTokens.remove( 0 );
				replaceTokensStart++;
			}

			if ( DEBUG ) {
				for ( Token tokenX : deletedTokens ) {
					System.out.print( "[" + tokenX + "]" );
				}
				System.out.print( " -> " );
				for ( Token tokenX : insertedTokens ) {
					System.out.print( "[" + tokenX + "]" );
				}
				System.out.println();
			}

			// fix all the offsets to the right
			for ( int j = replaceTokensStart + deletedTokens.size(); j < tokens
					.size(); j++ ) {
				tokens.get( j ).translate( lengthLastTokensDelta );
			}

			// and one more simple thing
			if ( deletedTokens.size() == 1
					&& insertedTokens.size() == 1
					&& deletedTokens.get( 0 ).getClass()
					.equals( insertedTokens.get( 0 ).getClass() ) ) {
				Token delTok = deletedTokens.get( 0 );
				Token insTok = insertedTokens.get( 0 );

				Token takesValuesOf = delTok.copy();
				delTok.takeValuesOf( insTok );
				fireContentChanged( takesValuesOf, delTok, replaceTokensStart );
				return;
			}

			// Removing at the same index repeatedly deletes a run of deletedTokens.size()
			// consecutive tokens.
			for ( int i = 0; i < deletedTokens.size(); i++ ) {
				tokens.remove( replaceTokensStart );
			}
			for ( int i = 0; i < insertedTokens.size(); i++ ) {
				tokens.add( replaceTokensStart + i, insertedTokens.get( i ) );
			}

			// The event type depends on which lists are empty. If both are empty, a replace event
			// with empty lists is fired.
			if ( deletedTokens.size() == 0 ) {
				fireInsertTokens( insertedTokens, replaceTokensStart,
						replaceTokensStart + insertedTokens.size() );
			}
			else if ( insertedTokens.size() == 0 ) {
				fireRemoveTokens( deletedTokens, replaceTokensStart,
						replaceTokensStart + deletedTokens.size() );
			}
			else {
				fireReplaceTokens( deletedTokens,
						insertedTokens, replaceTokensStart,
						replaceTokensStart + deletedTokens.size(),
						replaceTokensStart + insertedTokens.size() );
			}

		} catch ( BadLocationException e ) {
			e.printStackTrace();
		}
	}

	private int getTokenIndex_VeryEndOfLastToken( int offset ) {

		// Offset 0 has no token before it to extend.
		if ( offset == 0) {
			return 0;
		}

		Token last = tokens.get( tokens.size() - 1 );
		// Appending at the document end extends the last token.
		if ( offset >= last.getOffset() + last.getLength() ) {
			// if it is really the very end of the last one
			return tokens.size() - 1;
		}
		else {
			int i;
			i = getTokenIndex( offset );
			// we claim that (offset) does not belong to this token, but to the
			// previous one
			if ( tokens.get( i ).getOffset() == offset ) {
				return i - 1;
			}
			return i;
		}
	}

	@Override
	public synchronized void removeUpdate(DocumentEvent e) {
		if ( tokens == null || tokens.size() == 0) {
			// there are no tokens at all. What do we have to remove??!
			updateTokens();
			return;
		}
		if ( e.getLength() == 0 )
		 {
			return;
		}

		int eOffset = e.getOffset();
		int indexFirstTokenInserted = getTokenIndex( eOffset );
		Token first = tokens.get( indexFirstTokenInserted );
		int firstOffset = first.getOffset();
		int deltaOffset = eOffset - firstOffset;

		// Removing near the start of a token may join pieces of a float such as "1.", "e" or "+",
		// so lexing restarts at the float's first token when one is found.
		if ( deltaOffset < 2 && indexFirstTokenInserted > 0 ) {
			try
			{
				int startFloat = startOfFloat( eOffset,
						indexFirstTokenInserted );
				if ( startFloat != -1 ) {
					updateTokensRemoved( startFloat );
					return;
				}

			} catch ( BadLocationException e1 ) {
				updateTokens();
				return;
			}
		}
		// Removing at a token's start may merge it with the previous token, so relexing starts one
		// token earlier.
		if ( deltaOffset == 0 ) {
			int prevTokenIndex = Math.max( 0,
					indexFirstTokenInserted - 1 );
			updateTokensRemoved( prevTokenIndex );
		}
		else {
			updateTokensRemoved( indexFirstTokenInserted );
		}
	}

	private int startOfFloat( int eOffset, int indexFirstTokenInserted )
			throws BadLocationException {
		// check if we don't have a float number before the current one
		int possibleFloatStart = possibleFloatStart( indexFirstTokenInserted );
		if ( possibleFloatStart == -1 ) {
			return -1;
		}

		TokenIterator ti = new TokenIterator( this, false,
				tokens.get( possibleFloatStart ).getOffset() );

		Token t = ti.next();
		// we can go as if zero lengths are ok here (sometimes, they can be
		// when the document is whitened up
		// ex. 100.drop down
		if ( t.getOffset() + t.getLength() >= eOffset ) {
			return possibleFloatStart;
		}
		else {
			return -1;
		}
	}

	/**
	 * Looks back from indexEndNum for "n." , "n e +/-" or "n e" and returns the index of the
	 * leading number, or -1. The caller guarantees indexEndNum >= 1.
	 */
	private int possibleFloatStart( int indexEndNum ) {
		Token tEndNum = tokens.get( indexEndNum - 1 );
		if ( tEndNum instanceof SpecialCharacterToken ) {
			SpecialCharacterToken ict1 = (SpecialCharacterToken) tEndNum;
			if ( ict1.getSpecialCharacter() == SpecialCharacter.POINT ) {
				if ( indexEndNum < 2 ) {
					return -1;
				}
				Token tStartNum = tokens.get( indexEndNum - 2 );
				if ( !(tStartNum instanceof NumberToken) ) {
					return -1;
				}
				if ( !((NumberToken) tStartNum).isInteger() ) {
					return -1;
				}
				return indexEndNum - 2;
			}
			else if ( ict1.getSpecialCharacter() == SpecialCharacter.MINUS
					|| ict1.getSpecialCharacter() == SpecialCharacter.PLUS ) {
				if ( indexEndNum < 3 ) {
					return -1;
				}

				// 123e+ / 123e-
				if ( tokens.get( indexEndNum - 2 ) instanceof IdentifierToken
						&& tokens.get( indexEndNum - 2 ).toString().equalsIgnoreCase( "e" ) ) {
					Token tStartNum = tokens.get( indexEndNum - 3 );
					if ( !(tStartNum instanceof NumberToken) ) {
						return -1;
					}

					NumberToken nt = (NumberToken) tStartNum;
					if ( !nt.isDecimal() ) {
						return -1;
					}
					return indexEndNum - 3;
				}
			}
		}
		if ( tEndNum instanceof IdentifierToken
				&& tEndNum.toString().equalsIgnoreCase( "e" ) ) { // [e]345
			if ( indexEndNum < 2 ) {
				return -1;
			}
			Token tStartNum = tokens.get( indexEndNum - 2 );

			// 345e only between numbers
			if ( !(tStartNum instanceof NumberToken) ) {
				return -1;
			}
			if ( !((NumberToken) tStartNum).isDecimal() ) {
				return -1;
			}

			return indexEndNum - 2;
		}

		return -1;
	}

	private void updateTokensRemoved( int iFirstDeleted ) {
		// just the same but let's pass the offset
		updateTokensInsert( tokens.get( iFirstDeleted ).getOffset(), iFirstDeleted );
	}

	@Override
	protected void fireInsertTokens( LexerEvent event ) {
		sanityCheck();
		super.fireInsertTokens( event );
	}

	@Override
	protected void fireContentChanged( LexerEvent event ) {
		sanityCheck();
		super.fireContentChanged( event );
	}

	@Override
	protected void fireRemoveTokens( LexerEvent event ) {
		sanityCheck();
		super.fireRemoveTokens( event );
	}

	@Override
	protected void fireReplaceTokens( LexerEvent event ) {
		sanityCheck();
		super.fireReplaceTokens( event );
	}

	/**
	 * Invariant checked before every event: tokens tile the document with no gaps or overlaps,
	 * each offset equals the sum of the preceding lengths, and the total equals the document
	 * length.
	 */
	protected void sanityCheck() {
		int sum = 0;
		for ( Token token : tokens ) {
			if ( token.getOffset() != sum ) {
				throw new RuntimeException( "Insane state. Token " + token + " has offset "
						+ token.getOffset() + " but should be at position " + sum );
			}
			sum += token.getLength();
		}
		if ( sum != getDocument().getLength() ) {
			throw new RuntimeException(
					"Tokens take not enough length to fill the document" );
		}
	}
}

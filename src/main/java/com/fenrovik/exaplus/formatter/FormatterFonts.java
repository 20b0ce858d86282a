/*
 * Tells how many display columns, 1 or 2, a character takes for each kind of output target through
 * uniSize. CONSOLE uses fixed code-point ranges, HALF_WIDTH always returns 1, and GUI measures
 * glyphs of a 12-point monospaced font against the width of '.'. The MS932, MS936, MS949 and MS950
 * constants first pass a small set of characters as width 1. For any other character they build a
 * table on first use from their own name taken as a charset: a character that this charset encodes
 * counts as 2 columns, and any other counts as 1.
 */
package com.fenrovik.exaplus.formatter;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Toolkit;
import java.io.UnsupportedEncodingException;

public enum FormatterFonts {
	CONSOLE {
		@Override
		public int uniSize( char c ) {

			// Characters up to 680, the listed ranges and the one listed code point count as 1,
			// and everything else counts as 2.
			if ( c <= 680  ) {
				return 1;
			} else if ( c>='\u1e00' && c<='\u1ef9' ) {
				return 1;
			} else if ( c>='\uff61' && c<='\uff9f' ) {
				return 1;
			} else if ( c>='\uffa0' && c<='\uffdc' ) {
				return 1;
			} else if ( c>='\uffe8' && c<='\uffee' ) {
				return 1;
			} else if ( c=='\u20ac' ) {
				return 1;
			} else {
				return 2;
			}
		}
	},
	
	MS932 {
		@Override
		public int uniSize( char c ) {
			if ( c<= 127 ) {
				return 1;
			} else if ( c>='\uff61' && c<='\uff9f' ) {
				return 1;
			} else {
				// Builds the 65536-entry table lazily on the first character above the fast path;
				// this.toString() gives the constant's name, which is used as the charset name.
				if (allowed == null) {
					buildAllowed(this.toString());
				}
				// A character the charset cannot encode is counted as 1 column, and an encodable
				// one as 2.
				if ( allowed[c] != true ) {
					return 1;
				} else {
					return 2;
				}
			}
		}
	},
	MS936 {
		@Override
		public int uniSize( char c ) {
			if ( c<= 127 ) {
				return 1;
			} else if ( 
							c=='\u0101' ||
							c=='\u00e1' ||
							c=='\u01ce' ||
							c=='\u00e0' ||
							c=='\u0113' ||
							c=='\u00e9' ||
							c=='\u011b' ||
							c=='\u00e8' ||
							c=='\u00ea' ||
							c=='\u012b' ||
							c=='\u00ed' ||
							c=='\u01d0' ||
							c=='\u00ec' ||
							c=='\u014d' ||
							c=='\u00f3' ||
							c=='\u01d2' ||
							c=='\u00f2' ||
							c=='\u016b' ||
							c=='\u00fa' ||
							c=='\u01d4' ||
							c=='\u00f9' ||
							c=='\u01d6' ||
							c=='\u01d8' ||
							c=='\u01da' ||
							c=='\u01dc' ||
							c=='\u00fc' ||
							c=='\u20ac' ||
							c=='\u0144' ||
							c=='\u0148' ||
							c=='\u0251' ||
							c=='\u0261'
			) {
				return 1;
			} else {
				if (allowed == null) {
					buildAllowed(this.toString());
				}
				if ( allowed[c] != true ) {
					return 1;
				} else {
					return 2;
				}
			}
		}
	},
	MS949 {
		@Override
		public int uniSize( char c ) {
			if ( c<= 127 ) {
				return 1;
			} else {
				if (allowed == null) {
					buildAllowed(this.toString());
				}
				if ( allowed[c] != true ) {
					return 1;
				} else {
					return 2;
				}
			}
		}
	},
	MS950 {
		@Override
		public int uniSize( char c ) {
			if ( c<= 127 ) {
				return 1;
			} else {
				if (allowed == null) {
					buildAllowed(this.toString());
				}
				if ( allowed[c] != true ) {
					return 1;
				} else {
					return 2;
				}
			}
		}
	},
	HALF_WIDTH {
		@Override
		public int uniSize( char c ) {
			// everything takes the same space as an english character
			return 1;
		}
	},
	
	/**
	 * the most sophisticated: performs a font-analysis
	 */
	GUI {
		Font font = null;
		FontMetrics fontMetrics = null;
		int smallSize = -1;
		
		@Override
		public int uniSize( char c ) {
			if ( font == null ) {
				// Font and metrics are set up on the first call and reused afterwards; smallSize
				// is the width of '.' and serves as the one-column reference.
				font = new Font(Font.MONOSPACED, Font.PLAIN, 12);
				fontMetrics = Toolkit.getDefaultToolkit().getFontMetrics(font);
				smallSize = fontMetrics.charWidth('.');
			}
			// Any glyph wider than '.' counts as 2 columns, so equal or narrower glyphs count as
			// 1.
			if ( fontMetrics.charWidth(c) > smallSize) {
				return 2;
			} else {
				return 1;
			}
		}
	},
	;
	
	/**
	 * Each constant has its own table, filled by buildAllowed and indexed by char value.
	 */
	boolean allowed[] = null;
	
	public abstract int uniSize( char c );
	
	/** Marks each char that the given charset can encode (not replaced by '?'). */
	protected void buildAllowed( String chSt ) {
		allowed = new boolean[65536];
		for (int i=0; i<allowed.length; i++) {
			try {
				// A char whose encoding starts with '?' is taken as unmappable, except '?' itself,
				// and an unsupported charset name marks every entry false.
				byte[] ch = (((char)i)+"").getBytes( chSt );
				allowed[i] = ((ch[0] != '?') || (i=='?'));
			} catch (UnsupportedEncodingException e ) {
				allowed[i] = false;
			}
		}
	}
	
	
     
}

/*
 * Reads the spool row separator parameter from a CommandParser's character buffer. It matches
 * MANUAL plus a quoted text, CRLF, AUTO, LF or CR case-insensitively, moves the parser position
 * past the match and returns a RowSeparator. The enum supplies each type's separator text.
 */
package com.fenrovik.exaplus.commands.parser;

import com.fenrovik.common.commands.parser.CommandParser;
import com.fenrovik.common.commands.parser.ParameterDefinition;
import com.fenrovik.common.commands.parser.SyntaxException;
import com.fenrovik.common.multilang.I18nHandler;

public class SpoolRowSeparatorParameterDefinition implements ParameterDefinition {

	public static SpoolRowSeparatorParameterDefinition SPOOL_ROW_SEPARATOR_PARAMETER_DEFINITION = new SpoolRowSeparatorParameterDefinition();
	
	/**
	 * ENUM for different row separator types
	 */
	public static enum RowSeparatorTyp {
		LF("\n"), 
		CR("\r"), 
		CRLF("\r\n"),
		/**
		 * AUTO takes the line separator of the running JVM, read once when the enum is
		 * initialized.
		 */
		AUTO(System.getProperty("line.separator")),
		MANUAL(null);
		
		final String separator;
		
		RowSeparatorTyp(String separator) {
			this.separator=separator;
		}
		
		public String getSeparator() {
			return separator;
		}
		
	}
	
	@Override
	public Object readParameter(CommandParser parser) throws SyntaxException {
		// The bound makes sure six characters remain before reading; the upper-case enum name is
		// compared with the upper-cased input.
		if (parser.pos<parser.highIndex-5 && new String(parser.chrs, parser.pos, 6).toUpperCase().equals(RowSeparatorTyp.MANUAL.toString()) ) {
			parser.pos=parser.pos+6;
			parser.jumpSpace(true);
			String manual=parser.readQuote(true, I18nHandler.i18n.tr("{0} needs quoting.", "manual row separator"));
			return new RowSeparator(manual);
		}
		
		// Four-character names are tried before two-character ones, so CRLF is not read as CR with
		// LF left over.
		if (parser.pos<parser.highIndex-3) {
			String t= new String(parser.chrs, parser.pos, 4).toUpperCase();
			if (t.equals(RowSeparatorTyp.CRLF.toString())) {
				parser.pos=parser.pos+4;
				return new RowSeparator(RowSeparatorTyp.CRLF);
			}
			else if (t.equals(RowSeparatorTyp.AUTO.toString())) {
				parser.pos=parser.pos+4;
				return new RowSeparator(RowSeparatorTyp.AUTO);
			}
		}
		
		if (parser.pos<parser.highIndex-1) {
			String t= new String(parser.chrs, parser.pos, 2).toUpperCase();
			if (t.equals(RowSeparatorTyp.LF.toString())) {
				parser.pos=parser.pos+2;
				return new RowSeparator(RowSeparatorTyp.LF);
			}
			if (t.equals(RowSeparatorTyp.CR.toString())) {
				parser.pos=parser.pos+2;
				return new RowSeparator(RowSeparatorTyp.CR);
			}
		}
		
		// The message quotes all input from the current position to the end.
		throw new SyntaxException(parser.pos, I18nHandler.i18n.tr("{0} is not a valid spool line separator.", new String(parser.chrs, parser.pos, parser.highIndex-parser.pos)));
	}

}

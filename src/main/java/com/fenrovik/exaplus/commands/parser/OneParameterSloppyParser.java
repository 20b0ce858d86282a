package com.fenrovik.exaplus.commands.parser;

import com.fenrovik.common.Environment;
import com.fenrovik.common.commands.parser.CommandParser;
import com.fenrovik.common.commands.parser.SyntaxException;
import com.fenrovik.common.commands.parser.UnexpectedEndException;
import com.fenrovik.exaplus.multilang.I18nHandler;

/**
 * Parses a command name, which may be abbreviated, and one optional parameter. Parse mode 0
 * requires a quoted value, 1 accepts one unquoted or quoted word, 2 accepts the rest of the line.
 */
public class OneParameterSloppyParser extends CommandParser {

	
	
	final String commandName;
	
	String value=null;
	final int minCommandLen;
	
	/**
	 * Constructor
	 * @param environment
	 * @param commandName The name of the command, which should be parsed
	 * @param minCommandLen The minimal number of characters of the command name that must be given
	 * @param command The command-string which we want to parse
	 */
	public OneParameterSloppyParser(Environment environment, String commandName,int minCommandLen, String command) {
		super(environment, command);
		this.commandName=commandName;
		this.minCommandLen=minCommandLen;
	}

	
	/**
	 *  Parse command, and read everthing onto the <code>value</code> string. 
	 *  To get the value, take look at {@link #getValue()}
	 */
	public void parseCommand() throws SyntaxException {
		jumpSpace();
		
		
		//Read "command"
		if (getParseMode() == 0 || minCommandLen == commandName.length() ) {
			readString(commandName, false);
		}
		else { 
			//command could be shorter : "spl" instead of "spool"
			if (pos+minCommandLen > highIndex)
				throw new UnexpectedEndException(pos, I18nHandler.i18n.tr("Unexpected end while expecting {0}.", "\""+commandName+"\""));
			// Only the first minCommandLen characters must match, case-insensitively; e.g. with
			// "spool" and 3, "spl" fails but "spo" and "spoo" pass.
			if ( !cmd.substring(pos, pos+minCommandLen).equalsIgnoreCase(commandName.substring(0,minCommandLen)))
				throw new SyntaxException(pos, I18nHandler.i18n.tr("{0} expected.", commandName) );

			//We have at least these characters ok:
			pos=pos+minCommandLen;
			
			int i=minCommandLen;
			//Read more characters if possible 
			while (i<commandName.length() && pos<highIndex) {
				// Further name characters are consumed only while they keep matching; the first
				// mismatch stops here and is left for the value parsing.
				if ( Character.toUpperCase(commandName.charAt(i)) == Character.toUpperCase(chrs[pos]) ) {
					pos++;
					i++;
				}
				else
					break;
			}
		}
		
		jumpSpace(null,null,true,true);

		// No parameter given; value stays null.
		if (pos==highIndex)
			return;

		if (getParseMode()==2) {
			int oldPos=pos;
			try {
				// pos=-1 on failure makes the check below fall back as well.
				value=readQuote(null);
			}
			// if the rest is not one quoted value, take it unchanged as value
			catch (SyntaxException e) {pos=-1; };
			// A quoted value counts only if it ends the line; "'val' '1'" is taken unchanged as
			// the whole raw text.
			if (pos!=highIndex) {
				pos=oldPos;
				value=readAnythingBut(new char[] {}, false, true, null, true);
			}
		}
		else if (getParseMode()==1) {
			// Quote characters end the unquoted read, so "val''1" leaves orphan characters and
			// fails.
			value=readAnythingBut(new char[]{'\'','"'}, true, true, null, true);
			jumpSpace();
			if (pos!=highIndex){
				throw new SyntaxException(pos,I18nHandler.i18n.tr("Orphan characters {0}.", "'"+new String(chrs,pos,highIndex-pos)+"'"));
			}
		}
		else {
			value=readQuote(I18nHandler.i18n.tr("{0} needs quoting.", commandName));
		}
	}

	/**
	 * Returns the parsed parameter value, or null if none was given.
	 */
	public String getValue() {
		return value;
	}

}

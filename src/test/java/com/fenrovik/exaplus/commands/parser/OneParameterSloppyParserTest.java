/*
 * JUnit tests for OneParameterSloppyParser with the command name sloppy in each parse mode. Mode 1
 * takes a plain or fully quoted value and rejects stray or unbalanced quotes, mode 2 takes
 * anything, and mode 0 requires quoting. The helpers each build a fresh parser with a null
 * environment and a minimal length of 6.
 */
package com.fenrovik.exaplus.commands.parser;

import com.fenrovik.common.commands.parser.SyntaxException;

import java.io.IOException;

import junit.framework.TestCase;

public class OneParameterSloppyParserTest extends TestCase{
	
	public void testCommandParser() throws SyntaxException, IOException {
		
		
		
		String[] okCommands = new String[] {
				"sloppy val1",
				"sloppy val_1",
				"sloppy \"val_1\"",
				"sloppy 'val_1'",
				"sloppy val1",
				"sloppy 'val_1'",
				"sloppy 'val 1'",
				"sloppy val 1"
		};
		
		String[] failCommands = new String[] {
				"sloppy val''1", //Mode 0 or 1 only!!!
				"sloppy 'val 1",
				"sloppy \"val",
		};
	
		
		for (int i=0; i<okCommands.length;i++) {
			checkCommand(okCommands[i],1);
		}
		

		for (int i=0; i<failCommands.length;i++) {
			expectError(failCommands[i],1);
		}

		// Mode 2 accepts the embedded quotes that mode 1 rejected, while mode 0 refuses the
		// unquoted value.
		checkCommand("sloppy val''1",2);
		expectError("sloppy val1",0);
		
		checkValue("sloppy val''1","val''1",2);

		// When the whole rest is one quoted value it is unquoted, with the doubled quote
		// collapsing to one; when text follows the first quote, the rest is kept unchanged.
		checkValue("sloppy 'val''1'","val'1",2);
		checkValue("sloppy 'val' '1'","'val' '1'",2);
		checkValue("sloppy \"val\" \"1\"","\"val\" \"1\"",2);

	}
	
	public void testValues() {
		String[] okCommands = new String[] {
				"sloppy val1",
				"sloppy val_1",
				"sloppy \"val_1\"",
				"sloppy 'val_1'",
				"sloppy 'val_1'",
				"sloppy 'val 1'",
		};
		
		
		String[] expectedValues= new String[] {
				"val1",
				"val_1",
				"val_1",
				"val_1",
				"val_1",
				"val 1",
		};

		//Test that the extracted value fit to the given values 
		for (int i=0; i<okCommands.length;i++) {
			checkValue(okCommands[i],expectedValues[i],1);
		}
		
		
		
	}

	
	
	/*
	 * Test for Command, where the command can given as short version:
	 * "spl" insead of "spool"
	 */
	public void testShorterCommand() throws SyntaxException {

		// Minimal lengths 3, 4 and 5, each with the command cut to exactly that many letters (e.g.
		// slo for 3), all parse.
		for (int i=3; i<6;i++) {
			OneParameterSloppyParser parser=new OneParameterSloppyParser(null,"sloppy",i,"sloppy".substring(0, i)+" val");
			parser.setParseMode(1);
			
			
			parser.parseCommand();
			assertEquals("val", parser.getValue());
		}
		
		//command shorter than the minimal length must fail
		for (int i=3; i<5;i++) {
			// Here the minimal length is one more than the letters given, e.g. 4 against slo, so
			// parsing must throw.
			OneParameterSloppyParser parser=new OneParameterSloppyParser(null,"sloppy",i+1,"sloppy".substring(0, i)+" val");
			parser.setParseMode(1);
			
			try {
				parser.parseCommand();
				//This will not proceed! 
				assertTrue(false);
			}
			catch (SyntaxException e) {
				//nice
			}
		}
		
		
		
		
		
		
	}
	
	public void checkCommand(String cmd, int parseMode) {
		try {
			OneParameterSloppyParser parser= new OneParameterSloppyParser(null, "sloppy", 6, cmd);
			parser.setParseMode(parseMode);
			parser.parseCommand();
		}
		catch (SyntaxException e) {
			e.printStackTrace();
			assertTrue(cmd,false);
		}
	}
	public void expectError(String cmd, int parseMode) {
		try {
			OneParameterSloppyParser parser= new OneParameterSloppyParser(null, "sloppy", 6, cmd);
			parser.setParseMode(parseMode);
			parser.parseCommand();
			// The assertion error is not a SyntaxException, so it escapes the catch and fails the
			// test when parsing succeeds.
			assertTrue(cmd,false);
		}
		catch (SyntaxException e) {
		}
	}
	public void checkValue(String cmd, String expectedValue, int parseMode) {
		try {
			OneParameterSloppyParser parser= new OneParameterSloppyParser(null, "sloppy", 6, cmd);
			parser.setParseMode(parseMode);
			parser.parseCommand();
			assertEquals(cmd,expectedValue, parser.getValue());
			System.out.println(cmd+" "+expectedValue);
		}
		catch (SyntaxException e) {
			e.printStackTrace();
			assertTrue(cmd,false);
		}
	}
	
	

}

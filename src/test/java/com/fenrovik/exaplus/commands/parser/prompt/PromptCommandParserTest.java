/*
 * Drives PromptCommandParser with a null Environment and explicit parse modes 0, 1 and 2 set
 * through setParseMode. In mode 1, bare, single-quoted and double-quoted values parse with their
 * quotes stripped, while unbalanced quotes and the embedded pair in val''1 are rejected. In mode
 * 2, val''1 is accepted, a doubled quote inside single quotes collapses to one, and values made of
 * several quoted pieces come back verbatim. In mode 0, "prompt val1" is rejected. Three helpers
 * assert that parsing succeeds, that it fails, or that getValue equals an expected string.
 */
package com.fenrovik.exaplus.commands.parser.prompt;

import com.fenrovik.common.commands.parser.SyntaxException;

import java.io.IOException;

import junit.framework.TestCase;

public class PromptCommandParserTest extends TestCase {

    public void testCommandParser() throws SyntaxException, IOException {
        String[] commands = {"prompt val1",
                "prompt val_1",
                "prompt \"val_1\"",
                "prompt 'val_1'",
                "prompt val1",
                "prompt 'val_1'",
                "prompt 'val 1'",
                "prompt val 1" };
        String[] invalidCommands = {"prompt val''1",
                "prompt 'val 1",
                "prompt \"val" };

        for (int i = 0; i < commands.length; i++) {
            // Every entry must parse in mode 1, including the unquoted "prompt val 1" with its
            // inner space.
            checkCommand(commands[i], 1);
        }
        for (int i = 0; i < invalidCommands.length; i++) {
            expectError(invalidCommands[i], 1);
        }

        // The same text that is an error in mode 1 is accepted in mode 2.
        checkCommand("prompt val''1", 2);

        expectError("prompt val1", 0);

        checkValue("prompt val''1", "val''1", 2);
        // Inside single quotes the doubled quote becomes one, so 'val''1' gives val'1.
        checkValue("prompt 'val''1'", "val'1", 2);
        // With two separately quoted pieces the value stays as the raw text, quotes included.
        checkValue("prompt 'val' '1'", "'val' '1'", 2);
        checkValue("prompt \"val\" \"1\"", "\"val\" \"1\"", 2);
    }

    public void testValues() {
        String[] commands = {"prompt val1",
                "prompt val_1",
                "prompt \"val_1\"",
                "prompt 'val_1'",
                "prompt 'val_1'",
                "prompt 'val 1'" };
        // Parallel to commands: the command at index i must produce expectedValues[i] in mode 1.
        String[] expectedValues = {"val1",
                "val_1",
                "val_1",
                "val_1",
                "val_1",
                "val 1" };

        for (int i = 0; i < commands.length; i++) {
            checkValue(commands[i], expectedValues[i], 1);
        }
    }

    public void checkCommand(String command, int parseMode) {
        try {
            PromptCommandParser parser = new PromptCommandParser(null, command);
            parser.setParseMode(parseMode);
            parser.parseCommand();
        } catch (SyntaxException exception) {
            exception.printStackTrace();
            assertTrue(command, false);
        }
    }

    /**
     * The assertTrue inside the try throws an AssertionFailedError, which is not a
     * SyntaxException, so the test fails whenever parsing succeeds.
     */
    public void expectError(String command, int parseMode) {
        try {
            PromptCommandParser parser = new PromptCommandParser(null, command);
            parser.setParseMode(parseMode);
            parser.parseCommand();
            assertTrue(command, false);
        } catch (SyntaxException exception) {
            return;
        }
    }

    public void checkValue(String command, String exptectedValue, int parseMode) {
        try {
            PromptCommandParser parser = new PromptCommandParser(null, command);
            parser.setParseMode(parseMode);
            parser.parseCommand();
            // Compares the parser's value against the expected string, using the command as the
            // failure message.
            assertEquals(command, exptectedValue, parser.getValue());
            System.out.println(command + " " + exptectedValue);
        } catch (SyntaxException exception) {
            exception.printStackTrace();
            assertTrue(command, false);
        }
    }
}

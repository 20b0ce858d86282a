/*
 * Configures the shared one-parameter sloppy parser for the "prompt" command by passing the
 * keyword and the number 3; parsing and getValue are inherited.
 */
package com.fenrovik.exaplus.commands.parser.prompt;

import com.fenrovik.common.Environment;
import com.fenrovik.exaplus.commands.parser.OneParameterSloppyParser;

public class PromptCommandParser extends OneParameterSloppyParser {

    public PromptCommandParser(Environment environment, String commandLine) {
        super(environment, "prompt", 3, commandLine);
    }
}

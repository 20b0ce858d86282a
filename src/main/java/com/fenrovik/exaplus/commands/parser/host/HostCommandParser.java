/*
 * Configures the shared one-parameter sloppy parser for the "host" command by passing the keyword
 * and the number 2; all parsing is inherited.
 */
package com.fenrovik.exaplus.commands.parser.host;

import com.fenrovik.common.Environment;
import com.fenrovik.exaplus.commands.parser.OneParameterSloppyParser;

public class HostCommandParser extends OneParameterSloppyParser {
    public HostCommandParser(Environment environment, String commandLine) {
        super(environment, "host", 2, commandLine);
    }
}

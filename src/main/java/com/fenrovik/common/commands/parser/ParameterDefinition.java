package com.fenrovik.common.commands.parser;

/**
 * Reads the value of a parameter that has a syntax of its own, starting at the parser's current
 * position.
 */
public interface ParameterDefinition {

	/**
	 * Reads the value and moves the parser's position behind it.
	 */
	Object readParameter(CommandParser parser) throws SyntaxException;
}

/*
 * Stand-in for the modified jline 0.9 console library the program was written against (no registry
 * serves it), written for this project: only the members the program calls.
 */
package jline;

import java.util.List;

/** Finds the candidates for completing the line being edited (Tab). */
public interface Completor {

	/**
	 * Adds the candidates for buffer, edited at cursor, to candidates and returns the position in
	 * buffer they refer to.
	 */
	int complete(String buffer, int cursor, List candidates);
}

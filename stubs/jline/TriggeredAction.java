/*
 * Stand-in for the modified jline 0.9 console library the program was written against (no registry
 * serves it), written for this project: only the members the program calls.
 */
package jline;

import java.awt.event.ActionListener;

/**
 * Action run when its character is typed (see {@link ConsoleReader#addTriggeredAction(char, TriggeredAction)});
 * the character is then not entered by the reader itself.
 */
public interface TriggeredAction extends ActionListener {

	/** Whether the action also runs while a masked line (a password) is read; if not, the character is entered. */
	boolean allowedInMask();
}

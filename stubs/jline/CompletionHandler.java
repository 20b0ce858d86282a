/*
 * Stand-in for the modified jline 0.9 console library the program was written against (no registry
 * serves it), written for this project: only the members the program calls.
 */
package jline;

import java.io.IOException;
import java.util.List;

/** Puts the candidates a {@link Completor} found into the line being edited. */
public interface CompletionHandler {

	/**
	 * @param position the position in the line the candidates refer to, as the completor returned it
	 * @return whether the line changed
	 */
	boolean complete(ConsoleReader reader, List candidates, int position) throws IOException;
}

/*
 * Stand-in for the modified jline 0.9 console library the program was written against (no registry
 * serves it), written for this project: only the members the program calls.
 */
package jline;

import java.util.ArrayList;
import java.util.List;

/** The lines read before, walked with the cursor keys up and down. */
public class History {

	private final List<String> lines = new ArrayList<String>();
	/** The line shown; lines.size() is the new line below the last one. */
	private int index = 0;

	/** Adds line as the newest line, unless it repeats the newest one. */
	public void addToHistory(String line) {
		if (lines.isEmpty() || !lines.get(lines.size() - 1).equals(line)) {
			// Unbounded here; jline's History drops the oldest lines beyond 500.
			lines.add(line);
		}
		index = lines.size();
	}

	void moveToEnd() {
		index = lines.size();
	}

	/** Goes one line back; false at the oldest line. */
	boolean previous() {
		if (index == 0) {
			return false;
		}
		index--;
		return true;
	}

	/** Goes one line forward, to the empty new line after the newest; false there. */
	boolean next() {
		if (index >= lines.size()) {
			return false;
		}
		index++;
		return true;
	}

	String current() {
		return index < lines.size() ? lines.get(index) : "";
	}
}

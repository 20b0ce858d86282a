/*
 * Stand-in for the modified jline 0.9 console library the program was written against (no registry
 * serves it), written for this project: only the members the program calls.
 */
package jline;

/**
 * The text of the line being edited. Unlike java.lang.StringBuffer it can be subclassed, so the
 * program can keep the line elsewhere (see {@link CursorBuffer#setBuffer(StringBuffer)}).
 */
public class StringBuffer {

	private final StringBuilder text = new StringBuilder();

	public int length() {
		return text.length();
	}

	public char charAt(int index) {
		return text.charAt(index);
	}

	public StringBuffer insert(int offset, String str) {
		text.insert(offset, str);
		return this;
	}

	/** Removes the characters from start to end (exclusive). */
	public StringBuffer delete(int start, int end) {
		text.delete(start, end);
		return this;
	}

	@Override
	public String toString() {
		return text.toString();
	}
}

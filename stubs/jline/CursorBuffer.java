/*
 * Stand-in for the modified jline 0.9 console library the program was written against (no registry
 * serves it), written for this project: only the members the program calls.
 */
package jline;

/** The line being edited and the cursor in it. */
public class CursorBuffer {

	/** Position of the cursor in the buffer, 0 to its length. */
	public int cursor = 0;

	private StringBuffer buffer = new StringBuffer();

	public StringBuffer getBuffer() {
		return buffer;
	}

	/** Keeps the line in the given buffer from now on; its content becomes the current line. */
	public void setBuffer(StringBuffer buffer) {
		buffer.delete(0, buffer.length());
		buffer.insert(0, this.buffer.toString());
		this.buffer = buffer;
	}

	@Override
	public String toString() {
		return buffer.toString();
	}
}

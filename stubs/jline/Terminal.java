/*
 * Stand-in for the modified jline 0.9 console library the program was written against (no registry
 * serves it), written for this project: only the members the program calls.
 */
package jline;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;

/**
 * The terminal a {@link ConsoleReader} edits its line on: switches it into the mode the line editor
 * needs and turns what is typed into keys.
 */
public abstract class Terminal {

	/** Keys that are no character: values above the last Unicode code point. */
	static final int KEY_LEFT = 0x110000;
	static final int KEY_RIGHT = 0x110001;
	static final int KEY_UP = 0x110002;
	static final int KEY_DOWN = 0x110003;
	static final int KEY_HOME = 0x110004;
	static final int KEY_END = 0x110005;
	static final int KEY_DELETE = 0x110006;

	private CharsetDecoder decoder;

	/** Prepares the terminal for line editing; afterwards {@link #isSupported()} tells whether it can be done. */
	public abstract void initializeTerminal() throws Exception;

	/** Whether the line editor can run on this terminal; if not, lines are read as they come. */
	public abstract boolean isSupported();

	/** Called before a line is edited and after it was read. */
	void beforeReadLine() {
	}

	void afterReadLine() {
	}

	/** Columns of the terminal. */
	int getTerminalWidth() {
		return 80;
	}

	/** Charset of what is typed. */
	abstract String getInputEncoding();

	/** Name of the com.fenrovik.exaplus.formatter.FormatterFonts constant that measures the display. */
	abstract String getFontName();

	/**
	 * Reads one key: a character as its code point, a cursor or editing key as one of the KEY_
	 * values, -1 at the end of the input. Escape sequences of keys nobody handles are skipped.
	 */
	public int readVirtualKey(InputStream in) throws IOException {
		while (true) {
			int c = readCharacter(in);
			if (c != 27) {
				return c;
			}
			int introducer = readCharacter(in);
			if (introducer != '[' && introducer != 'O') {
				// Escape followed by anything else (Alt+key) is no key of the line editor.
				if (introducer == -1) {
					return -1;
				}
				continue;
			}
			// parameters (digits and ';') up to the final character
			int param = 0;
			int f = readCharacter(in);
			while (f >= '0' && f <= '9' || f == ';') {
				param = f == ';' ? 0 : param * 10 + f - '0';
				f = readCharacter(in);
			}
			switch (f) {
			case -1:
				return -1;
			case 'A':
				return KEY_UP;
			case 'B':
				return KEY_DOWN;
			case 'C':
				return KEY_RIGHT;
			case 'D':
				return KEY_LEFT;
			case 'H':
				return KEY_HOME;
			case 'F':
				return KEY_END;
			case '~':
				if (param == 1 || param == 7) {
					return KEY_HOME;
				} else if (param == 4 || param == 8) {
					return KEY_END;
				} else if (param == 3) {
					return KEY_DELETE;
				}
			}
		}
	}

	/**
	 * Reads the bytes of one character in the input encoding and returns its code point, -1 at the
	 * end of the input. Reads no byte beyond the character.
	 */
	int readCharacter(InputStream in) throws IOException {
		if (decoder == null) {
			decoder = Charset.forName(getInputEncoding()).newDecoder()
					.onMalformedInput(CodingErrorAction.REPLACE)
					.onUnmappableCharacter(CodingErrorAction.REPLACE);
		}
		return readCharacter(in, decoder, null);
	}

	/**
	 * Reads one character of the decoder's charset from in, byte by byte; the bytes read are also
	 * put into bytes if it is not null. Returns the code point, -1 at the end of the input.
	 */
	static int readCharacter(InputStream in, CharsetDecoder decoder, ByteBuffer bytes) throws IOException {
		decoder.reset();
		ByteBuffer read = ByteBuffer.allocate(16);
		CharBuffer chars = CharBuffer.allocate(2);
		while (true) {
			int b = in.read();
			if (b == -1) {
				if (read.position() == 0) {
					return -1;
				}
				// an incomplete character at the end of the input
				return 0xfffd;
			}
			if (bytes != null) {
				bytes.put((byte) b);
			}
			read.put((byte) b);
			read.flip();
			decoder.decode(read, chars, false);
			read.compact();
			if (chars.position() == 2) {
				return Character.toCodePoint(chars.get(0), chars.get(1));
			}
			if (chars.position() == 1 && !Character.isHighSurrogate(chars.get(0))) {
				return chars.get(0);
			}
			if (read.position() == read.capacity()) {
				return 0xfffd;
			}
		}
	}
}

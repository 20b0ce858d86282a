package com.fenrovik.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

/**
 * An input stream that recognises a byte-order mark at its start. The mark is skipped and tells
 * the encoding; without a mark every byte is delivered.
 */
public class UnicodeInputStream extends InputStream {

	private final PushbackInputStream in;

	private final String encoding;

	/**
	 * Reads the first bytes of in to look for a byte-order mark.
	 * @param defaultEncoding the encoding if there is no byte-order mark
	 */
	public UnicodeInputStream(InputStream in, String defaultEncoding) throws IOException {
		// Capacity 4 is the most that is ever pushed back: the longest mark is 4 bytes.
		this.in = new PushbackInputStream(in, 4);
		byte[] b = new byte[4];
		int n = 0;
		int r;
		// A single read may deliver fewer bytes than asked for. The loop stops at 4 bytes or at
		// the end of the stream, so n may be less than 4.
		while (n < 4 && (r = this.in.read(b, n, 4 - n)) > 0) {
			n += r;
		}
		int bomLength;
		if (n >= 4 && b[0] == 0 && b[1] == 0 && b[2] == (byte) 0xFE && b[3] == (byte) 0xFF) {
			encoding = "UTF-32BE";
			bomLength = 4;
		} else if (n >= 4 && b[0] == (byte) 0xFF && b[1] == (byte) 0xFE && b[2] == 0 && b[3] == 0) {
			encoding = "UTF-32LE";
			bomLength = 4;
		} else if (n >= 3 && b[0] == (byte) 0xEF && b[1] == (byte) 0xBB && b[2] == (byte) 0xBF) {
			encoding = "UTF-8";
			bomLength = 3;
		} else if (n >= 2 && b[0] == (byte) 0xFE && b[1] == (byte) 0xFF) {
			encoding = "UTF-16BE";
			bomLength = 2;
		} else if (n >= 2 && b[0] == (byte) 0xFF && b[1] == (byte) 0xFE) {
			encoding = "UTF-16LE";
			bomLength = 2;
		} else {
			encoding = defaultEncoding;
			bomLength = 0;
		}
		// Bytes read after the mark go back, so the next read delivers them. Example: FE FF
		// followed by two more bytes pushes those two back.
		if (n > bomLength) {
			this.in.unread(b, bomLength, n - bomLength);
		}
	}

	/**
	 * The encoding named by the byte-order mark, else the default encoding given.
	 */
	public String getEncoding() {
		return encoding;
	}

	@Override
	public int read() throws IOException {
		return in.read();
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		return in.read(b, off, len);
	}

	@Override
	public void close() throws IOException {
		in.close();
	}
}

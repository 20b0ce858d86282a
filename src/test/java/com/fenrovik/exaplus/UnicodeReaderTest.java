/*
 * Checks that UnicodeReader decodes a byte stream in one of two ways. A leading byte-order mark
 * picks the decoding in place of the encoding passed in. Without a mark, the encoding passed in is
 * used. The helper bytes builds the input as a mark followed by TEXT, and read drains the reader
 * into a string.
 */
package com.fenrovik.exaplus;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import junit.framework.TestCase;

public class UnicodeReaderTest extends TestCase {

	private static final String TEXT = "select '\u00e4\u20ac';";

	/** A byte-order mark wins over the given encoding and is not part of the text. */
	public void testByteOrderMark() throws IOException {
		// Decoded as ISO-8859-1, the three mark bytes would come out as extra characters, so
		// equality shows that the mark was consumed.
		assertEquals(TEXT, read(bytes(new byte[] { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF }, "UTF-8"), "ISO-8859-1"));
		assertEquals(TEXT, read(bytes(new byte[] { (byte) 0xFF, (byte) 0xFE }, "UTF-16LE"), "UTF-8"));
		assertEquals(TEXT, read(bytes(new byte[] { (byte) 0xFE, (byte) 0xFF }, "UTF-16BE"), "UTF-8"));
	}

	/** Without a mark every byte is read in the given encoding. */
	public void testNoByteOrderMark() throws IOException {
		assertEquals("\u00e4x", read("\u00e4x".getBytes("ISO-8859-1"), "ISO-8859-1"));
		// On empty input the first read already returns -1, giving "".
		assertEquals("", read(new byte[0], "UTF-8"));
	}

	private static byte[] bytes(byte[] mark, String encoding) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(mark);
		out.write(TEXT.getBytes(encoding));
		return out.toByteArray();
	}

	private static String read(byte[] data, String encoding) throws IOException {
		UnicodeReader reader = new UnicodeReader(new ByteArrayInputStream(data), encoding);
		StringBuilder sb = new StringBuilder();
		int c;
		while ((c = reader.read()) != -1) {
			// The euro sign U+20AC fits in one char, so each character of TEXT arrives as a single
			// read.
			sb.append((char) c);
		}
		reader.close();
		return sb.toString();
	}
}

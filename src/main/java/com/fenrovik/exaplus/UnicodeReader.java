package com.fenrovik.exaplus;

import com.fenrovik.common.UnicodeInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Reads a script: a byte-order mark at its start decides the encoding and is skipped; without one
 * the given encoding is used.
 */
public class UnicodeReader extends Reader {

	private final InputStreamReader reader;

	public UnicodeReader(InputStream in, String defaultEncoding) throws IOException {
		UnicodeInputStream stream = new UnicodeInputStream(in, defaultEncoding);
		// The reader decodes with the encoding the stream reports: the one the mark decided, or
		// defaultEncoding when there is none.
		reader = new InputStreamReader(stream, stream.getEncoding());
	}

	@Override
	public int read(char[] cbuf, int off, int len) throws IOException {
		return reader.read(cbuf, off, len);
	}

	@Override
	public void close() throws IOException {
		reader.close();
	}
}

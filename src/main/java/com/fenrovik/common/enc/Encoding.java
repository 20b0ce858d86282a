package com.fenrovik.common.enc;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Collection;

/**
 * Names of character encodings.
 */
public class Encoding {

	/**
	 * The canonical name of a supported encoding, so that one encoding written two ways ("utf8",
	 * "UTF-8") is named alike.
	 * @throws UnsupportedEncodingException if the name is no supported encoding
	 */
	public static String normalizeEncoding(String name) throws UnsupportedEncodingException {
		try {
			// Charset resolves aliases to the canonical name, so "utf8" and "UTF-8" both give
			// "UTF-8".
			return Charset.forName(name).name();
		} catch (IllegalArgumentException e) {
			// IllegalCharsetNameException, UnsupportedCharsetException, or a null name
			throw new UnsupportedEncodingException(name);
		}
	}

	/**
	 * The canonical names of all supported encodings, sorted.
	 */
	public static Collection<String> getEncodings() {
		// availableCharsets returns an immutable sorted map, so this key set is sorted by name and
		// cannot be modified.
		return Charset.availableCharsets().keySet();
	}
}

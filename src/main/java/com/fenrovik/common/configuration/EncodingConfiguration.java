package com.fenrovik.common.configuration;

/**
 * Encoding settings shared by the configurations.
 */
public class EncodingConfiguration {

	/**
	 * The encoding used where a configuration names none, in the spelling of
	 * {@link com.fenrovik.common.enc.Encoding#normalizeEncoding(String)}.
	 */
	public static String defaultEncoding = "UTF-8";
}

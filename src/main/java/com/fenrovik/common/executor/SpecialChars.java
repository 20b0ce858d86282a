package com.fenrovik.common.executor;

/**
 * The characters of SET DEFINE and SET ESCAPE. null means off. By default substitution is on with
 * '&amp;' and escaping is off.
 */
public class SpecialChars {

	public static final char DEFAULT_DEFINE_CHAR = '&';

	public static final char DEFAULT_ESCAPE_CHAR = '\\';

	/**
	 * Volatile, so a value set by one thread is seen by others without locking; null means
	 * substitution is off.
	 */
	private volatile Character defineChar = DEFAULT_DEFINE_CHAR;

	/**
	 * Null means escaping is off, which is the default.
	 */
	private volatile Character escapeChar = null;

	public Character getDefineChar() {
		return defineChar;
	}

	public void setDefineChar(Character defineChar) {
		this.defineChar = defineChar;
	}

	/**
	 * SET DEFINE ON: substitution with '&amp;'.
	 */
	public void activateDefineChar() {
		this.defineChar = DEFAULT_DEFINE_CHAR;
	}

	public Character getEscapeChar() {
		return escapeChar;
	}

	public void setEscapeChar(Character escapeChar) {
		this.escapeChar = escapeChar;
	}

	/**
	 * SET ESCAPE ON: '\' before the define character suppresses substitution.
	 */
	public void activateEscapeChar() {
		this.escapeChar = DEFAULT_ESCAPE_CHAR;
	}
}

package com.fenrovik.connectionpool;

/**
 * Autocommit mode of an access, in menu order. Its number (toInt) is 0 for ON, 1 for OFF and 2 for
 * EXIT (commit when the connection is closed).
 */
public enum AutocommitMode {
	/**
	 * toInt is the ordinal, so reordering these constants changes the numbers that getEnumFromInt
	 * maps back.
	 */
	ON, OFF, EXIT;

	public int toInt() {
		return ordinal();
	}

	/**
	 * The mode of that number; null for an unknown number.
	 */
	public static AutocommitMode getEnumFromInt(int mode) {
		for (AutocommitMode m : values()) {
			if (m.toInt() == mode) {
				return m;
			}
		}
		return null;
	}

	public static AutocommitMode getDefault() {
		return ON;
	}
}

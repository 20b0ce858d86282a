package com.fenrovik.common.executor;

/**
 * The text of a statement as the commands see it in match(): from its first significant character
 * up to (without) its terminator.
 */
public class ExecutorCharacterSequence implements CharSequence {

	/**
	 * The characters of this sequence, exactly; new String(value) gives the text.
	 */
	public char[] value;

	public ExecutorCharacterSequence(String text) {
		this.value = text.toCharArray();
	}

	public ExecutorCharacterSequence(char[] value) {
		// The array is used as given, without copying, so changes to it show in this sequence.
		this.value = value;
	}

	public ExecutorCharacterSequence subCharacterSequence(int start) {
		// start must lie between 0 and length(); start 2 of "ABCDE" gives "CDE".
		char[] sub = new char[value.length - start];
		System.arraycopy(value, start, sub, 0, sub.length);
		return new ExecutorCharacterSequence(sub);
	}

	public char charAt(int index) {
		return value[index];
	}

	public int length() {
		return value.length;
	}

	public CharSequence subSequence(int start, int end) {
		// Returns a String copy of the range, end exclusive.
		return new String(value, start, end - start);
	}

	@Override
	public String toString() {
		return new String(value);
	}
}

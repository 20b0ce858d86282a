package com.fenrovik.exaplus.gui.findreplace;

/**
 * Exception für ein Find/Replace Problem
 */
public class FindReplaceException extends Exception {

	/**
	 * The message is passed unchanged to Exception.
	 */
	public FindReplaceException(String str) {
		super(str);
	}
}

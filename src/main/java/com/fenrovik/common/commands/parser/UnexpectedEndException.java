/*
 * Signals that a command ended where the parser needed more text. The position and either the
 * default message or a given one go to SyntaxException.
 */
package com.fenrovik.common.commands.parser;

import com.fenrovik.common.multilang.I18nHandler;

/**
 * The command ended where the parser expected more.
 */
public class UnexpectedEndException extends SyntaxException {

	private static final long serialVersionUID = 1L;

	public UnexpectedEndException(int pos) {
		this(pos, I18nHandler.i18n.tr("Parser error: unexpected end."));
	}

	public UnexpectedEndException(int pos, String message) {
		super(pos, message);
	}
}

package com.fenrovik.common.multilang;

import org.xnap.commons.i18n.I18n;

/** The translations of the common module: the same catalogue as EXAplus. */
public class I18nHandler {

	/**
	 * Shares that handler's instance, so both modules use one catalogue and one locale.
	 */
	public static final I18n i18n = com.fenrovik.exaplus.multilang.I18nHandler.i18n;
}

package com.fenrovik.connectionpool.multilang;

import org.xnap.commons.i18n.I18n;

/** The translations of the connection pool: the same catalogue as EXAplus. */
public class I18nHandler {

	/**
	 * The EXAplus instance itself is shared, so its locale and catalogue apply here as well.
	 */
	public static final I18n i18n = com.fenrovik.exaplus.multilang.I18nHandler.i18n;
}

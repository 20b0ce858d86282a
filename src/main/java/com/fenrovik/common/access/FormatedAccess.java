package com.fenrovik.common.access;

import java.util.Locale;

/**
 * An access that knows the session's NLS settings, used to format dates and numbers as the
 * database does.
 */
public interface FormatedAccess extends SimpleAccess {

	String getNLSDateFormat();

	/**
	 * The locale of month and day names in formatted dates.
	 */
	Locale getNLSDateLanguage();

	String getNLSDateTimeFormat();

	/**
	 * The decimal character followed by the group separator, e.g. ".,".
	 */
	String getNLSNumericCharacters();
}

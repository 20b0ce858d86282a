/*
 * Renders Boolean values as the text TRUE or FALSE, and a null object or SQL NULL as null; any
 * other object type throws IllegalArgumentException.
 */
package com.fenrovik.exaplus.formatter;

import com.fenrovik.exaplus.multilang.I18nHandler;

import java.sql.ResultSet;
import java.sql.SQLException;

public class BooleanFormatter extends DefaultFormatter {

	public BooleanFormatter(boolean useUnicode) {
		super(useUnicode);
	}

	@Override
	public String format(final Object v) {
		if (v == null)
			return null;

		if (v instanceof Boolean)
			return mkEXABooleanString((Boolean) v);

		throw new IllegalArgumentException(I18nHandler.i18n.tr("Not a Boolean value"));
	}
	
	private String mkEXABooleanString(Boolean b) {
		return b ? "TRUE" : "FALSE";
	}

	@Override
	public String format(final ResultSet rs, final int index) throws SQLException {
		// getBoolean returns a primitive, so the boxed value is never null; rs.wasNull is what
		// catches SQL NULL, which JDBC reports as false.
		Boolean v = rs.getBoolean(index);

		if (v == null || rs.wasNull())
			return null;

		return mkEXABooleanString(v);
	}

	public boolean isFullWidth() {
		return super.isFullWidth();
	}

}

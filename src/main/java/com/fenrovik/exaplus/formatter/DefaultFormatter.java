package com.fenrovik.exaplus.formatter;

import java.sql.ResultSet;
import java.sql.SQLException;

public class DefaultFormatter extends ValueFormatter {
	
	/**
	 * When true, the column takes two display cells per character.
	 */
	final boolean fullWidth;
	
	public DefaultFormatter(boolean fullWidth) {
		super();
		this.fullWidth = fullWidth;
	}

	@Override
	public String format(final Object v) {
		if (v == null)
			return null;
		return v.toString();
	}

	@Override
	public String format(final ResultSet rs, final int index) throws SQLException {
		// wasNull is checked as well since a driver may return non-null for SQL NULL.
		String str = rs.getString(index);
		if (str == null || rs.wasNull())
			return null;
		return str;
	}

	public boolean isFullWidth() {
		return fullWidth;
	}
}

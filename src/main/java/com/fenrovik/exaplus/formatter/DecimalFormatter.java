/*
 * Supplies the BigDecimal specifics to AbstractNumberFormatter: a helper exposing sign, decimal
 * exponent and digit string, zero detection, and a scientific exponent written as E, a sign and
 * two digits, four characters in all.
 */
package com.fenrovik.exaplus.formatter;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DecimalFormatter extends AbstractNumberFormatter<BigDecimal> {

	@Override
	public String format(ResultSet rs, int i) throws SQLException {
		BigDecimal v = rs.getBigDecimal(i);
		// SQL NULL is mapped to a null value before the shared format(BigDecimal) runs.
		if (rs.wasNull())
			v = null;
		return format(v);
	}

	static final BigDecimal NULL;
	static {
		NULL = new BigDecimal(0);
	}

	@Override
	protected final void fillExponent(char[] buf, int pos, long exp) {
		buf[pos++] = 'E';

		if (exp < 0) {
			buf[pos++] = '-';
			exp = -exp;
		} else {
			buf[pos++] = '+';
		}

		// Exactly two exponent digits, e.g. exp -5 gives "E-05".
		buf[pos++] = ((char) (exp / 10 + '0'));
		buf[pos++] = ((char) (exp % 10 + '0'));
	}

	@Override
	protected String getZeroExponent() {
		return "E+00";
	}

	@Override
	protected int getTotalExpWidth(long exp) {
		return 4;
	}

	@Override
	protected int getMaxExponentWidth() {
		return 4;
	}

	@Override
	public int getExpWidth() {
		return 2;
	}

	@Override
	protected NumberFormatterHelper<BigDecimal> getNumberFormatterHelper(final BigDecimal value) {
		return new NumberFormatterHelper<BigDecimal>() {

			public int getLog10() {
				// Position of the leading digit: 123.45 has precision 5 and scale 2, giving 2;
				// 0.0012 has unscaled value 12, precision 2 and scale 4, giving -3.
				return value.precision() - value.scale() - 1;
			}

			public int getSign() {
				return value.signum();
			}

			public String getAllDigits() {
				// Sign and scale are dropped: -1.50 gives 150.
				return value.unscaledValue().abs().toString();
			}

			public BigDecimal getValue() {
				return value;
			}

		};
	}

	@Override
	protected final boolean isNull(BigDecimal v) {
		// compareTo ignores scale, so 0, 0.0 and 0.000 all count as zero.
		return v.compareTo(NULL) == 0;
	}

	@Override
	protected void applyDefaultFormat(NumberFormatterHelper<BigDecimal> h) {
		setParameters(1, 18, 0, 0, 0);
	}
}

/*
 * Sets the Double exponent style for AbstractFloatFormatter: E, a sign and exactly three digits,
 * five characters in all, so zero shows as E+000.
 */
package com.fenrovik.exaplus.formatter;

public class DoubleFormatter extends AbstractFloatFormatter {

	@Override
	protected String getZeroExponent() {
		return "E+000";
	}

	@Override
	protected int getTotalExpWidth(long exp) {
		return 5;
	}

	@Override
	protected int getMaxExponentWidth() {
		return 5;
	}

	@Override
	public int getExpWidth() {
		return 3;
	}

	@Override
	protected void applyDefaultFormat(NumberFormatterHelper<Double> h) {
		// Used when no explicit format is set: caps the display at 17 characters.
		maxDisplaySize = 17;
	}

	@Override
	protected final void fillExponent(char[] buf, int pos, long exp) {
		buf[pos++] = 'E';

		if (exp < 0) {
			buf[pos++] = '-';
			exp = -exp;
		} else
			buf[pos++] = '+';

		// Exactly three exponent digits, e.g. exp 7 gives "E+007"; room is 5 chars with 'E' and
		// sign.
		buf[pos++] = ((char) (exp / 100 + '0'));
		buf[pos++] = ((char) (exp / 10 % 10 + '0'));
		buf[pos++] = ((char) (exp % 10 + '0'));
	}

}

/*
 * Supplies the float formatter's default display settings and its exponent layout: 'E', a sign and
 * exactly two digits, four characters in all.
 */
package com.fenrovik.exaplus.formatter;

public final class RealFormatter extends AbstractFloatFormatter {

    @Override
    protected void applyDefaultFormat(NumberFormatterHelper<Double> helper) {
        // The defaults are a display width of 10 and no leading zero before the decimal separator.
        maxDisplaySize = 10;
        dropZero = true;
    }

    @Override
    protected String getZeroExponent() {
        return "E+00";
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
    protected int getTotalExpWidth(long numOfDigits) {
        // Four characters regardless of numOfDigits, matching what fillExponent writes.
        return 4;
    }

    @Override
    protected final void fillExponent(char[] cv, int pos, long v) {
        cv[pos++] = 'E';
        if (v < 0) {
            cv[pos++] = '-';
            v = -v;
        }
        else {
            cv[pos++] = '+';
        }
        // v is non-negative here, so -5 gives "E-05" and 12 gives "E+12".
        cv[pos++] = (char) ('0' + v / 10);
        cv[pos++] = (char) ('0' + v % 10);
    }
}

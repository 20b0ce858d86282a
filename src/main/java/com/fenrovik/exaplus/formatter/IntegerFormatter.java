/*
 * Formats integer column values through the shared number formatter. It reads the column with a
 * SQL NULL check, writes a four-character exponent ('E', sign, two digits), and exposes the value
 * through a helper that widens it to long for sign, digits and decimal order.
 */
package com.fenrovik.exaplus.formatter;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * formatting for int-numbers
 */
public class IntegerFormatter extends AbstractNumberFormatter<Number> {
    public IntegerFormatter() {
        super();
        setParameters(1, 18, 0, 0, 0);
    }

    @Override
    public String format(ResultSet rs, int ind) throws SQLException {
        Integer d = Integer.valueOf(rs.getInt(ind));
        // getInt returns 0 for SQL NULL, so wasNull is what tells an empty cell from a real zero;
        // a null is passed on to format.
        if (rs.wasNull()) {
            d = null;
        }
        return format(d);
    }

    @Override
    protected final void fillExponent(char[] cv, int pos, long v) {
        cv[pos++] = 'E';
        // The sign is written first and the value negated, so the digit arithmetic below works on
        // a non-negative number, e.g. -7 gives "E-07".
        if (v < 0) {
            cv[pos++] = '-';
            v = -v;
        } else {
            cv[pos++] = '+';
        }
        // Writes exactly two exponent digits, "E+05" for example. This assumes the absolute
        // exponent is below 100, which matches getTotalExpWidth returning 4.
        cv[pos++] = (char) ('0' + v / 10);
        cv[pos++] = (char) ('0' + v % 10);
    }
    
    @Override
    protected String getZeroExponent() {
        return "E+00";
    }
    
    @Override
    protected int getTotalExpWidth(long numOfDigits) {
        // Fixed at 4 characters whatever the digit count: 'E', the sign and two digits.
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
    protected final boolean isNull(Number d) {
        // True when the value is zero, not when it is missing.
        return d.longValue() == 0;
    }

    @Override
    protected void applyDefaultFormat(NumberFormatterHelper<Number> helper) {
        // Ignores the helper and restores the constructor's parameters.
        setParameters(1, 18, 0, 0, 0);
    }

    @Override
    protected NumberFormatterHelper<Number> getNumberFormatterHelper(final Number value) {
        return new NumberFormatterHelper<Number>() {
            @Override
            public int getLog10() {
                // Floor of log10 of the magnitude, e.g. 2345 gives 3; for 0, log10 is negative
                // infinity and the cast yields Integer.MIN_VALUE.
                return (int) Math.floor(Math.log10(Math.abs(value.longValue())));
            }

            @Override
            public int getSign() {
                // Zero counts as positive.
                if (value.longValue() < 0)
                    return -1;
                return 1;
            }

            @Override
            public String getAllDigits() {
                // Math.abs(Long.MIN_VALUE) is still negative, so the digit string for that
                // value keeps its '-'.
                return Long.toString(Math.abs(value.longValue()));
            }

            @Override
            public Number getValue() {
                return value;
            }
        };
    }
}

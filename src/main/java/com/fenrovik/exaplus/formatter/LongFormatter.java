/*
 * Formats long column values the same way as the integer formatter. It reads with getLong and a
 * NULL check, writes a four-character exponent, and supplies a helper over the boxed long.
 */
package com.fenrovik.exaplus.formatter;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Formatting for numbers
 */
public class LongFormatter extends AbstractNumberFormatter<Long> {
    public LongFormatter() {
        super();
        setParameters(1, 18, 0, 0, 0);
    }

    @Override
    public String format(ResultSet rs, int ind) throws SQLException {
        Long d = Long.valueOf(rs.getLong(ind));
        // getLong yields 0 for SQL NULL; checking wasNull right after the read turns that back
        // into null.
        if (rs.wasNull()) {
            d = null;
        }
        return format(d);
    }
    
    @Override
    protected final void fillExponent(char[] cv, int pos, long v) {
        cv[pos++] = 'E';
        // The sign goes first, then v is made non-negative so v / 10 and v % 10 give the tens and
        // units digits, e.g. 12 gives "E+12".
        if (v < 0) {
            cv[pos++] = '-';
            v = -v;
        } else {
            cv[pos++] = '+';
        }
        // Writes exactly two exponent digits, "E-07" for example. This assumes the absolute
        // exponent is below 100, which matches the width of 4.
        cv[pos++] = (char) ('0' + v / 10);
        cv[pos++] = (char) ('0' + v % 10);
    }
    
    @Override
    protected String getZeroExponent() {
        return "E+00";
    }
    
    @Override
    protected int getTotalExpWidth(long numOfDigits) {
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
    protected final boolean isNull(Long d) {
        // The Long unboxes and widens to double for this comparison, so it is true only for zero.
        return d == 0.0;
    }
    
    @Override
    protected void applyDefaultFormat(NumberFormatterHelper<Long> helper) {
        // Ignores the helper and restores the constructor's parameters.
        setParameters(1, 18, 0, 0, 0);
    }
    
    @Override
    protected NumberFormatterHelper<Long> getNumberFormatterHelper(final Long value) {
        return new NumberFormatterHelper<Long>() {
            @Override
            public int getLog10() {
                // Floor of log10 of the magnitude, e.g. -1500 gives 3.
                return (int) Math.floor(Math.log10(Math.abs(value)));
            }

            @Override
            public int getSign() {
                if (value < 0)
                    return -1;
                return 1;
            }

            @Override
            public String getAllDigits() {
                // Digits of the magnitude with no sign; the sign comes from getSign.
                return Long.toString(Math.abs(value));
            }

            @Override
            public Long getValue() {
                return value;
            }
        };
    }
}

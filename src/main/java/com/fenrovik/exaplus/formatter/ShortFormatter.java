/*
 * Formats short column values for the shared number formatter. It reads the column with getShort
 * and a NULL check, writes a four-character exponent, and exposes the value through a helper.
 */
package com.fenrovik.exaplus.formatter;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Numerical formatter for short
 */
public class ShortFormatter extends AbstractNumberFormatter<Short> {
    
    public ShortFormatter() {
        super();
        setParameters(1, 18, 0, 0, 0);
    }
    
    @Override
    public String format(ResultSet rs, int ind) throws SQLException {
        Short d = Short.valueOf(rs.getShort(ind));
        // getShort returns 0 for SQL NULL; without wasNull an empty cell would print as zero.
        if (rs.wasNull()) {
            d = null;
        }
        return format(d);
    }
    
    @Override
    protected final void fillExponent(char[] cv, int pos, long v) {
        cv[pos++] = 'E';
        // A negative exponent writes '-' and is negated before the digits are taken, e.g. -3 gives
        // "E-03".
        if (v < 0) {
            cv[pos++] = '-';
            v = -v;
        } else {
            cv[pos++] = '+';
        }
        // Writes exactly two exponent digits, "E+04" for example, which keeps it within the 4-char
        // width.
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
    protected final boolean isNull(Short d) {
        // Unboxes and compares with 0.0, so only zero gives true.
        return d == 0.0;
    }
    
    @Override
    protected void applyDefaultFormat(NumberFormatterHelper<Short> helper) {
        setParameters(1, 18, 0, 0, 0);
    }
    
    @Override
    protected NumberFormatterHelper<Short> getNumberFormatterHelper(final Short value) {
        return new NumberFormatterHelper<Short>() {
            @Override
            public int getLog10() {
                // Math.abs works on the short widened to int, so -32768 becomes 32768 without
                // overflow; floor(log10(32767)) is 4.
                return (int) Math.floor(Math.log10(Math.abs(value)));
            }
            
            @Override
            public int getSign() {
                // Zero counts as positive.
                if (value < 0)
                    return -1;
                return 1;
            }
            
            @Override
            public String getAllDigits() {
                // The same widening applies here, so -32768 gives "32768".
                return Long.toString(Math.abs(value));
            }
            
            @Override
            public Short getValue() {
                return value;
            }
        };
    }
    
}

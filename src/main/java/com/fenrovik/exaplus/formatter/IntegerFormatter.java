package com.fenrovik.exaplus.formatter;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * formatting for int-numbers
 */
public class IntegerFormatter extends AbstractNumberFormatter<Integer> {
    public IntegerFormatter() {
        super();
        // Sets the same parameters as applyDefaultFormat, so a new instance and a reset formatter
        // behave the same.
        setParameters(1, 18, 0, 0, 0);
    }

    @Override
    public String format(ResultSet rs, int ind) throws SQLException {
        // getInt returns 0 for SQL NULL, so wasNull is the only way to tell NULL apart from a real
        // 0.
        Integer d = Integer.valueOf(rs.getInt(ind));
        if (rs.wasNull()) {
            d = null;
        }
        return format(d);
    }

    @Override
    protected final void fillExponent(char[] cv, int pos, long v) {
        cv[pos++] = 'e';
        if (v < 0) {
            cv[pos++] = '-';
            v = -v;
        } else {
            cv[pos++] = '+';
        }
        // Writes exactly two exponent digits, "e+05" for example. This assumes the absolute
        // exponent is below 100, which matches getTotalExpWidth returning 4.
        cv[pos++] = (char) ('0' + v / 10);
        cv[pos++] = (char) ('0' + v % 10);
    }
    
    @Override
    protected String getZeroExponent() {
        return "e+00";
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
    protected final boolean isNull(Integer d) {
        return d == 0.0;
    }

    @Override
    protected void applyDefaultFormat(NumberFormatterHelper<Integer> helper) {
        setParameters(1, 18, 0, 0, 0);
    }

    @Override
    protected NumberFormatterHelper<Integer> getNumberFormatterHelper(final Integer value) {
        return new NumberFormatterHelper<Integer>() {
            @Override
            public int getLog10() {
                // For 0, log10 gives negative infinity, and casting that to int gives
                // Integer.MIN_VALUE.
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
                // Math.abs(Integer.MIN_VALUE) is still negative, so the digit string for that
                // value keeps its '-'.
                return Long.toString(Math.abs(value));
            }

            @Override
            public Integer getValue() {
                return value;
            }
        };
    }
}

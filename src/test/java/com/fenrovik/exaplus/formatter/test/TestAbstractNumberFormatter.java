/*
 * Checks the static AbstractNumberFormatter.round, which rounds a BigDecimal to a given number of
 * fraction digits. Each assertion compares with compareTo, which ignores scale, so 4 and 4.000
 * count as equal.
 */
package com.fenrovik.exaplus.formatter.test;

import com.fenrovik.exaplus.formatter.AbstractNumberFormatter;

import java.math.BigDecimal;
import java.math.BigInteger;

import junit.framework.TestCase;
import junit.textui.TestRunner;

public class TestAbstractNumberFormatter extends TestCase {

    public static void main(String[] args) {
        TestRunner.run(TestAbstractNumberFormatter.class);
    }

    protected void setUp() throws Exception {
        super.setUp();
    }

    protected void tearDown() throws Exception {
        super.tearDown();
    }

    public void testRound() {
        /** round always HALF_AWAY_FROM_ZERO == Compare: 3.12345 - round(3) -> 3.123,  3.12350 -> 3.124 */
        assertEquals(0, new BigDecimal(BigInteger.valueOf(3123L),3).compareTo( AbstractNumberFormatter.round(BigDecimal.valueOf(3.12345), 3)));
        // Rounding 3.99999 to three digits carries through every place and gives 4.
        assertEquals(0, new BigDecimal(BigInteger.valueOf(4L),0).compareTo( AbstractNumberFormatter.round(BigDecimal.valueOf(3.99999), 3)));                  
        // BigDecimal.valueOf(double) goes through the double's shortest decimal string, so
        // 3.1234505 is exact; at five digits the dropped part 05 is below half, giving 3.12345.
        assertEquals(0, new BigDecimal(BigInteger.valueOf(312345L),5).compareTo( AbstractNumberFormatter.round(BigDecimal.valueOf(3.1234505), 5)));
        // At six digits the dropped digit is exactly 5, so the half case rounds away from zero to
        // 3.123451.
        assertEquals(0, new BigDecimal(BigInteger.valueOf(3123451L),6).compareTo( AbstractNumberFormatter.round(BigDecimal.valueOf(3.1234505), 6)));
        // With zero digits only the integer part remains, 3.
        assertEquals(0, new BigDecimal(BigInteger.valueOf(3L),0).compareTo( AbstractNumberFormatter.round(BigDecimal.valueOf(3.1234505), 0)));
        // 0.1 already has one fraction digit and must come back unchanged.
        assertEquals(0, new BigDecimal(BigInteger.valueOf(1L),1).compareTo( AbstractNumberFormatter.round(BigDecimal.valueOf(1,1), 1)));
        }

}

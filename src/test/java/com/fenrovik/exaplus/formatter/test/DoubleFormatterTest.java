/*
 * Pins down, through expected strings, how a Double formatter turns values into text, plus one
 * static digit-rounding helper. Each test works on one formatter built in setUp and changes it in
 * place: setDecimalSep picks the separator, setDropZero removes the 0 before the separator,
 * setParameters takes either one count (the inline comments call it precision) or five counts, and
 * setColParams takes a ColParams built from a format string. Settings stay in force for the rest
 * of a test method, so the order of setter calls and assertions matters. The expectations cover
 * rounding that carries into a new leading digit, the switch between plain and exponent notation,
 * sign handling, overflow shown as rows of '#', and tiny values collapsing to 0.
 */
package com.fenrovik.exaplus.formatter.test;

import com.fenrovik.exaplus.ColParams;
import com.fenrovik.exaplus.formatter.AbstractNumberFormatter;
import com.fenrovik.exaplus.formatter.DoubleFormatter;

import java.util.HashMap;
import java.util.Map;

import junit.framework.TestCase;
import junit.textui.TestRunner;

/**
 * JUnit 3 style case: the framework finds the public void methods whose names start with test and
 * wraps each one in setUp and tearDown, so every test starts from a newly built formatter.
 */
public class DoubleFormatterTest extends TestCase {
	/**
	 * setUp gets its instance through this factory, so a subclass can return another
	 * AbstractNumberFormatter<Double> and rerun every expectation in this class against it.
	 */
	protected AbstractNumberFormatter<Double> getFormatter() {
		return new DoubleFormatter();	
	}
		
	/**
	 * Formatter under test, replaced before each test method; setters change it in place, so each
	 * assertion sees every setter called earlier in the same method.
	 */
	AbstractNumberFormatter<Double> formatter;

	/**
	 * Runs the whole suite from the command line with the JUnit text runner.
	 */
	public static void main(String[] args) {
		TestRunner.run(DoubleFormatterTest.class);
	}

	protected void setUp() throws Exception {
		// The TestCase setup runs first, then a new formatter is built, so no separator, drop-zero
		// flag or parameters from an earlier test carry over.
		super.setUp();
		formatter = getFormatter();		
	}

	protected void tearDown() throws Exception {
		super.tearDown();
		// Drops the reference after each test; the next test gets its own instance from setUp.
		formatter = null;
	}

	/**
	 * Tests the static helper on its own: it takes a digit string, keeps the given number of
	 * leading digits with rounding, and when the last flag is true it also strips trailing zeros.
	 */
	public void testRoundDigits() {
		String longval = "9999";
		// Keeping all four digits of 9999 needs no rounding, so both flag values return the input
		// unchanged.
		assertEquals("9999", DoubleFormatter.roundDigits(longval, 4, true));
		assertEquals("9999", DoubleFormatter.roundDigits(longval, 4, false));
		// Cutting 9999 to three digits rounds 999 up to 1000, one digit more than allowed; for
		// this carry past the leading digit the expected result is null.
		assertEquals(null, DoubleFormatter.roundDigits(longval, 3, false));
		longval = "2999";
		// 2999 cut to three digits is 299 with a dropped 9, which rounds up to 300; with the flag
		// false the zeros stay.
		assertEquals("300", DoubleFormatter.roundDigits(longval, 3, false));
		// Same rounding, but the flag true strips the trailing zeros of 300 and leaves 3.
		assertEquals("3", DoubleFormatter.roundDigits(longval, 3, true));
		longval = "2994";
		// The dropped digit 4 rounds down, so 299 is kept under either flag and there is no zero
		// to strip.
		assertEquals("299", DoubleFormatter.roundDigits(longval, 3, false));
		assertEquals("299", DoubleFormatter.roundDigits(longval, 3, true));
		longval = "2989";
		// 298 with a dropped 9 rounds up to 299; the carry stays inside the last kept digit.
		assertEquals("299", DoubleFormatter.roundDigits(longval, 3, false));
		assertEquals("299", DoubleFormatter.roundDigits(longval, 3, true));
		longval = "100";
		// A three-digit input kept at three digits needs no rounding, and with the flag false both
		// zeros stay.
		assertEquals("100", DoubleFormatter.roundDigits(longval, 3, false));
		// With the flag true 100 is stripped to 1, the same way a rounded 300 becomes 3.
		assertEquals("1", DoubleFormatter.roundDigits(longval, 3, true));
		longval = "100000003";
		// Only the leading 100 is kept; the dropped digits leave it unchanged, and stripping the
		// zeros leaves 1.
		assertEquals("1", DoubleFormatter.roundDigits(longval, 3, true));
		
		
	}
	
	
	
    /**
     * Zero in every layout: with no parameters it is a bare 0, and with the five-argument form it
     * gets a leading space where a minus would stand, plus padding, separator and exponent as the
     * arguments ask.
     */
    public void testFormatObjectZero(){
        formatter.setDecimalSep(',');
        // No setParameters call has happened yet, so the output has no leading space and no
        // separator, even with ',' chosen.
        assertEquals("0", formatter.format(new Double(0)));

        formatter.setDecimalSep(',');
        // +0.00 is the same double as 0, so the result matches the line above.
        assertEquals("0", formatter.format(new Double(+0.00)));
        
        formatter.setDecimalSep('.');
        // In the default layout the separator choice does not show for zero, because no fraction
        // digits are printed.
        assertEquals("0", formatter.format(new Double(+0.00)));
        
        formatter.setDecimalSep('.');		
        formatter.setParameters(1, 10, 0, 0, 0);//zero
        // With the five-argument form a leading space appears even for zero, and the first
        // argument 1 gives one integer digit.
        assertEquals(" 0", formatter.format(new Double(+0.00)));

        formatter.setDecimalSep('.');		
        formatter.setParameters(2, 10, 0, 0, 0);//zero
        // Raising the first argument from 1 to 2 pads the integer part to two digits.
        assertEquals(" 00", formatter.format(new Double(+0.00)));
        
        formatter.setDecimalSep('.');		
        formatter.setParameters(2, 10, 1, 10, 0);//zero
        // A third argument of 1 adds the separator and one fraction zero although the value has no
        // fraction.
        assertEquals(" 00.0", formatter.format(new Double(+0.00)));

        formatter.setDecimalSep('.');		
        formatter.setParameters(0, 0, 1, 10, 0);//zero
        // With the first two arguments 0 the integer part is left out, so the string starts with
        // the separator right after the sign space.
        assertEquals(" .0", formatter.format(new Double(+0.00)));

        formatter.setDecimalSep('.');		
        formatter.setParameters(0, 0, 2, 10, 0);//zero
        // A third argument of 2 gives two fraction zeros.
        assertEquals(" .00", formatter.format(new Double(+0.00)));

        formatter.setDecimalSep('.');
        formatter.setParameters(0, 0, 0, 1, 0);//zero
        // The third argument is 0 and the fourth 1, yet zero with no integer digits allowed is
        // expected as ' .0'.
        assertEquals(" .0", formatter.format(new Double(+0.00)));

        formatter.setDecimalSep('.');
        formatter.setParameters(0, 1, 0, 0, 0);//zero
        // With no fraction allowed and the second argument 1, zero prints as one integer digit
        // although the first argument is 0.
        assertEquals(" 0", formatter.format(new Double(+0.00)));
        
        formatter.setDecimalSep('.');
        formatter.setParameters(1, 1, 2, 10, 3);//zero
        // A fifth argument of 3 gives exponent form with a signed three-digit exponent; zero shows
        // exponent +000 and the two fraction zeros the third argument asks for.
        assertEquals(" 0.00E+000", formatter.format(new Double(+0.00)));
		
}	

	/**
	 * Values of the form 9.99…, whose rounding carries into a new leading digit, under precisions
	 * 10 down to 1 and several five-argument layouts, with loops over exponents up to 249 for both
	 * signs.
	 */
	public void testFormatObjectNines(){
		
		// Nothing has been set yet, so this shows the defaults: '.' as separator and a bare
		// exponent form for a value near 1e25.
		assertEquals("9.9999E24", formatter.format(new Double(9.9999e+24)));
		// In the default layout a negative exponent keeps its minus and gets no zero padding.
		assertEquals("-9.9999E-16", formatter.format(new Double(-9.9999e-16)));
	
		
		// From here on ',' is the separator; every later block expects it, so the setParameters
		// calls below leave it in force.
		formatter.setDecimalSep(',');
		// A whole value loses its trailing zeros and the separator as well.
		assertEquals("9", formatter.format(new Double(9.0000)));
		assertEquals("-9", formatter.format(new Double(-9.0000)));
		
		//--------------------------------------------------------------Default, precision 10
		formatter.setParameters(10);
		
		// Under precision 10 each expected string has at most ten characters. An exponent form
		// ending in E-5 leaves six mantissa digits; 9.9999999999 rounded to six digits carries to
		// 10.00000, which renormalises to 1 with the exponent raised to -4, and the zeros go.
		assertEquals("1E-4", formatter.format(new Double(9.9999999999e-5)));
		assertEquals("1E-3", formatter.format(new Double(9.9999999999e-4)));
		// Here the plain form is expected: 0,0 followed by eight fraction places rounds
		// 0.00999999|99999 up to 0.01000000, and trimming leaves 0,01.
		assertEquals("0,01", formatter.format(new Double(9.9999999999e-3)));
		assertEquals("0,1", formatter.format(new Double(9.9999999999e-2)));
		// 0.99999999999 rounds up across the separator to the whole value 1.
		assertEquals("1", formatter.format(new Double(9.9999999999e-1)));
		assertEquals("10", formatter.format(new Double(9.9999999999e+0)));
		assertEquals("100", formatter.format(new Double(9.9999999999e+1)));
		assertEquals("1000", formatter.format(new Double(9.9999999999e+2)));
		assertEquals("10000", formatter.format(new Double(9.9999999999e+3)));
		assertEquals("100000", formatter.format(new Double(9.9999999999e+4)));
		assertEquals("1000000", formatter.format(new Double(9.9999999999e+5)));
		assertEquals("10000000", formatter.format(new Double(9.9999999999e+6)));
		assertEquals("100000000", formatter.format(new Double(9.9999999999e+7)));
		// 1000000000 is the longest plain result under precision 10, exactly ten characters.
		assertEquals("1000000000", formatter.format(new Double(9.9999999999e+8)));
		// The plain 10000000000 would need eleven characters, so exponent form is used and the
		// carry gives 1E10.
		assertEquals("1E10", formatter.format(new Double(9.9999999999e+9)));
		assertEquals("1E11", formatter.format(new Double(9.9999999999e+10)));
		assertEquals("1E12", formatter.format(new Double(9.9999999999e+11)));
			
		for (int i = 6; i < 250; i++) {
			// Each of these inputs carries into a new leading digit, so the expected exponent is
			// one closer to zero than the input's, hence i-1; even 1E-249 is only six characters.
			assertEquals("1E-" + (i-1), formatter.format(Double.valueOf("9.9999999999e-" + i)));
			}
		for (int i = 13; i < 250; i++) {
			// Large inputs carry the same way and give 1E(i+1); even 1E250 fits in ten characters.
			assertEquals("1E" + (i+1), formatter.format(Double.valueOf("9.9999999999e" + i)));
		}
		// The minus sign uses one of the ten characters, and -1E-4 still fits.
		assertEquals("-1E-4", formatter.format(new Double(-9.9999999999e-5)));
		assertEquals("-1E-3", formatter.format(new Double(-9.9999999999e-4)));
		// -0,01 is expected in plain form, as for the positive value.
		assertEquals("-0,01", formatter.format(new Double(-9.9999999999e-3)));
		assertEquals("-0,1", formatter.format(new Double(-9.9999999999e-2)));
		assertEquals("-1", formatter.format(new Double(-9.9999999999e-1)));
		assertEquals("-10", formatter.format(new Double(-9.9999999999e+0)));
		assertEquals("-100", formatter.format(new Double(-9.9999999999e+1)));
		assertEquals("-1000", formatter.format(new Double(-9.9999999999e+2)));
		assertEquals("-10000", formatter.format(new Double(-9.9999999999e+3)));
		assertEquals("-100000", formatter.format(new Double(-9.9999999999e+4)));
		assertEquals("-1000000", formatter.format(new Double(-9.9999999999e+5)));
		assertEquals("-10000000", formatter.format(new Double(-9.9999999999e+6)));
		assertEquals("-100000000", formatter.format(new Double(-9.9999999999e+7)));
		// With a minus the plain -1000000000 would need eleven characters, so negatives switch to
		// exponent form one power earlier than the positive 1000000000 above.
		assertEquals("-1E9", formatter.format(new Double(-9.9999999999e+8)));
		assertEquals("-1E10", formatter.format(new Double(-9.9999999999e+9)));
		assertEquals("-1E11", formatter.format(new Double(-9.9999999999e+10)));
		assertEquals("-1E12", formatter.format(new Double(-9.9999999999e+11)));
		
		for (int i = 6; i < 250; i++) {
			// Negative counterpart of the small-value loop; -1E-249 is seven characters, inside
			// the budget.
			assertEquals("-1E-" + (i-1), formatter.format(Double.valueOf("-9.9999999999e-" + i)));
			}
		for (int i = 13; i < 250; i++) {
			// Negative large values carry the same way; -1E250 is six characters.
			assertEquals("-1E" + (i+1), formatter.format(Double.valueOf("-9.9999999999e" + i)));
		}
		
		//--------------------------------------------------------------precision 5
		formatter.setParameters(5);
		
		// Precision 5 cuts the budget to five characters; 1E-4 is four and still fits.
		assertEquals("1E-4", formatter.format(new Double(9.9999999999e-5)));
		assertEquals("1E-3", formatter.format(new Double(9.9999999999e-4)));
		assertEquals("0,01", formatter.format(new Double(9.9999999999e-3)));
		assertEquals("0,1", formatter.format(new Double(9.9999999999e-2)));
		assertEquals("1", formatter.format(new Double(9.9999999999e-1)));
		assertEquals("10", formatter.format(new Double(9.9999999999e+0)));
		assertEquals("100", formatter.format(new Double(9.9999999999e+1)));
		assertEquals("1000", formatter.format(new Double(9.9999999999e+2)));
		// 10000 is exactly five characters, the last plain whole value at this precision.
		assertEquals("10000", formatter.format(new Double(9.9999999999e+3)));
		// 100000 would be six characters, so exponent form is used and the carry makes it 1E5.
		assertEquals("1E5", formatter.format(new Double(9.9999999999e+4)));
		assertEquals("1E6", formatter.format(new Double(9.9999999999e+5)));

		//negative exp
		for (int i = 6; i < 101; i++) {
			// Up to input exponent -100 the result is at most 1E-99, five characters.
			assertEquals("1E-" + (i-1), formatter.format(Double.valueOf("9.9999999999e-" + i)));
			}
		for (int i = 101; i < 250; i++) {
			// From here the result would be 1E-100 or longer, six characters, so the small value
			// collapses to 0 instead of a row of '#'.
			assertEquals("0", formatter.format(Double.valueOf("9.9999999999e-" + i)));
			}
		for (int i = 6; i < 250; i++) {
			// Large values stay at five characters up to 1E250, so this range never overflows.
			assertEquals("1E" + (i+1), formatter.format(Double.valueOf("9.9999999999e" + i)));
		}
		
		assertEquals("-1E-4", formatter.format(new Double(-9.9999999999e-5)));
		assertEquals("-1E-3", formatter.format(new Double(-9.9999999999e-4)));
		assertEquals("-0,01", formatter.format(new Double(-9.9999999999e-3)));
		assertEquals("-0,1", formatter.format(new Double(-9.9999999999e-2)));
		assertEquals("-1", formatter.format(new Double(-9.9999999999e-1)));
		assertEquals("-10", formatter.format(new Double(-9.9999999999e+0)));
		assertEquals("-100", formatter.format(new Double(-9.9999999999e+1)));
		assertEquals("-1000", formatter.format(new Double(-9.9999999999e+2)));
		// -10000 would be six characters, so the negative switches to -1E4 one power earlier than
		// the positive 10000.
		assertEquals("-1E4", formatter.format(new Double(-9.9999999999e+3)));

		//negative exp
		for (int i = 6; i < 11; i++) {
			// -1E-5 to -1E-9 are five characters and fit.
			assertEquals("-1E-" + (i-1), formatter.format(Double.valueOf("-9.9999999999e-" + i)));
			}
		for (int i = 11; i < 250; i++) {
			// From -1E-10 on six characters are needed, so these small negatives show as a plain 0
			// with no sign.
			assertEquals("0", formatter.format(Double.valueOf("-9.9999999999e-" + i)));
			}
		
		//positive exp
		for (int i = 4; i < 99; i++) {
			// -1E5 up to -1E99 fit in five characters.
			assertEquals("-1E" + (i+1), formatter.format(Double.valueOf("-9.9999999999e" + i)));
		}
		
		for (int i = 99; i < 250; i++) {
			// -1E100 needs six characters; a large value that cannot fit becomes one '#' per
			// character of precision.
			assertEquals("#####", formatter.format(Double.valueOf("-9.9999999999e" + i)));
		}
		
		formatter.setParameters(4);
		// 1E-4 is exactly four characters, so it still fits under precision 4.
		assertEquals("1E-4", formatter.format(new Double(9.9999999999e-5)));
		assertEquals("1E-3", formatter.format(new Double(9.9999999999e-4)));
		assertEquals("0,01", formatter.format(new Double(9.9999999999e-3)));
		assertEquals("0,1", formatter.format(new Double(9.9999999999e-2)));
		assertEquals("1", formatter.format(new Double(9.9999999999e-1)));
		assertEquals("10", formatter.format(new Double(9.9999999999e+0)));
		assertEquals("100", formatter.format(new Double(9.9999999999e+1)));
		assertEquals("1000", formatter.format(new Double(9.9999999999e+2)));
		// 10000 would need five characters, so 1E4 is expected.
		assertEquals("1E4", formatter.format(new Double(9.9999999999e+3)));
		assertEquals("1E5", formatter.format(new Double(9.9999999999e+4)));
		//negative exp
		for (int i = 6; i < 11; i++) {
			// 1E-5 to 1E-9 fit in four characters.
			assertEquals("1E-" + (i-1), formatter.format(Double.valueOf("9.9999999999e-" + i)));
		}
		//negative exp
		for (int i = 11; i < 250; i++) {
			// From 1E-10 on the result needs five characters, so the value collapses to 0.
			assertEquals("0", formatter.format(Double.valueOf("9.9999999999e-" + i)));
		}
		for (int i = 5; i < 99; i++) {
			assertEquals("1E" + (i+1), formatter.format(Double.valueOf("9.9999999999e" + i)));
		}
		for (int i = 99; i < 250; i++) {
			// 1E100 would need five characters, so four '#' are expected.
			assertEquals("####", formatter.format(Double.valueOf("9.9999999999e" + i)));
		}
		// -1E-4 would need five characters under precision 4, so this value, which fit at
		// precision 5, becomes 0.
		assertEquals("0", formatter.format(new Double(-9.9999999999e-05)));
		assertEquals("0", formatter.format(new Double(-9.9999999999e-04)));
		assertEquals("0", formatter.format(new Double(-9.9999999999e-03)));
		// -0,1 is exactly four characters; -0.099999… rounds to it at one fraction digit.
		assertEquals("-0,1", formatter.format(new Double(-9.9999999999e-2)));
		assertEquals("-1", formatter.format(new Double(-9.9999999999e-1)));
		assertEquals("-10", formatter.format(new Double(-9.9999999999e+0)));
		assertEquals("-100", formatter.format(new Double(-9.9999999999e+1)));
		// -1000 would need five characters, so the exponent form -1E3 is used.
		assertEquals("-1E3", formatter.format(new Double(-9.9999999999e+2)));
		//negative exp
		for (int i = 6; i < 250; i++) {
			assertEquals("0", formatter.format(Double.valueOf("-9.9999999999e-" + i)));
		}
		for (int i = 3; i < 9; i++) {
			// -1E4 to -1E9 are four characters.
			assertEquals("-1E" + (i+1), formatter.format(Double.valueOf("-9.9999999999e" + i)));
		}
		for (int i = 9; i < 250; i++) {
			
			// From -1E10 on five characters are needed, so large negatives become '####'.
			assertEquals("####", formatter.format(Double.valueOf("-9.9999999999e" + i)));
		}
		
		formatter.setParameters(3);
		// Under precision 3 even 1E-4 needs four characters, so 0 is expected.
		assertEquals("0", formatter.format(new Double(9.9999999999e-05)));
		assertEquals("0", formatter.format(new Double(9.9999999999e-04)));
		assertEquals("0", formatter.format(new Double(9.9999999999e-03)));

		// 0,1 is exactly three characters.
		assertEquals("0,1", formatter.format(new Double(9.9999999999e-2)));
		assertEquals("1", formatter.format(new Double(9.9999999999e-1)));
		assertEquals("10", formatter.format(new Double(9.9999999999e+0)));
		assertEquals("100", formatter.format(new Double(9.9999999999e+1)));
		// 1000 would need four characters, so 1E3 is used.
		assertEquals("1E3", formatter.format(new Double(9.9999999999e+2)));
		//negative exp
		for (int i = 6; i < 250; i++) {
			// Every result from 1E-5 on needs at least four characters, so all collapse to 0.
			assertEquals("0", formatter.format(Double.valueOf("9.9999999999e-" + i)));
		}
		//positive exp
		for (int i = 5; i < 9; i++) {
			// 1E6 to 1E9 are three characters.
			assertEquals("1E" + (i+1), formatter.format(Double.valueOf("9.9999999999e" + i)));
		}
		for (int i = 9; i < 250; i++) {
			
			// From 1E10 on four characters are needed, giving '###'.
			assertEquals("###", formatter.format(Double.valueOf("9.9999999999e" + i)));
		}
		assertEquals("0", formatter.format(new Double(-9.9999999999e-05)));
		assertEquals("0", formatter.format(new Double(-9.9999999999e-04)));
		assertEquals("0", formatter.format(new Double(-9.9999999999e-03)));
		// -0,1 is four characters, one more than precision 3 allows, so the value shows as 0.
		assertEquals("0", formatter.format(new Double(-9.9999999999e-2)));
		// -0.99999999999 rounds to -1, two characters.
		assertEquals("-1", formatter.format(new Double(-9.9999999999e-1)));
		assertEquals("-10", formatter.format(new Double(-9.9999999999e+0)));
		// -100 and -1E2 both need four characters, so this overflows where the positive 100 above
		// fits.
		assertEquals("###", formatter.format(new Double(-9.9999999999e+1)));
		
		
		//negative exp
		for (int i = 6; i < 250; i++) {
			assertEquals("0", formatter.format(Double.valueOf("-9.9999999999e-" + i)));
		}
		for (int i = 2; i < 250; i++) {
			// From -1E3 on no form fits three characters, so all of these overflow.
			assertEquals("###", formatter.format(Double.valueOf("-9.9999999999e" + i)));
		}
				
		formatter.setParameters(2);
		// Under precision 2, 0,1 would need three characters, so the value shows as 0.
		assertEquals("0", formatter.format(new Double(9.9999999999e-2)));
		assertEquals("1", formatter.format(new Double(9.9999999999e-1)));
		// 10 fills the two characters.
		assertEquals("10", formatter.format(new Double(9.9999999999e+0)));
		// 100 and 1E2 both need three characters, so '##' is expected.
		assertEquals("##", formatter.format(new Double(9.9999999999e+1)));
		//negative exp
		for (int i = 3; i < 250; i++) {
			assertEquals("0", formatter.format(Double.valueOf("9.9999999999e-" + i)));
		}
		for (int i = 2; i < 250; i++) {
			assertEquals("##", formatter.format(Double.valueOf("9.9999999999e" + i)));
		}
		assertEquals("0", formatter.format(new Double(-9.9999999999e-2)));
		assertEquals("-1", formatter.format(new Double(-9.9999999999e-1)));
		// -10 needs three characters, so even this value overflows.
		assertEquals("##", formatter.format(new Double(-9.9999999999e+0)));

		for (int i = 2; i < 250; i++) {
			assertEquals("0", formatter.format(Double.valueOf("-9.9999999999e-" + i)));
		}
		for (int i = 0; i < 250; i++) {
			assertEquals("##", formatter.format(Double.valueOf("-9.9999999999e" + i)));
		}

		
		
		formatter.setParameters(1);
		assertEquals("0", formatter.format(new Double(9.9999999999e-2)));
		assertEquals("1", formatter.format(new Double(9.9999999999e-1)));
		// Under precision 1 only 0 and 1 fit from this series; 10 overflows to '#'.
		assertEquals("#", formatter.format(new Double(9.9999999999e+0)));
		//negative exp
		for (int i = 3; i < 250; i++) {
			assertEquals("0", formatter.format(Double.valueOf("9.9999999999e-" + i)));
		}
		for (int i = 1; i < 250; i++) {
			assertEquals("#", formatter.format(Double.valueOf("9.9999999999e" + i)));
		}
		assertEquals("0", formatter.format(new Double(-9.9999999999e-2)));
		// -1 needs two characters, so under precision 1 any negative that does not round to 0
		// overflows.
		assertEquals("#", formatter.format(new Double(-9.9999999999e-1)));
		
		
		
		for (int i = 3; i < 250; i++) {
			assertEquals("0", formatter.format(Double.valueOf("-9.9999999999e-" + i)));
		}
		for (int i = 0; i < 250; i++) {
			assertEquals("#", formatter.format(Double.valueOf("-9.9999999999e" + i)));
		}
		
		formatter.setDecimalSep(',');
		formatter.setParameters(1, 1, 0, 0, 0);
		// One integer digit and no fraction: 0.9 rounds to 1, and the leading space marks a value
		// that is not negative.
		assertEquals(" 1", formatter.format(new Double(0.9)));
		// For a negative value the minus takes the place of the leading space.
		assertEquals("-1", formatter.format(new Double(-0.9)));
		assertEquals(" 0", formatter.format(new Double(0.09)));
		// -0.09 rounds to 0 with no fraction digits, and a space is expected rather than a minus.
		assertEquals(" 0", formatter.format(new Double(-0.09)));
		
		formatter.setDecimalSep(',');
		formatter.setParameters(0, 0, 1, 1, 0);
		// No integer digits and one fraction digit: 0.9 prints as ' ,9' without a leading 0.
		assertEquals(" ,9", formatter.format(new Double(.9)));
		assertEquals("-,9", formatter.format(new Double(-.9)));
		// 0.09 rounds up to ,1 at one fraction digit.
		assertEquals(" ,1", formatter.format(new Double(.09)));
		// Here -0.09 rounds to the nonzero -0.1, so the minus is kept, unlike the integer case
		// above.
		assertEquals("-,1", formatter.format(new Double(-.09)));
		
		
		formatter.setDecimalSep(',');
		formatter.setParameters(1, 1, 0, 0, 3);
		// A fifth argument of 3 gives exponent form with a signed three-digit exponent; 0.9
		// becomes 9E-001 with one mantissa digit and no fraction.
		assertEquals(" 9E-001", formatter.format(new Double(.9)));
		assertEquals("-9E-001", formatter.format(new Double(-.9)));
		assertEquals(" 9E-002", formatter.format(new Double(.09)));
		assertEquals("-9E-002", formatter.format(new Double(-.09)));
		// 0.099 is 9.9E-2; with no fraction digits the mantissa rounds to 10, which renormalises
		// to 1 with the exponent raised to -001.
		assertEquals(" 1E-001", formatter.format(new Double(.099)));
		assertEquals("-1E-001", formatter.format(new Double(-.099)));

		
		formatter.setDecimalSep('.');		
		formatter.setParameters(1, 1, 2, 10, 3);
		// Two to ten fraction digits: the four fraction digits of 9.9999 all fit, so none are
		// added or dropped.
		assertEquals(" 9.9999E+004", formatter.format(new Double(9.9999e+4)));
		assertEquals("-9.9999E+004", formatter.format(new Double(-9.9999e+4)));
		
		formatter.setDecimalSep('.');		
		formatter.setParameters(1, 1, 2, 10, 3);
		assertEquals(" 9.9999E+024", formatter.format(new Double(9.9999e+24)));
		// A negative exponent is padded to three digits after its sign, E-016.
		assertEquals("-9.9999E-016", formatter.format(new Double(-9.9999e-16)));

		formatter.setDecimalSep('.');
		formatter.setParameters(1, 1, 8, 10, 3);
		// A third argument of 8 pads the mantissa with zeros to eight fraction digits.
		assertEquals(" 9.99990000E+004", formatter.format(new Double(9.9999e+4)));
		assertEquals("-9.99990000E+004", formatter.format(new Double(-9.9999e+4)));
		
		formatter.setDecimalSep('.');
		formatter.setParameters(1, 1, 2, 3, 3);
		// The fourth argument 3 caps the fraction: 9.9999 rounds to 10.000, renormalises to
		// 1.000E5, and trimming stops at the two fraction digits the third argument requires,
		// giving 1.00E+005.
		assertEquals(" 1.00E+005", formatter.format(new Double(9.9999e+4)));
		assertEquals("-1.00E+005", formatter.format(new Double(-9.9999e+4)));
		
		formatter.setDecimalSep('.');
		formatter.setParameters(1, 1, 2, 3, 3);
		assertEquals(" 1.00E+025", formatter.format(new Double(9.9999e+24)));
		// The same carry with a negative exponent: 9.9999E-16 becomes 1.00E-15, so the exponent
		// moves toward zero.
		assertEquals("-1.00E-015", formatter.format(new Double(-9.9999e-16)));

	}
	
	
	/**
	 * Repeats some nines cases with setDropZero(true), which removes the 0 before the separator
	 * for values below one.
	 */
	public void testFormatObjectNines_DropZero(){
		formatter.setDecimalSep(',');
		formatter.setDropZero(true);		

		formatter.setParameters(10);
		// Without drop-zero this value gave 1E-3 under precision 10; with the zero removed the
		// plain ,001 is expected.
		assertEquals(",001", formatter.format(new Double(9.9999999999e-4)));
		assertEquals(",01", formatter.format(new Double(9.9999999999e-3)));
		assertEquals(",1", formatter.format(new Double(9.9999999999e-2)));
		// The minus goes directly before the separator.
		assertEquals("-,001", formatter.format(new Double(-9.9999999999e-4)));
		assertEquals("-,01", formatter.format(new Double(-9.9999999999e-3)));
		assertEquals("-,1", formatter.format(new Double(-9.9999999999e-2)));

		formatter.setParameters(5);
		// ,001 is four characters and fits precision 5.
		assertEquals(",001", formatter.format(new Double(9.9999999999e-4)));
		assertEquals(",01", formatter.format(new Double(9.9999999999e-3)));
		assertEquals(",1", formatter.format(new Double(9.9999999999e-2)));
		assertEquals("-,001", formatter.format(new Double(-9.9999999999e-4)));
		assertEquals("-,01", formatter.format(new Double(-9.9999999999e-3)));
		assertEquals("-,1", formatter.format(new Double(-9.9999999999e-2)));

		formatter.setParameters(4);
		// Under precision 4 ,001 still fits, where 0,001 would need five characters.
		assertEquals(",001", formatter.format(new Double(9.9999999999e-4)));
		assertEquals(",01", formatter.format(new Double(9.9999999999e-3)));
		assertEquals(",1", formatter.format(new Double(9.9999999999e-2)));
		// -,01 fills four characters; -0.0099999… rounds to two fraction digits as -0.01.
		assertEquals("-,01", formatter.format(new Double(-9.9999999999e-3)));
		assertEquals("-,1", formatter.format(new Double(-9.9999999999e-2)));

		formatter.setParameters(3);
		// Under precision 3, ,01 is exactly three characters.
		assertEquals(",01", formatter.format(new Double(9.9999999999e-3)));
		assertEquals(",1", formatter.format(new Double(9.9999999999e-2)));
		assertEquals("-,1", formatter.format(new Double(-9.9999999999e-2)));

		formatter.setParameters(2);
		// Under precision 2 only the one-digit fraction ,1 fits.
		assertEquals(",1", formatter.format(new Double(9.9999999999e-2)));
			
	}
	

	/**
	 * Exact powers of ten need no rounding carry, so the expected exponent equals the input
	 * exponent in every loop here.
	 */
	public void testOnePowN(){
		formatter.setDecimalSep(',');
		//--------------------------------------------------------------Default, precision 10
		formatter.setParameters(10);
		
		// With ',' as separator and precision 10, 0.0001 is expected in exponent form.
		assertEquals("1E-4", formatter.format(new Double(1e-4)));
		assertEquals("1E-3", formatter.format(new Double(1e-3)));
		// 0.01 stays plain as 0,01.
		assertEquals("0,01", formatter.format(new Double(1e-2)));
		assertEquals("0,1", formatter.format(new Double(1e-1)));
		assertEquals("1", formatter.format(new Double(1e+0)));
		assertEquals("10", formatter.format(new Double(1e1)));
		assertEquals("100", formatter.format(new Double(1e2)));
		assertEquals("1000", formatter.format(new Double(1e3)));
		assertEquals("10000", formatter.format(new Double(1e4)));
		assertEquals("100000", formatter.format(new Double(1e5)));
		assertEquals("1000000", formatter.format(new Double(1e6)));
		assertEquals("10000000", formatter.format(new Double(1e7)));
		assertEquals("100000000", formatter.format(new Double(1e8)));
		assertEquals("1000000000", formatter.format(new Double(1e9)));
		// 10000000000 would need eleven characters, so exponent form.
		assertEquals("1E10", formatter.format(new Double(1e10)));
		assertEquals("1E11", formatter.format(new Double(1e11)));
		assertEquals("1E12", formatter.format(new Double(1e12)));

		for (int i = 5; i < 250; i++) {
			// No carry here, so the expected exponent is i itself, where the nines loops expect
			// i-1.
			assertEquals("1E-" + i, formatter.format(Double.valueOf("1E-" + i)));
			}
		for (int i = 13; i < 250; i++) {
			assertEquals("1E" + i, formatter.format(Double.valueOf("1E" + i)));
		}
		
		assertEquals("-1E-4", formatter.format(new Double(-1e-4)));
		assertEquals("-1E-3", formatter.format(new Double(-1e-3)));
		assertEquals("-0,01", formatter.format(new Double(-1e-2)));
		assertEquals("-0,1", formatter.format(new Double(-1e-1)));
		assertEquals("-1", formatter.format(new Double(-1e+0)));
		assertEquals("-10", formatter.format(new Double(-1e1)));
		assertEquals("-100", formatter.format(new Double(-1e2)));
		assertEquals("-1000", formatter.format(new Double(-1e3)));
		assertEquals("-10000", formatter.format(new Double(-1e4)));
		assertEquals("-100000", formatter.format(new Double(-1e5)));
		assertEquals("-1000000", formatter.format(new Double(-1e6)));
		assertEquals("-10000000", formatter.format(new Double(-1e7)));
		assertEquals("-100000000", formatter.format(new Double(-1e8)));
		// -1000000000 would need eleven characters, so negatives switch to exponent form here.
		assertEquals("-1E9", formatter.format(new Double(-1e9)));
		assertEquals("-1E10", formatter.format(new Double(-1e10)));
		assertEquals("-1E11", formatter.format(new Double(-1e11)));
		assertEquals("-1E12", formatter.format(new Double(-1e12)));
		
		for (int i = 5; i < 250; i++) {
			assertEquals("-1E-" + i, formatter.format(Double.valueOf("-1E-" + i)));
		}
		for (int i = 13; i < 250; i++) {
			assertEquals("-1E" + i, formatter.format(Double.valueOf("-1E" + i)));
		}
		//--------------------------------------------------------------precision 5
		formatter.setParameters(5);
		
		assertEquals("1E-4", formatter.format(new Double(1e-4)));
		assertEquals("1E-3", formatter.format(new Double(1e-3)));
		assertEquals("0,01", formatter.format(new Double(1e-2)));
		assertEquals("0,1", formatter.format(new Double(1e-1)));
		assertEquals("1", formatter.format(new Double(1e+0)));
		assertEquals("10", formatter.format(new Double(1e1)));
		assertEquals("100", formatter.format(new Double(1e2)));
		assertEquals("1000", formatter.format(new Double(1e3)));
		assertEquals("10000", formatter.format(new Double(1e4)));
		// 100000 would need six characters under precision 5.
		assertEquals("1E5", formatter.format(new Double(1e5)));
		
		for (int i = 5; i < 100; i++) {
			// 1E-5 to 1E-99 fit five characters.
			assertEquals("1E-" + i, formatter.format(Double.valueOf("1E-" + i)));
		}
		for (int i = 100; i < 250; i++) {
			// From 1E-100 six characters are needed, so 0.
			assertEquals("0", formatter.format(Double.valueOf("1E-" + i)));
		}
		for (int i = 6; i < 250; i++) {
			// 1E6 up to 1E249 fit five characters.
			assertEquals("1E" + i, formatter.format(Double.valueOf("1E" + i)));
		}
		
		
		assertEquals("-1E-4", formatter.format(new Double(-1e-4)));
		assertEquals("-1E-3", formatter.format(new Double(-1e-3)));
		assertEquals("-0,01", formatter.format(new Double(-1e-2)));
		assertEquals("-0,1", formatter.format(new Double(-1e-1)));
		assertEquals("-1", formatter.format(new Double(-1e+0)));
		assertEquals("-10", formatter.format(new Double(-1e1)));
		assertEquals("-100", formatter.format(new Double(-1e2)));
		assertEquals("-1000", formatter.format(new Double(-1e3)));
		// -10000 would need six characters.
		assertEquals("-1E4", formatter.format(new Double(-1e4)));

		for (int i = 5; i < 10; i++) {
			// -1E-5 to -1E-9 fit five characters.
			assertEquals("-1E-" + i, formatter.format(Double.valueOf("-1E-" + i)));
			}
		for (int i = 10; i < 250; i++) {
			// From -1E-10 on the value collapses to 0.
			assertEquals("0", formatter.format(Double.valueOf("-1E-" + i)));
		}
		for (int i = 5; i < 100; i++) {
			// -1E5 up to -1E99 fit.
			assertEquals("-1E" + i, formatter.format(Double.valueOf("-1E" + i)));
		}
		for (int i = 100; i < 250; i++) {
			
			// -1E100 needs six characters, so five '#'.
			assertEquals("#####", formatter.format(Double.valueOf("-1E" + i)));
		}
		
		//--------------------------------------------------------------precision 4
		formatter.setParameters(4);
		
		assertEquals("1E-4", formatter.format(new Double(1e-4)));
		assertEquals("1E-3", formatter.format(new Double(1e-3)));
		assertEquals("0,01", formatter.format(new Double(1e-2)));
		assertEquals("0,1", formatter.format(new Double(1e-1)));
		assertEquals("1", formatter.format(new Double(1e+0)));
		assertEquals("10", formatter.format(new Double(1e1)));
		assertEquals("100", formatter.format(new Double(1e2)));
		assertEquals("1000", formatter.format(new Double(1e3)));
		// Under precision 4, 10000 would need five characters.
		assertEquals("1E4", formatter.format(new Double(1e4)));
		
		//negative exp
		for (int i = 5; i < 10; i++) {
			assertEquals("1E-" + i, formatter.format(Double.valueOf("1E-" + i)));
		}
		//negative exp
		for (int i = 10; i < 250; i++) {
			// From 1E-10 on five characters are needed, so 0.
			assertEquals("0", formatter.format(Double.valueOf("1E-" + i)));
		}
		for (int i = 5; i < 100; i++) {
			assertEquals("1E" + i, formatter.format(Double.valueOf("1E" + i)));
		}
		for (int i = 100; i < 250; i++) {
			// From 1E100 on the value overflows to '####'.
			assertEquals("####", formatter.format(Double.valueOf("1E" + i)));
		}
		//negativ mandisse
		assertEquals("0", formatter.format(new Double(-1e-4)));
		// -1E-3 needs five characters under precision 4, so 0.
		assertEquals("0", formatter.format(new Double(-1e-3)));
		assertEquals("0", formatter.format(new Double(-1e-2)));
		// -0,1 fits four characters.
		assertEquals("-0,1", formatter.format(new Double(-1e-1)));
		
		assertEquals("-1", formatter.format(new Double(-1e+0)));
		assertEquals("-10", formatter.format(new Double(-1e1)));
		assertEquals("-100", formatter.format(new Double(-1e2)));
		// -1000 would need five characters.
		assertEquals("-1E3", formatter.format(new Double(-1e3)));

		for (int i = 5; i < 250; i++) {
			assertEquals("0", formatter.format(Double.valueOf("-1E-" + i)));
		}
		for (int i = 4; i < 10; i++) {
			// -1E4 to -1E9 fit four characters.
			assertEquals("-1E" + i, formatter.format(Double.valueOf("-1E" + i)));
		}
		for (int i = 10; i < 250; i++) {
			
			// From -1E10 on the value overflows.
			assertEquals("####", formatter.format(Double.valueOf("-1E" + i)));
		}
		//--------------------------------------------------------------precision 3
		formatter.setParameters(3);
		
		// Under precision 3, 1E-4 needs four characters, so 0.
		assertEquals("0", formatter.format(new Double(1e-4)));
		assertEquals("0", formatter.format(new Double(1e-3)));
		// 0,01 and 1E-2 both need four characters.
		assertEquals("0", formatter.format(new Double(1e-2)));
		assertEquals("0,1", formatter.format(new Double(1e-1)));
		assertEquals("1", formatter.format(new Double(1e+0)));
		assertEquals("10", formatter.format(new Double(1e1)));
		assertEquals("100", formatter.format(new Double(1e2)));
		// 1000 needs four characters, so 1E3.
		assertEquals("1E3", formatter.format(new Double(1e3)));
				
		//negative exp
		for (int i = 5; i < 250; i++) {
			assertEquals("0", formatter.format(Double.valueOf("1E-" + i)));
		}
		//positive exp
		for (int i = 5; i < 10; i++) {
			// 1E5 to 1E9 fit three characters.
			assertEquals("1E" + i, formatter.format(Double.valueOf("1E" + i)));
		}
		for (int i = 10; i < 250; i++) {
			// From 1E10 on the value overflows.
			assertEquals("###", formatter.format(Double.valueOf("1E" + i)));
		}

		assertEquals("0", formatter.format(new Double(-1e-2)));
		// -0,1 needs four characters, so even -0.1 becomes 0.
		assertEquals("0", formatter.format(new Double(-1e-1)));
		assertEquals("-1", formatter.format(new Double(-1e+0)));
		assertEquals("-10", formatter.format(new Double(-1e1)));
		// -100 and -1E2 both need four characters.
		assertEquals("###", formatter.format(new Double(-1e2)));

		for (int i = 3; i < 250; i++) {
			assertEquals("0", formatter.format(Double.valueOf("-1E-" + i)));
		}
		for (int i = 3; i < 250; i++) {
			assertEquals("###", formatter.format(Double.valueOf("-1E" + i)));
		}
		
		//--------------------------------------------------------------precision 2
		formatter.setParameters(2);
		
		assertEquals("0", formatter.format(new Double(1e-2)));
		// Under precision 2, 0,1 needs three characters, so 0.1 shows as 0.
		assertEquals("0", formatter.format(new Double(1e-1)));
		assertEquals("1", formatter.format(new Double(1e+0)));
		assertEquals("10", formatter.format(new Double(1e1)));
		// 100 needs three characters.
		assertEquals("##", formatter.format(new Double(1e2)));

		for (int i = 3; i < 250; i++) {
			assertEquals("0", formatter.format(Double.valueOf("1E-" + i)));
		}
		for (int i = 3; i < 250; i++) {
			assertEquals("##", formatter.format(Double.valueOf("1E" + i)));
		}
		assertEquals("0", formatter.format(new Double(-1e-1)));
		assertEquals("-1", formatter.format(new Double(-1e+0)));
		// -10 needs three characters.
		assertEquals("##", formatter.format(new Double(-1e1)));

		for (int i = 2; i < 250; i++) {
			assertEquals("0", formatter.format(Double.valueOf("-1E-" + i)));
		}
		for (int i = 2; i < 250; i++) {
			assertEquals("##", formatter.format(Double.valueOf("-1E" + i)));
		}

		
		
		//--------------------------------------------------------------precision 1
		formatter.setParameters(1);
		// Under precision 1, 0.1 shows as 0.
		assertEquals("0", formatter.format(new Double(1e-1)));
		assertEquals("1", formatter.format(new Double(1e+0)));
		// 10 needs two characters.
		assertEquals("#", formatter.format(new Double(1e1)));
		for (int i = 2; i < 250; i++) {
			assertEquals("0", formatter.format(Double.valueOf("1E-" + i)));
		}
		for (int i = 2; i < 250; i++) {
			assertEquals("#", formatter.format(Double.valueOf("1E" + i)));
		}
		assertEquals("0", formatter.format(new Double(-1e-1)));
		// -1 needs two characters.
		assertEquals("#", formatter.format(new Double(-1e+0)));

		for (int i = 2; i < 250; i++) {
			assertEquals("0", formatter.format(Double.valueOf("-1E-" + i)));
		}
		for (int i = 1; i < 250; i++) {
			assertEquals("#", formatter.format(Double.valueOf("-1E" + i)));
		}
		
	}
	
	/**
	 * Powers of ten with drop-zero on, first with single-count precisions, then with five-argument
	 * layouts that still run with drop-zero enabled.
	 */
	public void testOnePowN_dropZero(){
		formatter.setDropZero(true);
		formatter.setDecimalSep(',');
		//--------------------------------------------------------------Default, precision 10
		formatter.setParameters(10);
		
		// ,001 replaces the 1E-3 expected without drop-zero.
		assertEquals(",001", formatter.format(new Double(1e-3)));
		assertEquals(",01", formatter.format(new Double(1e-2)));
		assertEquals(",1", formatter.format(new Double(1e-1)));
		assertEquals("-,001", formatter.format(new Double(-1e-3)));
		assertEquals("-,01", formatter.format(new Double(-1e-2)));
		assertEquals("-,1", formatter.format(new Double(-1e-1)));

		
		//--------------------------------------------------------------precision 5
		formatter.setParameters(5);
		
		assertEquals(",001", formatter.format(new Double(1e-3)));
		assertEquals(",01", formatter.format(new Double(1e-2)));
		assertEquals(",1", formatter.format(new Double(1e-1)));
		assertEquals("-,001", formatter.format(new Double(-1e-3)));
		assertEquals("-,01", formatter.format(new Double(-1e-2)));
		assertEquals("-,1", formatter.format(new Double(-1e-1)));

		
		
		//--------------------------------------------------------------precision 4
		formatter.setParameters(4);
		
		assertEquals(",001", formatter.format(new Double(1e-3)));
		assertEquals(",01", formatter.format(new Double(1e-2)));
		assertEquals(",1", formatter.format(new Double(1e-1)));
		// -,01 fills the four characters.
		assertEquals("-,01", formatter.format(new Double(-1e-2)));
		assertEquals("-,1", formatter.format(new Double(-1e-1)));
		
		//--------------------------------------------------------------precision 3
		formatter.setParameters(3);
		
		assertEquals(",01", formatter.format(new Double(1e-2)));
		assertEquals(",1", formatter.format(new Double(1e-1)));
		assertEquals("-,1", formatter.format(new Double(-1e-1)));
		
		//--------------------------------------------------------------precision 2
		formatter.setParameters(2);
		
		// Under precision 2 only ,1 fits.
		assertEquals(",1", formatter.format(new Double(1e-1)));

		
		//3/3 digits before/after dec.sep.
		formatter.setParameters(3, 3, 3, 3, 0);
		// Three integer and three fraction digits, both required: 0.0001 rounds to zero at three
		// fraction places and is shown fully padded.
		assertEquals(" 000,000", formatter.format(new Double(1e-4)));
		assertEquals(" 000,001", formatter.format(new Double(1e-3)));
		assertEquals(" 000,010", formatter.format(new Double(1e-2)));
		assertEquals(" 000,100", formatter.format(new Double(1e-1)));
		// Leading integer zeros stay as padding because three integer digits are required.
		assertEquals(" 001,000", formatter.format(new Double(1e+0)));
		assertEquals(" 010,000", formatter.format(new Double(1e+1)));
		assertEquals(" 100,000", formatter.format(new Double(1e+2)));
		// 1000 needs four integer digits where three are allowed, so each digit position becomes
		// '#' while the separator stays.
		assertEquals(" ###,###", formatter.format(new Double(1e+3)));
		
		//3/2 digits before/after dec. sep.
		formatter.setParameters(3, 3, 2, 2, 0);
		assertEquals(" 000,00", formatter.format(new Double(1e-4)));
		// 0.001 rounds to zero at two fraction places.
		assertEquals(" 000,00", formatter.format(new Double(1e-3)));
		// 0.01 sits exactly on the last fraction place.
		assertEquals(" 000,01", formatter.format(new Double(1e-2)));
		assertEquals(" 000,10", formatter.format(new Double(1e-1)));
		assertEquals(" 001,00", formatter.format(new Double(1e+0)));
		assertEquals(" 010,00", formatter.format(new Double(1e+1)));
		assertEquals(" 100,00", formatter.format(new Double(1e+2)));
		// The overflow mask follows the digit counts, now with two '#' after the separator.
		assertEquals(" ###,##", formatter.format(new Double(1e+3)));
		
		
		formatter.setParameters(0, 3, 0, 3, 0);
		// With no digits required, a value that rounds to zero still shows a single 0 after the
		// sign space.
		assertEquals(" 0", formatter.format(new Double(1e-4)));
		// No integer digit is printed before the separator.
		assertEquals(" ,001", formatter.format(new Double(1e-3)));
		assertEquals(" ,01", formatter.format(new Double(1e-2)));
		assertEquals(" ,1", formatter.format(new Double(1e-1)));
		// A whole value drops separator and fraction when no fraction digit is required.
		assertEquals(" 1", formatter.format(new Double(1e+0)));
		assertEquals(" 10", formatter.format(new Double(1e+1)));
		assertEquals(" 100", formatter.format(new Double(1e+2)));
		// The mask still uses three positions on each side, although neither side requires any
		// digit.
		assertEquals(" ###,###", formatter.format(new Double(1e+3)));
		
		formatter.setParameters(0, 3, 0, 2, 0);
		assertEquals(" 0", formatter.format(new Double(1e-4)));
		// 0.001 needs three fraction places; with two allowed it rounds to 0.
		assertEquals(" 0", formatter.format(new Double(1e-3)));
		assertEquals(" ,01", formatter.format(new Double(1e-2)));
		assertEquals(" ,1", formatter.format(new Double(1e-1)));
		assertEquals(" 1", formatter.format(new Double(1e+0)));
		assertEquals(" 10", formatter.format(new Double(1e+1)));
		assertEquals(" 100", formatter.format(new Double(1e+2)));
		// Mask with two fraction positions.
		assertEquals(" ###,##", formatter.format(new Double(1e+3)));
		
	}

	//-------------------------------------------------------------------8888888888888888
	public void testEights(){
		// The 8.888… series rounds up in the last kept digit; under precisions 10 down to 1 it
		// shows how many mantissa digits each exponent length leaves.
		formatter.setDecimalSep(',');
		formatter.setParameters(10);
		
		// Ten characters minus E-4 and the separator leave six mantissa digits: 8.88888|888 rounds
		// up to 8,88889.
		assertEquals("8,88889E-4", formatter.format(new Double(8.8888888888e-4)));
		assertEquals("8,88889E-3", formatter.format(new Double(8.8888888888e-3)));
		// After 0, eight fraction places remain: 0.08888888|888 rounds up to 0,08888889.
		assertEquals("0,08888889", formatter.format(new Double(8.8888888888e-2)));
		assertEquals("0,88888889", formatter.format(new Double(8.8888888888e-1)));
		// Nine fraction digits would need eleven characters, so eight are kept: 8,88888889.
		assertEquals("8,88888889", formatter.format(new Double(8.8888888888e+0)));
		assertEquals("88,8888889", formatter.format(new Double(8.8888888888e+1)));
		assertEquals("888,888889", formatter.format(new Double(8.8888888888e+2)));
		assertEquals("8888,88889", formatter.format(new Double(8.8888888888e+3)));
		assertEquals("88888,8889", formatter.format(new Double(8.8888888888e+4)));
		assertEquals("888888,889", formatter.format(new Double(8.8888888888e+5)));
		assertEquals("8888888,89", formatter.format(new Double(8.8888888888e+6)));
		assertEquals("88888888,9", formatter.format(new Double(8.8888888888e+7)));
		// 888888888,9 would need eleven characters, so the value is rounded to a whole number with
		// no separator.
		assertEquals("888888889", formatter.format(new Double(8.8888888888e+8)));
		// 8888888888.8 rounds to the ten-digit whole number 8888888889.
		assertEquals("8888888889", formatter.format(new Double(8.8888888888e+9)));
		// An eleven-digit whole value does not fit, so exponent form with six mantissa digits.
		assertEquals("8,88889E10", formatter.format(new Double(8.8888888888e+10)));
		assertEquals("8,88889E11", formatter.format(new Double(8.8888888888e+11)));
		assertEquals("8,88889E12", formatter.format(new Double(8.8888888888e+12)));
		
		//negative exp
		for (int i = 6; i < 10; i++) {
			assertEquals("8,88889E-" + i, formatter.format(Double.valueOf("8.8888888888e-" + i)));
			}
		for (int i = 10; i < 100; i++) {
			// The two-digit exponent E-10 costs one more character and leaves five mantissa
			// digits: 8,8889.
			assertEquals("8,8889E-" + i, formatter.format(Double.valueOf("8.8888888888e-" + i)));
			}
		for (int i = 100; i < 250; i++) {
			// A three-digit exponent leaves four mantissa digits: 8,889.
			assertEquals("8,889E-" + i, formatter.format(Double.valueOf("8.8888888888e-" + i)));
			}
		//positive exp
		for (int i = 13; i < 100; i++) {
			// Positive two-digit exponents are one character shorter than E-10, so six digits
			// remain.
			assertEquals("8,88889E" + i, formatter.format(Double.valueOf("8.8888888888e" + i)));
		}
		for (int i = 100; i < 250; i++) {
			assertEquals("8,8889E" + i, formatter.format(Double.valueOf("8.8888888888e" + i)));
		}
	
		//negativ mandisse
		assertEquals("-8,8889E-4", formatter.format(new Double(-8.8888888888e-4)));
		// The minus costs a character, so five mantissa digits remain where the positive value
		// kept six.
		assertEquals("-8,8889E-3", formatter.format(new Double(-8.8888888888e-3)));
		assertEquals("-0,0888889", formatter.format(new Double(-8.8888888888e-2)));
		assertEquals("-0,8888889", formatter.format(new Double(-8.8888888888e-1)));
		assertEquals("-8,8888889", formatter.format(new Double(-8.8888888888e+0)));
		assertEquals("-88,888889", formatter.format(new Double(-8.8888888888e+1)));
		assertEquals("-888,88889", formatter.format(new Double(-8.8888888888e+2)));
		assertEquals("-8888,8889", formatter.format(new Double(-8.8888888888e+3)));
		assertEquals("-88888,889", formatter.format(new Double(-8.8888888888e+4)));
		assertEquals("-888888,89", formatter.format(new Double(-8.8888888888e+5)));
		assertEquals("-8888888,9", formatter.format(new Double(-8.8888888888e+6)));
		// -88888888,9 would be eleven characters, so the value rounds to a whole number.
		assertEquals("-88888889", formatter.format(new Double(-8.8888888888e+7)));
		assertEquals("-888888889", formatter.format(new Double(-8.8888888888e+8)));
		// -8888888889 would be eleven characters, so exponent form.
		assertEquals("-8,88889E9", formatter.format(new Double(-8.8888888888e+9)));
		assertEquals("-8,8889E10", formatter.format(new Double(-8.8888888888e+10)));
		assertEquals("-8,8889E11", formatter.format(new Double(-8.8888888888e+11)));
		
		//negative exp
		for (int i = 6; i < 10; i++) {
			assertEquals("-8,8889E-" + i, formatter.format(Double.valueOf("-8.8888888888e-" + i)));
			}
		for (int i = 10; i < 100; i++) {
			assertEquals("-8,889E-" + i, formatter.format(Double.valueOf("-8.8888888888e-" + i)));
			}
		for (int i = 100; i < 250; i++) {
			// Minus plus a three-digit negative exponent leave three mantissa digits.
			assertEquals("-8,89E-" + i, formatter.format(Double.valueOf("-8.8888888888e-" + i)));
			}
		//positive exp
		for (int i = 11; i < 100; i++) {
			assertEquals("-8,8889E" + i, formatter.format(Double.valueOf("-8.8888888888e" + i)));
		}
		for (int i = 100; i < 250; i++) {
			assertEquals("-8,889E" + i, formatter.format(Double.valueOf("-8.8888888888e" + i)));
		}
		
		
		formatter.setParameters(6);
		// Precision 6 minus E-4 and the separator leaves two mantissa digits: 8.8|8 rounds to 8,9.
		assertEquals("8,9E-4", formatter.format(new Double(8.8888888888e-4)));
		assertEquals("8,9E-3", formatter.format(new Double(8.8888888888e-3)));
		// Four fraction places after 0,: 0.0888|8 rounds to 0,0889.
		assertEquals("0,0889", formatter.format(new Double(8.8888888888e-2)));
		assertEquals("0,8889", formatter.format(new Double(8.8888888888e-1)));
		assertEquals("8,8889", formatter.format(new Double(8.8888888888e+0)));
		assertEquals("88,889", formatter.format(new Double(8.8888888888e+1)));
		assertEquals("888,89", formatter.format(new Double(8.8888888888e+2)));
		assertEquals("8888,9", formatter.format(new Double(8.8888888888e+3)));
		// 88888,9 would need seven characters, so the value rounds to 88889.
		assertEquals("88889", formatter.format(new Double(8.8888888888e+4)));
		assertEquals("888889", formatter.format(new Double(8.8888888888e+5)));
		// 8888889 would need seven characters, so exponent form with three mantissa digits fills
		// six.
		assertEquals("8,89E6", formatter.format(new Double(8.8888888888e+6)));
		
		//negative exp
		for (int i = 5; i < 10; i++) {
			assertEquals("8,9E-" + i, formatter.format(Double.valueOf("8.8888888888e-" + i)));
			}
		for (int i = 10; i < 250; i++) {
			// From E-10 on, 8,9E-10 would be seven characters, so a single rounded digit 9 is
			// kept.
			assertEquals("9E-" + i, formatter.format(Double.valueOf("8.8888888888e-" + i)));
			}
		//positive exp
		for (int i = 7; i < 10; i++) {
			assertEquals("8,89E" + i, formatter.format(Double.valueOf("8.8888888888e" + i)));
		}
		for (int i = 10; i < 100; i++) {
			assertEquals("8,9E" + i, formatter.format(Double.valueOf("8.8888888888e" + i)));
		}
		for (int i = 100; i < 250; i++) {
			// 9E100 is five characters with a single mantissa digit.
			assertEquals("9E" + i, formatter.format(Double.valueOf("8.8888888888e" + i)));
		}
		// The minus leaves room for a single mantissa digit.
		assertEquals("-9E-4", formatter.format(new Double(-8.8888888888e-4)));
		assertEquals("-9E-3", formatter.format(new Double(-8.8888888888e-3)));
		
		
		assertEquals("-0,089", formatter.format(new Double(-8.8888888888e-2)));
		assertEquals("-0,889", formatter.format(new Double(-8.8888888888e-1)));
		assertEquals("-8,889", formatter.format(new Double(-8.8888888888e+0)));
		assertEquals("-88,89", formatter.format(new Double(-8.8888888888e+1)));
		assertEquals("-888,9", formatter.format(new Double(-8.8888888888e+2)));
		assertEquals("-8889", formatter.format(new Double(-8.8888888888e+3)));
		assertEquals("-88889", formatter.format(new Double(-8.8888888888e+4)));
		// -888889 would be seven characters, so -8,9E5.
		assertEquals("-8,9E5", formatter.format(new Double(-8.8888888888e+5)));

		
		//negative exp
		for (int i = 5; i < 100; i++) {
			// -9E-99 is six characters and fits.
			assertEquals("-9E-" + i, formatter.format(Double.valueOf("-8.8888888888e-" + i)));
		}
		for (int i = 100; i < 250; i++) {
			// -9E-100 needs seven, so 0.
			assertEquals("0", formatter.format(Double.valueOf("-8.8888888888e-" + i)));
		}
		for (int i = 6; i < 10; i++) {
			assertEquals("-8,9E" + i, formatter.format(Double.valueOf("-8.8888888888e" + i)));
		}
		for (int i = 10; i < 250; i++) {
			
			// -9E249 is six characters, so nothing here overflows.
			assertEquals("-9E" + i, formatter.format(Double.valueOf("-8.8888888888e" + i)));
		}
		
		formatter.setParameters(5);
		// Under precision 5, 8,9E-4 would need six characters, so one digit.
		assertEquals("9E-4", formatter.format(new Double(8.8888888888e-4)));
		assertEquals("9E-3", formatter.format(new Double(8.8888888888e-3)));
		
		// 0,089 fills five characters.
		assertEquals("0,089", formatter.format(new Double(8.8888888888e-2)));
		assertEquals("0,889", formatter.format(new Double(8.8888888888e-1)));
		assertEquals("8,889", formatter.format(new Double(8.8888888888e+0)));
		assertEquals("88,89", formatter.format(new Double(8.8888888888e+1)));
		assertEquals("888,9", formatter.format(new Double(8.8888888888e+2)));
		// 8888,9 would need six characters, so 8889.
		assertEquals("8889", formatter.format(new Double(8.8888888888e+3)));
		assertEquals("88889", formatter.format(new Double(8.8888888888e+4)));
		// 888889 needs six characters, so exponent form.
		assertEquals("8,9E5", formatter.format(new Double(8.8888888888e+5)));

		
		
		//negative exp
		for (int i = 5; i < 100; i++) {
			assertEquals("9E-" + i, formatter.format(Double.valueOf("8.8888888888e-" + i)));
		}
		for (int i = 100; i < 250; i++) {
			// 9E-100 needs six, so 0.
			assertEquals("0", formatter.format(Double.valueOf("8.8888888888e-" + i)));
		}
		//positive exp
		for (int i = 6; i < 10; i++) {
			assertEquals("8,9E" + i, formatter.format(Double.valueOf("8.8888888888e" + i)));
		}
		for (int i = 10; i < 250; i++) {
			
			// 9E249 is five characters.
			assertEquals("9E" + i, formatter.format(Double.valueOf("8.8888888888e" + i)));
		}
		assertEquals("-9E-4", formatter.format(new Double(-8.8888888888e-4)));

		assertEquals("-9E-3", formatter.format(new Double(-8.8888888888e-3)));
		assertEquals("-0,09", formatter.format(new Double(-8.8888888888e-2)));
		assertEquals("-0,89", formatter.format(new Double(-8.8888888888e-1)));
		assertEquals("-8,89", formatter.format(new Double(-8.8888888888e+0)));
		assertEquals("-88,9", formatter.format(new Double(-8.8888888888e+1)));
		// -888,9 would need six characters, so -889.
		assertEquals("-889", formatter.format(new Double(-8.8888888888e+2)));
		assertEquals("-8889", formatter.format(new Double(-8.8888888888e+3)));
		// -88889 and -8,9E4 both need six characters, so one digit: -9E4.
		assertEquals("-9E4", formatter.format(new Double(-8.8888888888e+4)));


		for (int i = 5; i < 10; i++) {
			assertEquals("-9E-" + i, formatter.format(Double.valueOf("-8.8888888888e-" + i)));
		}
		for (int i = 10; i < 250; i++) {
			assertEquals("0", formatter.format(Double.valueOf("-8.8888888888e-" + i)));
		}
		for (int i = 5; i < 100; i++) {
			assertEquals("-9E" + i, formatter.format(Double.valueOf("-8.8888888888e" + i)));
		}
		for (int i = 100; i < 250; i++) {
			
			// -9E100 needs six, so '#####'.
			assertEquals("#####", formatter.format(Double.valueOf("-8.8888888888e" + i)));
		}
		
		formatter.setParameters(4);
		assertEquals("9E-4", formatter.format(new Double(8.8888888888e-4)));
		assertEquals("9E-3", formatter.format(new Double(8.8888888888e-3)));
		assertEquals("0,09", formatter.format(new Double(8.8888888888e-2)));
		assertEquals("0,89", formatter.format(new Double(8.8888888888e-1)));
		assertEquals("8,89", formatter.format(new Double(8.8888888888e+0)));
		assertEquals("88,9", formatter.format(new Double(8.8888888888e+1)));
		assertEquals("889", formatter.format(new Double(8.8888888888e+2)));
		assertEquals("8889", formatter.format(new Double(8.8888888888e+3)));
		// Under precision 4, 88889 needs five characters, so 9E4.
		assertEquals("9E4", formatter.format(new Double(8.8888888888e+4)));

		
		for (int i = 5; i < 10; i++) {
			assertEquals("9E-" + i, formatter.format(Double.valueOf("8.8888888888e-" + i)));
		}
		for (int i = 10; i < 250; i++) {
			// 9E-10 needs five, so 0.
			assertEquals("0", formatter.format(Double.valueOf("8.8888888888e-" + i)));
		}
		for (int i = 5; i < 100; i++) {
			assertEquals("9E" + i, formatter.format(Double.valueOf("8.8888888888e" + i)));
		}
		for (int i = 100; i < 250; i++) {
			// 9E100 needs five, so '####'.
			assertEquals("####", formatter.format(Double.valueOf("8.8888888888e" + i)));
		}
		// -9E-4 needs five characters, so 0.
		assertEquals("0", formatter.format(new Double(-8.8888888888e-4)));

		assertEquals("0", formatter.format(new Double(-8.8888888888e-3)));
		// -0.0888… rounded to the one fraction place that fits gives -0,1.
		assertEquals("-0,1", formatter.format(new Double(-8.8888888888e-2)));
		assertEquals("-0,9", formatter.format(new Double(-8.8888888888e-1)));
		assertEquals("-8,9", formatter.format(new Double(-8.8888888888e+0)));
		// -88,9 would be five characters, so the value rounds to -89.
		assertEquals("-89", formatter.format(new Double(-8.8888888888e+1)));
		assertEquals("-889", formatter.format(new Double(-8.8888888888e+2)));
		// -8889 would be five characters, so -9E3.
		assertEquals("-9E3", formatter.format(new Double(-8.8888888888e+3)));

		for (int i = 5; i < 250; i++) {
			assertEquals("0", formatter.format(Double.valueOf("-8.8888888888e-" + i)));
		}
		for (int i = 4; i < 10; i++) {
			assertEquals("-9E" + i, formatter.format(Double.valueOf("-8.8888888888e" + i)));
		}
		for (int i = 10; i < 250; i++) {
			
			// From -9E10 on five characters are needed, so overflow.
			assertEquals("####", formatter.format(Double.valueOf("-8.8888888888e" + i)));
		}
		
		
		formatter.setParameters(3);
		// Under precision 3, 9E-4 needs four characters, so 0.
		assertEquals("0", formatter.format(new Double(8.8888888888e-4)));
		assertEquals("0", formatter.format(new Double(8.8888888888e-3)));
		// 0.0888… rounds to 0,1.
		assertEquals("0,1", formatter.format(new Double(8.8888888888e-2)));
		assertEquals("0,9", formatter.format(new Double(8.8888888888e-1)));
		assertEquals("8,9", formatter.format(new Double(8.8888888888e+0)));
		assertEquals("89", formatter.format(new Double(8.8888888888e+1)));
		assertEquals("889", formatter.format(new Double(8.8888888888e+2)));
		// 8889 needs four characters, so 9E3.
		assertEquals("9E3", formatter.format(new Double(8.8888888888e+3)));

		for (int i = 5; i < 250; i++) {
			assertEquals("0", formatter.format(Double.valueOf("8.8888888888e-" + i)));
		}
		for (int i = 4; i < 10; i++) {
			assertEquals("9E" + i, formatter.format(Double.valueOf("8.8888888888e" + i)));
		}
		for (int i = 10; i < 250; i++) {
			// From 9E10 on the value overflows.
			assertEquals("###", formatter.format(Double.valueOf("8.8888888888e" + i)));
		}
		assertEquals("0", formatter.format(new Double(-8.8888888888e-4)));

		assertEquals("0", formatter.format(new Double(-8.8888888888e-3)));
		// -0,1 needs four characters, so 0.
		assertEquals("0", formatter.format(new Double(-8.8888888888e-2)));
		// With no room for a fraction, -0.888… rounds to -1.
		assertEquals("-1", formatter.format(new Double(-8.8888888888e-1)));
		assertEquals("-9", formatter.format(new Double(-8.8888888888e+0)));
		assertEquals("-89", formatter.format(new Double(-8.8888888888e+1)));
		// -889 and -9E2 both need four characters.
		assertEquals("###", formatter.format(new Double(-8.8888888888e+2)));

		for (int i = 5; i < 250; i++) {
			assertEquals("0", formatter.format(Double.valueOf("-8.8888888888e-" + i)));
		}
		for (int i = 4; i < 250; i++) {
			
			assertEquals("###", formatter.format(Double.valueOf("-8.8888888888e" + i)));
		}
		
		
		formatter.setParameters(2);
		
		assertEquals("0", formatter.format(new Double(8.8888888888e-4)));
		assertEquals("0", formatter.format(new Double(8.8888888888e-3)));
		
		// Under precision 2, 0,1 needs three characters, so 0.
		assertEquals("0", formatter.format(new Double(8.8888888888e-2)));
		// 0.888… rounds to 1.
		assertEquals("1", formatter.format(new Double(8.8888888888e-1)));
		assertEquals("9", formatter.format(new Double(8.8888888888e+0)));
		assertEquals("89", formatter.format(new Double(8.8888888888e+1)));
		// Neither 8889 nor 9E3 fits two characters.
		assertEquals("##", formatter.format(new Double(8.8888888888e+3)));

		for (int i = 5; i < 250; i++) {
			assertEquals("0", formatter.format(Double.valueOf("8.8888888888e-" + i)));
		}
		for (int i = 4; i < 250; i++) {
			assertEquals("##", formatter.format(Double.valueOf("8.8888888888e" + i)));
		}
		assertEquals("0", formatter.format(new Double(-8.8888888888e-2)));
		assertEquals("-1", formatter.format(new Double(-8.8888888888e-1)));
		assertEquals("-9", formatter.format(new Double(-8.8888888888e+0)));
		// -89 needs three characters.
		assertEquals("##", formatter.format(new Double(-8.8888888888e+1)));

		for (int i = 3; i < 250; i++) {
			assertEquals("0", formatter.format(Double.valueOf("-8.8888888888e-" + i)));
		}
		for (int i = 2; i < 250; i++) {
			
			assertEquals("##", formatter.format(Double.valueOf("-8.8888888888e" + i)));
		}

		
		formatter.setParameters(1);
		assertEquals("0", formatter.format(new Double(8.8888888888e-2)));
		assertEquals("1", formatter.format(new Double(8.8888888888e-1)));
		// Under precision 1, 8.888… rounds to 9.
		assertEquals("9", formatter.format(new Double(8.8888888888e+0)));
		// 89 needs two characters.
		assertEquals("#", formatter.format(new Double(8.8888888888e+1)));

		for (int i = 3; i < 250; i++) {
			assertEquals("0", formatter.format(Double.valueOf("8.8888888888e-" + i)));
		}
		for (int i = 2; i < 250; i++) {
			assertEquals("#", formatter.format(Double.valueOf("8.8888888888e" + i)));
		}
		assertEquals("0", formatter.format(new Double(-8.8888888888e-2)));
		// -1 needs two characters.
		assertEquals("#", formatter.format(new Double(-8.8888888888e-1)));

		for (int i = 3; i < 250; i++) {
			assertEquals("0", formatter.format(Double.valueOf("-8.8888888888e-" + i)));
		}
		for (int i = 0; i < 250; i++) {
			
			assertEquals("#", formatter.format(Double.valueOf("-8.8888888888e" + i)));
		}
		
		
	}
	
	/**
	 * Eights with drop-zero: without the leading 0 each plain result gets one more fraction digit.
	 */
	public void testEights_dropZero(){
		formatter.setDropZero(true);
		formatter.setDecimalSep(',');
		formatter.setParameters(10);
		// Nine fraction digits fit: 0.008888888|8 rounds up to ,008888889.
		assertEquals(",008888889", formatter.format(new Double(8.8888888888e-3)));
		assertEquals(",088888889", formatter.format(new Double(8.8888888888e-2)));
		assertEquals(",888888889", formatter.format(new Double(8.8888888888e-1)));
		// The minus leaves eight fraction digits: ,00888889.
		assertEquals("-,00888889", formatter.format(new Double(-8.8888888888e-3)));
		assertEquals("-,08888889", formatter.format(new Double(-8.8888888888e-2)));
		assertEquals("-,88888889", formatter.format(new Double(-8.8888888888e-1)));


		formatter.setParameters(6);
		// Under precision 6 five fraction digits fit: 0.00888|88 rounds to ,00889.
		assertEquals(",00889", formatter.format(new Double(8.8888888888e-3)));
		assertEquals(",08889", formatter.format(new Double(8.8888888888e-2)));
		assertEquals(",88889", formatter.format(new Double(8.8888888888e-1)));
		assertEquals("-,0089", formatter.format(new Double(-8.8888888888e-3)));
		assertEquals("-,0889", formatter.format(new Double(-8.8888888888e-2)));
		assertEquals("-,8889", formatter.format(new Double(-8.8888888888e-1)));

		formatter.setParameters(5);
		assertEquals(",0089", formatter.format(new Double(8.8888888888e-3)));
		assertEquals(",0889", formatter.format(new Double(8.8888888888e-2)));
		assertEquals(",8889", formatter.format(new Double(8.8888888888e-1)));
		// Minus and separator leave three fraction digits: -,009.
		assertEquals("-,009", formatter.format(new Double(-8.8888888888e-3)));
		assertEquals("-,089", formatter.format(new Double(-8.8888888888e-2)));
		assertEquals("-,889", formatter.format(new Double(-8.8888888888e-1)));

		formatter.setParameters(4);
		assertEquals(",009", formatter.format(new Double(8.8888888888e-3)));
		assertEquals(",089", formatter.format(new Double(8.8888888888e-2)));
		assertEquals(",889", formatter.format(new Double(8.8888888888e-1)));
		// At two fraction places -0.0088… rounds to -,01.
		assertEquals("-,01", formatter.format(new Double(-8.8888888888e-3)));
		assertEquals("-,09", formatter.format(new Double(-8.8888888888e-2)));
		assertEquals("-,89", formatter.format(new Double(-8.8888888888e-1)));
		
		formatter.setParameters(3);
		// Under precision 3, 0.00888… at two fraction places is ,01.
		assertEquals(",01", formatter.format(new Double(8.8888888888e-3)));
		assertEquals(",09", formatter.format(new Double(8.8888888888e-2)));
		assertEquals(",89", formatter.format(new Double(8.8888888888e-1)));
		// -,1 is three characters; -0.0888… rounds up to it.
		assertEquals("-,1", formatter.format(new Double(-8.8888888888e-2)));
		assertEquals("-,9", formatter.format(new Double(-8.8888888888e-1)));

		formatter.setParameters(2);
		assertEquals(",1", formatter.format(new Double(8.8888888888e-2)));
		// ,9 fills precision 2.
		assertEquals(",9", formatter.format(new Double(8.8888888888e-1)));
		
		
		
	}
	
	
	
	//-------------------------------------------------------------------222222222222222222222222222	
		public void testTwos(){
			// The 2.222… series rounds down in the last kept digit, so unlike the eights no result
			// changes its digits by rounding.
			formatter.setDecimalSep(',');
			formatter.setParameters(10);
			
			// Same six-digit mantissa as the eights: 2.22222|2222 rounds down to 2,22222.
			assertEquals("2,22222E-4", formatter.format(new Double(2.2222222222e-4)));
			assertEquals("2,22222E-3", formatter.format(new Double(2.2222222222e-3)));
			assertEquals("0,02222222", formatter.format(new Double(2.2222222222e-2)));
			assertEquals("0,22222222", formatter.format(new Double(2.2222222222e-1)));
			assertEquals("2,22222222", formatter.format(new Double(2.2222222222e+0)));
			assertEquals("22,2222222", formatter.format(new Double(2.2222222222e+1)));
			assertEquals("222,222222", formatter.format(new Double(2.2222222222e+2)));
			assertEquals("2222,22222", formatter.format(new Double(2.2222222222e+3)));
			assertEquals("22222,2222", formatter.format(new Double(2.2222222222e+4)));
			assertEquals("222222,222", formatter.format(new Double(2.2222222222e+5)));
			assertEquals("2222222,22", formatter.format(new Double(2.2222222222e+6)));
			assertEquals("22222222,2", formatter.format(new Double(2.2222222222e+7)));
			// 222222222,2 would be eleven characters, so the whole value 222222222.
			assertEquals("222222222", formatter.format(new Double(2.2222222222e+8)));
			assertEquals("2222222222", formatter.format(new Double(2.2222222222e+9)));
			assertEquals("2,22222E10", formatter.format(new Double(2.2222222222e+10)));
			assertEquals("2,22222E11", formatter.format(new Double(2.2222222222e+11)));
			assertEquals("2,22222E12", formatter.format(new Double(2.2222222222e+12)));
			
			//negative exp
			for (int i = 6; i < 10; i++) {
				assertEquals("2,22222E-" + i, formatter.format(Double.valueOf("2.2222222222e-" + i)));
				}
			for (int i = 10; i < 100; i++) {
				// A two-digit negative exponent leaves five mantissa digits.
				assertEquals("2,2222E-" + i, formatter.format(Double.valueOf("2.2222222222e-" + i)));
				}
			for (int i = 100; i < 250; i++) {
				// A three-digit exponent leaves four.
				assertEquals("2,222E-" + i, formatter.format(Double.valueOf("2.2222222222e-" + i)));
				}
			//positive exp
			for (int i = 13; i < 100; i++) {
				assertEquals("2,22222E" + i, formatter.format(Double.valueOf("2.2222222222e" + i)));
			}
			for (int i = 100; i < 250; i++) {
				assertEquals("2,2222E" + i, formatter.format(Double.valueOf("2.2222222222e" + i)));
			}
			
			//negativ mandisse
			assertEquals("-2,2222E-4", formatter.format(new Double(-2.2222222222e-4)));
			assertEquals("-2,2222E-3", formatter.format(new Double(-2.2222222222e-3)));
			assertEquals("-0,0222222", formatter.format(new Double(-2.2222222222e-2)));
			assertEquals("-0,2222222", formatter.format(new Double(-2.2222222222e-1)));
			assertEquals("-2,2222222", formatter.format(new Double(-2.2222222222e+0)));
			assertEquals("-22,222222", formatter.format(new Double(-2.2222222222e+1)));
			assertEquals("-222,22222", formatter.format(new Double(-2.2222222222e+2)));
			assertEquals("-2222,2222", formatter.format(new Double(-2.2222222222e+3)));
			assertEquals("-22222,222", formatter.format(new Double(-2.2222222222e+4)));
			assertEquals("-222222,22", formatter.format(new Double(-2.2222222222e+5)));
			assertEquals("-2222222,2", formatter.format(new Double(-2.2222222222e+6)));
			// -22222222,2 would be eleven characters, so a whole number.
			assertEquals("-22222222", formatter.format(new Double(-2.2222222222e+7)));
			assertEquals("-222222222", formatter.format(new Double(-2.2222222222e+8)));
			// -2222222222 would need eleven characters, so exponent form.
			assertEquals("-2,22222E9", formatter.format(new Double(-2.2222222222e+9)));
			assertEquals("-2,2222E10", formatter.format(new Double(-2.2222222222e+10)));
			assertEquals("-2,2222E11", formatter.format(new Double(-2.2222222222e+11)));
			
			//negative exp
			for (int i = 6; i < 10; i++) {
				assertEquals("-2,2222E-" + i, formatter.format(Double.valueOf("-2.2222222222e-" + i)));
				}
			for (int i = 10; i < 100; i++) {
				assertEquals("-2,222E-" + i, formatter.format(Double.valueOf("-2.2222222222e-" + i)));
				}
			for (int i = 100; i < 250; i++) {
				// Minus plus a three-digit exponent leave three digits.
				assertEquals("-2,22E-" + i, formatter.format(Double.valueOf("-2.2222222222e-" + i)));
				}
			//positive exp
			for (int i = 11; i < 100; i++) {
				assertEquals("-2,2222E" + i, formatter.format(Double.valueOf("-2.2222222222e" + i)));
			}
			for (int i = 100; i < 250; i++) {
				assertEquals("-2,222E" + i, formatter.format(Double.valueOf("-2.2222222222e" + i)));
			}
			
			
			formatter.setParameters( 6);
			assertEquals("2,2E-4", formatter.format(new Double(2.2222222222e-4)));
			assertEquals("2,2E-3", formatter.format(new Double(2.2222222222e-3)));
			assertEquals("0,0222", formatter.format(new Double(2.2222222222e-2)));
			assertEquals("0,2222", formatter.format(new Double(2.2222222222e-1)));
			assertEquals("2,2222", formatter.format(new Double(2.2222222222e+0)));
			assertEquals("22,222", formatter.format(new Double(2.2222222222e+1)));
			assertEquals("222,22", formatter.format(new Double(2.2222222222e+2)));
			assertEquals("2222,2", formatter.format(new Double(2.2222222222e+3)));
			assertEquals("22222", formatter.format(new Double(2.2222222222e+4)));
			assertEquals("222222", formatter.format(new Double(2.2222222222e+5)));
			// 2222222 would need seven characters under precision 6.
			assertEquals("2,22E6", formatter.format(new Double(2.2222222222e+6)));
			
			//negative exp
			for (int i = 5; i < 10; i++) {
				assertEquals("2,2E-" + i, formatter.format(Double.valueOf("2.2222222222e-" + i)));
				}
			for (int i = 10; i < 250; i++) {
				// From E-10 on a single digit.
				assertEquals("2E-" + i, formatter.format(Double.valueOf("2.2222222222e-" + i)));
				}
			//positive exp
			for (int i = 7; i < 10; i++) {
				assertEquals("2,22E" + i, formatter.format(Double.valueOf("2.2222222222e" + i)));
			}
			for (int i = 10; i < 100; i++) {
				assertEquals("2,2E" + i, formatter.format(Double.valueOf("2.2222222222e" + i)));
			}
			for (int i = 100; i < 250; i++) {
				assertEquals("2E" + i, formatter.format(Double.valueOf("2.2222222222e" + i)));
			}
			// The minus leaves a single digit.
			assertEquals("-2E-4", formatter.format(new Double(-2.2222222222e-4)));
			assertEquals("-2E-3", formatter.format(new Double(-2.2222222222e-3)));
			
			
			assertEquals("-0,022", formatter.format(new Double(-2.2222222222e-2)));
			assertEquals("-0,222", formatter.format(new Double(-2.2222222222e-1)));
			assertEquals("-2,222", formatter.format(new Double(-2.2222222222e+0)));
			assertEquals("-22,22", formatter.format(new Double(-2.2222222222e+1)));
			assertEquals("-222,2", formatter.format(new Double(-2.2222222222e+2)));
			assertEquals("-2222", formatter.format(new Double(-2.2222222222e+3)));
			assertEquals("-22222", formatter.format(new Double(-2.2222222222e+4)));
			assertEquals("-2,2E5", formatter.format(new Double(-2.2222222222e+5)));

			
			//negative exp
			for (int i = 5; i < 100; i++) {
				assertEquals("-2E-" + i, formatter.format(Double.valueOf("-2.2222222222e-" + i)));
			}
			for (int i = 100; i < 250; i++) {
				// -2E-100 needs seven characters, so 0.
				assertEquals("0", formatter.format(Double.valueOf("-2.2222222222e-" + i)));
			}
			for (int i = 6; i < 10; i++) {
				assertEquals("-2,2E" + i, formatter.format(Double.valueOf("-2.2222222222e" + i)));
			}
			for (int i = 10; i < 250; i++) {
				
				assertEquals("-2E" + i, formatter.format(Double.valueOf("-2.2222222222e" + i)));
			}
			
			formatter.setParameters(5);
			assertEquals("2E-4", formatter.format(new Double(2.2222222222e-4)));
			assertEquals("2E-3", formatter.format(new Double(2.2222222222e-3)));
			
			assertEquals("0,022", formatter.format(new Double(2.2222222222e-2)));
			assertEquals("0,222", formatter.format(new Double(2.2222222222e-1)));
			assertEquals("2,222", formatter.format(new Double(2.2222222222e+0)));
			assertEquals("22,22", formatter.format(new Double(2.2222222222e+1)));
			assertEquals("222,2", formatter.format(new Double(2.2222222222e+2)));
			assertEquals("2222", formatter.format(new Double(2.2222222222e+3)));
			assertEquals("22222", formatter.format(new Double(2.2222222222e+4)));
			// 222222 needs six characters under precision 5.
			assertEquals("2,2E5", formatter.format(new Double(2.2222222222e+5)));

			
			
			//negative exp
			for (int i = 5; i < 100; i++) {
				assertEquals("2E-" + i, formatter.format(Double.valueOf("2.2222222222e-" + i)));
			}
			for (int i = 100; i < 250; i++) {
				// 2E-100 needs six, so 0.
				assertEquals("0", formatter.format(Double.valueOf("2.2222222222e-" + i)));
			}
			//positive exp
			for (int i = 6; i < 10; i++) {
				assertEquals("2,2E" + i, formatter.format(Double.valueOf("2.2222222222e" + i)));
			}
			for (int i = 10; i < 250; i++) {
				
				assertEquals("2E" + i, formatter.format(Double.valueOf("2.2222222222e" + i)));
			}
			assertEquals("-2E-4", formatter.format(new Double(-2.2222222222e-4)));
			assertEquals("-2E-3", formatter.format(new Double(-2.2222222222e-3)));
			assertEquals("-0,02", formatter.format(new Double(-2.2222222222e-2)));
			assertEquals("-0,22", formatter.format(new Double(-2.2222222222e-1)));
			assertEquals("-2,22", formatter.format(new Double(-2.2222222222e+0)));
			assertEquals("-22,2", formatter.format(new Double(-2.2222222222e+1)));
			assertEquals("-222", formatter.format(new Double(-2.2222222222e+2)));
			assertEquals("-2222", formatter.format(new Double(-2.2222222222e+3)));
			// -22222 needs six characters.
			assertEquals("-2E4", formatter.format(new Double(-2.2222222222e+4)));


			for (int i = 5; i < 10; i++) {
				assertEquals("-2E-" + i, formatter.format(Double.valueOf("-2.2222222222e-" + i)));
			}
			for (int i = 10; i < 250; i++) {
				assertEquals("0", formatter.format(Double.valueOf("-2.2222222222e-" + i)));
			}
			for (int i = 5; i < 100; i++) {
				assertEquals("-2E" + i, formatter.format(Double.valueOf("-2.2222222222e" + i)));
			}
			for (int i = 100; i < 250; i++) {
				
				// -2E100 needs six characters, so overflow.
				assertEquals("#####", formatter.format(Double.valueOf("-2.2222222222e" + i)));
			}
			
			formatter.setParameters( 4);
			assertEquals("2E-4", formatter.format(new Double(2.2222222222e-4)));
			assertEquals("2E-3", formatter.format(new Double(2.2222222222e-3)));
			assertEquals("0,02", formatter.format(new Double(2.2222222222e-2)));
			assertEquals("0,22", formatter.format(new Double(2.2222222222e-1)));
			assertEquals("2,22", formatter.format(new Double(2.2222222222e+0)));
			assertEquals("22,2", formatter.format(new Double(2.2222222222e+1)));
			assertEquals("222", formatter.format(new Double(2.2222222222e+2)));
			assertEquals("2222", formatter.format(new Double(2.2222222222e+3)));
			// Under precision 4, 22222 needs five characters.
			assertEquals("2E4", formatter.format(new Double(2.2222222222e+4)));

			for (int i = 5; i < 10; i++) {
				assertEquals("2E-" + i, formatter.format(Double.valueOf("2.2222222222e-" + i)));
			}
			for (int i = 10; i < 250; i++) {
				assertEquals("0", formatter.format(Double.valueOf("2.2222222222e-" + i)));
			}
			for (int i = 5; i < 100; i++) {
				assertEquals("2E" + i, formatter.format(Double.valueOf("2.2222222222e" + i)));
			}
			for (int i = 100; i < 250; i++) {
				assertEquals("####", formatter.format(Double.valueOf("2.2222222222e" + i)));
			}
			// -2E-4 needs five characters, so 0.
			assertEquals("0", formatter.format(new Double(-2.2222222222e-4)));

			assertEquals("0", formatter.format(new Double(-2.2222222222e-3)));
			assertEquals("0", formatter.format(new Double(-2.2222222222e-2)));
			// -0.222… at one fraction place.
			assertEquals("-0,2", formatter.format(new Double(-2.2222222222e-1)));
			assertEquals("-2,2", formatter.format(new Double(-2.2222222222e+0)));
			// -22,2 would be five characters, so -22.
			assertEquals("-22", formatter.format(new Double(-2.2222222222e+1)));
			assertEquals("-222", formatter.format(new Double(-2.2222222222e+2)));
			// -2222 would be five characters.
			assertEquals("-2E3", formatter.format(new Double(-2.2222222222e+3)));

			for (int i = 5; i < 250; i++) {
				assertEquals("0", formatter.format(Double.valueOf("-2.2222222222e-" + i)));
			}
			for (int i = 4; i < 10; i++) {
				assertEquals("-2E" + i, formatter.format(Double.valueOf("-2.2222222222e" + i)));
			}
			for (int i = 10; i < 250; i++) {
				
				assertEquals("####", formatter.format(Double.valueOf("-2.2222222222e" + i)));
			}
			
			
			formatter.setParameters( 3);
			assertEquals("0", formatter.format(new Double(2.2222222222e-4)));
			assertEquals("0", formatter.format(new Double(2.2222222222e-3)));
			// 0,02 needs four characters under precision 3.
			assertEquals("0", formatter.format(new Double(2.2222222222e-2)));
			assertEquals("0,2", formatter.format(new Double(2.2222222222e-1)));
			assertEquals("2,2", formatter.format(new Double(2.2222222222e+0)));
			assertEquals("22", formatter.format(new Double(2.2222222222e+1)));
			assertEquals("222", formatter.format(new Double(2.2222222222e+2)));
			// 2222 needs four characters.
			assertEquals("2E3", formatter.format(new Double(2.2222222222e+3)));

			for (int i = 5; i < 250; i++) {
				assertEquals("0", formatter.format(Double.valueOf("2.2222222222e-" + i)));
			}
			for (int i = 4; i < 10; i++) {
				assertEquals("2E" + i, formatter.format(Double.valueOf("2.2222222222e" + i)));
			}
			for (int i = 10; i < 250; i++) {
				assertEquals("###", formatter.format(Double.valueOf("2.2222222222e" + i)));
			}
			assertEquals("0", formatter.format(new Double(-2.2222222222e-2)));
			// -0,2 needs four characters, so 0.
			assertEquals("0", formatter.format(new Double(-2.2222222222e-1)));
			assertEquals("-2", formatter.format(new Double(-2.2222222222e+0)));
			assertEquals("-22", formatter.format(new Double(-2.2222222222e+1)));
			// -222 needs four characters.
			assertEquals("###", formatter.format(new Double(-2.2222222222e+2)));

			for (int i = 3; i < 250; i++) {
				assertEquals("0", formatter.format(Double.valueOf("-2.2222222222e-" + i)));
			}
			for (int i = 3; i < 250; i++) {
				
				assertEquals("###", formatter.format(Double.valueOf("-2.2222222222e" + i)));
			}
		
			
			formatter.setParameters( 2);
			
			assertEquals("0", formatter.format(new Double(2.2222222222e-2)));
			// Under precision 2, 0,2 needs three characters.
			assertEquals("0", formatter.format(new Double(2.2222222222e-1)));
			assertEquals("2", formatter.format(new Double(2.2222222222e+0)));
			assertEquals("22", formatter.format(new Double(2.2222222222e+1)));
			// 222 needs three characters.
			assertEquals("##", formatter.format(new Double(2.2222222222e+2)));

			for (int i = 3; i < 250; i++) {
				assertEquals("0", formatter.format(Double.valueOf("2.2222222222e-" + i)));
			}
			for (int i = 3; i < 250; i++) {
				assertEquals("##", formatter.format(Double.valueOf("2.2222222222e" + i)));
			}
			assertEquals("0", formatter.format(new Double(-2.2222222222e-1)));
			assertEquals("-2", formatter.format(new Double(-2.2222222222e+0)));
			// -22 needs three characters.
			assertEquals("##", formatter.format(new Double(-2.2222222222e+1)));

			for (int i = 2; i < 250; i++) {
				assertEquals("0", formatter.format(Double.valueOf("-2.2222222222e-" + i)));
			}
			for (int i = 2; i < 250; i++) {
				
				assertEquals("##", formatter.format(Double.valueOf("-2.2222222222e" + i)));
			}

			
			formatter.setParameters(  1);
			assertEquals("0", formatter.format(new Double(2.2222222222e-1)));
			assertEquals("2", formatter.format(new Double(2.2222222222e+0)));
			// Under precision 1, 22 needs two characters.
			assertEquals("#", formatter.format(new Double(2.2222222222e+1)));

			for (int i = 2; i < 250; i++) {
				assertEquals("0", formatter.format(Double.valueOf("2.2222222222e-" + i)));
			}
			for (int i = 2; i < 250; i++) {
				assertEquals("#", formatter.format(Double.valueOf("2.2222222222e" + i)));
			}
			assertEquals("0", formatter.format(new Double(-2.2222222222e-1)));
			// -2 needs two characters.
			assertEquals("#", formatter.format(new Double(-2.2222222222e+0)));

			for (int i = 2; i < 250; i++) {
				assertEquals("0", formatter.format(Double.valueOf("-2.2222222222e-" + i)));
			}
			for (int i = 1; i < 250; i++) {
				
				assertEquals("#", formatter.format(Double.valueOf("-2.2222222222e" + i)));
			}
				}
		
		/**
		 * Twos with drop-zero, where each shorter plain form keeps one more fraction digit.
		 */
		public void testTwos_DropZero(){
			formatter.setDropZero(true);
			formatter.setDecimalSep(',');
			formatter.setParameters(10);
			// Nine fraction digits: ,002222222.
			assertEquals(",002222222", formatter.format(new Double(2.2222222222e-3)));
			assertEquals(",022222222", formatter.format(new Double(2.2222222222e-2)));
			assertEquals(",222222222", formatter.format(new Double(2.2222222222e-1)));
			assertEquals("-,00222222", formatter.format(new Double(-2.2222222222e-3)));
			assertEquals("-,02222222", formatter.format(new Double(-2.2222222222e-2)));
			assertEquals("-,22222222", formatter.format(new Double(-2.2222222222e-1)));


			formatter.setParameters(6);
			assertEquals(",00222", formatter.format(new Double(2.2222222222e-3)));
			assertEquals(",02222", formatter.format(new Double(2.2222222222e-2)));
			assertEquals(",22222", formatter.format(new Double(2.2222222222e-1)));
			// Minus and separator leave four fraction digits under precision 6.
			assertEquals("-,0022", formatter.format(new Double(-2.2222222222e-3)));
			assertEquals("-,0222", formatter.format(new Double(-2.2222222222e-2)));
			assertEquals("-,2222", formatter.format(new Double(-2.2222222222e-1)));

			formatter.setParameters(5);
			assertEquals(",0022", formatter.format(new Double(2.2222222222e-3)));
			assertEquals(",0222", formatter.format(new Double(2.2222222222e-2)));
			assertEquals(",2222", formatter.format(new Double(2.2222222222e-1)));
			// Three fraction digits under precision 5.
			assertEquals("-,002", formatter.format(new Double(-2.2222222222e-3)));
			assertEquals("-,022", formatter.format(new Double(-2.2222222222e-2)));
			assertEquals("-,222", formatter.format(new Double(-2.2222222222e-1)));

			formatter.setParameters(4);
			assertEquals(",002", formatter.format(new Double(2.2222222222e-3)));
			assertEquals(",022", formatter.format(new Double(2.2222222222e-2)));
			assertEquals(",222", formatter.format(new Double(2.2222222222e-1)));
			// Two fraction digits under precision 4.
			assertEquals("-,02", formatter.format(new Double(-2.2222222222e-2)));
			assertEquals("-,22", formatter.format(new Double(-2.2222222222e-1)));
			
			formatter.setParameters(3);
			assertEquals(",02", formatter.format(new Double(2.2222222222e-2)));
			assertEquals(",22", formatter.format(new Double(2.2222222222e-1)));
			// One fraction digit under precision 3.
			assertEquals("-,2", formatter.format(new Double(-2.2222222222e-1)));

			formatter.setParameters(2);
			assertEquals(",2", formatter.format(new Double(2.2222222222e-1)));
		}
		
		//---------------------------------------------1.010101010101
		
				public void testAlternate001(){
					// The 1.0101… series, where results often end in 0 after rounding and that
					// zero is trimmed.
					formatter.setDecimalSep(',');
					formatter.setParameters(10);
					
					// Six mantissa digits give 1,01010, and trimming the final zero leaves nine
					// characters.
					assertEquals("1,0101E-4", formatter.format(new Double(1.010101010101e-4)));
					assertEquals("1,0101E-3", formatter.format(new Double(1.010101010101e-3)));
					assertEquals("0,01010101", formatter.format(new Double(1.010101010101e-2)));
					// Eight fraction places give 0,10101010, which ends in zero and is trimmed to
					// 0,1010101.
					assertEquals("0,1010101", formatter.format(new Double(1.010101010101e-1)));
					assertEquals("1,01010101", formatter.format(new Double(1.010101010101e+0)));
					assertEquals("10,1010101", formatter.format(new Double(1.010101010101e+1)));
					assertEquals("101,010101", formatter.format(new Double(1.010101010101e+2)));
					assertEquals("1010,10101", formatter.format(new Double(1.010101010101e+3)));
					assertEquals("10101,0101", formatter.format(new Double(1.010101010101e+4)));
					assertEquals("101010,101", formatter.format(new Double(1.010101010101e+5)));
					assertEquals("1010101,01", formatter.format(new Double(1.010101010101e+6)));
					assertEquals("10101010,1", formatter.format(new Double(1.010101010101e+7)));
					// 101010101, already takes ten characters with no room for a digit, so a whole
					// number.
					assertEquals("101010101", formatter.format(new Double(1.010101010101e+8)));
					assertEquals("1010101010", formatter.format(new Double(1.010101010101e+9)));
					// Six digits 1,01010 trimmed to 1,0101.
					assertEquals("1,0101E10", formatter.format(new Double(1.010101010101e+10)));
					assertEquals("1,0101E11", formatter.format(new Double(1.010101010101e+11)));
					assertEquals("1,0101E12", formatter.format(new Double(1.010101010101e+12)));
					
					//negative exp
					for (int i = 6; i < 10; i++) {
						assertEquals("1,0101E-" + i, formatter.format(Double.valueOf("1.010101010101e-" + i)));
						}
					for (int i = 10; i < 100; i++) {
						// Five digits 1,0101 for E-10 to E-99.
						assertEquals("1,0101E-" + i, formatter.format(Double.valueOf("1.010101010101e-" + i)));
						}
					for (int i = 100; i < 250; i++) {
						// Four digits 1,010 trim to 1,01.
						assertEquals("1,01E-" + i, formatter.format(Double.valueOf("1.010101010101e-" + i)));
						}
					//positive exp
					for (int i = 13; i < 100; i++) {
						assertEquals("1,0101E" + i, formatter.format(Double.valueOf("1.010101010101e" + i)));
					}
					for (int i = 100; i < 250; i++) {
						assertEquals("1,0101E" + i, formatter.format(Double.valueOf("1.010101010101e" + i)));
					}
					
					//negativ mandisse
					assertEquals("-1,0101E-4", formatter.format(new Double(-1.010101010101e-4)));
					assertEquals("-1,0101E-3", formatter.format(new Double(-1.010101010101e-3)));
					// After -0, seven fraction places give 0,0101010, trimmed to -0,010101.
					assertEquals("-0,010101", formatter.format(new Double(-1.010101010101e-2)));
					assertEquals("-0,1010101", formatter.format(new Double(-1.010101010101e-1)));
					assertEquals("-1,010101", formatter.format(new Double(-1.010101010101e+0)));
					assertEquals("-10,10101", formatter.format(new Double(-1.010101010101e+1)));
					assertEquals("-101,0101", formatter.format(new Double(-1.010101010101e+2)));
					assertEquals("-1010,101", formatter.format(new Double(-1.010101010101e+3)));
					assertEquals("-10101,01", formatter.format(new Double(-1.010101010101e+4)));
					assertEquals("-101010,1", formatter.format(new Double(-1.010101010101e+5)));
					// -1010101,0 is ten characters, but its one fraction digit is 0 and is trimmed
					// together with the separator.
					assertEquals("-1010101", formatter.format(new Double(-1.010101010101e+6)));
					assertEquals("-10101010", formatter.format(new Double(-1.010101010101e+7)));
					assertEquals("-101010101", formatter.format(new Double(-1.010101010101e+8)));
					// -1010101010 would be eleven characters, so exponent form.
					assertEquals("-1,0101E9", formatter.format(new Double(-1.010101010101e+9)));
					assertEquals("-1,0101E10", formatter.format(new Double(-1.010101010101e+10)));
					assertEquals("-1,0101E11", formatter.format(new Double(-1.010101010101e+11)));
					
					//negative exp
					for (int i = 6; i < 10; i++) {
						assertEquals("-1,0101E-" + i, formatter.format(Double.valueOf("-1.010101010101e-" + i)));
						}
					for (int i = 10; i < 100; i++) {
						// Minus, separator and E-10 leave four digits, 1,010, trimmed to 1,01.
						assertEquals("-1,01E-" + i, formatter.format(Double.valueOf("-1.010101010101e-" + i)));
						}
					for (int i = 100; i < 250; i++) {
						assertEquals("-1,01E-" + i, formatter.format(Double.valueOf("-1.010101010101e-" + i)));
						}
					//positive exp
					for (int i = 11; i < 100; i++) {
						assertEquals("-1,0101E" + i, formatter.format(Double.valueOf("-1.010101010101e" + i)));
					}
					for (int i = 100; i < 250; i++) {
						// Minus and a three-digit exponent leave four digits, 1,010, trimmed to
						// 1,01.
						assertEquals("-1,01E" + i, formatter.format(Double.valueOf("-1.010101010101e" + i)));
					}
				}
				public void testAlternate001_DropZero(){
					formatter.setDropZero(true);
					formatter.setDecimalSep(',');
					formatter.setParameters(10);
					// Nine fraction digits with no trailing zero to trim.
					assertEquals(",001010101", formatter.format(new Double(1.010101010101e-3)));
					assertEquals(",01010101", formatter.format(new Double(1.010101010101e-2)));
					assertEquals(",101010101", formatter.format(new Double(1.010101010101e-1)));
					// Eight fraction places give ,00101010, trimmed to -,0010101.
					assertEquals("-,0010101", formatter.format(new Double(-1.010101010101e-3)));
					assertEquals("-,01010101", formatter.format(new Double(-1.010101010101e-2)));
					assertEquals("-,1010101", formatter.format(new Double(-1.010101010101e-1)));

				}
			
		//-----------------------------------------------------1.001001001001
				
		public void testAlternate002(){
			// The 1.001… series, where rounding lands on runs of zeros that are trimmed.
			formatter.setDecimalSep(',');
			formatter.setParameters(10);
			
			// Six digits give 1,00100, trimmed to 1,001.
			assertEquals("1,001E-4", formatter.format(new Double(1.001001001001e-4)));
			assertEquals("1,001E-3", formatter.format(new Double(1.001001001001e-3)));
			assertEquals("0,01001001", formatter.format(new Double(1.001001001001e-2)));
			assertEquals("0,1001001", formatter.format(new Double(1.001001001001e-1)));
			// Eight fraction places give 1,00100100, trimmed to 1,001001.
			assertEquals("1,001001", formatter.format(new Double(1.001001001001e+0)));
			assertEquals("10,01001", formatter.format(new Double(1.001001001001e+1)));
			assertEquals("100,1001", formatter.format(new Double(1.001001001001e+2)));
			assertEquals("1001,001", formatter.format(new Double(1.001001001001e+3)));
			assertEquals("10010,01", formatter.format(new Double(1.001001001001e+4)));
			assertEquals("100100,1", formatter.format(new Double(1.001001001001e+5)));
			// 1001001,00 fills ten characters but its fraction is zeros, so a whole number
			// remains.
			assertEquals("1001001", formatter.format(new Double(1.001001001001e+6)));
			assertEquals("10010010", formatter.format(new Double(1.001001001001e+7)));
			assertEquals("100100100", formatter.format(new Double(1.001001001001e+8)));
			assertEquals("1001001001", formatter.format(new Double(1.001001001001e+9)));
			assertEquals("1,001E10", formatter.format(new Double(1.001001001001e+10)));
			assertEquals("1,001E11", formatter.format(new Double(1.001001001001e+11)));
			assertEquals("1,001E12", formatter.format(new Double(1.001001001001e+12)));
			
			for (int i = 6; i < 250; i++) {
				// Every exponent here leaves four or five digits, and both trim to 1,001.
				assertEquals("1,001E-" + i, formatter.format(Double.valueOf("1.001001001001e-" + i)));
				}
			for (int i = 13; i < 250; i++) {
				assertEquals("1,001E" + i, formatter.format(Double.valueOf("1.001001001001e" + i)));
			}
			
			//negativ mandisse
			assertEquals("-1,001E-4", formatter.format(new Double(-1.001001001001e-4)));
			assertEquals("-1,001E-3", formatter.format(new Double(-1.001001001001e-3)));
			// Seven fraction places give 0,0100100, trimmed to -0,01001.
			assertEquals("-0,01001", formatter.format(new Double(-1.001001001001e-2)));
			assertEquals("-0,1001001", formatter.format(new Double(-1.001001001001e-1)));
			assertEquals("-1,001001", formatter.format(new Double(-1.001001001001e+0)));
			assertEquals("-10,01001", formatter.format(new Double(-1.001001001001e+1)));
			assertEquals("-100,1001", formatter.format(new Double(-1.001001001001e+2)));
			assertEquals("-1001,001", formatter.format(new Double(-1.001001001001e+3)));
			assertEquals("-10010,01", formatter.format(new Double(-1.001001001001e+4)));
			assertEquals("-100100,1", formatter.format(new Double(-1.001001001001e+5)));
			// -1001001,0 trims to a whole number.
			assertEquals("-1001001", formatter.format(new Double(-1.001001001001e+6)));
			assertEquals("-10010010", formatter.format(new Double(-1.001001001001e+7)));
			assertEquals("-100100100", formatter.format(new Double(-1.001001001001e+8)));
			assertEquals("-1,001E9", formatter.format(new Double(-1.001001001001e+9)));
			assertEquals("-1,001E10", formatter.format(new Double(-1.001001001001e+10)));
			assertEquals("-1,001E11", formatter.format(new Double(-1.001001001001e+11)));
			
			//negative exp
			for (int i = 6; i < 100; i++) {
				assertEquals("-1,001E-" + i, formatter.format(Double.valueOf("-1.001001001001e-" + i)));
				}
			for (int i = 100; i < 250; i++) {
				// Three digits 1,00 trim to a bare 1.
				assertEquals("-1E-" + i, formatter.format(Double.valueOf("-1.001001001001e-" + i)));
				}
			//positive exp
			for (int i = 11; i < 250; i++) {
				// Five digits 1,0010 and four digits 1,001 both end as 1,001.
				assertEquals("-1,001E" + i, formatter.format(Double.valueOf("-1.001001001001e" + i)));
			}
		}
		
			public void testAlternate002_DropZero(){
				formatter.setDropZero(true);
				formatter.setDecimalSep(',');
				formatter.setParameters(10);
			
				// Nine fraction digits, nothing to trim.
				assertEquals(",001001001", formatter.format(new Double(1.001001001001e-3)));
				assertEquals(",01001001", formatter.format(new Double(1.001001001001e-2)));
				assertEquals(",1001001", formatter.format(new Double(1.001001001001e-1)));
				// Eight fraction places give ,00100100, trimmed to -,001001.
				assertEquals("-,001001", formatter.format(new Double(-1.001001001001e-3)));
				assertEquals("-,01001001", formatter.format(new Double(-1.001001001001e-2)));
				assertEquals("-,1001001", formatter.format(new Double(-1.001001001001e-1)));
			}

		
			 //-----------------------------------------9.090909090909
			 public void testAlternate003(){
			 // The 9.0909… series, where rounding goes up or down depending on where the cut
			 // falls.
			 formatter.setDecimalSep(',');
			 formatter.setParameters(10);

			 // 9,09090|909 rounds up to 9,09091.
			 assertEquals("9,09091E-4", formatter.format(new Double(9.090909090909e-4)));
			 assertEquals("9,09091E-3", formatter.format(new Double(9.090909090909e-3)));
			 assertEquals("0,09090909", formatter.format(new Double(9.090909090909e-2)));
			 // 0,90909090|9 rounds up to 0,90909091.
			 assertEquals("0,90909091", formatter.format(new Double(9.090909090909e-1)));
			 // 9,09090909|09 rounds down.
			 assertEquals("9,09090909", formatter.format(new Double(9.090909090909e+0)));
			 assertEquals("90,9090909", formatter.format(new Double(9.090909090909e+1)));
			 assertEquals("909,090909", formatter.format(new Double(9.090909090909e+2)));
			 assertEquals("9090,90909", formatter.format(new Double(9.090909090909e+3)));
			 assertEquals("90909,0909", formatter.format(new Double(9.090909090909e+4)));
			 assertEquals("909090,909", formatter.format(new Double(9.090909090909e+5)));
			 assertEquals("9090909,09", formatter.format(new Double(9.090909090909e+6)));
			 assertEquals("90909090,9", formatter.format(new Double(9.090909090909e+7)));
			 // 909090909,1 would be eleven characters, so 909090909.
			 assertEquals("909090909", formatter.format(new Double(9.090909090909e+8)));
			 // 9090909090.9 rounds up to 9090909091.
			 assertEquals("9090909091", formatter.format(new Double(9.090909090909e+9)));
			 assertEquals("9,09091E10", formatter.format(new Double(9.090909090909e+10)));
			 assertEquals("9,09091E11", formatter.format(new Double(9.090909090909e+11)));
			 assertEquals("9,09091E12", formatter.format(new Double(9.090909090909e+12)));

			 //negative exp
			 for (int i = 6; i < 10; i++) {
			 assertEquals("9,09091E-" + i, formatter.format(Double.valueOf("9.090909090909e-" + i)));
			 }
			 for (int i = 10; i < 100; i++) {
			 // Five digits: 9,0909|09 rounds down.
			 assertEquals("9,0909E-" + i, formatter.format(Double.valueOf("9.090909090909e-" + i)));
			 }
			 for (int i = 100; i < 250; i++) {
			 // Four digits: 9,090|9 rounds up to 9,091.
			 assertEquals("9,091E-" + i, formatter.format(Double.valueOf("9.090909090909e-" + i)));
			 }
			 //positive exp
			 for (int i = 13; i < 100; i++) {
			 assertEquals("9,09091E" + i, formatter.format(Double.valueOf("9.090909090909e" + i)));
			 }
			 for (int i = 100; i < 250; i++) {
			 assertEquals("9,0909E" + i, formatter.format(Double.valueOf("9.090909090909e" + i)));
			 }

			 //negativ mandisse
			 assertEquals("-9,0909E-4", formatter.format(new Double(-9.090909090909e-4)));
			 assertEquals("-9,0909E-3", formatter.format(new Double(-9.090909090909e-3)));
			 // The minus leaves seven fraction places: 0,0909090|9 rounds up.
			 assertEquals("-0,0909091", formatter.format(new Double(-9.090909090909e-2)));
			 assertEquals("-0,9090909", formatter.format(new Double(-9.090909090909e-1)));
			 assertEquals("-9,0909091", formatter.format(new Double(-9.090909090909e+0)));
			 assertEquals("-90,909091", formatter.format(new Double(-9.090909090909e+1)));
			 assertEquals("-909,09091", formatter.format(new Double(-9.090909090909e+2)));
			 assertEquals("-9090,9091", formatter.format(new Double(-9.090909090909e+3)));
			 assertEquals("-90909,091", formatter.format(new Double(-9.090909090909e+4)));
			 assertEquals("-909090,91", formatter.format(new Double(-9.090909090909e+5)));
			 assertEquals("-9090909,1", formatter.format(new Double(-9.090909090909e+6)));
			 // -90909090,9 would be eleven characters, so the value rounds to -90909091.
			 assertEquals("-90909091", formatter.format(new Double(-9.090909090909e+7)));
			 assertEquals("-909090909", formatter.format(new Double(-9.090909090909e+8)));
			 assertEquals("-9,09091E9", formatter.format(new Double(-9.090909090909e+9)));
			 assertEquals("-9,0909E10", formatter.format(new Double(-9.090909090909e+10)));
			 assertEquals("-9,0909E11", formatter.format(new Double(-9.090909090909e+11)));

			 //negative exp
			 for (int i = 6; i < 10; i++) {
			 assertEquals("-9,0909E-" + i, formatter.format(Double.valueOf("-9.090909090909e-" + i)));
			 }
			 for (int i = 10; i < 100; i++) {
			 assertEquals("-9,091E-" + i, formatter.format(Double.valueOf("-9.090909090909e-" + i)));
			 }
			 for (int i = 100; i < 250; i++) {
			 // Three digits: 9,09|09 rounds down.
			 assertEquals("-9,09E-" + i, formatter.format(Double.valueOf("-9.090909090909e-" + i)));
			 }
			 //positive exp
			 for (int i = 11; i < 100; i++) {
			 assertEquals("-9,0909E" + i, formatter.format(Double.valueOf("-9.090909090909e" + i)));
			 }
			 for (int i = 100; i < 250; i++) {
			 // Four digits: 9,091 again.
			 assertEquals("-9,091E" + i, formatter.format(Double.valueOf("-9.090909090909e" + i)));
			 }
			 }
			
			 public void testAlternate003_DropZero(){
			 formatter.setDropZero(true);
			 formatter.setDecimalSep(',');
			 formatter.setParameters(10);
			 // Nine fraction places: 0.009090909|09 rounds down.
			 assertEquals(",009090909", formatter.format(new Double(9.090909090909e-3)));
			 // 0.090909090|9 rounds up to ,090909091.
			 assertEquals(",090909091", formatter.format(new Double(9.090909090909e-2)));
			 assertEquals(",909090909", formatter.format(new Double(9.090909090909e-1)));
			 // Eight fraction places: 0.00909090|9 rounds up.
			 assertEquals("-,00909091", formatter.format(new Double(-9.090909090909e-3)));
			 assertEquals("-,09090909", formatter.format(new Double(-9.090909090909e-2)));
			 assertEquals("-,90909091", formatter.format(new Double(-9.090909090909e-1)));

			 }
			
		//---------------------------------------------------9.009009009009
			 public void testAlternate004(){
					// The 9.009… series, where inner zeros of the mantissa stay but trailing ones
					// are trimmed.
					formatter.setDecimalSep(',');
					formatter.setParameters(10);
					
					// 9,00900|9 rounds up to 9,00901.
					assertEquals("9,00901E-4", formatter.format(new Double(9.009009009009e-4)));
					assertEquals("9,00901E-3", formatter.format(new Double(9.009009009009e-3)));
					assertEquals("0,09009009", formatter.format(new Double(9.009009009009e-2)));
					// 0,90090090 ends in zero and is trimmed to 0,9009009.
					assertEquals("0,9009009", formatter.format(new Double(9.009009009009e-1)));
					assertEquals("9,00900901", formatter.format(new Double(9.009009009009e+0)));
					assertEquals("90,0900901", formatter.format(new Double(9.009009009009e+1)));
					assertEquals("900,900901", formatter.format(new Double(9.009009009009e+2)));
					assertEquals("9009,00901", formatter.format(new Double(9.009009009009e+3)));
					assertEquals("90090,0901", formatter.format(new Double(9.009009009009e+4)));
					assertEquals("900900,901", formatter.format(new Double(9.009009009009e+5)));
					assertEquals("9009009,01", formatter.format(new Double(9.009009009009e+6)));
					assertEquals("90090090,1", formatter.format(new Double(9.009009009009e+7)));
					// 900900900,9 would be eleven characters, so it rounds to 900900901.
					assertEquals("900900901", formatter.format(new Double(9.009009009009e+8)));
					assertEquals("9009009009", formatter.format(new Double(9.009009009009e+9)));
					assertEquals("9,00901E10", formatter.format(new Double(9.009009009009e+10)));
					assertEquals("9,00901E11", formatter.format(new Double(9.009009009009e+11)));
					assertEquals("9,00901E12", formatter.format(new Double(9.009009009009e+12)));
					
					for (int i = 6; i < 10; i++) {
						assertEquals("9,00901E-" + i, formatter.format(Double.valueOf("9.009009009009e-" + i)));
						}
					for (int i = 10; i < 250; i++) {
						// Five digits 9,0090 trim to 9,009, and four digits give 9,009 directly,
						// so one string covers both exponent lengths.
						assertEquals("9,009E-" + i, formatter.format(Double.valueOf("9.009009009009e-" + i)));
						}
					for (int i = 13; i < 100; i++) {
						assertEquals("9,00901E" + i, formatter.format(Double.valueOf("9.009009009009e" + i)));
					}
					for (int i = 100; i < 250; i++) {
						assertEquals("9,009E" + i, formatter.format(Double.valueOf("9.009009009009e" + i)));
					}
					
					//negativ mandisse
					assertEquals("-9,009E-4", formatter.format(new Double(-9.009009009009e-4)));
					assertEquals("-9,009E-3", formatter.format(new Double(-9.009009009009e-3)));
					// Seven fraction places: 0,0900900|9 rounds up to 0,0900901.
					assertEquals("-0,0900901", formatter.format(new Double(-9.009009009009e-2)));
					assertEquals("-0,9009009", formatter.format(new Double(-9.009009009009e-1)));
					assertEquals("-9,009009", formatter.format(new Double(-9.009009009009e+0)));
					assertEquals("-90,09009", formatter.format(new Double(-9.009009009009e+1)));
					assertEquals("-900,9009", formatter.format(new Double(-9.009009009009e+2)));
					assertEquals("-9009,009", formatter.format(new Double(-9.009009009009e+3)));
					assertEquals("-90090,09", formatter.format(new Double(-9.009009009009e+4)));
					assertEquals("-900900,9", formatter.format(new Double(-9.009009009009e+5)));
					// -9009009,0 trims to a whole number.
					assertEquals("-9009009", formatter.format(new Double(-9.009009009009e+6)));
					assertEquals("-90090090", formatter.format(new Double(-9.009009009009e+7)));
					assertEquals("-900900901", formatter.format(new Double(-9.009009009009e+8)));
					assertEquals("-9,00901E9", formatter.format(new Double(-9.009009009009e+9)));
					assertEquals("-9,009E10", formatter.format(new Double(-9.009009009009e+10)));
					assertEquals("-9,009E11", formatter.format(new Double(-9.009009009009e+11)));
					
					//negative exp
					for (int i = 6; i < 100; i++) {
						assertEquals("-9,009E-" + i, formatter.format(Double.valueOf("-9.009009009009e-" + i)));
						}
					for (int i = 100; i < 250; i++) {
						// Three digits: 9,00|9 rounds up to 9,01.
						assertEquals("-9,01E-" + i, formatter.format(Double.valueOf("-9.009009009009e-" + i)));
						}
					//positive exp
					for (int i = 11; i < 250; i++) {
						assertEquals("-9,009E" + i, formatter.format(Double.valueOf("-9.009009009009e" + i)));
					}
			 }
			 
			 public void testAlternate004_DropZero(){
					formatter.setDropZero(true);
					formatter.setDecimalSep(',');
					formatter.setParameters(10);
					assertEquals(",009009009", formatter.format(new Double(9.009009009009e-3)));
					assertEquals(",09009009", formatter.format(new Double(9.009009009009e-2)));
					// 0,900900900|9 rounds up to ,900900901.
					assertEquals(",900900901", formatter.format(new Double(9.009009009009e-1)));
					assertEquals("-,00900901", formatter.format(new Double(-9.009009009009e-3)));
					assertEquals("-,09009009", formatter.format(new Double(-9.009009009009e-2)));
					// Eight fraction places give ,90090090, trimmed to -,9009009.
					assertEquals("-,9009009", formatter.format(new Double(-9.009009009009e-1)));

			 }
		
		
		/**
		 * Values with more integer digits than the five-argument layout allows print as '#' masks.
		 */
		public void testToBig(){
			formatter.setDecimalSep(',');
			formatter.setParameters(1,1,0,0,0);
			// One integer position and no fraction: the mask is the sign space plus one '#'.
			assertEquals(" #", formatter.format(new Double(12)));
			// The mask length does not grow with the value.
			assertEquals(" #", formatter.format(new Double(123)));
			
			formatter.setParameters(1,5,1,3,0);
			// 123456 has six integer digits against five allowed; the mask fills five integer and
			// three fraction positions around the separator.
			assertEquals(" #####,###", formatter.format(new Double(123456)));
			assertEquals(" #####,###", formatter.format(new Double(1234567)));
			
			formatter.setDecimalSep('.');
			// The separator inside the mask follows setDecimalSep.
			assertEquals(" #####.###", formatter.format(new Double(123456)));
			assertEquals(" #####.###", formatter.format(new Double(1234567)));
			
		}	
		/**
		 * Long digit chains: default formatting, where each expected string has at most seventeen
		 * characters, then zero-padded and exponent five-argument layouts.
		 */
		public void testFormatObjectNumberChain() {
		    formatter.setDecimalSep('.');
		    // Seventeen characters minus E19 and the separator leave thirteen digits:
		    // 1.234567890123|4567 rounds down.
		    assertEquals("1.234567890123E19", formatter.format(new Double(12345678901234567890.123)));
		    // The minus takes one digit, leaving 1.23456789012.
		    assertEquals("-1.23456789012E19", formatter.format(new Double(-12345678901234567890.123)));

		    assertEquals("1.234567890123E39", formatter.format(new Double(1234567890123456789012345678901234567890.0)));
		    // -0. leaves fourteen fraction places: 0.12345678901234|567 rounds up to ...235.
		    assertEquals("-0.12345678901235", formatter.format(new Double(-0.12345678901234567890123456789012345678)));

		    formatter.setDecimalSep('.');
		    assertEquals("1234567890", formatter.format(new Double(1234567890)));
		    assertEquals("-1234567890", formatter.format(new Double(-1234567890)));

		    formatter.setDecimalSep('.');
		    formatter.setParameters(30,30,2,10,0);
		    // Thirty required integer digits force zero padding, and two required fraction digits
		    // add .00 to a whole value: sign, 30 digits, separator and 2 digits make 34
		    // characters.
		    assertEquals(" 000000000000000000001234567890.00", formatter.format(new Double(1234567890)));
		    assertEquals("-000000000000000000001234567890.00", formatter.format(new Double(-1234567890)));

		    formatter.setDecimalSep('.');
		    formatter.setParameters(1,1,2,10,3);
		    // At most ten fraction digits: 1.2345678901|23 rounds down.
		    assertEquals(" 1.2345678901E+019", formatter.format(new Double(12345678901234567890.123)));
		    assertEquals("-1.2345678901E+019", formatter.format(new Double(-12345678901234567890.123)));

		    formatter.setDecimalSep('.');
		    formatter.setParameters(1,1,2,10,3);
		    assertEquals(" 1.2345678901E+039", formatter.format(new Double(1234567890123456789012345678901234567890.0)));
		    // A value below one also takes exponent form here, with exponent -001.
		    assertEquals("-1.2345678901E-001", formatter.format(new Double(-0.12345678901234567890123456789012345678)));
		
			formatter.setDecimalSep('.');
			formatter.setParameters(10,10,2,10,3);
			// Ten required integer digits are zero-padded while only one significant digit sits
			// before the separator.
			assertEquals(" 0000000001.2345678901E+019", formatter.format(new Double(12345678901234567890.123)));
			assertEquals("-0000000001.2345678901E+019", formatter.format(new Double(-12345678901234567890.123)));
			
			formatter.setDecimalSep('.');
			formatter.setParameters(10,10,2,10,3);
			assertEquals(" 0000000001.2345678901E+039", formatter.format(new Double(1234567890123456789012345678901234567890.0)));
			assertEquals("-0000000001.2345678901E-001", formatter.format(new Double(-0.12345678901234567890123456789012345678)));

			formatter.setParameters(17);
			formatter.setDropZero(true);
			formatter.setDecimalSep('.');
			// Precision 17 with drop-zero: minus and separator leave fifteen fraction places, and
			// 0.123456789012345|67 rounds up to …346; no leading space appears, unlike the
			// five-argument layouts before it.
			assertEquals("-.123456789012346", formatter.format(new Double(-0.12345678901234567890)));

		}
	    
	    public void testOnePowX(){
	    	formatter.setDecimalSep('.');
	    	formatter.setParameters(0, 10, 0, 10, 3);
			// With the first argument 0 the exponent form still shows one mantissa digit, and no
			// fraction is printed since none is required.
			assertEquals(" 1E+002", formatter.format(new Double(100)));
	    }
	    
	    public void testFormatObject1() {
	        formatter.setDecimalSep(',');
			formatter.setParameters(1,10,0,0,0);
	    	// The minus takes the place of the leading space.
	    	assertEquals("-42", formatter.format(new Double(-42.0)));        
	    }

	    public void testFormatObject2() {
	        formatter.setDecimalSep(',');
			formatter.setParameters(1,10,0,0,0);
	    	// A null value is expected to return null rather than throw.
	    	assertEquals(null, formatter.format(null));        
	    }

	    
	    public void testFormatObject3() {
	        formatter.setDecimalSep(',');
			formatter.setParameters(1,10,0,0,0);
	    	// No fraction allowed: 3.1495 rounds to 3.
	    	assertEquals(" 3", formatter.format(new Double(3.1495)));        
	    }

	    public void testFormatObject4() {
	        formatter.setDecimalSep(',');
			formatter.setParameters(1,10,0,1,0);
	    	// A fourth argument of 1 allows one fraction digit: 3,1.
	    	assertEquals(" 3,1", formatter.format(new Double(3.1495)));        
	    }

	    public void testFormatObject5() {
	        formatter.setDecimalSep(',');
			formatter.setParameters(1,10,1,1,0);
	    	// Requiring one fraction digit changes nothing, as 3,1 already has one.
	    	assertEquals(" 3,1", formatter.format(new Double(3.1495)));        
	    }

	    public void testFormatObject6() {
	        formatter.setDecimalSep(',');
			formatter.setParameters(1,10,1,2,0);
	    	// Two fraction places: 3.14|95 rounds up to 3,15.
	    	assertEquals(" 3,15", formatter.format(new Double(3.1495)));        
	    }
	    
	    public void testFormatObject7() {
	        formatter.setDecimalSep(',');
			formatter.setParameters(1,10,1,10,0);
	    	// Up to ten fraction digits allowed but only four exist, and no padding is added.
	    	assertEquals(" 3,1495", formatter.format(new Double(3.1495)));        
	    }
	    
	    public void testFormatObject8(){
	    	formatter.setDecimalSep(',');
	    	// Without setParameters there is no leading space.
	    	assertEquals("3,1495", formatter.format(new Double(3.1495)));
	    }
	    String[] strs = new String[0];
	    
		/**
		 * Expected default-layout results, shared by all tests and filled once by the static block
		 * when the class loads.
		 */
		static final Map<Double, String> expectedMapping = new HashMap<Double, String>();
		/**
		 * Maps a format string given to ColParams to the values formatted under it and their
		 * expected strings.
		 */
		static final Map<String, Map<Double, String>> expectedMappingConfigured = new HashMap<String, Map<Double, String>>();
	    
	    static {
	    	expectedMapping.put(123456789d, "123456789");
	    	expectedMapping.put(123456789012345d, "123456789012345");
	    	// Seventeen characters: fifteen integer digits leave room for one fraction digit.
	    	expectedMapping.put(123456789012345.12d, "123456789012345,1");	    	
	    	// Fourteen integer digits leave two fraction digits.
	    	expectedMapping.put(12345678901234.124d, "12345678901234,12");
	    	// Short enough to keep all three fraction digits.
	    	expectedMapping.put(1234567890.123d, "1234567890,123");
	    	
	    	expectedMappingConfigured.put("9.999999999999999EEEE", new HashMap<Double, String>());
	    	Map<Double, String> expectedExponent30 = expectedMappingConfigured.get("9.999999999999999EEEE");
	    	// Under this key the expected strings carry a leading space or minus and a signed
	    	// three-digit exponent, and their count of fraction digits matches the nines after the
	    	// point in the key.
	    	expectedExponent30.put(-1.234567890123456E-30d, "-1,234567890123456E-030");
	    	expectedExponent30.put(-1.234567890123456E30d, "-1,234567890123456E+030");
	    	expectedExponent30.put(1.234567890123456E-30d, " 1,234567890123456E-030");
	    	expectedExponent30.put(1.234567890123456E30d, " 1,234567890123456E+030");

	    	
	    	expectedMappingConfigured.put("9.99999999999999EEEE", new HashMap<Double, String>());
	    	Map<Double, String> expectedExponent300 = expectedMappingConfigured.get("9.99999999999999EEEE");
	    	// With this key an exponent of 300 still takes three digits and no extra padding.
	    	expectedExponent300.put(-1.23456789012345E-300d, "-1,23456789012345E-300");
	    	expectedExponent300.put(-1.23456789012345E300d, "-1,23456789012345E+300");
	    	expectedExponent300.put(1.23456789012345E-300d, " 1,23456789012345E-300");
	    	expectedExponent300.put(1.23456789012345E300d, " 1,23456789012345E+300");

	    	expectedMappingConfigured.put("9.999999999999999", new HashMap<Double, String>());
	    	Map<Double, String> expectedPlain = expectedMappingConfigured.get("9.999999999999999");
	    	// Without trailing E characters in the key the expected strings are plain; a HashMap
	    	// holds one value per key, so this map tests one negative and one positive value.
	    	expectedPlain.put(-1.234567890123456d, "-1,234567890123456");
	    	expectedPlain.put(-1.234567890123456d, "-1,234567890123456");
	    	expectedPlain.put(1.234567890123456d, " 1,234567890123456");
	    	expectedPlain.put(1.234567890123456d, " 1,234567890123456");

	    	
	    	expectedMappingConfigured.put("0", new HashMap<Double, String>());
	    	Map<Double, String> expectedZero = expectedMappingConfigured.get("0");
	    	// Under key 0 values round to whole numbers, so -0.94 gives -1.
	    	expectedZero.put(-0.939847289d, "-1");
	    	// 0.31415 rounds to 0 behind the sign space.
	    	expectedZero.put(0.31415d, " 0");
	    }

	    /**
	     * Runs the default-layout table with ',' as separator.
	     */
	    public void testFormatObjectSeveral() {
	        formatter.setDecimalSep(',');
	    	// HashMap order is not fixed, which is harmless here because no setting changes inside
	    	// the loop.
	    	for (Map.Entry<Double, String> entry : expectedMapping.entrySet()) {
	    	    // The message names the value and its expected string, so a failure points to the
	    	    // entry.
	    	    assertEquals(
                    "Double " + entry.getKey().toString() + " sould be formated to " + entry.getValue(),
	    		    entry.getValue(),
	    		    formatter.format(entry.getKey()));
	    	}
	    }

	    /**
	     * Formats each table under the ColParams built from its own key.
	     */
	    public void testFormatObjectSeveralConfigured() {
	        formatter.setDecimalSep(',');
	    	for (Map.Entry<String, Map<Double, String>> entry : expectedMappingConfigured.entrySet()) {
	    		// The key is passed both to the constructor and to setFormat.
	    		ColParams params = new ColParams(entry.getKey());
	    		try {
					params.setFormat(entry.getKey());
				} catch (Exception e) {
					// A failing setFormat is printed and the loop goes on, so the assertions still
					// run with params as the constructor built them.
					e.printStackTrace();
				}
				// Set before the inner loop, so every value in an inner map is formatted under its
				// own key whatever order the outer map yields.
				formatter.setColParams(params);
				for (Map.Entry<Double, String> innerEntry : entry.getValue().entrySet()) {
	    	    	assertEquals(
	                    "Double " + innerEntry.getKey().toString() + " sould be formated to " + innerEntry.getValue(),
	    		    	innerEntry.getValue(),
	    		    	formatter.format(innerEntry.getKey()));
	    		}
	    	}
	    }	    

}

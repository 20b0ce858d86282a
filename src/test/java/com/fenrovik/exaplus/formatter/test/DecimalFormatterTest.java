/*
 * Pins down, with JUnit 3 assertions, the strings DecimalFormatter is expected to produce for
 * BigDecimal values under two kinds of settings: a single total width, and five separate digit
 * limits. Each test method gets a fresh formatter from setUp. It then changes the decimal
 * separator, the drop-zero flag, the parameters or the column parameters step by step and asserts
 * the output after each change, so settings made earlier in a method still hold for later asserts.
 * Families of values (nines, powers of ten, eights, twos, repeating digit patterns) are swept over
 * exponents up to 249 to cover rounding carries, the switch between plain and E notation, the '#'
 * fill for values too large to fit and the plain "0" for values too small to show. Two static
 * tables drive the last tests: one maps values to expected strings at width 17, and the other maps
 * format patterns given to ColParams to their own tables.
 */
package com.fenrovik.exaplus.formatter.test;

import com.fenrovik.exaplus.ColParams;
import com.fenrovik.exaplus.formatter.AbstractNumberFormatter;
import com.fenrovik.exaplus.formatter.DecimalFormatter;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import junit.framework.TestCase;
import junit.textui.TestRunner;

/**
 * A JUnit 3 test case: the runner builds one instance per test method and brackets each with setUp
 * and tearDown, so formatter settings do not carry from one test method to the next. Because setUp
 * takes the formatter from the overridable getFormatter, a subclass that overrides it runs the
 * whole suite against its own AbstractNumberFormatter<BigDecimal>.
 */
@SuppressWarnings("all")
public class DecimalFormatterTest extends TestCase {
	
	/**
	 * Formatter under test, replaced in setUp before every test method. Within one method it is a
	 * single mutable object, and the asserts rely on a separator, drop-zero flag or parameter set
	 * by one call still applying to later asserts. The order of setter calls inside a method
	 * therefore decides what each assert sees.
	 */
	AbstractNumberFormatter<BigDecimal> formatter;
	
	/**
	 * Factory hook read by setUp. It returns a new DecimalFormatter on each call, so every test
	 * starts from the formatter's defaults; the first asserts of testFormatObjectNines expect
	 * those defaults to use '.' as separator.
	 */
	protected AbstractNumberFormatter<BigDecimal> getFormatter() {
		return new DecimalFormatter();
	}

	/**
	 * Launch the test.
	 *
	 * @param args the command line arguments
	 */
	public static void main(String[] args) {
		// Runs every test method of this class through the JUnit text runner, which prints the
		// results to the console, so the suite can run as a plain Java program.
		TestRunner.run(DecimalFormatterTest.class);
	}

	/**
	 * Create the test case
	 *
	 */
	public DecimalFormatterTest() {
		super();
	}

	/*
	 *  (non-Javadoc)
	 * @see junit.framework.TestCase#setUp()
	 */
	protected void setUp() throws Exception {
		// The base setUp runs first, so any TestCase preparation is done before the formatter is
		// created.
		super.setUp();
		// A fresh formatter per test method: tests change its settings freely and would otherwise
		// affect each other depending on run order.
		formatter = getFormatter();
	}

	/*
	 *  (non-Javadoc)
	 * @see junit.framework.TestCase#tearDown()
	 */
	protected void tearDown() throws Exception {
		super.tearDown();
		// Drops the reference after each test, so the test instance, which a JUnit suite may keep
		// until the whole run ends, no longer holds the formatter.
		formatter = null;
	}

	
	/**
	 * Zero must print as a bare zero in both the width form and the five-limit form, whatever the
	 * sign or separator. The five-limit cases add a leading space where a minus would go and pad
	 * or leave out digits according to the minimum counts.
	 */
	public void testFormatObjectZero() {
		
		// ok
		formatter.setParameters( 17 );// int
		// Width 17 with ',' as separator: zero is expected as "0" with no separator or decimals,
		// since there is no fraction to show.
		formatter.setDecimalSep(',');
		assertEquals( "0", formatter.format(new BigDecimal("0")));
		
		formatter.setDecimalSep(','); // 1
		// BigDecimal("-0") is numerically zero, so no minus is expected; the sign follows the
		// value, not the text it was parsed from.
		assertEquals( "0", formatter.format(new BigDecimal("-0")));
		
		formatter.setDecimalSep('.'); // 1
		assertEquals( "0", formatter.format(new BigDecimal("0")));
	
		formatter.setDecimalSep('.'); // 1
		// From here on the five-argument form is used. Read across this file's expectations, the
		// arguments act as minimum integer digits, maximum integer digits, minimum decimals,
		// maximum decimals and exponent digits, with 0 for the last giving plain notation. Output
		// in this form starts with a sign column: a space for zero or positive values and '-' for
		// negative ones.
		formatter.setParameters(1,10,0,0,0); // beforeDecSep, MaxDecCount
		assertEquals( " 0", formatter.format(new BigDecimal("0")));
		
		formatter.setDecimalSep('.'); // 2
		formatter.setParameters( 2,10,0,0,0);
		// A minimum of two integer digits pads zero to "00" after the sign column.
		assertEquals( " 00", formatter.format(new BigDecimal("0")));
	
		formatter.setDecimalSep('.'); // 3
		formatter.setParameters(2, 10, 1, 10, 0);
		// Two integer digits plus one required decimal give " 00.0"; the maximum of 10 decimals
		// adds nothing, because zero has no further digits to show.
		assertEquals( " 00.0", formatter.format(new BigDecimal("0")));

		formatter.setDecimalSep('.'); // 4
		formatter.setParameters(0, 0, 1, 10, 0);
		// With no integer digits allowed, the integer zero is left out entirely, leaving the sign
		// column, the separator and the one required decimal.
		assertEquals( " .0", formatter.format(new BigDecimal("0")));

		formatter.setDecimalSep('.'); // 5
		formatter.setParameters(0, 0, 2, 10, 00);
		assertEquals( " .00", formatter.format(new BigDecimal("0")));

		formatter.setDecimalSep('.'); // 6
		formatter.setParameters(0, 0, 0, 1, 0);
		// Minimum decimals 0 and maximum 1 still expect " .0": with no integer digits permitted,
		// the single decimal place is the only place where the zero can appear.
		assertEquals( " .0", formatter.format(new BigDecimal("0")));

		// results for 0 value with 0 decimal places
		// must be 0, dot is not printed.
		formatter.setDecimalSep('.'); // 7
		formatter.setParameters( 0,1,0,0,0 );
		// Minimum 0, maximum 1 integer digit and no decimals: the zero lands in the integer place,
		// and no separator is expected.
		assertEquals( " 0", formatter.format(new BigDecimal("0")));
	
		formatter.setDecimalSep('.'); // 8
		formatter.setParameters( 1,1,2,10,2 );
		// Two exponent digits switch to E notation even for zero: the mantissa "0.00" comes from
		// one integer digit and two required decimals, and the exponent is written signed with two
		// digits as "+00".
		assertEquals( " 0.00E+00", formatter.format(new BigDecimal("0")));
	}

	/**
	 * Values made of nines round up across a digit boundary, so a carry can add an integer digit
	 * or raise the exponent by one. The single-argument width form is swept from 17 down to 1 for
	 * both signs, then the five-limit form checks the same carries in fixed layouts.
	 */
	public void testFormatObjectNines() {
		
		// ok
		formatter.setParameters(17);
		
		// No separator has been set yet in this method, so these two asserts use the fresh
		// formatter's '.' default. 99999E+20 is 9.9999E24; its 25 plain digits exceed 17, so E
		// form is expected, with an unsigned positive exponent and only the five significant
		// digits.
		assertEquals( "9.9999E24", formatter.format(new BigDecimal("99999E+20")));
		assertEquals( "-9.9999E-16", formatter.format(new BigDecimal("-99999E-20")));
		
		// Switches to ',' for the rest of the method; the later setParameters calls are expected
		// to keep it, as the "0,01" results show.
		formatter.setDecimalSep(',');
		assertEquals( "9", formatter.format(new BigDecimal(9)));
		assertEquals( "-9", formatter.format(new BigDecimal(-9)));
		
		// Width 10. In this block every expected result has at most ten characters, a minus
		// counting as one of them, and trailing zeros left after rounding are removed. Values that
		// round to below 0.01 are expected in E notation; larger ones stay plain until their
		// integer digits no longer fit.
		formatter.setParameters(10);
		// 0.000099999999999 has eleven significant nines, which ten places cannot hold, so
		// rounding carries to 0.0001. That value is below 0.01 and is therefore expected as
		// "1E-4".
		assertEquals( "1E-4", formatter.format(new BigDecimal("0.000099999999999")));
		assertEquals( "1E-3", formatter.format(new BigDecimal("0.00099999999999")));
		// Traced: "0,00999999" fills the ten places, and the next digit 9 rounds it up to
		// 0,01000000. Trailing zeros then go, leaving "0,01", which is plain because the rounded
		// value is not below 0.01.
		assertEquals( "0,01", formatter.format(new BigDecimal("0.0099999999999")));
		assertEquals( "0,1", formatter.format(new BigDecimal("0.099999999999")));
		assertEquals( "1", formatter.format(new BigDecimal("0.99999999999")));
		// 9.9999999999 written as "9,99999999" uses all ten places. The dropped digits round it up
		// to 10,00000000, and once the trailing zeros are removed the separator goes too, giving
		// "10".
		assertEquals( "10", formatter.format(new BigDecimal("9.9999999999")));
		assertEquals( "100", formatter.format(new BigDecimal("99.999999999")));
		assertEquals( "1000", formatter.format(new BigDecimal("999.99999999")));
		assertEquals( "10000", formatter.format(new BigDecimal("9999.9999999")));
		assertEquals( "100000", formatter.format(new BigDecimal("99999.999999")));
		assertEquals( "1000000", formatter.format(new BigDecimal("999999.99999")));
		assertEquals( "10000000", formatter.format(new BigDecimal("9999999.9999")));
		assertEquals( "100000000", formatter.format(new BigDecimal("99999999.999")));
		assertEquals( "1000000000", formatter.format(new BigDecimal("999999999.99")));
		// 9999999999.9 rounds to 10000000000, which has eleven digits and no longer fits in ten
		// places, so the expected form changes to "1E10".
		assertEquals( "1E10", formatter.format(new BigDecimal("9999999999.9")));
		assertEquals( "1E11", formatter.format(new BigDecimal("99999999999")));
		assertEquals( "1E12", formatter.format(new BigDecimal("999999999999")));
		// The carry raises the exponent by one: 9.9999999999E-6 rounds to 1E-5. Going down to
		// E-249 checks that three-digit exponents still fit; "1E-248" is six characters.
		for ( int i = 6; i < 250; i++ ) {
			assertEquals( "1E-" + (i-1), formatter.format(new BigDecimal("9.9999999999E-" + i)));
		}
		// The same carry upward: 9.9999999999E13 is expected as "1E14", and the sweep reaches
		// "1E250".
		for ( int i = 13; i < 250; i++ ) {
			assertEquals( "1E" + (i + 1), formatter.format(new BigDecimal("9.9999999999E" + i)));
		}
		
		assertEquals( "-1E-4", formatter.format(new BigDecimal("-9.9999999999E-5")));
		assertEquals( "-1E-3", formatter.format(new BigDecimal("-9.9999999999E-4")));
		assertEquals( "-0,01", formatter.format(new BigDecimal("-9.9999999999E-3")));
		assertEquals( "-0,1", formatter.format(new BigDecimal("-9.9999999999E-2")));
		assertEquals( "-1", formatter.format(new BigDecimal("-9.9999999999E-1")));
		assertEquals( "-10", formatter.format(new BigDecimal("-9.9999999999E0")));
		assertEquals( "-100", formatter.format(new BigDecimal("-9.9999999999E1")));
		assertEquals( "-1000", formatter.format(new BigDecimal("-9.9999999999E2")));
		assertEquals( "-10000", formatter.format(new BigDecimal("-9.9999999999E3")));
		assertEquals( "-100000", formatter.format(new BigDecimal("-9.9999999999E4")));
		assertEquals( "-1000000", formatter.format(new BigDecimal("-9.9999999999E5")));
		assertEquals( "-10000000", formatter.format(new BigDecimal("-9.9999999999E6")));
		assertEquals( "-100000000", formatter.format(new BigDecimal("-9.9999999999E7")));
		// The minus takes a place. Positive 999999999.99 was expected as "1000000000", but
		// "-1000000000" would need eleven characters, so E form "-1E9" starts one power earlier
		// than for positives.
		assertEquals( "-1E9", formatter.format(new BigDecimal("-9.9999999999E8")));
		assertEquals( "-1E10", formatter.format(new BigDecimal("-9.9999999999E9")));
		assertEquals( "-1E11", formatter.format(new BigDecimal("-9.9999999999E10")));
		assertEquals( "-1E12", formatter.format(new BigDecimal("-9.9999999999E11")));
		for ( int i = 6; i < 250; i++ ) {
			assertEquals( "-1E-" + (i-1), formatter.format(new BigDecimal("-9.9999999999E-" + i)));
		}
		for ( int i = 13; i < 250; i++ ) {
			assertEquals( "-1E" + (i + 1), formatter.format(new BigDecimal("-9.9999999999E" + i)));
		}
		
		
		// Width 5: the same rules apply with far less room, so the plain range ends at 10000 and
		// long exponents soon cannot be written.
		formatter.setParameters( 5 );
		assertEquals( "1E-4", formatter.format(new BigDecimal("9.9999999999E-5")));
		assertEquals( "1E-3", formatter.format(new BigDecimal("9.9999999999E-4")));
		assertEquals( "0,01", formatter.format(new BigDecimal("9.9999999999E-3")));
		assertEquals( "0,1", formatter.format(new BigDecimal("9.9999999999E-2")));
		assertEquals( "1", formatter.format(new BigDecimal("9.9999999999E-1")));
		assertEquals( "10", formatter.format(new BigDecimal("9.9999999999E0")));
		assertEquals( "100", formatter.format(new BigDecimal("9.9999999999E1")));
		assertEquals( "1000", formatter.format(new BigDecimal("9.9999999999E2")));
		assertEquals( "10000", formatter.format(new BigDecimal("9.9999999999E3")));
		// "100000" needs six places, so 9.9999999999E4 is expected as "1E5".
		assertEquals( "1E5", formatter.format(new BigDecimal("9.9999999999E4")));
		assertEquals( "1E6", formatter.format(new BigDecimal("9.9999999999E5")));

		for ( int i = 6; i < 101; i++ ) {
			assertEquals( "1E-" + (i-1), formatter.format(new BigDecimal("9.9999999999E-" + i)));
		}
		// From E-101 on, the carry gives 1E-100, which is six characters. A value too small to
		// write in five places is expected as "0" rather than as '#'.
		for ( int i = 101; i < 250; i++ ) {
			assertEquals( "0", formatter.format(new BigDecimal("9.9999999999E-" + i)));
		}
		for ( int i = 6; i < 250; i++ ) {
			assertEquals( "1E" + (i + 1), formatter.format(new BigDecimal("9.9999999999E" + i)));
		}
		
		assertEquals( "-1E-4", formatter.format(new BigDecimal("-9.9999999999E-5")));
		assertEquals( "-1E-3", formatter.format(new BigDecimal("-9.9999999999E-4")));
		assertEquals( "-0,01", formatter.format(new BigDecimal("-9.9999999999E-3")));
		assertEquals( "-0,1", formatter.format(new BigDecimal("-9.9999999999E-2")));
		assertEquals( "-1", formatter.format(new BigDecimal("-9.9999999999E-1")));
		assertEquals( "-10", formatter.format(new BigDecimal("-9.9999999999E0")));
		assertEquals( "-100", formatter.format(new BigDecimal("-9.9999999999E1")));
		assertEquals( "-1000", formatter.format(new BigDecimal("-9.9999999999E2")));
		// "-10000" needs six places, so the negative side switches to E form at -1E4, one power
		// earlier than the positives.
		assertEquals( "-1E4", formatter.format(new BigDecimal("-9.9999999999E3")));
		for ( int i = 6; i < 11; i++ ) {
			assertEquals( "-1E-" + (i-1), formatter.format(new BigDecimal("-9.9999999999E-" + i)));
		}
		for ( int i = 11; i < 250; i++ ) {
			assertEquals( "0", formatter.format(new BigDecimal("-9.9999999999E-" + i)));
		}
		for ( int i = 4; i < 100 - 1; i++ ) {
			assertEquals( "-1E" + (i + 1), formatter.format(new BigDecimal("-9.9999999999E" + i)));
		}
		// From E99 on, the result would be "-1E100", six characters. Large values that cannot fit
		// are expected as the width filled with '#', here five of them.
		for ( int i = 99; i < 250; i++ ) {
			assertEquals( "#####", formatter.format(new BigDecimal("-9.9999999999E" + i)));
		}
		
		// Width 4: "10000" no longer fits, so 9.9999999999E3 becomes "1E4". Small values keep
		// "0,01", because that is exactly four characters.
		formatter.setParameters( 4 );
		assertEquals( "1E-4", formatter.format(new BigDecimal("9.9999999999E-5")));
		assertEquals( "1E-3", formatter.format(new BigDecimal("9.9999999999E-4")));
		assertEquals( "0,01", formatter.format(new BigDecimal("9.9999999999E-3")));
		assertEquals( "0,1", formatter.format(new BigDecimal("9.9999999999E-2")));
		assertEquals( "1", formatter.format(new BigDecimal("9.9999999999E-1")));
		assertEquals( "10", formatter.format(new BigDecimal("9.9999999999E0")));
		assertEquals( "100", formatter.format(new BigDecimal("9.9999999999E1")));
		assertEquals( "1000", formatter.format(new BigDecimal("9.9999999999E2")));
		assertEquals( "1E4", formatter.format(new BigDecimal("9.9999999999E3")));
		assertEquals( "1E5", formatter.format(new BigDecimal("9.9999999999E4")));

		for ( int i = 6; i < 11; i++ ) {
			assertEquals( "1E-" + (i-1), formatter.format(new BigDecimal("9.9999999999E-" + i)));
		}
		for ( int i = 11; i < 250; i++ ) {
			assertEquals( "0", formatter.format(new BigDecimal("9.9999999999E-" + i)));
		}
		for ( int i = 5; i < 100 - 1; i++ ) {
			assertEquals( "1E" + (i + 1), formatter.format(new BigDecimal("9.9999999999E" + i)));
		}
		for ( int i = 99; i < 250; i++ ) {
			assertEquals( "####", formatter.format(new BigDecimal("9.9999999999E" + i)));
		}
		
		
		// Negative small values at width 4: "-1E-4", "-1E-3", "-0,01" and "-1E-2" each need five
		// places, so these are expected as "0" with no sign. -0.099999999999 still fits as "-0,1".
		assertEquals( "0", formatter.format(new BigDecimal("-9.9999999999E-5")));
		assertEquals( "0", formatter.format(new BigDecimal("-9.9999999999E-4")));
		assertEquals( "0" , formatter.format(new BigDecimal("-9.9999999999E-3")));
		assertEquals( "-0,1", formatter.format(new BigDecimal("-9.9999999999E-2")));
		assertEquals( "-1", formatter.format(new BigDecimal("-9.9999999999E-1")));
		assertEquals( "-10", formatter.format(new BigDecimal("-9.9999999999E0")));
		assertEquals( "-100", formatter.format(new BigDecimal("-9.9999999999E1")));
		assertEquals( "-1E3", formatter.format(new BigDecimal("-9.9999999999E2")));
		for ( int i = 6; i < 250; i++ ) {
			assertEquals( "0", formatter.format(new BigDecimal("-9.9999999999E-" + i)));
		}
		for ( int i = 3; i < 9; i++ ) {
			assertEquals( "-1E" + (i + 1), formatter.format(new BigDecimal("-9.9999999999E" + i)));
		}
		// "-1E10" needs five places, so from E9 on the negative side only the '#' fill is
		// expected.
		for ( int i = 9; i < 250; i++ ) {
			assertEquals( "####", formatter.format(new BigDecimal("-9.9999999999E" + i)));
		}

		// Width 3: "0,01" and "1E-2" both need four places, so values that round to 0.01 are
		// expected as "0". "0,1" is the smallest plain value that fits.
		formatter.setParameters(3);
		assertEquals( "0", formatter.format(new BigDecimal("9.9999999999E-5")));
		assertEquals( "0", formatter.format(new BigDecimal("9.9999999999E-4")));
		assertEquals( "0", formatter.format(new BigDecimal("9.9999999999E-3")));
		assertEquals( "0,1", formatter.format(new BigDecimal("9.9999999999E-2")));
		assertEquals( "1", formatter.format(new BigDecimal("9.9999999999E-1")));
		assertEquals( "10", formatter.format(new BigDecimal("9.9999999999E0")));
		assertEquals( "100", formatter.format(new BigDecimal("9.9999999999E1")));
		assertEquals( "1E3", formatter.format(new BigDecimal("9.9999999999E2")));
		for ( int i = 6; i < 250; i++ ) {
			assertEquals( "0", formatter.format(new BigDecimal("9.9999999999E-" + i)));
		}
		for ( int i = 5; i < 9; i++ ) {
			assertEquals( "1E" + (i + 1), formatter.format(new BigDecimal("9.9999999999E" + i)));
		}
		for ( int i = 9; i < 250; i++ ) {
			assertEquals( "###", formatter.format(new BigDecimal("9.9999999999E" + i)));
		}
		
		
		assertEquals( "0", formatter.format(new BigDecimal("-9.9999999999E-5")));
		assertEquals( "0", formatter.format(new BigDecimal("-9.9999999999E-4")));
		assertEquals( "0" , formatter.format(new BigDecimal("-9.9999999999E-3")));
		assertEquals( "0" , formatter.format(new BigDecimal("-9.9999999999E-2")));
		assertEquals( "-1", formatter.format(new BigDecimal("-9.9999999999E-1")));
		assertEquals( "-10", formatter.format(new BigDecimal("-9.9999999999E0")));
		// -99.999999999 rounds to -100. Both "-100" and "-1E2" need four places, and a value of
		// this size is expected as "###" rather than "0".
		assertEquals( "###", formatter.format(new BigDecimal("-9.9999999999E1")));
		for ( int i = 6; i < 250; i++ ) {
			assertEquals( "0", formatter.format(new BigDecimal("-9.9999999999E-" + i)));
		}
		for ( int i = 2; i < 250; i++ ) {
			assertEquals( "###", formatter.format(new BigDecimal("-9.9999999999E" + i)));
		}
		
		formatter.setParameters(2);
		assertEquals( "0", formatter.format(new BigDecimal("9.9999999999E-3")));
		assertEquals( "0", formatter.format(new BigDecimal("9.9999999999E-2")));
		assertEquals( "1", formatter.format(new BigDecimal("9.9999999999E-1")));
		assertEquals( "10", formatter.format(new BigDecimal("9.9999999999E0")));
		// Width 2: 99.999999999 rounds to 100, and neither "100" nor "1E2" fits in two places,
		// giving "##".
		assertEquals( "##", formatter.format(new BigDecimal("9.9999999999E1")));
		for ( int i = 4; i < 250; i++ ) {
			assertEquals( "0", formatter.format(new BigDecimal("9.9999999999E-" + i)));
		}
		for ( int i = 2; i < 250; i++ ) {
			assertEquals( "##", formatter.format(new BigDecimal("9.9999999999E" + i)));
		}
		
		assertEquals( "0" , formatter.format(new BigDecimal("-9.9999999999E-2")));
		assertEquals( "-1", formatter.format(new BigDecimal("-9.9999999999E-1")));
		// -9.9999999999 rounds to -10, which needs three places, so "##" is expected.
		assertEquals( "##", formatter.format(new BigDecimal("-9.9999999999E0")));
		for ( int i = 2; i < 250; i++ ) {
			assertEquals( "0", formatter.format(new BigDecimal("-9.9999999999E-" + i)));
		}
		for ( int i = 0; i < 250; i++ ) {
			assertEquals( "##", formatter.format(new BigDecimal("-9.9999999999E" + i)));
		}
		
		

		// Width 1: only single characters remain. 0.99999999999 rounds to "1", while 9.9999999999
		// rounds to 10 and is expected as "#".
		formatter.setParameters(1);
		assertEquals( "0", formatter.format(new BigDecimal("9.9999999999E-2")));
		assertEquals( "1", formatter.format(new BigDecimal("9.9999999999E-1")));
		assertEquals( "#", formatter.format(new BigDecimal("9.9999999999E0")));
		for ( int i = 3; i < 250; i++ ) {
			assertEquals( "0", formatter.format(new BigDecimal("9.9999999999E-" + i)));
		}
		for ( int i = 1; i < 250; i++ ) {
			assertEquals( "#", formatter.format(new BigDecimal("9.9999999999E" + i)));
		}
		
		assertEquals( "0" , formatter.format(new BigDecimal("-9.9999999999E-2")));
		// -0.99999999999 rounds to -1, which needs two places, so "#" is expected. The
		// -0.099999999999 just above rounds to zero at this width and is expected as "0".
		assertEquals( "#", formatter.format(new BigDecimal("-9.9999999999E-1")));
		for ( int i = 3; i < 250; i++ ) {
			assertEquals( "0", formatter.format(new BigDecimal("-9.9999999999E-" + i)));
		}
		for ( int i = 0; i < 250; i++ ) {
			assertEquals( "#", formatter.format(new BigDecimal("-9.9999999999E" + i)));
		}
		
		
		formatter.setDecimalSep(',');
		// Five-limit form with one integer digit and no decimals: 0.9 rounds to 1, and the
		// positive sign column is a space; for -0.9 the column holds '-'.
		formatter.setParameters( 1,1, 0, 0, 0 );
		assertEquals( " 1", formatter.format(new BigDecimal("0.9")));
		assertEquals( "-1", formatter.format(new BigDecimal("-0.9")));
		assertEquals( " 0", formatter.format(new BigDecimal("0.09")));
		// -0.09 rounds to zero, so the sign column shows a space, not '-'.
		assertEquals( " 0", formatter.format(new BigDecimal("-0.09")));
		
		formatter.setDecimalSep(',');
		// No integer digits and exactly one decimal: the integer zero is left out, giving " ,9".
		// 0.09 rounds to one decimal as 0.1, giving " ,1".
		formatter.setParameters( 0,0, 1,1, 0 );
		assertEquals( " ,9", formatter.format(new BigDecimal("0.9")));
		assertEquals( "-,9", formatter.format(new BigDecimal("-0.9")));
		assertEquals( " ,1", formatter.format(new BigDecimal("0.09")));
		assertEquals( "-,1", formatter.format(new BigDecimal("-0.09")));
		
		formatter.setDecimalSep(',');
		// Two exponent digits and no decimals: 0.9 is 9E-01, with the exponent sign written and
		// the exponent zero-padded to two digits.
		formatter.setParameters( 1, 1, 0, 0, 2 );
		assertEquals( " 9E-01", formatter.format(new BigDecimal("0.9")));
		assertEquals( "-9E-01", formatter.format(new BigDecimal("-0.9")));
		assertEquals( " 9E-02", formatter.format(new BigDecimal("0.09")));
		assertEquals( "-9E-02", formatter.format(new BigDecimal("-0.09")));

		// 0.099 is 9.9E-02; with no decimals the mantissa rounds to 10, which is expected
		// renormalised to 1 with the exponent raised to -01.
		assertEquals( " 1E-01", formatter.format(new BigDecimal("0.099")));
		assertEquals( "-1E-01", formatter.format(new BigDecimal("-0.099")));

		formatter.setDecimalSep('.');
		// Minimum two, maximum ten decimals: 9.9999 keeps its four decimals; the minimum only
		// matters when fewer than two exist.
		formatter.setParameters( 1, 1, 2, 10, 2 );
		assertEquals( " 9.9999E+04", formatter.format(new BigDecimal("99999")));
		assertEquals( "-9.9999E+04", formatter.format(new BigDecimal("-99999")));
		
		formatter.setDecimalSep('.');
		formatter.setParameters( 1, 1, 2, 10, 2 );
		// The same layout holds for large and small exponents: 99999E+20 is 9.9999E+24 and
		// -99999E-20 is -9.9999E-16, with the sign column in front of both.
		assertEquals( " 9.9999E+24", formatter.format(new BigDecimal("99999E+20")));
		assertEquals( "-9.9999E-16", formatter.format(new BigDecimal("-99999E-20")));
		
		formatter.setDecimalSep('.');
		// A minimum of eight decimals pads the mantissa 9.9999 with zeros to 9.99990000.
		formatter.setParameters( 1, 1, 8, 10, 2 );
		assertEquals( " 9.99990000E+04", formatter.format(new BigDecimal("99999")));
		assertEquals( "-9.99990000E+04", formatter.format(new BigDecimal("-99999")));
		
		formatter.setDecimalSep('.');
		// Maximum of three decimals: 9.9999 rounds to 10.000, expected renormalised to 1.000E+05.
		// Trailing zeros are then cut back only as far as the minimum of two, giving "1.00".
		formatter.setParameters( 1, 1, 2, 3, 2 );
		assertEquals( " 1.00E+05", formatter.format(new BigDecimal("99999")));
		assertEquals( "-1.00E+05", formatter.format(new BigDecimal("-99999")));
		
		formatter.setDecimalSep('.');
		formatter.setParameters( 1, 1, 2, 3, 2 );
		assertEquals( " 1.00E+25", formatter.format(new BigDecimal("99999E+20")));
		// -9.9999E-16 rounds the same way, to -1.00E-15.
		assertEquals( "-1.00E-15", formatter.format(new BigDecimal("-99999E-20")));
		
	}

	/**
	 * With drop-zero on, the zero before the separator in values below one is expected to be left
	 * out. That frees one character, so at a given width some values keep a plain form or an extra
	 * digit that the same width without drop-zero could not hold.
	 */
	public void testFormatObjectNines_dropZero() {
		
		formatter.setDropZero(true);
		formatter.setDecimalSep(',');
		formatter.setParameters(10);
		assertEquals( ",001", formatter.format(new BigDecimal("0.00099999999999")));
		assertEquals( ",01", formatter.format(new BigDecimal("0.0099999999999")));
		assertEquals( ",1", formatter.format(new BigDecimal("0.099999999999")));
		// Width 10, negatives: "-,001" is expected where the same value without drop-zero gave
		// "-1E-3", so dropping the leading zero also moves where plain notation ends.
		assertEquals( "-,001", formatter.format(new BigDecimal("-9.9999999999E-4")));
		assertEquals( "-,01", formatter.format(new BigDecimal("-9.9999999999E-3")));
		assertEquals( "-,1", formatter.format(new BigDecimal("-9.9999999999E-2")));

		formatter.setParameters(5);
		assertEquals( ",001", formatter.format(new BigDecimal("9.9999999999E-4")));
		assertEquals( ",01", formatter.format(new BigDecimal("9.9999999999E-3")));
		assertEquals( ",1", formatter.format(new BigDecimal("9.9999999999E-2")));
		assertEquals( "-,001", formatter.format(new BigDecimal("-9.9999999999E-4")));
		assertEquals( "-,01", formatter.format(new BigDecimal("-9.9999999999E-3")));
		assertEquals( "-,1", formatter.format(new BigDecimal("-9.9999999999E-2")));

		formatter.setParameters(4);
		assertEquals( ",001", formatter.format(new BigDecimal("9.9999999999E-4")));
		assertEquals( ",01", formatter.format(new BigDecimal("9.9999999999E-3")));
		assertEquals( ",1", formatter.format(new BigDecimal("9.9999999999E-2")));
		// Width 4: "-,01" fits in four places; without drop-zero the same value was expected as
		// "0", because "-0,01" needs five.
		assertEquals( "-,01", formatter.format(new BigDecimal("-9.9999999999E-3")));
		assertEquals( "-,1", formatter.format(new BigDecimal("-9.9999999999E-2")));
		// Values of one or more are unaffected: -0.99999999999 rounds to -1 and has no leading
		// zero to drop.
		assertEquals( "-1", formatter.format(new BigDecimal("-9.9999999999E-1")));

		formatter.setParameters(3);
		assertEquals( ",01", formatter.format(new BigDecimal("9.9999999999E-3")));
		assertEquals( ",1", formatter.format(new BigDecimal("9.9999999999E-2")));
		assertEquals( "-,1", formatter.format(new BigDecimal("-9.9999999999E-2")));

		formatter.setParameters(2);
		assertEquals( ",1", formatter.format(new BigDecimal("9.9999999999E-2")));

	}

	/**
	 * Exact powers of ten need no rounding, so these asserts isolate where each width moves from
	 * plain to E notation, to "0" and to the '#' fill, for both signs.
	 */
	public void testOnePowN() {

		formatter.setDecimalSep(',');
		formatter.setParameters(10);
		
		// Width 10: 0.0001 and 0.001 are expected in E form, although "0,001" would fit in five
		// places; from 0.01 upward plain notation is used.
		assertEquals( "1E-4", formatter.format(new BigDecimal("1E-4")));
		assertEquals( "1E-3", formatter.format(new BigDecimal("1E-3")));
		assertEquals( "0,01", formatter.format(new BigDecimal("1E-2")));
		assertEquals( "0,1", formatter.format(new BigDecimal("1E-1")));
		assertEquals( "1", formatter.format(new BigDecimal("1E-0")));
		assertEquals( "10", formatter.format(new BigDecimal("1E1")));
		assertEquals( "100", formatter.format(new BigDecimal("1E2")));
		assertEquals( "1000", formatter.format(new BigDecimal("1E3")));
		assertEquals( "10000", formatter.format(new BigDecimal("1E4")));
		assertEquals( "100000", formatter.format(new BigDecimal("1E5")));
		assertEquals( "1000000", formatter.format(new BigDecimal("1E6")));
		assertEquals( "10000000", formatter.format(new BigDecimal("1E7")));
		assertEquals( "100000000", formatter.format(new BigDecimal("1E8")));
		assertEquals( "1000000000", formatter.format(new BigDecimal("1E9")));
		// 10000000000 has eleven digits, too many for width 10, so E form starts at 1E10.
		assertEquals( "1E10", formatter.format(new BigDecimal("1E10")));
		assertEquals( "1E11", formatter.format(new BigDecimal("1E11")));
		assertEquals( "1E12", formatter.format(new BigDecimal("1E12")));
		// add a value for each power of 10
		for ( int i = 5; i < 250; i++ ) {
			// Exponents from -5 to -249 are all expected in E form; "1E-249" is six characters,
			// well within width 10.
			assertEquals( "1E-" + (i), formatter.format(new BigDecimal("1E-" + i)));
		}
		for ( int i = 13; i < 250; i++ ) {
			assertEquals( "1E" + (i), formatter.format(new BigDecimal("1E" + i)));
		}
		
		assertEquals( "-1E-4", formatter.format(new BigDecimal("-1E-4")));
		assertEquals( "-1E-3", formatter.format(new BigDecimal("-1E-3")));
		assertEquals( "-0,01", formatter.format(new BigDecimal("-1E-2")));
		assertEquals( "-0,1", formatter.format(new BigDecimal("-1E-1")));
		assertEquals( "-1", formatter.format(new BigDecimal("-1E0")));
		assertEquals( "-10", formatter.format(new BigDecimal("-1E1")));
		assertEquals( "-100", formatter.format(new BigDecimal("-1E2")));
		assertEquals( "-1000", formatter.format(new BigDecimal("-1E3")));
		assertEquals( "-10000", formatter.format(new BigDecimal("-1E4")));
		assertEquals( "-100000", formatter.format(new BigDecimal("-1E5")));
		assertEquals( "-1000000", formatter.format(new BigDecimal("-1E6")));
		assertEquals( "-10000000", formatter.format(new BigDecimal("-1E7")));
		assertEquals( "-100000000", formatter.format(new BigDecimal("-1E8")));
		// With a minus the plain range ends one power lower: "-1000000000" would be eleven
		// characters, so -1E9 already uses E form.
		assertEquals( "-1E9", formatter.format(new BigDecimal("-1E9")));
		assertEquals( "-1E10", formatter.format(new BigDecimal("-1E10")));
		assertEquals( "-1E11", formatter.format(new BigDecimal("-1E11")));
		assertEquals( "-1E12", formatter.format(new BigDecimal("-1E12")));
		for ( int i = 5; i < 250; i++ ) {
			assertEquals( "-1E-" + (i), formatter.format(new BigDecimal("-1E-" + i)));
		}
		for ( int i = 13; i < 250; i++ ) {
			assertEquals( "-1E" + (i), formatter.format(new BigDecimal("-1E" + i)));
		}
		
		// Width 5: "10000" is five characters and fits; "100000" would be six, so 1E5 is in E
		// form.
		formatter.setParameters( 5 );
		assertEquals( "1E-4", formatter.format(new BigDecimal("1E-4")));
		assertEquals( "1E-3", formatter.format(new BigDecimal("1E-3")));
		assertEquals( "0,01", formatter.format(new BigDecimal("1E-2")));
		assertEquals( "0,1", formatter.format(new BigDecimal("1E-1")));
		assertEquals( "1", formatter.format(new BigDecimal("1E-0")));
		assertEquals( "10", formatter.format(new BigDecimal("1E1")));
		assertEquals( "100", formatter.format(new BigDecimal("1E2")));
		assertEquals( "1000", formatter.format(new BigDecimal("1E3")));
		assertEquals( "10000", formatter.format(new BigDecimal("1E4")));
		assertEquals( "1E5", formatter.format(new BigDecimal("1E5")));

		for ( int i = 5;  i < 100; i++ ) {
			assertEquals( "1E-" + (i), formatter.format(new BigDecimal("1E-" + i)));
		}
		for ( int i = 100; i < 250; i++ ) {
			// "1E-100" needs six places, so exact powers from there down are expected as "0".
			assertEquals( "0", formatter.format(new BigDecimal("1E-" + i)));
		}
		for ( int i = 6; i < 250; i++ ) {
			assertEquals( "1E" + (i), formatter.format(new BigDecimal("1E" + i)));
		}
		
		assertEquals( "-1E-4", formatter.format(new BigDecimal("-1E-4")));
		assertEquals( "-1E-3", formatter.format(new BigDecimal("-1E-3")));
		assertEquals( "-0,01", formatter.format(new BigDecimal("-1E-2")));
		assertEquals( "-0,1", formatter.format(new BigDecimal("-1E-1")));
		assertEquals( "-1", formatter.format(new BigDecimal("-1E0")));
		assertEquals( "-10", formatter.format(new BigDecimal("-1E1")));
		assertEquals( "-100", formatter.format(new BigDecimal("-1E2")));
		assertEquals( "-1000", formatter.format(new BigDecimal("-1E3")));
		assertEquals( "-1E4", formatter.format(new BigDecimal("-1E4")));
		for ( int i = 5; i < 10; i++ ) {
			assertEquals( "-1E-" + (i), formatter.format(new BigDecimal("-1E-" + i)));
		}
		for ( int i = 10; i < 250; i++ ) {
			// "-1E-10" needs six places, so negative powers from E-10 down are expected as "0".
			assertEquals( "0", formatter.format(new BigDecimal("-1E-" + i)));
		}
		for ( int i = 5; i < 100; i++ ) {
			assertEquals( "-1E" + (i), formatter.format(new BigDecimal("-1E" + i)));
		}
		for ( int i = 100; i < 250; i++ ) {
			// "-1E100" needs six places and is too large to show as zero, so the five-character
			// '#' fill is expected.
			assertEquals( "#####", formatter.format(new BigDecimal("-1E" + i)));
		}
		
		formatter.setParameters( 4 );
		assertEquals( "1E-4", formatter.format(new BigDecimal("1E-4")));
		assertEquals( "1E-3", formatter.format(new BigDecimal("1E-3")));
		assertEquals( "0,01", formatter.format(new BigDecimal("1E-2")));
		assertEquals( "0,1", formatter.format(new BigDecimal("1E-1")));
		assertEquals( "1", formatter.format(new BigDecimal("1E-0")));
		assertEquals( "10", formatter.format(new BigDecimal("1E1")));
		assertEquals( "100", formatter.format(new BigDecimal("1E2")));
		assertEquals( "1000", formatter.format(new BigDecimal("1E3")));
		assertEquals( "1E4", formatter.format(new BigDecimal("1E4")));

		for ( int i = 5; i < 10; i++ ) {
			assertEquals( "1E-" + (i), formatter.format(new BigDecimal("1E-" + i)));
		}
		for ( int i = 10; i < 250; i++ ) {
			assertEquals( "0", formatter.format(new BigDecimal("1E-" + i)));
		}
		for ( int i = 5; i < 100; i++ ) {
			assertEquals( "1E" + (i), formatter.format(new BigDecimal("1E" + i)));
		}
		for ( int i = 100; i < 250; i++ ) {
			assertEquals( "####", formatter.format(new BigDecimal("1E" + i)));
		}
		
		// Width 4: "-1E-4" and "-1E-3" take five places, as do "-0,01" and "-1E-2", so these three
		// are expected as "0".
		assertEquals( "0", formatter.format(new BigDecimal("-1E-4")));
		assertEquals( "0", formatter.format(new BigDecimal("-1E-3")));
		assertEquals( "0", formatter.format(new BigDecimal("-1E-2")));
		assertEquals( "-0,1", formatter.format(new BigDecimal("-1E-1")));
		assertEquals( "-1", formatter.format(new BigDecimal("-1E0")));
		assertEquals( "-10", formatter.format(new BigDecimal("-1E1")));
		assertEquals( "-100", formatter.format(new BigDecimal("-1E2")));
		assertEquals( "-1E3", formatter.format(new BigDecimal("-1E3")));
		for ( int i = 5; i < 250; i++ ) {
			assertEquals( "0", formatter.format(new BigDecimal("-1E-" + i)));
		}
		for ( int i = 4; i < 10; i++ ) {
			assertEquals( "-1E" + (i), formatter.format(new BigDecimal("-1E" + i)));
		}
		for ( int i = 10; i < 250; i++ ) {
			assertEquals( "####", formatter.format(new BigDecimal("-1E" + i)));
		}

		formatter.setParameters(3);
		assertEquals( "0", formatter.format(new BigDecimal("1E-4")));
		assertEquals( "0", formatter.format(new BigDecimal("1E-3")));
		assertEquals( "0", formatter.format(new BigDecimal("1E-2")));
		assertEquals( "0,1", formatter.format(new BigDecimal("1E-1")));
		assertEquals( "1", formatter.format(new BigDecimal("1E-0")));
		assertEquals( "10", formatter.format(new BigDecimal("1E1")));
		assertEquals( "100", formatter.format(new BigDecimal("1E2")));
		assertEquals( "1E3", formatter.format(new BigDecimal("1E3")));
		for ( int i = 5; i < 250; i++ ) {
			assertEquals( "0", formatter.format(new BigDecimal("1E-" + i)));
		}
		for ( int i = 5; i < 10; i++ ) {
			assertEquals( "1E" + (i), formatter.format(new BigDecimal("1E" + i)));
		}
		for ( int i = 10; i < 250; i++ ) {
			assertEquals( "###", formatter.format(new BigDecimal("1E" + i)));
		}
		
		
		// Width 3: "-0,1" and "-1E-1" take four places, so even -0.1 is expected as "0"; -1 and
		// -10 fit.
		assertEquals( "0", formatter.format(new BigDecimal("-1E-2")));
		assertEquals( "0", formatter.format(new BigDecimal("-1E-1")));
		assertEquals( "-1", formatter.format(new BigDecimal("-1E0")));
		assertEquals( "-10", formatter.format(new BigDecimal("-1E1")));
		assertEquals( "###", formatter.format(new BigDecimal("-1E2")));
		for ( int i = 3; i < 250; i++ ) {
			assertEquals( "0", formatter.format(new BigDecimal("-1E-" + i)));
		}
		for ( int i = 3; i < 250; i++ ) {
			assertEquals( "###", formatter.format(new BigDecimal("-1E" + i)));
		}
		
		formatter.setParameters(2);
		assertEquals( "0", formatter.format(new BigDecimal("1E-2")));
		assertEquals( "0", formatter.format(new BigDecimal("1E-1")));
		assertEquals( "1", formatter.format(new BigDecimal("1E-0")));
		assertEquals( "10", formatter.format(new BigDecimal("1E1")));
		assertEquals( "##", formatter.format(new BigDecimal("1E2")));
		for ( int i = 3; i < 250; i++ ) {
			assertEquals( "0", formatter.format(new BigDecimal("1E-" + i)));
		}
		for ( int i = 3; i < 250; i++ ) {
			assertEquals( "##", formatter.format(new BigDecimal("1E" + i)));
		}
		
		// Width 2: "0,1" needs three places, so 0.1 is expected as "0"; "-10" also needs three, so
		// -10 is expected as "##".
		assertEquals( "0", formatter.format(new BigDecimal("-1E-1")));
		assertEquals( "-1", formatter.format(new BigDecimal("-1E0")));
		assertEquals( "##", formatter.format(new BigDecimal("-1E1")));
		for ( int i = 2; i < 250; i++ ) {
			assertEquals( "0", formatter.format(new BigDecimal("-1E-" + i)));
		}
		for ( int i = 2; i < 250; i++ ) {
			assertEquals( "##", formatter.format(new BigDecimal("-1E" + i)));
		}

		formatter.setParameters(1);
		assertEquals( "0", formatter.format(new BigDecimal("1E-1")));
		assertEquals( "1", formatter.format(new BigDecimal("1E-0")));
		assertEquals( "#", formatter.format(new BigDecimal("1E1")));
		for ( int i = 2; i < 250; i++ ) {
			assertEquals( "0", formatter.format(new BigDecimal("1E-" + i)));
		}
		for ( int i = 2; i < 250; i++ ) {
			assertEquals( "#", formatter.format(new BigDecimal("1E" + i)));
		}
		
		assertEquals( "0", formatter.format(new BigDecimal("-1E-1")));
		// Width 1: "-1" needs two places, so -1 is expected as "#".
		assertEquals( "#", formatter.format(new BigDecimal("-1E0")));
		for ( int i = 2; i < 250; i++ ) {
			assertEquals( "0", formatter.format(new BigDecimal("-1E-" + i)));
		}
		for ( int i = 1; i < 250; i++ ) {
			assertEquals( "#", formatter.format(new BigDecimal("-1E" + i)));
		}
	}

	/**
	 * The same powers with the leading zero dropped: the freed character keeps values below one in
	 * plain form at widths where, without drop-zero, they needed E form or were shown as "0".
	 */
	public void testOnePowN_dropZero() {
		formatter.setDropZero(true);
		formatter.setDecimalSep(',');
		formatter.setParameters(10);
		// At width 10, 0.001 is now plain ",001" where it was "1E-3" without drop-zero; the plain
		// range starts one power earlier.
		assertEquals( ",001", formatter.format(new BigDecimal("1E-3")));
		assertEquals( ",01", formatter.format(new BigDecimal("1E-2")));
		assertEquals( ",1", formatter.format(new BigDecimal("1E-1")));
		assertEquals( "-,001", formatter.format(new BigDecimal("-1E-3")));
		assertEquals( "-,01", formatter.format(new BigDecimal("-1E-2")));
		assertEquals( "-,1", formatter.format(new BigDecimal("-1E-1")));

		formatter.setParameters(5);
		assertEquals( ",001", formatter.format(new BigDecimal("1E-3")));
		assertEquals( ",01", formatter.format(new BigDecimal("1E-2")));
		assertEquals( ",1", formatter.format(new BigDecimal("1E-1")));
		assertEquals( "-,001", formatter.format(new BigDecimal("-1E-3")));
		assertEquals( "-,01", formatter.format(new BigDecimal("-1E-2")));
		assertEquals( "-,1", formatter.format(new BigDecimal("-1E-1")));

		formatter.setParameters(4);
		assertEquals( ",001", formatter.format(new BigDecimal("1E-3")));
		assertEquals( ",01", formatter.format(new BigDecimal("1E-2")));
		assertEquals( ",1", formatter.format(new BigDecimal("1E-1")));
		// Width 4: "-,01" is four characters, so -0.01 is shown; without drop-zero it was expected
		// as "0".
		assertEquals( "-,01", formatter.format(new BigDecimal("-1E-2")));
		assertEquals( "-,1", formatter.format(new BigDecimal("-1E-1")));

		formatter.setParameters(3);
		assertEquals( ",01", formatter.format(new BigDecimal("1E-2")));
		assertEquals( ",1", formatter.format(new BigDecimal("1E-1")));
		assertEquals( "-,1", formatter.format(new BigDecimal("-1E-1")));

		formatter.setParameters(2);
		assertEquals( ",1", formatter.format(new BigDecimal("1E-1")));

	}

	/**
	 * Eights round up at the last kept digit, so these asserts show how many significant digits
	 * each width leaves once the sign, separator and exponent are counted.
	 */
	public void testEights() {
		
		// ok
		formatter.setDecimalSep(',');
		formatter.setParameters(10);
		// Width 10: "8,88889E-4" uses all ten places and keeps six significant digits; the seventh
		// digit, 8, rounds the sixth up to 9.
		assertEquals( "8,88889E-4", formatter.format(new BigDecimal("8.8888888888E-4")));
		assertEquals( "8,88889E-3", formatter.format(new BigDecimal("8.8888888888E-3")));
		// "0,08888889" fills ten places, and the next 8 rounds its last digit up.
		assertEquals( "0,08888889", formatter.format(new BigDecimal("8.8888888888E-2")));
		assertEquals( "0,88888889", formatter.format(new BigDecimal("8.8888888888E-1")));
		assertEquals( "8,88888889", formatter.format(new BigDecimal("8.8888888888E0")));
		assertEquals( "88,8888889", formatter.format(new BigDecimal("8.8888888888E1")));
		assertEquals( "888,888889", formatter.format(new BigDecimal("8.8888888888E2")));
		assertEquals( "8888,88889", formatter.format(new BigDecimal("8.8888888888E3")));
		assertEquals( "88888,8889", formatter.format(new BigDecimal("8.8888888888E4")));
		assertEquals( "888888,889", formatter.format(new BigDecimal("8.8888888888E5")));
		assertEquals( "8888888,89", formatter.format(new BigDecimal("8.8888888888E6")));
		assertEquals( "88888888,9", formatter.format(new BigDecimal("8.8888888888E7")));
		// 888888888.88 in plain form would be "888888888,9", eleven places, so the decimals go and
		// the value rounds to the integer 888888889.
		assertEquals( "888888889", formatter.format(new BigDecimal("8.8888888888E8")));
		assertEquals( "8888888889", formatter.format(new BigDecimal("8.8888888888E9")));
		// 88888888888 rounded to an integer has eleven digits, too wide for plain form, so E form
		// with six significant digits is expected.
		assertEquals( "8,88889E10", formatter.format(new BigDecimal("8.8888888888E10")));
		assertEquals( "8,88889E11", formatter.format(new BigDecimal("8.8888888888E11")));
		assertEquals( "8,88889E12", formatter.format(new BigDecimal("8.8888888888E12")));
		for ( int i = 6; i < 10; i++ ) {
			assertEquals( "8,88889E-" + (i), formatter.format(new BigDecimal("8.8888888888E-" + i)));
		}
		for ( int i = 10; i < 100; i++ ) {
			// A two-digit exponent takes one more place and leaves five significant digits:
			// "8,8889E-10".
			assertEquals( "8,8889E-" + i, formatter.format(new BigDecimal("8.8888888888E-" + i)));
		}
		for ( int i = 100; i < 250; i++ ) {
			// A three-digit exponent leaves four: "8,889E-100".
			assertEquals( "8,889E-" + i, formatter.format(new BigDecimal("8.8888888888E-" + i)));
		}
		for ( int i = 13; i < 100; i++ ) {
			assertEquals( "8,88889E" + (i), formatter.format(new BigDecimal("8.8888888888E" + i)));
		}
		for ( int i = 100; i < 250; i++ ) {
			assertEquals( "8,8889E" + i, formatter.format(new BigDecimal("8.8888888888E" + i)));
		}
		
		// The minus costs one more digit: "-8,8889E-4" against "8,88889E-4" for the positive
		// value.
		assertEquals( "-8,8889E-4", formatter.format(new BigDecimal("-8.8888888888E-4")));
		assertEquals( "-8,8889E-3", formatter.format(new BigDecimal("-8.8888888888E-3")));
		assertEquals( "-0,0888889", formatter.format(new BigDecimal("-8.8888888888E-2")));
		assertEquals( "-0,8888889", formatter.format(new BigDecimal("-8.8888888888E-1")));
		assertEquals( "-8,8888889", formatter.format(new BigDecimal("-8.8888888888E0")));
		assertEquals( "-88,888889", formatter.format(new BigDecimal("-8.8888888888E1")));
		assertEquals( "-888,88889", formatter.format(new BigDecimal("-8.8888888888E2")));
		assertEquals( "-8888,8889", formatter.format(new BigDecimal("-8.8888888888E3")));
		assertEquals( "-88888,889", formatter.format(new BigDecimal("-8.8888888888E4")));
		assertEquals( "-888888,89", formatter.format(new BigDecimal("-8.8888888888E5")));
		assertEquals( "-8888888,9", formatter.format(new BigDecimal("-8.8888888888E6")));
		// -88888888.888 as "-88888888,9" would need eleven places, so it rounds to the integer
		// "-88888889".
		assertEquals( "-88888889", formatter.format(new BigDecimal("-8.8888888888E7")));
		assertEquals( "-888888889", formatter.format(new BigDecimal("-8.8888888888E8")));
		assertEquals( "-8,88889E9", formatter.format(new BigDecimal("-8.8888888888E9")));
		assertEquals( "-8,8889E10", formatter.format(new BigDecimal("-8.8888888888E10")));
		assertEquals( "-8,8889E11", formatter.format(new BigDecimal("-8.8888888888E11")));
		// add a value for each power of 10
		for ( int i = 6; i < 10; i++ ) {
			assertEquals( "-8,8889E-" + (i), formatter.format(new BigDecimal("-8.8888888888E-" + i)));
		}
		for ( int i = 10; i < 100; i++ ) {
			assertEquals( "-8,889E-" + i, formatter.format(new BigDecimal("-8.8888888888E-" + i)));
		}
		for ( int i = 100; i < 250; i++ ) {
			assertEquals( "-8,89E-" + i, formatter.format(new BigDecimal("-8.8888888888E-" + i)));
		}
		for ( int i = 11; i < 100; i++ ) {
			assertEquals( "-8,8889E" + (i), formatter.format(new BigDecimal("-8.8888888888E" + i)));
		}
		for ( int i = 100; i < 250; i++ ) {
			assertEquals( "-8,889E" + i, formatter.format(new BigDecimal("-8.8888888888E" + i)));
		}
		
		// Width 6: "8,9E-4" keeps two significant digits in six places.
		formatter.setParameters(6);
		assertEquals( "8,9E-4", formatter.format(new BigDecimal("8.8888888888E-4")));
		assertEquals( "8,9E-3", formatter.format(new BigDecimal("8.8888888888E-3")));
		assertEquals( "0,0889", formatter.format(new BigDecimal("8.8888888888E-2")));
		assertEquals( "0,8889", formatter.format(new BigDecimal("8.8888888888E-1")));
		assertEquals( "8,8889", formatter.format(new BigDecimal("8.8888888888E0")));
		assertEquals( "88,889", formatter.format(new BigDecimal("8.8888888888E1")));
		assertEquals( "888,89", formatter.format(new BigDecimal("8.8888888888E2")));
		assertEquals( "8888,9", formatter.format(new BigDecimal("8.8888888888E3")));
		// 88888.888 with one decimal would be "88888,9", seven places, so it rounds to the integer
		// "88889".
		assertEquals( "88889", formatter.format(new BigDecimal("8.8888888888E4")));
		assertEquals( "888889", formatter.format(new BigDecimal("8.8888888888E5")));
		// "8888889" has seven digits, so 8888888.8888 goes to E form with three significant
		// digits, "8,89E6".
		assertEquals( "8,89E6", formatter.format(new BigDecimal("8.8888888888E6")));
		for ( int i = 5; i < 10; i++ ) {
			assertEquals( "8,9E-" + (i), formatter.format(new BigDecimal("8.8888888888E-" + i)));
		}
		for ( int i = 10; i < 250; i++ ) {
			// "8,9E-10" would be seven places, so two-digit negative exponents keep a single
			// digit, "9E-10".
			assertEquals( "9E-" + (i), formatter.format(new BigDecimal("8.8888888888E-" + i)));
		}
		for ( int i = 7; i < 10; i++ ) {
			assertEquals( "8,89E" + (i), formatter.format(new BigDecimal("8.8888888888E" + i)));
		}
		for ( int i = 10; i < 100; i++ ) {
			assertEquals( "8,9E" + (i), formatter.format(new BigDecimal("8.8888888888E" + i)));
		}
		for ( int i = 100; i < 250; i++ ) {
			assertEquals( "9E" + (i), formatter.format(new BigDecimal("8.8888888888E" + i)));
		}
		assertEquals( "-9E-4", formatter.format(new BigDecimal("-8.8888888888E-4")));
		assertEquals( "-9E-3", formatter.format(new BigDecimal("-8.8888888888E-3")));
		assertEquals( "-0,089", formatter.format(new BigDecimal("-8.8888888888E-2")));
		assertEquals( "-0,889", formatter.format(new BigDecimal("-8.8888888888E-1")));
		assertEquals( "-8,889", formatter.format(new BigDecimal("-8.8888888888E0")));
		assertEquals( "-88,89", formatter.format(new BigDecimal("-8.8888888888E1")));
		assertEquals( "-888,9", formatter.format(new BigDecimal("-8.8888888888E2")));
		assertEquals( "-8889", formatter.format(new BigDecimal("-8.8888888888E3")));
		assertEquals( "-88889", formatter.format(new BigDecimal("-8.8888888888E4")));
		assertEquals( "-8,9E5", formatter.format(new BigDecimal("-8.8888888888E5")));
		for ( int i = 5; i < 100; i++ ) {
			assertEquals( "-9E-" + (i), formatter.format(new BigDecimal("-8.8888888888E-" + i)));
		}
		for ( int i = 100; i < 250; i++ ) {
			// "-9E-100" would be seven places, so these are expected as "0".
			assertEquals( "0", formatter.format(new BigDecimal("-8.8888888888E-" + i)));
		}
		for ( int i = 6; i < 10; i++ ) {
			assertEquals( "-8,9E" + (i), formatter.format(new BigDecimal("-8.8888888888E" + i)));
		}
		for ( int i = 10; i < 250; i++ ) {
			assertEquals( "-9E" + (i), formatter.format(new BigDecimal("-8.8888888888E" + i)));
		}
		
		// Width 5: 0.00088888888888 keeps one digit as "9E-4", while the plain "0,089" fits for
		// 0.088888888888.
		formatter.setParameters(5);
		assertEquals( "9E-4", formatter.format(new BigDecimal("8.8888888888E-4")));
		assertEquals( "9E-3", formatter.format(new BigDecimal("8.8888888888E-3")));
		assertEquals( "0,089", formatter.format(new BigDecimal("8.8888888888E-2")));
		assertEquals( "0,889", formatter.format(new BigDecimal("8.8888888888E-1")));
		assertEquals( "8,889", formatter.format(new BigDecimal("8.8888888888E0")));
		assertEquals( "88,89", formatter.format(new BigDecimal("8.8888888888E1")));
		assertEquals( "888,9", formatter.format(new BigDecimal("8.8888888888E2")));
		assertEquals( "8889", formatter.format(new BigDecimal("8.8888888888E3")));
		assertEquals( "88889", formatter.format(new BigDecimal("8.8888888888E4")));
		assertEquals( "8,9E5", formatter.format(new BigDecimal("8.8888888888E5")));
		for ( int i = 5; i < 100; i++ ) {
			assertEquals( "9E-" + (i), formatter.format(new BigDecimal("8.8888888888E-" + i)));
		}
		for ( int i = 100; i < 250; i++ ) {
			assertEquals( "0", formatter.format(new BigDecimal("8.8888888888E-" + i)));
		}
		for ( int i = 6; i < 10; i++ ) {
			assertEquals( "8,9E" + (i), formatter.format(new BigDecimal("8.8888888888E" + i)));
		}
		for ( int i = 10; i < 250; i++ ) {
			assertEquals( "9E" + (i), formatter.format(new BigDecimal("8.8888888888E" + i)));
		}
		
		assertEquals( "-9E-4", formatter.format(new BigDecimal("-8.8888888888E-4")));
		assertEquals( "-9E-3", formatter.format(new BigDecimal("-8.8888888888E-3")));
		assertEquals( "-0,09", formatter.format(new BigDecimal("-8.8888888888E-2")));
		assertEquals( "-0,89", formatter.format(new BigDecimal("-8.8888888888E-1")));
		assertEquals( "-8,89", formatter.format(new BigDecimal("-8.8888888888E0")));
		assertEquals( "-88,9", formatter.format(new BigDecimal("-8.8888888888E1")));
		assertEquals( "-889", formatter.format(new BigDecimal("-8.8888888888E2")));
		assertEquals( "-8889", formatter.format(new BigDecimal("-8.8888888888E3")));
		// Both "-88889" and "-8,9E4" need six places, so -88888.888 is expected as "-9E4".
		assertEquals( "-9E4", formatter.format(new BigDecimal("-8.8888888888E4")));
		for ( int i = 5; i < 10; i++ ) {
			assertEquals( "-9E-" + (i), formatter.format(new BigDecimal("-8.8888888888E-" + i)));
		}
		for ( int i = 10; i < 250; i++ ) {
			assertEquals( "0", formatter.format(new BigDecimal("-8.8888888888E-" + i)));
		}
		for ( int i = 5; i < 100; i++ ) {
			assertEquals( "-9E" + (i), formatter.format(new BigDecimal("-8.8888888888E" + i)));
		}
		for ( int i = 100; i < 250; i++ ) {
			assertEquals( "#####", formatter.format(new BigDecimal("-8.8888888888E" + i)));
		}
		
		// Width 4: the plain range reaches "8889"; 88888.888 needs the E form "9E4".
		formatter.setParameters( 4 );
		assertEquals( "9E-4", formatter.format(new BigDecimal("8.8888888888E-4")));
		assertEquals( "9E-3", formatter.format(new BigDecimal("8.8888888888E-3")));
		assertEquals( "0,09", formatter.format(new BigDecimal("8.8888888888E-2")));
		assertEquals( "0,89", formatter.format(new BigDecimal("8.8888888888E-1")));
		assertEquals( "8,89", formatter.format(new BigDecimal("8.8888888888E0")));
		assertEquals( "88,9", formatter.format(new BigDecimal("8.8888888888E1")));
		assertEquals( "889", formatter.format(new BigDecimal("8.8888888888E2")));
		assertEquals( "8889", formatter.format(new BigDecimal("8.8888888888E3")));
		assertEquals( "9E4", formatter.format(new BigDecimal("8.8888888888E4")));

		for ( int i = 5; i < 10; i++ ) {
			assertEquals( "9E-" + (i), formatter.format(new BigDecimal("8.8888888888E-" + i)));
		}
		for ( int i = 10; i < 250; i++ ) {
			assertEquals( "0", formatter.format(new BigDecimal("8.8888888888E-" + i)));
		}
		for ( int i = 5; i < 100; i++ ) {
			assertEquals( "9E" + (i), formatter.format(new BigDecimal("8.8888888888E" + i)));
		}
		for ( int i = 100; i < 250; i++ ) {
			assertEquals( "####", formatter.format(new BigDecimal("8.8888888888E" + i)));
		}
		
		assertEquals( "0", formatter.format(new BigDecimal("-8.8888888888E-4")));
		assertEquals( "0", formatter.format(new BigDecimal("-8.8888888888E-3")));
		// -0.088888888888 rounds to one decimal, -0.1, which fits as "-0,1"; the next power down
		// rounds to zero and is expected as "0".
		assertEquals( "-0,1", formatter.format(new BigDecimal("-8.8888888888E-2")));
		assertEquals( "-0,9", formatter.format(new BigDecimal("-8.8888888888E-1")));
		assertEquals( "-8,9", formatter.format(new BigDecimal("-8.8888888888E0")));
		assertEquals( "-89", formatter.format(new BigDecimal("-8.8888888888E1")));
		assertEquals( "-889", formatter.format(new BigDecimal("-8.8888888888E2")));
		assertEquals( "-9E3", formatter.format(new BigDecimal("-8.8888888888E3")));
		for ( int i = 5; i < 250; i++ ) {
			assertEquals( "0", formatter.format(new BigDecimal("-8.8888888888E-" + i)));
		}
		for ( int i = 4; i < 10; i++ ) {
			assertEquals( "-9E" + (i), formatter.format(new BigDecimal("-8.8888888888E" + i)));
		}
		for ( int i = 10; i < 250; i++ ) {
			assertEquals( "####", formatter.format(new BigDecimal("-8.8888888888E" + i)));
		}

		// Width 3: plain "0,1" is the smallest value shown, since "0,01" would need four places.
		formatter.setParameters(3);
		assertEquals( "0", formatter.format(new BigDecimal("8.8888888888E-4")));
		assertEquals( "0", formatter.format(new BigDecimal("8.8888888888E-3")));
		assertEquals( "0,1", formatter.format(new BigDecimal("8.8888888888E-2")));
		assertEquals( "0,9", formatter.format(new BigDecimal("8.8888888888E-1")));
		assertEquals( "8,9", formatter.format(new BigDecimal("8.8888888888E0")));
		assertEquals( "89", formatter.format(new BigDecimal("8.8888888888E1")));
		assertEquals( "889", formatter.format(new BigDecimal("8.8888888888E2")));
		assertEquals( "9E3", formatter.format(new BigDecimal("8.8888888888E3")));
		for ( int i = 5; i < 250; i++ ) {
			assertEquals( "0", formatter.format(new BigDecimal("8.8888888888E-" + i)));
		}
		for ( int i = 4; i < 10; i++ ) {
			assertEquals( "9E" + (i), formatter.format(new BigDecimal("8.8888888888E" + i)));
		}
		for ( int i = 10; i < 250; i++ ) {
			assertEquals( "###", formatter.format(new BigDecimal("8.8888888888E" + i)));
		}
		
		
		assertEquals( "0", formatter.format(new BigDecimal("-8.8888888888E-4")));
		assertEquals( "0", formatter.format(new BigDecimal("-8.8888888888E-3")));
		assertEquals( "0", formatter.format(new BigDecimal("-8.8888888888E-2")));
		// "-0,9" needs four places, so -0.88888888888 rounds to a whole number, "-1".
		assertEquals( "-1", formatter.format(new BigDecimal("-8.8888888888E-1")));
		assertEquals( "-9", formatter.format(new BigDecimal("-8.8888888888E0")));
		assertEquals( "-89", formatter.format(new BigDecimal("-8.8888888888E1")));
		assertEquals( "###", formatter.format(new BigDecimal("-8.8888888888E2")));
		for ( int i = 5; i < 250; i++ ) {
			assertEquals( "0", formatter.format(new BigDecimal("-8.8888888888E-" + i)));
		}
		for ( int i = 4; i < 250; i++ ) {
			assertEquals( "###", formatter.format(new BigDecimal("-8.8888888888E" + i)));
		}
		
		// Width 2: 0.88888888888 rounds to "1" and 8.8888888888 to "9", each one character, and
		// 88.888888888 still fits as "89".
		formatter.setParameters(2);
		assertEquals( "0", formatter.format(new BigDecimal("8.8888888888E-4")));
		assertEquals( "0", formatter.format(new BigDecimal("8.8888888888E-3")));
		assertEquals( "0", formatter.format(new BigDecimal("8.8888888888E-2")));
		assertEquals( "1", formatter.format(new BigDecimal("8.8888888888E-1")));
		assertEquals( "9", formatter.format(new BigDecimal("8.8888888888E0")));
		assertEquals( "89", formatter.format(new BigDecimal("8.8888888888E1")));
		// 8888.8888888 cannot be written in two places, plain or E, so "##" is expected.
		assertEquals( "##", formatter.format(new BigDecimal("8.8888888888E3")));
		for ( int i = 5; i < 250; i++ ) {
			assertEquals( "0", formatter.format(new BigDecimal("8.8888888888E-" + i)));
		}
		for ( int i = 4; i < 250; i++ ) {
			assertEquals( "##", formatter.format(new BigDecimal("8.8888888888E" + i)));
		}
		
		
		assertEquals( "0", formatter.format(new BigDecimal("-8.8888888888E-2")));
		assertEquals( "-1", formatter.format(new BigDecimal("-8.8888888888E-1")));
		assertEquals( "-9", formatter.format(new BigDecimal("-8.8888888888E0")));
		assertEquals( "##", formatter.format(new BigDecimal("-8.8888888888E1")));
		for ( int i = 3; i < 250; i++ ) {
			assertEquals( "0", formatter.format(new BigDecimal("-8.8888888888E-" + i)));
		}
		for ( int i = 2; i < 250; i++ ) {
			assertEquals( "##", formatter.format(new BigDecimal("-8.8888888888E" + i)));
		}
		

		// Width 1: 8.8888888888 rounds to "9"; 88.888888888 rounds to 89, which needs two places,
		// giving "#".
		formatter.setParameters(1);
		assertEquals( "0", formatter.format(new BigDecimal("8.8888888888E-2")));
		assertEquals( "1", formatter.format(new BigDecimal("8.8888888888E-1")));
		assertEquals( "9", formatter.format(new BigDecimal("8.8888888888E0")));
		assertEquals( "#", formatter.format(new BigDecimal("8.8888888888E1")));
		for ( int i = 3; i < 250; i++ ) {
			assertEquals( "0", formatter.format(new BigDecimal("8.8888888888E-" + i)));
		}
		for ( int i = 2; i < 250; i++ ) {
			assertEquals( "#", formatter.format(new BigDecimal("8.8888888888E" + i)));
		}
		
		assertEquals( "0", formatter.format(new BigDecimal("-8.8888888888E-2")));
		// -0.88888888888 rounds to -1, two places, so "#"; -0.088888888888 rounds to zero and
		// gives "0".
		assertEquals( "#", formatter.format(new BigDecimal("-8.8888888888E-1")));
		for ( int i = 3; i < 250; i++ ) {
			assertEquals( "0", formatter.format(new BigDecimal("-8.8888888888E-" + i)));
		}
		for ( int i = 0; i < 250; i++ ) {
			assertEquals( "#", formatter.format(new BigDecimal("-8.8888888888E" + i)));
		}
		
		
	}

	/**
	 * Eights with the zero before the separator dropped: at each width, values below one keep one
	 * more decimal than without drop-zero.
	 */
	public void testEights_dropZero() {
		
		formatter.setDropZero(true);
		formatter.setDecimalSep(',');
		formatter.setParameters(10);
		assertEquals( ",008888889", formatter.format(new BigDecimal("8.8888888888E-3")));
		assertEquals( ",088888889", formatter.format(new BigDecimal("8.8888888888E-2")));
		assertEquals( ",888888889", formatter.format(new BigDecimal("8.8888888888E-1")));
		// "-,00888889" is ten places; the minus costs one significant digit compared with the
		// positive ",008888889".
		assertEquals( "-,00888889", formatter.format(new BigDecimal("-8.8888888888E-3")));
		assertEquals( "-,08888889", formatter.format(new BigDecimal("-8.8888888888E-2")));
		assertEquals( "-,88888889", formatter.format(new BigDecimal("-8.8888888888E-1")));

		formatter.setParameters(6);
		assertEquals( ",00889", formatter.format(new BigDecimal("8.8888888888E-3")));
		assertEquals( ",08889", formatter.format(new BigDecimal("8.8888888888E-2")));
		assertEquals( ",88889", formatter.format(new BigDecimal("8.8888888888E-1")));
		assertEquals( "-,0089", formatter.format(new BigDecimal("-8.8888888888E-3")));
		assertEquals( "-,0889", formatter.format(new BigDecimal("-8.8888888888E-2")));
		assertEquals( "-,8889", formatter.format(new BigDecimal("-8.8888888888E-1")));
		
		formatter.setParameters(5);
		assertEquals( ",0089", formatter.format(new BigDecimal("8.8888888888E-3")));
		assertEquals( ",0889", formatter.format(new BigDecimal("8.8888888888E-2")));
		assertEquals( ",8889", formatter.format(new BigDecimal("8.8888888888E-1")));
		assertEquals( "-,009", formatter.format(new BigDecimal("-8.8888888888E-3")));
		assertEquals( "-,089", formatter.format(new BigDecimal("-8.8888888888E-2")));
		assertEquals( "-,889", formatter.format(new BigDecimal("-8.8888888888E-1")));

		formatter.setParameters(4);
		assertEquals( ",009", formatter.format(new BigDecimal("8.8888888888E-3")));
		assertEquals( ",089", formatter.format(new BigDecimal("8.8888888888E-2")));
		assertEquals( ",889", formatter.format(new BigDecimal("8.8888888888E-1")));
		// Width 4: -0.0088888888888 rounds to two decimals, -0.01, written "-,01".
		assertEquals( "-,01", formatter.format(new BigDecimal("-8.8888888888E-3")));
		assertEquals( "-,09", formatter.format(new BigDecimal("-8.8888888888E-2")));
		assertEquals( "-,89", formatter.format(new BigDecimal("-8.8888888888E-1")));

		formatter.setParameters(3);
		assertEquals( ",01", formatter.format(new BigDecimal("8.8888888888E-3")));
		assertEquals( ",09", formatter.format(new BigDecimal("8.8888888888E-2")));
		assertEquals( ",89", formatter.format(new BigDecimal("8.8888888888E-1")));
		assertEquals( "-,1", formatter.format(new BigDecimal("-8.8888888888E-2")));
		assertEquals( "-,9", formatter.format(new BigDecimal("-8.8888888888E-1")));

		formatter.setParameters(2);
		// Width 2: the dropped zero leaves just enough room for ",1" and ",9", where without
		// drop-zero these values were "0" and "1".
		assertEquals( ",1", formatter.format(new BigDecimal("8.8888888888E-2")));
		assertEquals( ",9", formatter.format(new BigDecimal("8.8888888888E-1")));
	}

	/**
	 * Twos round down at every cut, so these asserts show truncation without a carry; the layout
	 * rules are the same as for the eights.
	 */
	public void testTwos() {
		
		// ok
		formatter.setDecimalSep(',');
		formatter.setParameters(10);
		// Width 10: the seventh significant digit is 2, so "2,22222E-4" keeps six digits
		// unchanged.
		assertEquals( "2,22222E-4", formatter.format(new BigDecimal("2.2222222222E-4")));
		assertEquals( "2,22222E-3", formatter.format(new BigDecimal("2.2222222222E-3")));
		assertEquals( "0,02222222", formatter.format(new BigDecimal("2.2222222222E-2")));
		assertEquals( "0,22222222", formatter.format(new BigDecimal("2.2222222222E-1")));
		assertEquals( "2,22222222", formatter.format(new BigDecimal("2.2222222222E0")));
		assertEquals( "22,2222222", formatter.format(new BigDecimal("2.2222222222E1")));
		assertEquals( "222,222222", formatter.format(new BigDecimal("2.2222222222E2")));
		assertEquals( "2222,22222", formatter.format(new BigDecimal("2.2222222222E3")));
		assertEquals( "22222,2222", formatter.format(new BigDecimal("2.2222222222E4")));
		assertEquals( "222222,222", formatter.format(new BigDecimal("2.2222222222E5")));
		assertEquals( "2222222,22", formatter.format(new BigDecimal("2.2222222222E6")));
		assertEquals( "22222222,2", formatter.format(new BigDecimal("2.2222222222E7")));
		// "222222222,2" would be eleven places, so only the integer part "222222222" is kept.
		assertEquals( "222222222", formatter.format(new BigDecimal("2.2222222222E8")));
		assertEquals( "2222222222", formatter.format(new BigDecimal("2.2222222222E9")));
		assertEquals( "2,22222E10", formatter.format(new BigDecimal("2.2222222222E10")));
		assertEquals( "2,22222E11", formatter.format(new BigDecimal("2.2222222222E11")));
		assertEquals( "2,22222E12", formatter.format(new BigDecimal("2.2222222222E12")));
		for ( int i = 6; i < 10; i++ ) {
			assertEquals( "2,22222E-" + (i), formatter.format(new BigDecimal("2.2222222222E-" + i)));
		}
		for ( int i = 10; i < 100; i++ ) {
			assertEquals( "2,2222E-" + i, formatter.format(new BigDecimal("2.2222222222E-" + i)));
		}
		for ( int i = 100; i < 250; i++ ) {
			assertEquals( "2,222E-" + i, formatter.format(new BigDecimal("2.2222222222E-" + i)));
		}
		for ( int i = 13; i < 100; i++ ) {
			assertEquals( "2,22222E" + (i), formatter.format(new BigDecimal("2.2222222222E" + i)));
		}
		for ( int i = 100; i < 250; i++ ) {
			assertEquals( "2,2222E" + i, formatter.format(new BigDecimal("2.2222222222E" + i)));
		}
		
		assertEquals( "-2,2222E-4", formatter.format(new BigDecimal("-2.2222222222E-4")));
		assertEquals( "-2,2222E-3", formatter.format(new BigDecimal("-2.2222222222E-3")));
		assertEquals( "-0,0222222", formatter.format(new BigDecimal("-2.2222222222E-2")));
		assertEquals( "-0,2222222", formatter.format(new BigDecimal("-2.2222222222E-1")));
		assertEquals( "-2,2222222", formatter.format(new BigDecimal("-2.2222222222E0")));
		assertEquals( "-22,222222", formatter.format(new BigDecimal("-2.2222222222E1")));
		assertEquals( "-222,22222", formatter.format(new BigDecimal("-2.2222222222E2")));
		assertEquals( "-2222,2222", formatter.format(new BigDecimal("-2.2222222222E3")));
		assertEquals( "-22222,222", formatter.format(new BigDecimal("-2.2222222222E4")));
		assertEquals( "-222222,22", formatter.format(new BigDecimal("-2.2222222222E5")));
		assertEquals( "-2222222,2", formatter.format(new BigDecimal("-2.2222222222E6")));
		assertEquals( "-22222222", formatter.format(new BigDecimal("-2.2222222222E7")));
		assertEquals( "-222222222", formatter.format(new BigDecimal("-2.2222222222E8")));
		// The negative integer "-2222222222" would need eleven places, so -2222222222.2 goes to E
		// form.
		assertEquals( "-2,22222E9", formatter.format(new BigDecimal("-2.2222222222E9")));
		assertEquals( "-2,2222E10", formatter.format(new BigDecimal("-2.2222222222E10")));
		assertEquals( "-2,2222E11", formatter.format(new BigDecimal("-2.2222222222E11")));
		// add a value for each power of 10
		for ( int i = 6; i < 10; i++ ) {
			assertEquals( "-2,2222E-" + (i), formatter.format(new BigDecimal("-2.2222222222E-" + i)));
		}
		for ( int i = 10; i < 100; i++ ) {
			assertEquals( "-2,222E-" + i, formatter.format(new BigDecimal("-2.2222222222E-" + i)));
		}
		for ( int i = 100; i < 250; i++ ) {
			assertEquals( "-2,22E-" + i, formatter.format(new BigDecimal("-2.2222222222E-" + i)));
		}
		for ( int i = 11; i < 100; i++ ) {
			assertEquals( "-2,2222E" + (i), formatter.format(new BigDecimal("-2.2222222222E" + i)));
		}
		for ( int i = 100; i < 250; i++ ) {
			assertEquals( "-2,222E" + i, formatter.format(new BigDecimal("-2.2222222222E" + i)));
		}
		
		formatter.setParameters(6);
		assertEquals( "2,2E-4", formatter.format(new BigDecimal("2.2222222222E-4")));
		assertEquals( "2,2E-3", formatter.format(new BigDecimal("2.2222222222E-3")));
		assertEquals( "0,0222", formatter.format(new BigDecimal("2.2222222222E-2")));
		assertEquals( "0,2222", formatter.format(new BigDecimal("2.2222222222E-1")));
		assertEquals( "2,2222", formatter.format(new BigDecimal("2.2222222222E0")));
		assertEquals( "22,222", formatter.format(new BigDecimal("2.2222222222E1")));
		assertEquals( "222,22", formatter.format(new BigDecimal("2.2222222222E2")));
		assertEquals( "2222,2", formatter.format(new BigDecimal("2.2222222222E3")));
		assertEquals( "22222", formatter.format(new BigDecimal("2.2222222222E4")));
		assertEquals( "222222", formatter.format(new BigDecimal("2.2222222222E5")));
		assertEquals( "2,22E6", formatter.format(new BigDecimal("2.2222222222E6")));
		for ( int i = 5; i < 10; i++ ) {
			assertEquals( "2,2E-" + (i), formatter.format(new BigDecimal("2.2222222222E-" + i)));
		}
		for ( int i = 10; i < 250; i++ ) {
			// Width 6: "2,2E-10" would be seven places, leaving just "2E-10".
			assertEquals( "2E-" + (i), formatter.format(new BigDecimal("2.2222222222E-" + i)));
		}
		for ( int i = 7; i < 10; i++ ) {
			assertEquals( "2,22E" + (i), formatter.format(new BigDecimal("2.2222222222E" + i)));
		}
		for ( int i = 10; i < 100; i++ ) {
			assertEquals( "2,2E" + (i), formatter.format(new BigDecimal("2.2222222222E" + i)));
		}
		for ( int i = 100; i < 250; i++ ) {
			assertEquals( "2E" + (i), formatter.format(new BigDecimal("2.2222222222E" + i)));
		}
		assertEquals( "-2E-4", formatter.format(new BigDecimal("-2.2222222222E-4")));
		assertEquals( "-2E-3", formatter.format(new BigDecimal("-2.2222222222E-3")));
		assertEquals( "-0,022", formatter.format(new BigDecimal("-2.2222222222E-2")));
		assertEquals( "-0,222", formatter.format(new BigDecimal("-2.2222222222E-1")));
		assertEquals( "-2,222", formatter.format(new BigDecimal("-2.2222222222E0")));
		assertEquals( "-22,22", formatter.format(new BigDecimal("-2.2222222222E1")));
		assertEquals( "-222,2", formatter.format(new BigDecimal("-2.2222222222E2")));
		assertEquals( "-2222", formatter.format(new BigDecimal("-2.2222222222E3")));
		assertEquals( "-22222", formatter.format(new BigDecimal("-2.2222222222E4")));
		// "-222222" needs seven places, so -222222.22222 is expected as "-2,2E5".
		assertEquals( "-2,2E5", formatter.format(new BigDecimal("-2.2222222222E5")));
		for ( int i = 5; i < 100; i++ ) {
			assertEquals( "-2E-" + (i), formatter.format(new BigDecimal("-2.2222222222E-" + i)));
		}
		for ( int i = 100; i < 250; i++ ) {
			assertEquals( "0", formatter.format(new BigDecimal("-2.2222222222E-" + i)));
		}
		for ( int i = 6; i < 10; i++ ) {
			assertEquals( "-2,2E" + (i), formatter.format(new BigDecimal("-2.2222222222E" + i)));
		}
		for ( int i = 10; i < 250; i++ ) {
			assertEquals( "-2E" + (i), formatter.format(new BigDecimal("-2.2222222222E" + i)));
		}
		
		formatter.setParameters(5);
		assertEquals( "2E-4", formatter.format(new BigDecimal("2.2222222222E-4")));
		assertEquals( "2E-3", formatter.format(new BigDecimal("2.2222222222E-3")));
		assertEquals( "0,022", formatter.format(new BigDecimal("2.2222222222E-2")));
		assertEquals( "0,222", formatter.format(new BigDecimal("2.2222222222E-1")));
		assertEquals( "2,222", formatter.format(new BigDecimal("2.2222222222E0")));
		assertEquals( "22,22", formatter.format(new BigDecimal("2.2222222222E1")));
		assertEquals( "222,2", formatter.format(new BigDecimal("2.2222222222E2")));
		assertEquals( "2222", formatter.format(new BigDecimal("2.2222222222E3")));
		assertEquals( "22222", formatter.format(new BigDecimal("2.2222222222E4")));
		assertEquals( "2,2E5", formatter.format(new BigDecimal("2.2222222222E5")));
		for ( int i = 5; i < 100; i++ ) {
			assertEquals( "2E-" + (i), formatter.format(new BigDecimal("2.2222222222E-" + i)));
		}
		for ( int i = 100; i < 250; i++ ) {
			assertEquals( "0", formatter.format(new BigDecimal("2.2222222222E-" + i)));
		}
		for ( int i = 6; i < 10; i++ ) {
			assertEquals( "2,2E" + (i), formatter.format(new BigDecimal("2.2222222222E" + i)));
		}
		for ( int i = 10; i < 250; i++ ) {
			assertEquals( "2E" + (i), formatter.format(new BigDecimal("2.2222222222E" + i)));
		}
		
		assertEquals( "-2E-4", formatter.format(new BigDecimal("-2.2222222222E-4")));
		assertEquals( "-2E-3", formatter.format(new BigDecimal("-2.2222222222E-3")));
		assertEquals( "-0,02", formatter.format(new BigDecimal("-2.2222222222E-2")));
		assertEquals( "-0,22", formatter.format(new BigDecimal("-2.2222222222E-1")));
		assertEquals( "-2,22", formatter.format(new BigDecimal("-2.2222222222E0")));
		assertEquals( "-22,2", formatter.format(new BigDecimal("-2.2222222222E1")));
		assertEquals( "-222", formatter.format(new BigDecimal("-2.2222222222E2")));
		assertEquals( "-2222", formatter.format(new BigDecimal("-2.2222222222E3")));
		assertEquals( "-2E4", formatter.format(new BigDecimal("-2.2222222222E4")));
		for ( int i = 5; i < 10; i++ ) {
			assertEquals( "-2E-" + (i), formatter.format(new BigDecimal("-2.2222222222E-" + i)));
		}
		for ( int i = 10; i < 250; i++ ) {
			assertEquals( "0", formatter.format(new BigDecimal("-2.2222222222E-" + i)));
		}
		for ( int i = 5; i < 100; i++ ) {
			assertEquals( "-2E" + (i), formatter.format(new BigDecimal("-2.2222222222E" + i)));
		}
		for ( int i = 100; i < 250; i++ ) {
			// Width 5, negatives: "-2E100" needs six places, so the '#' fill is expected.
			assertEquals( "#####", formatter.format(new BigDecimal("-2.2222222222E" + i)));
		}
		
		formatter.setParameters( 4 );
		assertEquals( "2E-4", formatter.format(new BigDecimal("2.2222222222E-4")));
		assertEquals( "2E-3", formatter.format(new BigDecimal("2.2222222222E-3")));
		assertEquals( "0,02", formatter.format(new BigDecimal("2.2222222222E-2")));
		assertEquals( "0,22", formatter.format(new BigDecimal("2.2222222222E-1")));
		assertEquals( "2,22", formatter.format(new BigDecimal("2.2222222222E0")));
		assertEquals( "22,2", formatter.format(new BigDecimal("2.2222222222E1")));
		assertEquals( "222", formatter.format(new BigDecimal("2.2222222222E2")));
		assertEquals( "2222", formatter.format(new BigDecimal("2.2222222222E3")));
		assertEquals( "2E4", formatter.format(new BigDecimal("2.2222222222E4")));

		for ( int i = 5; i < 10; i++ ) {
			assertEquals( "2E-" + (i), formatter.format(new BigDecimal("2.2222222222E-" + i)));
		}
		for ( int i = 10; i < 250; i++ ) {
			assertEquals( "0", formatter.format(new BigDecimal("2.2222222222E-" + i)));
		}
		for ( int i = 5; i < 100; i++ ) {
			assertEquals( "2E" + (i), formatter.format(new BigDecimal("2.2222222222E" + i)));
		}
		for ( int i = 100; i < 250; i++ ) {
			assertEquals( "####", formatter.format(new BigDecimal("2.2222222222E" + i)));
		}
		
		// Width 4: each of these negative small values needs at least five places ("-0,02",
		// "-2E-2") and rounds to zero at this width, so "0" is expected.
		assertEquals( "0", formatter.format(new BigDecimal("-2.2222222222E-4")));
		assertEquals( "0", formatter.format(new BigDecimal("-2.2222222222E-3")));
		assertEquals( "0", formatter.format(new BigDecimal("-2.2222222222E-2")));
		assertEquals( "-0,2", formatter.format(new BigDecimal("-2.2222222222E-1")));
		assertEquals( "-2,2", formatter.format(new BigDecimal("-2.2222222222E0")));
		assertEquals( "-22", formatter.format(new BigDecimal("-2.2222222222E1")));
		assertEquals( "-222", formatter.format(new BigDecimal("-2.2222222222E2")));
		assertEquals( "-2E3", formatter.format(new BigDecimal("-2.2222222222E3")));
		for ( int i = 5; i < 250; i++ ) {
			assertEquals( "0", formatter.format(new BigDecimal("-2.2222222222E-" + i)));
		}
		for ( int i = 4; i < 10; i++ ) {
			assertEquals( "-2E" + (i), formatter.format(new BigDecimal("-2.2222222222E" + i)));
		}
		for ( int i = 10; i < 250; i++ ) {
			assertEquals( "####", formatter.format(new BigDecimal("-2.2222222222E" + i)));
		}

		formatter.setParameters(3);
		assertEquals( "0", formatter.format(new BigDecimal("2.2222222222E-4")));
		assertEquals( "0", formatter.format(new BigDecimal("2.2222222222E-3")));
		assertEquals( "0", formatter.format(new BigDecimal("2.2222222222E-2")));
		assertEquals( "0,2", formatter.format(new BigDecimal("2.2222222222E-1")));
		assertEquals( "2,2", formatter.format(new BigDecimal("2.2222222222E0")));
		assertEquals( "22", formatter.format(new BigDecimal("2.2222222222E1")));
		assertEquals( "222", formatter.format(new BigDecimal("2.2222222222E2")));
		assertEquals( "2E3", formatter.format(new BigDecimal("2.2222222222E3")));
		for ( int i = 5; i < 250; i++ ) {
			assertEquals( "0", formatter.format(new BigDecimal("2.2222222222E-" + i)));
		}
		for ( int i = 4; i < 10; i++ ) {
			assertEquals( "2E" + (i), formatter.format(new BigDecimal("2.2222222222E" + i)));
		}
		for ( int i = 10; i < 250; i++ ) {
			assertEquals( "###", formatter.format(new BigDecimal("2.2222222222E" + i)));
		}
		
		
		assertEquals( "0", formatter.format(new BigDecimal("-2.2222222222E-2")));
		assertEquals( "0", formatter.format(new BigDecimal("-2.2222222222E-1")));
		assertEquals( "-2", formatter.format(new BigDecimal("-2.2222222222E0")));
		assertEquals( "-22", formatter.format(new BigDecimal("-2.2222222222E1")));
		// Width 3: "-222" and "-2E2" both take four places, so "###" is expected.
		assertEquals( "###", formatter.format(new BigDecimal("-2.2222222222E2")));
		for ( int i = 3; i < 250; i++ ) {
			assertEquals( "0", formatter.format(new BigDecimal("-2.2222222222E-" + i)));
		}
		for ( int i = 3; i < 250; i++ ) {
			assertEquals( "###", formatter.format(new BigDecimal("-2.2222222222E" + i)));
		}
		
		formatter.setParameters(2);
		assertEquals( "0", formatter.format(new BigDecimal("2.2222222222E-2")));
		assertEquals( "0", formatter.format(new BigDecimal("2.2222222222E-1")));
		assertEquals( "2", formatter.format(new BigDecimal("2.2222222222E0")));
		assertEquals( "22", formatter.format(new BigDecimal("2.2222222222E1")));
		assertEquals( "##", formatter.format(new BigDecimal("2.2222222222E2")));
		for ( int i = 3; i < 250; i++ ) {
			assertEquals( "0", formatter.format(new BigDecimal("2.2222222222E-" + i)));
		}
		for ( int i = 3; i < 250; i++ ) {
			assertEquals( "##", formatter.format(new BigDecimal("2.2222222222E" + i)));
		}
		
		assertEquals( "0", formatter.format(new BigDecimal("-2.2222222222E-1")));
		assertEquals( "-2", formatter.format(new BigDecimal("-2.2222222222E0")));
		assertEquals( "##", formatter.format(new BigDecimal("-2.2222222222E1")));
		for ( int i = 2; i < 250; i++ ) {
			assertEquals( "0", formatter.format(new BigDecimal("-2.2222222222E-" + i)));
		}
		for ( int i = 2; i < 250; i++ ) {
			assertEquals( "##", formatter.format(new BigDecimal("-2.2222222222E" + i)));
		}
		

		formatter.setParameters(1);
		assertEquals( "0", formatter.format(new BigDecimal("2.2222222222E-1")));
		assertEquals( "2", formatter.format(new BigDecimal("2.2222222222E0")));
		assertEquals( "#", formatter.format(new BigDecimal("2.2222222222E1")));
		for ( int i = 2; i < 250; i++ ) {
			assertEquals( "0", formatter.format(new BigDecimal("2.2222222222E-" + i)));
		}
		for ( int i = 2; i < 250; i++ ) {
			assertEquals( "#", formatter.format(new BigDecimal("2.2222222222E" + i)));
		}
		
		assertEquals( "0", formatter.format(new BigDecimal("-2.2222222222E-1")));
		// Width 1: "-2" needs two places, so "#" is expected.
		assertEquals( "#", formatter.format(new BigDecimal("-2.2222222222E0")));
		for ( int i = 2; i < 250; i++ ) {
			assertEquals( "0", formatter.format(new BigDecimal("-2.2222222222E-" + i)));
		}
		for ( int i = 1; i < 250; i++ ) {
			assertEquals( "#", formatter.format(new BigDecimal("-2.2222222222E" + i)));
		}
		
	}

	/**
	 * Twos with the leading zero dropped; as for the eights, the minus shortens the kept digits by
	 * one.
	 */
	public void testTwos_dropZero() {
		formatter.setDropZero(true);
		formatter.setDecimalSep(',');
		formatter.setParameters(10);
		assertEquals( ",002222222", formatter.format(new BigDecimal("2.2222222222E-3")));
		assertEquals( ",022222222", formatter.format(new BigDecimal("2.2222222222E-2")));
		assertEquals( ",222222222", formatter.format(new BigDecimal("2.2222222222E-1")));
		assertEquals( "-,00222222", formatter.format(new BigDecimal("-2.2222222222E-3")));
		assertEquals( "-,02222222", formatter.format(new BigDecimal("-2.2222222222E-2")));
		assertEquals( "-,22222222", formatter.format(new BigDecimal("-2.2222222222E-1")));

		formatter.setParameters(6);
		assertEquals( ",00222", formatter.format(new BigDecimal("2.2222222222E-3")));
		assertEquals( ",02222", formatter.format(new BigDecimal("2.2222222222E-2")));
		assertEquals( ",22222", formatter.format(new BigDecimal("2.2222222222E-1")));
		// Width 6: "-,0022" keeps two significant digits where ",00222" keeps three.
		assertEquals( "-,0022", formatter.format(new BigDecimal("-2.2222222222E-3")));
		assertEquals( "-,0222", formatter.format(new BigDecimal("-2.2222222222E-2")));
		assertEquals( "-,2222", formatter.format(new BigDecimal("-2.2222222222E-1")));

		formatter.setParameters(5);
		assertEquals( ",0022", formatter.format(new BigDecimal("2.2222222222E-3")));
		assertEquals( ",0222", formatter.format(new BigDecimal("2.2222222222E-2")));
		assertEquals( ",2222", formatter.format(new BigDecimal("2.2222222222E-1")));
		assertEquals( "-,002", formatter.format(new BigDecimal("-2.2222222222E-3")));
		assertEquals( "-,022", formatter.format(new BigDecimal("-2.2222222222E-2")));
		assertEquals( "-,222", formatter.format(new BigDecimal("-2.2222222222E-1")));

		formatter.setParameters(4);
		assertEquals( ",002", formatter.format(new BigDecimal("2.2222222222E-3")));
		assertEquals( ",022", formatter.format(new BigDecimal("2.2222222222E-2")));
		assertEquals( ",222", formatter.format(new BigDecimal("2.2222222222E-1")));
		assertEquals( "-,02", formatter.format(new BigDecimal("-2.2222222222E-2")));
		assertEquals( "-,22", formatter.format(new BigDecimal("-2.2222222222E-1")));

		formatter.setParameters(3);
		assertEquals( ",02", formatter.format(new BigDecimal("2.2222222222E-2")));
		assertEquals( ",22", formatter.format(new BigDecimal("2.2222222222E-1")));
		assertEquals( "-,2", formatter.format(new BigDecimal("-2.2222222222E-1")));

		formatter.setParameters(2);
		assertEquals( ",2", formatter.format(new BigDecimal("2.2222222222E-1")));
	}

	
	/**
	 * Alternating 1 and 0 digits: cuts often end on a 0, so these asserts show trailing zeros
	 * being removed after rounding, which makes some results shorter than the width.
	 */
	public void testAlternate001() {
		
		// ok
		formatter.setDecimalSep(',');
		formatter.setParameters(10);
		// "1,01010E-4" would fill ten places, but its trailing zero is dropped, giving the
		// nine-character "1,0101E-4".
		assertEquals( "1,0101E-4", formatter.format(new BigDecimal("1.010101010101E-4")));
		assertEquals( "1,0101E-3", formatter.format(new BigDecimal("1.010101010101E-3")));
		assertEquals( "0,01010101", formatter.format(new BigDecimal("1.010101010101E-2")));
		assertEquals( "0,1010101", formatter.format(new BigDecimal("1.010101010101E-1")));
		// Here the cut ends on a 1, so all ten places of "1,01010101" stay.
		assertEquals( "1,01010101", formatter.format(new BigDecimal("1.010101010101E0")));
		assertEquals( "10,1010101", formatter.format(new BigDecimal("1.010101010101E1")));
		assertEquals( "101,010101", formatter.format(new BigDecimal("1.010101010101E2")));
		assertEquals( "1010,10101", formatter.format(new BigDecimal("1.010101010101E3")));
		assertEquals( "10101,0101", formatter.format(new BigDecimal("1.010101010101E4")));
		assertEquals( "101010,101", formatter.format(new BigDecimal("1.010101010101E5")));
		assertEquals( "1010101,01", formatter.format(new BigDecimal("1.010101010101E6")));
		assertEquals( "10101010,1", formatter.format(new BigDecimal("1.010101010101E7")));
		assertEquals( "101010101", formatter.format(new BigDecimal("1.010101010101E8")));
		assertEquals( "1010101010", formatter.format(new BigDecimal("1.010101010101E9")));
		assertEquals( "1,0101E10", formatter.format(new BigDecimal("1.010101010101E10")));
		assertEquals( "1,0101E11", formatter.format(new BigDecimal("1.010101010101E11")));
		assertEquals( "1,0101E12", formatter.format(new BigDecimal("1.010101010101E12")));
		for ( int i = 6; i < 10; i++ ) {
			assertEquals( "1,0101E-" + (i), formatter.format(new BigDecimal("1.010101010101E-" + i)));
		}
		for ( int i = 10; i < 100; i++ ) {
			assertEquals( "1,0101E-" + i, formatter.format(new BigDecimal("1.010101010101E-" + i)));
		}
		for ( int i = 100; i < 250; i++ ) {
			assertEquals( "1,01E-" + i, formatter.format(new BigDecimal("1.010101010101E-" + i)));
		}
		for ( int i = 13; i < 100; i++ ) {
			assertEquals( "1,0101E" + (i), formatter.format(new BigDecimal("1.010101010101E" + i)));
		}
		for ( int i = 100; i < 250; i++ ) {
			assertEquals( "1,0101E" + i, formatter.format(new BigDecimal("1.010101010101E" + i)));
		}
		
		assertEquals( "-1,0101E-4", formatter.format(new BigDecimal("-1.010101010101E-4")));
		assertEquals( "-1,0101E-3", formatter.format(new BigDecimal("-1.010101010101E-3")));
		assertEquals( "-0,010101", formatter.format(new BigDecimal("-1.010101010101E-2")));
		assertEquals( "-0,1010101", formatter.format(new BigDecimal("-1.010101010101E-1")));
		assertEquals( "-1,010101", formatter.format(new BigDecimal("-1.010101010101E0")));
		assertEquals( "-10,10101", formatter.format(new BigDecimal("-1.010101010101E1")));
		assertEquals( "-101,0101", formatter.format(new BigDecimal("-1.010101010101E2")));
		assertEquals( "-1010,101", formatter.format(new BigDecimal("-1.010101010101E3")));
		assertEquals( "-10101,01", formatter.format(new BigDecimal("-1.010101010101E4")));
		assertEquals( "-101010,1", formatter.format(new BigDecimal("-1.010101010101E5")));
		assertEquals( "-1010101", formatter.format(new BigDecimal("-1.010101010101E6")));
		assertEquals( "-10101010", formatter.format(new BigDecimal("-1.010101010101E7")));
		assertEquals( "-101010101", formatter.format(new BigDecimal("-1.010101010101E8")));
		assertEquals( "-1,0101E9", formatter.format(new BigDecimal("-1.010101010101E9")));
		assertEquals( "-1,0101E10", formatter.format(new BigDecimal("-1.010101010101E10")));
		assertEquals( "-1,0101E11", formatter.format(new BigDecimal("-1.010101010101E11")));
		for ( int i = 6; i < 10; i++ ) {
			assertEquals( "-1,0101E-" + (i), formatter.format(new BigDecimal("-1.010101010101E-" + i)));
		}
		for ( int i = 10; i < 100; i++ ) {
			// At a two-digit negative exponent, "-1,010E-10" fills ten places; the trailing zero
			// goes and "-1,01E-10" remains.
			assertEquals( "-1,01E-" + i, formatter.format(new BigDecimal("-1.010101010101E-" + i)));
		}
		for ( int i = 100; i < 250; i++ ) {
			assertEquals( "-1,01E-" + i, formatter.format(new BigDecimal("-1.010101010101E-" + i)));
		}
		for ( int i = 11; i < 100; i++ ) {
			assertEquals( "-1,0101E" + (i), formatter.format(new BigDecimal("-1.010101010101E" + i)));
		}
		for ( int i = 100; i < 250; i++ ) {
			assertEquals( "-1,01E" + i, formatter.format(new BigDecimal("-1.010101010101E" + i)));
		}
		
	}

	/**
	 * Leading zero dropped: ",001010101" uses all ten places, while for the negative value the cut
	 * ends on 0 and trimming leaves "-,0010101".
	 */
	public void testAlternate001_dropZero() {
		formatter.setDropZero(true);
		formatter.setDecimalSep(',');
		formatter.setParameters(10);
		assertEquals( ",001010101", formatter.format(new BigDecimal("1.010101010101E-3")));
		assertEquals( ",01010101", formatter.format(new BigDecimal("1.010101010101E-2")));
		assertEquals( ",101010101", formatter.format(new BigDecimal("1.010101010101E-1")));
		assertEquals( "-,0010101", formatter.format(new BigDecimal("-1.010101010101E-3")));
		assertEquals( "-,01010101", formatter.format(new BigDecimal("-1.010101010101E-2")));
		assertEquals( "-,1010101", formatter.format(new BigDecimal("-1.010101010101E-1")));
	}

	
	/**
	 * Digits 1, 0, 0 repeating: cuts that end on zeros trim several digits at once.
	 */
	public void testAlternate002() {
		
		// ok
		formatter.setDecimalSep(',');
		formatter.setParameters(10);
		assertEquals( "1,001E-4", formatter.format(new BigDecimal("1.001001001001E-4")));
		assertEquals( "1,001E-3", formatter.format(new BigDecimal("1.001001001001E-3")));
		assertEquals( "0,01001001", formatter.format(new BigDecimal("1.001001001001E-2")));
		assertEquals( "0,1001001", formatter.format(new BigDecimal("1.001001001001E-1")));
		// "1,00100100" fills ten places; dropping its two trailing zeros gives "1,001001".
		assertEquals( "1,001001", formatter.format(new BigDecimal("1.001001001001E0")));
		assertEquals( "10,01001", formatter.format(new BigDecimal("1.001001001001E1")));
		assertEquals( "100,1001", formatter.format(new BigDecimal("1.001001001001E2")));
		assertEquals( "1001,001", formatter.format(new BigDecimal("1.001001001001E3")));
		assertEquals( "10010,01", formatter.format(new BigDecimal("1.001001001001E4")));
		assertEquals( "100100,1", formatter.format(new BigDecimal("1.001001001001E5")));
		// "1001001,00" loses both zeros and then the separator, leaving "1001001".
		assertEquals( "1001001", formatter.format(new BigDecimal("1.001001001001E6")));
		assertEquals( "10010010", formatter.format(new BigDecimal("1.001001001001E7")));
		assertEquals( "100100100", formatter.format(new BigDecimal("1.001001001001E8")));
		assertEquals( "1001001001", formatter.format(new BigDecimal("1.001001001001E9")));
		assertEquals( "1,001E10", formatter.format(new BigDecimal("1.001001001001E10")));
		assertEquals( "1,001E11", formatter.format(new BigDecimal("1.001001001001E11")));
		assertEquals( "1,001E12", formatter.format(new BigDecimal("1.001001001001E12")));
		// add a value for each power of 10
		for ( int i = 6; i < 250; i++ ) {
			assertEquals( "1,001E-" + (i), formatter.format(new BigDecimal("1.001001001001E-" + i)));
		}
		for ( int i = 13; i < 250; i++ ) {
			assertEquals( "1,001E" + (i), formatter.format(new BigDecimal("1.001001001001E" + i)));
		}
		
		assertEquals( "-1,001E-4", formatter.format(new BigDecimal("-1.001001001001E-4")));
		assertEquals( "-1,001E-3", formatter.format(new BigDecimal("-1.001001001001E-3")));
		assertEquals( "-0,01001", formatter.format(new BigDecimal("-1.001001001001E-2")));
		assertEquals( "-0,1001001", formatter.format(new BigDecimal("-1.001001001001E-1")));
		assertEquals( "-1,001001", formatter.format(new BigDecimal("-1.001001001001E0")));
		assertEquals( "-10,01001", formatter.format(new BigDecimal("-1.001001001001E1")));
		assertEquals( "-100,1001", formatter.format(new BigDecimal("-1.001001001001E2")));
		assertEquals( "-1001,001", formatter.format(new BigDecimal("-1.001001001001E3")));
		assertEquals( "-10010,01", formatter.format(new BigDecimal("-1.001001001001E4")));
		assertEquals( "-100100,1", formatter.format(new BigDecimal("-1.001001001001E5")));
		assertEquals( "-1001001", formatter.format(new BigDecimal("-1.001001001001E6")));
		assertEquals( "-10010010", formatter.format(new BigDecimal("-1.001001001001E7")));
		assertEquals( "-100100100", formatter.format(new BigDecimal("-1.001001001001E8")));
		assertEquals( "-1,001E9", formatter.format(new BigDecimal("-1.001001001001E9")));
		assertEquals( "-1,001E10", formatter.format(new BigDecimal("-1.001001001001E10")));
		assertEquals( "-1,001E11", formatter.format(new BigDecimal("-1.001001001001E11")));
		for ( int i = 6; i < 100; i++ ) {
			assertEquals( "-1,001E-" + (i), formatter.format(new BigDecimal("-1.001001001001E-" + i)));
		}
		for ( int i = 100; i < 250; i++ ) {
			// "-1,00E-100" fills ten places; trimming removes both zeros and the separator, giving
			// "-1E-100".
			assertEquals( "-1E-" + (i), formatter.format(new BigDecimal("-1.001001001001E-" + i)));
		}
		for ( int i = 11; i < 250; i++ ) {
			assertEquals( "-1,001E" + (i), formatter.format(new BigDecimal("-1.001001001001E" + i)));
		}
		
	}

	public void testAlternate002_dropZero() {
		formatter.setDropZero(true);
		formatter.setDecimalSep(',');
		formatter.setParameters(10);
		assertEquals( ",001001001", formatter.format(new BigDecimal("1.001001001001E-3")));
		assertEquals( ",01001001", formatter.format(new BigDecimal("1.001001001001E-2")));
		assertEquals( ",1001001", formatter.format(new BigDecimal("1.001001001001E-1")));
		// "-,00100100" fills ten places; the trailing zeros go, leaving "-,001001".
		assertEquals( "-,001001", formatter.format(new BigDecimal("-1.001001001001E-3")));
		assertEquals( "-,01001001", formatter.format(new BigDecimal("-1.001001001001E-2")));
		assertEquals( "-,1001001", formatter.format(new BigDecimal("-1.001001001001E-1")));
	}

	/**
	 * Digits 9 and 0 repeating: a cut can round a 0 up to 1 or end on a 9, mixing carries with
	 * trimmed zeros.
	 */
	public void testAlternate003() {
		
		// ok
		formatter.setDecimalSep(',');
		formatter.setParameters(10);
		assertEquals( "9,09091E-4", formatter.format(new BigDecimal("9.090909090909E-4")));
		assertEquals( "9,09091E-3", formatter.format(new BigDecimal("9.090909090909E-3")));
		assertEquals( "0,09090909", formatter.format(new BigDecimal("9.090909090909E-2")));
		assertEquals( "0,90909091", formatter.format(new BigDecimal("9.090909090909E-1")));
		assertEquals( "9,09090909", formatter.format(new BigDecimal("9.090909090909E0")));
		assertEquals( "90,9090909", formatter.format(new BigDecimal("9.090909090909E1")));
		assertEquals( "909,090909", formatter.format(new BigDecimal("9.090909090909E2")));
		assertEquals( "9090,90909", formatter.format(new BigDecimal("9.090909090909E3")));
		assertEquals( "90909,0909", formatter.format(new BigDecimal("9.090909090909E4")));
		assertEquals( "909090,909", formatter.format(new BigDecimal("9.090909090909E5")));
		assertEquals( "9090909,09", formatter.format(new BigDecimal("9.090909090909E6")));
		assertEquals( "90909090,9", formatter.format(new BigDecimal("9.090909090909E7")));
		assertEquals( "909090909", formatter.format(new BigDecimal("9.090909090909E8")));
		// 9090909090.9 rounds to the integer 9090909091, exactly ten places.
		assertEquals( "9090909091", formatter.format(new BigDecimal("9.090909090909E9")));
		assertEquals( "9,09091E10", formatter.format(new BigDecimal("9.090909090909E10")));
		assertEquals( "9,09091E11", formatter.format(new BigDecimal("9.090909090909E11")));
		assertEquals( "9,09091E12", formatter.format(new BigDecimal("9.090909090909E12")));
		for ( int i = 6; i < 10; i++ ) {
			assertEquals( "9,09091E-" + (i), formatter.format(new BigDecimal("9.090909090909E-" + i)));
		}
		for ( int i = 10; i < 100; i++ ) {
			assertEquals( "9,0909E-" + i, formatter.format(new BigDecimal("9.090909090909E-" + i)));
		}
		for ( int i = 100; i < 250; i++ ) {
			assertEquals( "9,091E-" + i, formatter.format(new BigDecimal("9.090909090909E-" + i)));
		}
		for ( int i = 13; i < 100; i++ ) {
			assertEquals( "9,09091E" + (i), formatter.format(new BigDecimal("9.090909090909E" + i)));
		}
		for ( int i = 100; i < 250; i++ ) {
			assertEquals( "9,0909E" + i, formatter.format(new BigDecimal("9.090909090909E" + i)));
		}
		
		assertEquals( "-9,0909E-4", formatter.format(new BigDecimal("-9.090909090909E-4")));
		assertEquals( "-9,0909E-3", formatter.format(new BigDecimal("-9.090909090909E-3")));
		// "-0,0909090" fills ten places, and the following 9 rounds its last 0 up to 1, giving
		// "-0,0909091".
		assertEquals( "-0,0909091", formatter.format(new BigDecimal("-9.090909090909E-2")));
		assertEquals( "-0,9090909", formatter.format(new BigDecimal("-9.090909090909E-1")));
		assertEquals( "-9,0909091", formatter.format(new BigDecimal("-9.090909090909E0")));
		assertEquals( "-90,909091", formatter.format(new BigDecimal("-9.090909090909E1")));
		assertEquals( "-909,09091", formatter.format(new BigDecimal("-9.090909090909E2")));
		assertEquals( "-9090,9091", formatter.format(new BigDecimal("-9.090909090909E3")));
		assertEquals( "-90909,091", formatter.format(new BigDecimal("-9.090909090909E4")));
		assertEquals( "-909090,91", formatter.format(new BigDecimal("-9.090909090909E5")));
		assertEquals( "-9090909,1", formatter.format(new BigDecimal("-9.090909090909E6")));
		assertEquals( "-90909091", formatter.format(new BigDecimal("-9.090909090909E7")));
		assertEquals( "-909090909", formatter.format(new BigDecimal("-9.090909090909E8")));
		assertEquals( "-9,09091E9", formatter.format(new BigDecimal("-9.090909090909E9")));
		assertEquals( "-9,0909E10", formatter.format(new BigDecimal("-9.090909090909E10")));
		assertEquals( "-9,0909E11", formatter.format(new BigDecimal("-9.090909090909E11")));
		for ( int i = 6; i < 10; i++ ) {
			assertEquals( "-9,0909E-" + (i), formatter.format(new BigDecimal("-9.090909090909E-" + i)));
		}
		for ( int i = 10; i < 100; i++ ) {
			assertEquals( "-9,091E-" + i, formatter.format(new BigDecimal("-9.090909090909E-" + i)));
		}
		for ( int i = 100; i < 250; i++ ) {
			assertEquals( "-9,09E-" + i, formatter.format(new BigDecimal("-9.090909090909E-" + i)));
		}
		for ( int i = 11; i < 100; i++ ) {
			assertEquals( "-9,0909E" + (i), formatter.format(new BigDecimal("-9.090909090909E" + i)));
		}
		for ( int i = 100; i < 250; i++ ) {
			assertEquals( "-9,091E" + i, formatter.format(new BigDecimal("-9.090909090909E" + i)));
		}
		
	}

	/**
	 * With drop-zero, the values from E-3 to E-1 are plain and use the freed place for one more
	 * digit; the negatives keep one digit fewer.
	 */
	public void testAlternate003_dropZero() {
		formatter.setDropZero(true);
		formatter.setDecimalSep(',');
		formatter.setParameters(10);
		assertEquals( ",009090909", formatter.format(new BigDecimal("9.090909090909E-3")));
		assertEquals( ",090909091", formatter.format(new BigDecimal("9.090909090909E-2")));
		assertEquals( ",909090909", formatter.format(new BigDecimal("9.090909090909E-1")));
		assertEquals( "-,00909091", formatter.format(new BigDecimal("-9.090909090909E-3")));
		assertEquals( "-,09090909", formatter.format(new BigDecimal("-9.090909090909E-2")));
		assertEquals( "-,90909091", formatter.format(new BigDecimal("-9.090909090909E-1")));
	}

	/**
	 * Digits 9, 0, 0 repeating: most cuts land on zeros, so trimming shortens results, while cuts
	 * just before a 9 round up.
	 */
	public void testAlternate004() {
		
		// ok
		formatter.setDecimalSep(',');
		formatter.setParameters(10);
		
		assertEquals( "9,00901E-4", formatter.format(new BigDecimal("9.009009009009E-4")));
		assertEquals( "9,00901E-3", formatter.format(new BigDecimal("9.009009009009E-3")));
		assertEquals( "0,09009009", formatter.format(new BigDecimal("9.009009009009E-2")));
		// "0,90090090" fills ten places, and the next digit, 0, rounds down; trimming the trailing
		// zero leaves "0,9009009".
		assertEquals( "0,9009009", formatter.format(new BigDecimal("9.009009009009E-1")));
		assertEquals( "9,00900901", formatter.format(new BigDecimal("9.009009009009E0")));
		assertEquals( "90,0900901", formatter.format(new BigDecimal("9.009009009009E1")));
		assertEquals( "900,900901", formatter.format(new BigDecimal("9.009009009009E2")));
		assertEquals( "9009,00901", formatter.format(new BigDecimal("9.009009009009E3")));
		assertEquals( "90090,0901", formatter.format(new BigDecimal("9.009009009009E4")));
		assertEquals( "900900,901", formatter.format(new BigDecimal("9.009009009009E5")));
		assertEquals( "9009009,01", formatter.format(new BigDecimal("9.009009009009E6")));
		assertEquals( "90090090,1", formatter.format(new BigDecimal("9.009009009009E7")));
		assertEquals( "900900901", formatter.format(new BigDecimal("9.009009009009E8")));
		assertEquals( "9009009009", formatter.format(new BigDecimal("9.009009009009E9")));
		assertEquals( "9,00901E10", formatter.format(new BigDecimal("9.009009009009E10")));
		assertEquals( "9,00901E11", formatter.format(new BigDecimal("9.009009009009E11")));
		assertEquals( "9,00901E12", formatter.format(new BigDecimal("9.009009009009E12")));
		for ( int i = 6; i < 10; i++ ) {
			assertEquals( "9,00901E-" + (i), formatter.format(new BigDecimal("9.009009009009E-" + i)));
		}
		for ( int i = 10; i < 250; i++ ) {
			assertEquals( "9,009E-" + i, formatter.format(new BigDecimal("9.009009009009E-" + i)));
		}
		for ( int i = 13; i < 100; i++ ) {
			assertEquals( "9,00901E" + (i), formatter.format(new BigDecimal("9.009009009009E" + i)));
		}
		for ( int i = 100; i < 250; i++ ) {
			assertEquals( "9,009E" + i, formatter.format(new BigDecimal("9.009009009009E" + i)));
		}
		
		assertEquals( "-9,009E-4", formatter.format(new BigDecimal("-9.009009009009E-4")));
		assertEquals( "-9,009E-3", formatter.format(new BigDecimal("-9.009009009009E-3")));
		assertEquals( "-0,0900901", formatter.format(new BigDecimal("-9.009009009009E-2")));
		assertEquals( "-0,9009009", formatter.format(new BigDecimal("-9.009009009009E-1")));
		assertEquals( "-9,009009", formatter.format(new BigDecimal("-9.009009009009E0")));
		assertEquals( "-90,09009", formatter.format(new BigDecimal("-9.009009009009E1")));
		assertEquals( "-900,9009", formatter.format(new BigDecimal("-9.009009009009E2")));
		assertEquals( "-9009,009", formatter.format(new BigDecimal("-9.009009009009E3")));
		assertEquals( "-90090,09", formatter.format(new BigDecimal("-9.009009009009E4")));
		assertEquals( "-900900,9", formatter.format(new BigDecimal("-9.009009009009E5")));
		assertEquals( "-9009009", formatter.format(new BigDecimal("-9.009009009009E6")));
		assertEquals( "-90090090", formatter.format(new BigDecimal("-9.009009009009E7")));
		assertEquals( "-900900901", formatter.format(new BigDecimal("-9.009009009009E8")));
		assertEquals( "-9,00901E9", formatter.format(new BigDecimal("-9.009009009009E9")));
		assertEquals( "-9,009E10", formatter.format(new BigDecimal("-9.009009009009E10")));
		assertEquals( "-9,009E11", formatter.format(new BigDecimal("-9.009009009009E11")));
		for ( int i = 6; i < 100; i++ ) {
			assertEquals( "-9,009E-" + (i), formatter.format(new BigDecimal("-9.009009009009E-" + i)));
		}
		for ( int i = 100; i < 250; i++ ) {
			// "-9,009E-100" would need eleven places, so two decimals remain and 9.009 rounds to
			// 9.01.
			assertEquals( "-9,01E-" + (i), formatter.format(new BigDecimal("-9.009009009009E-" + i)));
		}
		for ( int i = 11; i < 250; i++ ) {
			assertEquals( "-9,009E" + (i), formatter.format(new BigDecimal("-9.009009009009E" + i)));
		}
		
	}

	/**
	 * With drop-zero, values of one or more and values in E form are expected exactly as without
	 * it; only the values from E-3 to E-1 change shape.
	 */
	public void testAlternate004_dropZero() {
		formatter.setDropZero(true);
		formatter.setDecimalSep(',');
		formatter.setParameters(10);
		// 0.0009009009009 is still expected in E form; with drop-zero the plain range here begins
		// at the E-3 value.
		assertEquals( "9,00901E-4", formatter.format(new BigDecimal("9.009009009009E-4")));

		assertEquals( ",009009009", formatter.format(new BigDecimal("9.009009009009E-3")));
		assertEquals( ",09009009", formatter.format(new BigDecimal("9.009009009009E-2")));
		assertEquals( ",900900901", formatter.format(new BigDecimal("9.009009009009E-1")));
		assertEquals( "9,00900901", formatter.format(new BigDecimal("9.009009009009E0")));
		assertEquals( "90,0900901", formatter.format(new BigDecimal("9.009009009009E1")));
		assertEquals( "900,900901", formatter.format(new BigDecimal("9.009009009009E2")));
		assertEquals( "9009,00901", formatter.format(new BigDecimal("9.009009009009E3")));
		assertEquals( "90090,0901", formatter.format(new BigDecimal("9.009009009009E4")));
		assertEquals( "900900,901", formatter.format(new BigDecimal("9.009009009009E5")));
		assertEquals( "9009009,01", formatter.format(new BigDecimal("9.009009009009E6")));
		assertEquals( "90090090,1", formatter.format(new BigDecimal("9.009009009009E7")));
		assertEquals( "900900901", formatter.format(new BigDecimal("9.009009009009E8")));
		assertEquals( "9009009009", formatter.format(new BigDecimal("9.009009009009E9")));
		assertEquals( "9,00901E10", formatter.format(new BigDecimal("9.009009009009E10")));
		assertEquals( "9,00901E11", formatter.format(new BigDecimal("9.009009009009E11")));
		assertEquals( "9,00901E12", formatter.format(new BigDecimal("9.009009009009E12")));
		for ( int i = 6; i < 10; i++ ) {
			assertEquals( "9,00901E-" + (i), formatter.format(new BigDecimal("9.009009009009E-" + i)));
		}
		for ( int i = 10; i < 250; i++ ) {
			assertEquals( "9,009E-" + i, formatter.format(new BigDecimal("9.009009009009E-" + i)));
		}
		for ( int i = 13; i < 100; i++ ) {
			assertEquals( "9,00901E" + (i), formatter.format(new BigDecimal("9.009009009009E" + i)));
		}
		for ( int i = 100; i < 250; i++ ) {
			assertEquals( "9,009E" + i, formatter.format(new BigDecimal("9.009009009009E" + i)));
		}
		
		assertEquals( "-9,009E-4", formatter.format(new BigDecimal("-9.009009009009E-4")));
		// "-,00900900" fills ten places, and the next digit, 9, rounds it up to "-,00900901".
		assertEquals( "-,00900901", formatter.format(new BigDecimal("-9.009009009009E-3")));
		assertEquals( "-,09009009", formatter.format(new BigDecimal("-9.009009009009E-2")));
		assertEquals( "-,9009009", formatter.format(new BigDecimal("-9.009009009009E-1")));
		assertEquals( "-9,009009", formatter.format(new BigDecimal("-9.009009009009E0")));
		assertEquals( "-90,09009", formatter.format(new BigDecimal("-9.009009009009E1")));
		assertEquals( "-900,9009", formatter.format(new BigDecimal("-9.009009009009E2")));
		assertEquals( "-9009,009", formatter.format(new BigDecimal("-9.009009009009E3")));
		assertEquals( "-90090,09", formatter.format(new BigDecimal("-9.009009009009E4")));
		assertEquals( "-900900,9", formatter.format(new BigDecimal("-9.009009009009E5")));
		assertEquals( "-9009009", formatter.format(new BigDecimal("-9.009009009009E6")));
		assertEquals( "-90090090", formatter.format(new BigDecimal("-9.009009009009E7")));
		assertEquals( "-900900901", formatter.format(new BigDecimal("-9.009009009009E8")));
		assertEquals( "-9,00901E9", formatter.format(new BigDecimal("-9.009009009009E9")));
		assertEquals( "-9,009E10", formatter.format(new BigDecimal("-9.009009009009E10")));
		assertEquals( "-9,009E11", formatter.format(new BigDecimal("-9.009009009009E11")));
		for ( int i = 6; i < 100; i++ ) {
			assertEquals( "-9,009E-" + (i), formatter.format(new BigDecimal("-9.009009009009E-" + i)));
		}
		for ( int i = 100; i < 250; i++ ) {
			assertEquals( "-9,01E-" + (i), formatter.format(new BigDecimal("-9.009009009009E-" + i)));
		}
		for ( int i = 11; i < 250; i++ ) {
			assertEquals( "-9,009E" + (i), formatter.format(new BigDecimal("-9.009009009009E" + i)));
		}
		
	}

	
	
	/**
	 * Five-limit values whose integer part exceeds the maximum integer digits are expected with
	 * '#' in every digit position of the layout, the separator kept and the sign column left as a
	 * space.
	 */
	public void testToBig() {
		
		// ok
		formatter.setDecimalSep(',');
		formatter.setParameters( 1, 1, 0, 0, 0 );
		// Only one integer digit is allowed, so 12 and 123 both give a single '#'.
		assertEquals( " #", formatter.format(new BigDecimal("12.0")));
		assertEquals( " #", formatter.format(new BigDecimal("123.0")));
		
		formatter.setParameters( 1, 5, 1, 3, 0 );
		// Five integer and three decimal places: the whole layout is filled with '#', up to the
		// maximum of three decimals although only one is required.
		assertEquals( " #####,###", formatter.format(new BigDecimal("123456.0")));
		assertEquals( " #####,###", formatter.format(new BigDecimal("1234567.0")));
		// The separator inside the fill follows setDecimalSep.
		formatter.setDecimalSep('.');
		assertEquals( " #####.###", formatter.format(new BigDecimal("123456.0")));
		assertEquals( " #####.###", formatter.format(new BigDecimal("1234567.0")));
		
	}
	
	
	/**
	 * Numbers with long digit chains.
	 */
	public void testFormatObjectNumberChain() {
		
		// Width 17 with long digit strings, where the rounding point falls deep inside the value.
		formatter.setParameters( 17 );
		formatter.setDecimalSep('.');

		// Twenty integer digits exceed 17, so E form is used: "1.234567890123E19" is 17 characters
		// with thirteen significant digits, and the next digit, 4, rounds down.
		assertEquals( "1.234567890123E19", formatter.format(new BigDecimal("12345678901234567890.0")));
		// With a minus, twelve significant digits remain, and the next digit, 3, rounds down.
		assertEquals( "-1.23456789012E19", formatter.format(new BigDecimal("-12345678901234567890.0")));
		
		assertEquals( "1.234567890123E39", formatter.format(new BigDecimal("12345678901234567890.0E20")));
		// -0.12345678901234567890: "-0." plus fourteen decimals fills 17 places, and the following
		// 5 rounds the last digit up from 4 to 5.
		assertEquals( "-0.12345678901235", formatter.format(new BigDecimal("-12345678901234567890.0E-20")));
		
		formatter.setDecimalSep('.');
		// The zero fraction is removed together with the separator.
		assertEquals( "1234567890", formatter.format(new BigDecimal("1234567890.0")));
		assertEquals( "-1234567890", formatter.format(new BigDecimal("-1234567890.0")));

		formatter.setDecimalSep('.');
		formatter.setParameters( 30, 30, 2, 10, 00 );
		// A minimum of thirty integer digits zero-pads 1234567890 on the left to thirty digits,
		// followed by the two required decimals.
		assertEquals( " 000000000000000000001234567890.00", formatter.format(new BigDecimal("1234567890.0")));
		assertEquals( "-000000000000000000001234567890.00", formatter.format(new BigDecimal("-1234567890.0")));
		
		formatter.setDecimalSep('.');
		formatter.setParameters( 1,1, 2,10, 2 );
		// A maximum of ten decimals in E form: the mantissa 1.2345678901234 is cut after ten
		// decimals and rounds down.
		assertEquals( " 1.2345678901E+19", formatter.format(new BigDecimal("12345678901234567890.0")));
		assertEquals( "-1.2345678901E+19", formatter.format(new BigDecimal("-12345678901234567890.0")));
		formatter.setDecimalSep('.');
		formatter.setParameters( 1,1, 2,10, 2 );
		assertEquals( " 1.2345678901E+39", formatter.format(new BigDecimal("12345678901234567890.0E20")));
		// -0.1234567890... is normalised to a mantissa from 1 up to below 10, with exponent -01.
		assertEquals( "-1.2345678901E-01", formatter.format(new BigDecimal("-12345678901234567890.0E-20")));

		formatter.setDecimalSep('.');
		formatter.setParameters( 10,10, 2,10, 2 );
		// Ten minimum integer digits apply in E form too: the mantissa's single integer digit is
		// padded to "0000000001".
		assertEquals( " 0000000001.2345678901E+19", formatter.format(new BigDecimal("12345678901234567890.0")));
		assertEquals( "-0000000001.2345678901E+19", formatter.format(new BigDecimal("-12345678901234567890.0")));
		formatter.setDecimalSep('.');
		formatter.setParameters( 10,10, 2,10, 2 );
		assertEquals( " 0000000001.2345678901E+39", formatter.format(new BigDecimal("12345678901234567890.0E20")));
		assertEquals( "-0000000001.2345678901E-01", formatter.format(new BigDecimal("-12345678901234567890.0E-20")));

		formatter.setDropZero( true );
		formatter.setParameters( 17 );
		formatter.setDecimalSep('.');
		// Dropping the leading zero frees its place, so fifteen decimals fit; the next digit, 6,
		// rounds the last 5 up to 6.
		assertEquals( "-.123456789012346", formatter.format(new BigDecimal("-12345678901234567890.0E-20")));
		
	
	}
	
	

	
	/**
	 * A nonzero exponent-digit count gives E form even for 100, which plain notation could show
	 * within ten integer digits; with no required decimals the mantissa is just 1.
	 */
	public void testOnePowX() {
		
		formatter.setDecimalSep('.');
		formatter.setParameters( 0, 10, 0, 10, 2 );
		assertEquals( " 1E+02", formatter.format(new BigDecimal("100.0")));
	}	
	
	
	
	
	/**
	 * Test method for {@link com.fenrovik.exaplus.formatter.DecimalFormatter#format(java.lang.Object)}.
	 */
	public void testFormatObject1() {
		// One to ten integer digits and no decimals: -42 keeps both digits and shows '-' in the
		// sign column.
		formatter.setDecimalSep(',');
		formatter.setParameters(1, 10, 0,0,0);
		// -42-> -42
		assertEquals( "-42", formatter.format(new BigDecimal("-42")));
	}
	
	/**
	 * Test method for {@link com.fenrovik.exaplus.formatter.DecimalFormatter#format(java.lang.Object)}.
	 */
	public void testFormatObject2() {
		formatter.setDecimalSep(',');
		// A null input is expected to come back as null rather than raise an exception.
		formatter.setParameters(1, 10, 0,0,0);
//      NULL->null
		assertEquals( null, formatter.format(null));
		}
	
	/**
	 * Test method for {@link com.fenrovik.exaplus.formatter.DecimalFormatter#format(java.lang.Object)}.
	 */
	public void testFormatObject3() {
		formatter.setDecimalSep(',');
		// No decimals allowed: 3.1495 rounds to 3, after the space of the sign column.
		formatter.setParameters(1, 10, 0,0,0);
//      3.1495->3
		assertEquals( " 3", formatter.format(new BigDecimal("3.1495")));
		}
	
	/**
	 * Test method for {@link com.fenrovik.exaplus.formatter.DecimalFormatter#format(java.lang.Object)}.
	 */
	public void testFormatObject4() {
		formatter.setDecimalSep(',');
		// Up to one decimal: 3.1495 rounds to 3.1.
		formatter.setParameters(1, 10, 0,1,0);
//      3.1495->3,1
		assertEquals( " 3,1", formatter.format(new BigDecimal("3.1495")));
		}
	
	/**
	 * Test method for {@link com.fenrovik.exaplus.formatter.DecimalFormatter#format(java.lang.Object)}.
	 */
	public void testFormatObject5() {
		formatter.setDecimalSep(',');
		// Exactly one decimal gives the same result, since the minimum and maximum coincide.
		formatter.setParameters(1, 10, 1,1,0);
//      3.1495->3,1
		assertEquals( " 3,1", formatter.format(new BigDecimal("3.1495")));
		}
	
	/**
	 * Test method for {@link com.fenrovik.exaplus.formatter.DecimalFormatter#format(java.lang.Object)}.
	 */
	public void testFormatObject6() {
		formatter.setDecimalSep(',');
		// Two decimals: 3.1495 cut after 3.14 has 95 left over, so it rounds up to 3.15.
		formatter.setParameters(1, 10, 1,2,0);
//      3.1495->3,15
		assertEquals( " 3,15", formatter.format(new BigDecimal("3.1495")));
		}
	
	/**
	 * Test method for {@link com.fenrovik.exaplus.formatter.DecimalFormatter#format(java.lang.Object)}.
	 */
	public void testFormatObject7() {
		formatter.setDecimalSep(',');
		// 3.149500 keeps four decimals: trailing zeros are dropped down to the one required
		// decimal, not kept up to the maximum of ten.
		formatter.setParameters(1, 10, 1,10,0);
//      3.1495->3,1495
		assertEquals( " 3,1495", formatter.format(new BigDecimal("3.149500")));
		}
	
	
	/**
	 * Test method for {@link com.fenrovik.exaplus.formatter.DecimalFormatter#format(java.lang.Object)}.
	 */
	public void testFormatObject8() {
		// Width form: "3,1495" fits in 17 places, so plain notation is expected, with the trailing
		// zeros removed.
		formatter.setParameters(17);
		formatter.setDecimalSep(',');
//      3.1495->3,1495, no EEEE format if it's not necessary
		assertEquals( "3,1495", formatter.format(new BigDecimal("3.149500")));
	}
	
	String[] strs = new String[0];
	/**
	 * Values formatted at width 17 with ',' and the string each is expected to give; filled once
	 * when the class loads and only read by the tests.
	 */
	static final Map<BigDecimal, String> expectedMapping;
	/**
	 * Keyed by the format string handed to ColParams; each value is its own table of inputs and
	 * expected outputs under that format.
	 */
	static final Map<String, Map<BigDecimal, String>> expectedMappingConfigured;
	static {
		// BigDecimal.equals and hashCode take the scale into account, so keys that differ only in
		// trailing zeros count as separate entries. HashMap iteration order is unspecified, which
		// does not matter here, because every entry is checked under the same settings.
		expectedMapping = new HashMap<BigDecimal, String>();
		expectedMapping.put(new BigDecimal("123456789.0"), "123456789");
		expectedMapping.put(new BigDecimal("123456789012345.0"), "123456789012345");
		// 17 places: fifteen integer digits, the separator and one decimal, so .123 is cut to .1.
		expectedMapping.put(new BigDecimal("123456789012345.123"), "123456789012345,1");
		// One integer digit fewer leaves room for two decimals.
		expectedMapping.put(new BigDecimal("12345678901234.123"), "12345678901234,12");
		expectedMapping.put(new BigDecimal("1234567890.123"), "1234567890,123");

		expectedMappingConfigured = new HashMap<String, Map<BigDecimal, String>>();
		Map<BigDecimal, String> localExpectedMapping = new HashMap<BigDecimal, String>();
		// Entries for the pattern with EEEE: the expected strings are in E form with a sign
		// column, sixteen significant digits and a signed two-digit exponent.
		expectedMappingConfigured.put("9.999999999999999EEEE", localExpectedMapping);
		localExpectedMapping.put(new BigDecimal("-1.234567890123456e-30"), "-1,234567890123456E-30");
		localExpectedMapping.put(new BigDecimal("-1.234567890123456e+30"), "-1,234567890123456E+30");
		localExpectedMapping.put(new BigDecimal("1.234567890123456e-30"),  " 1,234567890123456E-30");
		localExpectedMapping.put(new BigDecimal("1.234567890123456e+30"),  " 1,234567890123456E+30");
		localExpectedMapping = new HashMap<BigDecimal, String>();
		expectedMappingConfigured.put("9.999999999999999", localExpectedMapping);
		localExpectedMapping.put(new BigDecimal("-1.234567890123456"), "-1,234567890123456");
		localExpectedMapping.put(new BigDecimal("-1.234567890123456"), "-1,234567890123456");
		localExpectedMapping.put(new BigDecimal("1.234567890123456"),  " 1,234567890123456");
		localExpectedMapping.put(new BigDecimal("1.234567890123456"),  " 1,234567890123456");
		localExpectedMapping = new HashMap<BigDecimal, String>();
		// Under the "0" pattern the expected strings are whole numbers: -0.939847289 rounds to -1
		// and 0.31415 to 0, with a space in the sign column for the latter.
		expectedMappingConfigured.put("0", localExpectedMapping);
		localExpectedMapping.put(new BigDecimal("-0.939847289"), "-1");
		localExpectedMapping.put(new BigDecimal("0.31415"), " 0");
	}

	/**
	 * Test method for {@link com.fenrovik.exaplus.formatter.DecimalFormatter#format(java.lang.Object)}.
	 */
	public void testFormatObjectSeveral() {
		// Width 17 and ',' are set once, and every table entry is checked under them.
		formatter.setParameters(17);
		formatter.setDecimalSep(',');
		// The assertion message names the input and the expected text, so a failure shows which
		// entry broke.
		for(Map.Entry<BigDecimal, String> decAndFormat : expectedMapping.entrySet()) {
			assertEquals("Decimal " + decAndFormat.getKey() + " should be formated to " + decAndFormat.getValue(),
					decAndFormat.getValue(), formatter.format(decAndFormat.getKey()));
		}
	}


	/**
	 * Test method for {@link com.fenrovik.exaplus.formatter.DecimalFormatter#format(java.lang.Object)}.
	 */
	public void testFormatObjectSeveralConfigured() {
		// The separator is set once before the loop; the expected strings contain ',', so they
		// rely on it still applying after each setColParams call.
		formatter.setDecimalSep(',');
		for(Map.Entry<String, Map<BigDecimal, String>> en : expectedMappingConfigured.entrySet()) {
			// The pattern is passed both to the constructor and to setFormat.
			ColParams cp = new ColParams(en.getKey());
			
			// An exception from setFormat is printed, and the test goes on with cp as it stands.
			try {
				cp.setFormat(en.getKey());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Each configuration is applied before its own values are formatted, so the
			// unspecified order in which the HashMap yields configurations never pairs a value
			// with another entry's settings.
			formatter.setColParams(cp);
		
			for(Map.Entry<BigDecimal, String> decAndFormat : en.getValue().entrySet()) {
				assertEquals("Decimal " + decAndFormat.getKey() + " should be formated to " + decAndFormat.getValue(),
						decAndFormat.getValue(), formatter.format(decAndFormat.getKey()));
			}
		}
	}
	
}

/*
 * Checks IntegerFormatter output for Long values under a few setParameters combinations: sign
 * position, zero padding, fraction digits after the chosen decimal separator, hash marks when the
 * value does not fit, and null passing through as null. What each setParameters argument means is
 * pinned down only by these expected strings.
 */
package com.fenrovik.exaplus.formatter.test;

import com.fenrovik.exaplus.formatter.IntegerFormatter;

import junit.framework.TestCase;
import junit.textui.TestRunner;

public class IntegerFormatterTest extends TestCase {
	public static void main(String[] args) {		
		TestRunner.run(IntegerFormatterTest.class);
	}
	IntegerFormatter formatter;

	protected void setUp() throws Exception {
		super.setUp();
		formatter=new IntegerFormatter();
	}

	protected void tearDown() throws Exception {
		super.tearDown();
		formatter=null;
	}

	/*
	 * Class under test for String format(Object)
	 */
	public void testFormatObject1() {				
		formatter.setDecimalSep(',');
		formatter.setParameters(1, 10, 0, 0,0);
		
		// With these parameters a value that is not negative gets a leading space where a negative
		// one gets its minus sign, so 0 prints as " 0" and -42 as "-42".
		assertEquals(" 0", formatter.format(new Long(0)));
	}
	public void testFormatObject2() {				
		formatter.setDecimalSep(',');
		formatter.setParameters(1, 10, 0, 0,0);
		
		assertEquals(" 42", formatter.format(new Long(42)));
	}
	public void testFormatObject3() {				
		formatter.setDecimalSep(',');
		formatter.setParameters(1, 10, 0, 0,0);
		
		assertEquals("-42", formatter.format(new Long(-42)));
	}
	public void testFormatObject4() {				
		formatter.setDecimalSep(',');
		formatter.setParameters(1, 10, 0, 0,0);
		
		// A null input yields null, not text or an exception.
		assertEquals(null, formatter.format(null));
	}
	public void testFormatObject5() {				
		formatter.setDecimalSep(',');
		formatter.setParameters(1, 10, 1, 1,0);
		
		// One fraction digit follows the comma set with setDecimalSep, giving -42,0.
		assertEquals("-42,0", formatter.format(new Long(-42)));
	}

	public void testFormatObject6() {				
		formatter.setDecimalSep(',');
		formatter.setParameters(5, 10, 0, 0,0);
		
		// 123 is zero-padded to five digits after the sign space.
		assertEquals(" 00123", formatter.format(new Long(123)));
	}
	
	public void testFormatObject7() {				
		formatter.setDecimalSep(',');
		formatter.setParameters(3, 3, 0, 0,0);
		
		// 12234 has five digits but these parameters allow three, so three hash marks take the
		// place of the digits.
		assertEquals(" ###", formatter.format(new Long(12234)));
	}
	public void testFormatObject8() {				
		formatter.setDecimalSep(',');
		formatter.setParameters(1, 10, 0, 1,0);
		
		assertEquals(" 0", formatter.format(new Long(0)));
	}

	public void testFormatObject9() {				
		formatter.setDecimalSep('.');
		formatter.setParameters(4, 10, 6, 10,0);
		
		// -10 is padded to four integer digits and gets six zeros after a point separator:
		// -0010.000000.
		assertEquals("-0010.000000", formatter.format(new Long(-10)));
	}
}

/*
 * Checks RealFormatter text for Double values, using column settings from a ColParams named TEST.
 * The cases cover zero, a large whole number, values near 1E-8 and 1E-9 that come out in exponent
 * form, and fractions limited to eight digits with the leading zero dropped.
 */
package com.fenrovik.exaplus.formatter.test;

import com.fenrovik.exaplus.ColParams;
import com.fenrovik.exaplus.formatter.RealFormatter;

import junit.framework.TestCase;
import junit.textui.TestRunner;

public class RealFormatterTest extends TestCase {
	public static void main(String[] args) {
		TestRunner.run(RealFormatterTest.class);
	}
	RealFormatter formatter;

	protected void setUp() throws Exception {
		super.setUp();
		formatter=new RealFormatter();
		// The formatter gets its column parameters before any format call, and every test here
		// relies on this setup.
		formatter.setColParams(new ColParams("TEST"));

	}

	protected void tearDown() throws Exception {
		super.tearDown();
		formatter=null;
	}

	/*
	 * Class under test for String format(Object)
	 */
	public final void testFormatter0() {				
		// A value just below 1e-8 is printed as the short exponent form 1E-8, not as a long
		// fraction.
		assertEquals("1E-8", formatter.format(new Double(9.99999993922529e-09)));
	}
	public final void testFormatter1() {				
		assertEquals("0", formatter.format(new Double(0.0)));
	}
	public final void testFormatter2() {				
		assertEquals("100000000", formatter.format(new Double(100*1000*1000)));
	}
	public final void testFormatter3() {				
		// no rounding expected
		assertEquals("1.46619999", formatter.format(new Double(1.4661999940872192)));
	}
	
	public final void testFormatter4() {	
		// -0.3436720073... rounds at the eighth fraction digit to .34367201, and no 0 is printed
		// before the point.
		assertEquals("-.34367201", formatter.format(new Double(-0.3436720073223114)));
	}
	public final void testFormatter5() {	
		
		assertEquals("1E-9", formatter.format(new Double(9.999999717180685E-10d)));
	}
		
	
}

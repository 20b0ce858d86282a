/*
 * Checks that DateFormatter turns java.sql.Date values into text from a pattern string, covering
 * year, month and day tokens, ISO week number and ISO year, and day-of-week numbers counted from
 * Sunday or from Monday. Each test first sets a pattern with setFormatString and then compares the
 * format output with a fixed string, so the pattern must be set before format is called.
 * Characters that are not tokens, such as spaces and the separators . : , ; / and backslash, are
 * expected to pass through unchanged.
 */
package com.fenrovik.exaplus.formatter.test;

import com.fenrovik.common.SyntaxError;
import com.fenrovik.exaplus.formatter.DateFormatter;

import java.sql.Date;

import junit.framework.TestCase;
import junit.textui.TestRunner;

public class DateFormatterTest extends TestCase {
    /**
     * Built fresh in setUp for each test method, so a pattern set in one test never carries into
     * another.
     */
    DateFormatter df;

	/**
	 * Runs the suite from the command line with the JUnit text runner.
	 */
	public static void main(String[] args) {
		TestRunner.run(DateFormatterTest.class);
	}

	protected void setUp() throws Exception {
		super.setUp();
        // JUnit 3 calls setUp before every test method; no test here varies the false argument.
        df = new DateFormatter(false);
	}

	protected void tearDown() throws Exception {
		super.tearDown();
        // Drops the reference after each test so the next setUp starts from a new instance.
        df=null;
	}

    /*
     * Class under test for String format(Object)
     */
    public void testFormatObject1() throws SyntaxError {
        df.setFormatString("YYYY/MM/DD");
        // Four-digit year with two-digit month and day: 24 December 2004 gives 2004/12/24.
        assertEquals("2004/12/24",df.format(Date.valueOf("2004-12-24")));
    }
    public void testFormatObject2() throws SyntaxError {
        df.setFormatString("YY.MM.DD");
        // YY keeps only the last two digits of the year, so 2004 becomes 04 while month and day
        // stay two digits.
        assertEquals("04.12.24",df.format(Date.valueOf("2004-12-24")));
    }
    public void testFormatObject3() throws SyntaxError {
        df.setFormatString("DD.MM.YY");
        assertEquals("24.12.04",df.format(Date.valueOf("2004-12-24")));
    }
    public void testFormatObject4() throws SyntaxError {
        df.setFormatString("YYYY/MM/DD DD/MM/YY");
        // Tokens may repeat in one pattern and each occurrence is filled on its own, with the
        // space between the halves kept as literal text.
        assertEquals("2004/12/24 24/12/04",df.format(Date.valueOf("2004-12-24")));
    }
    public void testFormatObject5() throws SyntaxError {
        df.setFormatString(" YYYY ");
        // Spaces before and after a token must survive, not be trimmed.
        assertEquals(" 2004 ",df.format(Date.valueOf("2004-12-24")));
    }
    public void testFormatObject6() throws SyntaxError {
        df.setFormatString("MM;DD");
        assertEquals("12;24",df.format(Date.valueOf("2004-12-24")));
    }
    public void testFormatObject7() throws SyntaxError {
        df.setFormatString("YY-MM-DD");
        assertEquals("04-12-24",df.format(Date.valueOf("2004-12-24")));
    }
    
    public void testFormatObject8() throws SyntaxError {
        df.setFormatString("DD.DD:DD,DD;DD/DD\\DD");
        // Every separator kind between repeated DD tokens; the Java literal "\\" is a single
        // backslash in both the pattern and the expected text.
        assertEquals("24.24:24,24;24/24\\24",df.format(Date.valueOf("2004-12-24")));
    }

    public void testFormat_IW() throws SyntaxError {
        // IW is the ISO 8601 week number: weeks start on Monday, and week 1 is the week that holds
        // the year's first Thursday.
        df.setFormatString(" IW ");
       
        // Monday 2008-12-29 starts the week that contains Thursday 2009-01-01, so the span through
        // Sunday 2009-01-04 is week 01 even though its first three days fall in 2008.
        assertEquals(" 01 ",df.format(Date.valueOf("2008-12-29")));
        assertEquals(" 01 ",df.format(Date.valueOf("2008-12-30")));
        assertEquals(" 01 ",df.format(Date.valueOf("2008-12-31")));
        assertEquals(" 01 ",df.format(Date.valueOf("2009-1-1")));
        assertEquals(" 01 ",df.format(Date.valueOf("2009-1-2")));
        assertEquals(" 01 ",df.format(Date.valueOf("2009-1-3")));
        assertEquals(" 01 ",df.format(Date.valueOf("2009-1-4")));
        
        // 2009 starts on a Thursday, so it has 53 ISO weeks; Monday 2009-12-28 through Sunday
        // 2010-01-03 is week 53 and crosses into 2010.
        assertEquals(" 53 ",df.format(Date.valueOf("2009-12-28")));
        assertEquals(" 53 ",df.format(Date.valueOf("2009-12-29")));
        assertEquals(" 53 ",df.format(Date.valueOf("2009-12-30")));
        assertEquals(" 53 ",df.format(Date.valueOf("2009-12-31")));
        assertEquals(" 53 ",df.format(Date.valueOf("2010-1-1")));
        assertEquals(" 53 ",df.format(Date.valueOf("2010-1-2")));
        assertEquals(" 53 ",df.format(Date.valueOf("2010-1-3")));
        
    }
    
    /* IYYY		(ISO) 4 digit year (ISO standard) */
    public void testFormat_IYYY() throws SyntaxError {
        // IYYY is the year that the ISO week belongs to, which differs from the calendar year for
        // some days near New Year.
        df.setFormatString(" IYYY ");

        assertEquals(" 2006 ",df.format(Date.valueOf("2006-12-28")));
        assertEquals(" 2006 ",df.format(Date.valueOf("2006-12-29")));
        assertEquals(" 2006 ",df.format(Date.valueOf("2006-12-30")));
        assertEquals(" 2006 ",df.format(Date.valueOf("2006-12-31")));
        // 2007-01-01 is a Monday, so the ISO year and the calendar year switch on the same day.
        assertEquals(" 2007 ",df.format(Date.valueOf("2007-1-1")));
        assertEquals(" 2007 ",df.format(Date.valueOf("2007-1-2")));
        assertEquals(" 2007 ",df.format(Date.valueOf("2007-1-3")));
        assertEquals(" 2007 ",df.format(Date.valueOf("2007-1-4")));
        assertEquals(" 2007 ",df.format(Date.valueOf("2007-1-5")));
        assertEquals(" 2007 ",df.format(Date.valueOf("2007-1-6")));
        assertEquals(" 2007 ",df.format(Date.valueOf("2007-1-7")));
        assertEquals(" 2007 ",df.format(Date.valueOf("2007-1-8")));

        assertEquals(" 2007 ",df.format(Date.valueOf("2007-12-28")));
        assertEquals(" 2007 ",df.format(Date.valueOf("2007-12-29")));
        assertEquals(" 2007 ",df.format(Date.valueOf("2007-12-30")));
        // Monday 2007-12-31 starts the week that holds Thursday 2008-01-03, so it already counts
        // as ISO year 2008.
        assertEquals(" 2008 ",df.format(Date.valueOf("2007-12-31")));
        assertEquals(" 2008 ",df.format(Date.valueOf("2008-1-1")));
        assertEquals(" 2008 ",df.format(Date.valueOf("2008-1-2")));
        assertEquals(" 2008 ",df.format(Date.valueOf("2008-1-3")));
        assertEquals(" 2008 ",df.format(Date.valueOf("2008-1-4")));
        assertEquals(" 2008 ",df.format(Date.valueOf("2008-1-5")));
        assertEquals(" 2008 ",df.format(Date.valueOf("2008-1-6")));
        
        assertEquals(" 2008 ",df.format(Date.valueOf("2008-12-28")));
        // Monday 2008-12-29 likewise belongs to ISO year 2009, while Sunday 2008-12-28 just before
        // it stays in 2008.
        assertEquals(" 2009 ",df.format(Date.valueOf("2008-12-29")));
        assertEquals(" 2009 ",df.format(Date.valueOf("2008-12-30")));
        assertEquals(" 2009 ",df.format(Date.valueOf("2008-12-31")));
        assertEquals(" 2009 ",df.format(Date.valueOf("2009-1-1")));
        assertEquals(" 2009 ",df.format(Date.valueOf("2009-1-2")));
        assertEquals(" 2009 ",df.format(Date.valueOf("2009-1-3")));
        assertEquals(" 2009 ",df.format(Date.valueOf("2009-1-4")));

        assertEquals(" 2009 ",df.format(Date.valueOf("2009-12-28")));
        assertEquals(" 2009 ",df.format(Date.valueOf("2009-12-29")));
        assertEquals(" 2009 ",df.format(Date.valueOf("2009-12-30")));
        assertEquals(" 2009 ",df.format(Date.valueOf("2009-12-31")));
        // The reverse case: 2010-01-01 to 2010-01-03 still lie in week 53 of ISO year 2009, and
        // ISO 2010 begins only on Monday 2010-01-04.
        assertEquals(" 2009 ",df.format(Date.valueOf("2010-1-1")));
        assertEquals(" 2009 ",df.format(Date.valueOf("2010-1-2")));
        assertEquals(" 2009 ",df.format(Date.valueOf("2010-1-3")));
        assertEquals(" 2010 ",df.format(Date.valueOf("2010-1-4")));
        
        

        assertEquals(" 2010 ",df.format(Date.valueOf("2010-12-27")));
        assertEquals(" 2010 ",df.format(Date.valueOf("2010-12-28")));
        assertEquals(" 2010 ",df.format(Date.valueOf("2010-12-29")));
        assertEquals(" 2010 ",df.format(Date.valueOf("2010-12-30")));
        assertEquals(" 2010 ",df.format(Date.valueOf("2010-12-31")));
        // Saturday 2011-01-01 and Sunday 2011-01-02 close the last week of ISO year 2010; ISO 2011
        // starts on Monday 2011-01-03.
        assertEquals(" 2010 ",df.format(Date.valueOf("2011-1-1")));
        assertEquals(" 2010 ",df.format(Date.valueOf("2011-1-2")));
        assertEquals(" 2011 ",df.format(Date.valueOf("2011-1-3")));
        
        
        assertEquals(" 2011 ",df.format(Date.valueOf("2011-12-26")));
        assertEquals(" 2011 ",df.format(Date.valueOf("2011-12-27")));
        assertEquals(" 2011 ",df.format(Date.valueOf("2011-12-28")));
        assertEquals(" 2011 ",df.format(Date.valueOf("2011-12-29")));
        assertEquals(" 2011 ",df.format(Date.valueOf("2011-12-30")));
        assertEquals(" 2011 ",df.format(Date.valueOf("2011-12-31")));
        // Sunday 2012-01-01 ends the last week of ISO 2011, and Monday 2012-01-02 opens ISO 2012.
        assertEquals(" 2011 ",df.format(Date.valueOf("2012-1-1")));
        assertEquals(" 2012 ",df.format(Date.valueOf("2012-1-2")));
        assertEquals(" 2012 ",df.format(Date.valueOf("2012-1-3")));
        
        
    }

    
    /*
     * Class under test for void setFormatString(String)
     */
    public void testSetFormatString() throws SyntaxError {
        // Passes only if neither pattern makes setFormatString throw SyntaxError, because a thrown
        // exception fails the test; no output is checked.
        df.setFormatString("YYYY-MM-DD");
        df.setFormatString(" DD.MM.YY:");
    }
    
    public void testFormat_D() throws SyntaxError {
        //day of week, first day of week = sunday
        df.setFormatString("D.D:D,D;D/D\\D");
        // Counting from Sunday as 1, Wednesday 2010-02-03 gives 4. The dates run through Tuesday
        // 2010-02-02 so that all seven values are covered.
        assertEquals("4.4:4,4;4/4\\4",df.format(Date.valueOf("2010-02-03"))); //Wednesday
        df.setFormatString("D.D:D,D;D/D\\D");
        assertEquals("5.5:5,5;5/5\\5",df.format(Date.valueOf("2010-02-04"))); //Thursday
        df.setFormatString("D.D:D,D;D/D\\D");
        assertEquals("6.6:6,6;6/6\\6",df.format(Date.valueOf("2010-02-05"))); //Friday
        df.setFormatString("D.D:D,D;D/D\\D");
        assertEquals("7.7:7,7;7/7\\7",df.format(Date.valueOf("2010-02-06"))); //Saturday
        df.setFormatString("D.D:D,D;D/D\\D");
        assertEquals("1.1:1,1;1/1\\1",df.format(Date.valueOf("2010-02-07"))); //Sunday
        df.setFormatString("D.D:D,D;D/D\\D");
        assertEquals("2.2:2,2;2/2\\2",df.format(Date.valueOf("2010-02-01"))); //Monday
        df.setFormatString("D.D:D,D;D/D\\D");
        assertEquals("3.3:3,3;3/3\\3",df.format(Date.valueOf("2010-02-02"))); //Tuesday
        // Lowercase d is accepted as the same token as D, whether alone or mixed with uppercase in
        // one pattern.
        df.setFormatString("D.d:D,d;D/d\\D");
        assertEquals("4.4:4,4;4/4\\4",df.format(Date.valueOf("2010-02-03")));
        df.setFormatString("d.D:d,D;d/D\\d");
        assertEquals("4.4:4,4;4/4\\4",df.format(Date.valueOf("2010-02-03")));
        df.setFormatString("d.d:d,d;d/d\\d");
        assertEquals("4.4:4,4;4/4\\4",df.format(Date.valueOf("2010-02-03")));
    }
    
    public void testFormat_ID() throws SyntaxError {
        //ISO day of week (first day of week=monday)
        df.setFormatString("ID.ID:ID,ID;ID/ID\\ID");
        // Counting from Monday as 1, Wednesday 2010-02-03 gives 3 and Sunday 2010-02-07 gives 7,
        // whereas D makes Sunday 1.
        assertEquals("3.3:3,3;3/3\\3",df.format(Date.valueOf("2010-02-03"))); //Wednesday
        df.setFormatString("ID.ID:ID,ID;ID/ID\\ID");
        assertEquals("4.4:4,4;4/4\\4",df.format(Date.valueOf("2010-02-04"))); //Thursday
        df.setFormatString("ID.ID:ID,ID;ID/ID\\ID");
        assertEquals("5.5:5,5;5/5\\5",df.format(Date.valueOf("2010-02-05"))); //Friday
        df.setFormatString("ID.ID:ID,ID;ID/ID\\ID");
        assertEquals("6.6:6,6;6/6\\6",df.format(Date.valueOf("2010-02-06"))); //Saturday
        df.setFormatString("ID.ID:ID,ID;ID/ID\\ID");
        assertEquals("7.7:7,7;7/7\\7",df.format(Date.valueOf("2010-02-07"))); //Sunday
        df.setFormatString("ID.ID:ID,ID;ID/ID\\ID");
        assertEquals("1.1:1,1;1/1\\1",df.format(Date.valueOf("2010-02-08"))); //Monday
        df.setFormatString("ID.ID:ID,ID;ID/ID\\ID");
        assertEquals("2.2:2,2;2/2\\2",df.format(Date.valueOf("2010-02-09"))); //Tuesday
        // Both letters of ID are matched without regard to case: every mix of upper and lower
        // case, even within one pattern, must give the same digit.
        df.setFormatString("id.id:id,id;id/id\\id");
        assertEquals("3.3:3,3;3/3\\3",df.format(Date.valueOf("2010-02-03"))); 
        df.setFormatString("Id.Id:Id,Id;Id/Id\\Id");
        assertEquals("3.3:3,3;3/3\\3",df.format(Date.valueOf("2010-02-03"))); 
        df.setFormatString("iD.iD:iD,iD;iD/iD\\iD");
        assertEquals("3.3:3,3;3/3\\3",df.format(Date.valueOf("2010-02-03"))); 
        df.setFormatString("ID.Id:iD,id;ID/Id\\iD");
        assertEquals("3.3:3,3;3/3\\3",df.format(Date.valueOf("2010-02-03"))); 
    }

    
    
}

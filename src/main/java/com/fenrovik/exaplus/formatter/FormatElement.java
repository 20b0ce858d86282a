/*
 * Turns one date or time field of a Calendar, plus the nanoseconds of a Timestamp, into text, with
 * one constant per format element, and each constant appends its text to a shared StringBuilder
 * through appendTo. Numbers are zero-padded to a fixed width by appendInt, which throws when the
 * value has more digits than that width. Month and weekday names come from DateFormatSymbols for
 * the given locale, and getLength reports the widest name so that callers can plan column widths.
 * IYYY and IW set minimal days in first week to 4 on the calendar they receive, so later elements
 * that read the same calendar see that setting.
 */
package com.fenrovik.exaplus.formatter;

import com.fenrovik.exaplus.multilang.I18nHandler;

import java.sql.Timestamp;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/** Date-Element (MI, SS, DD, etc.) */
public enum FormatElement {
	/** Jahr, 4-stellig */
	YYYY(4) {
		@Override
		public void appendTo( StringBuilder builder, Locale locale1, Calendar calendar, Timestamp timestamp ) {
			// Width 4 comes from the constructor, so a year of 10000 or more makes appendInt
			// throw.
			appendInt(builder, calendar.get(Calendar.YEAR), 4);
		}
	},
	
	/** ISO-Jahreszahl, 4-stellig (ISO Week Year).
	 * Depends on calendar.setMinimalDaysInFirstWeek(), which is set to 4 here.
	 * */
	IYYY(4) {
		@Override
		public void appendTo( StringBuilder builder, Locale locale1, Calendar calendar, Timestamp timestamp ) {
			// Days 4 to 362 always fall in the calendar year itself, so the week rule is only
			// checked near the year's edges.
			int day_of_year = calendar.get(Calendar.DAY_OF_YEAR);
			if ( day_of_year>3 && day_of_year<363 ) {
				appendInt(builder, calendar.get(Calendar.YEAR), 4);
			} else {
				// This changes the caller's calendar, not a copy, and the setting stays for any
				// element formatted with it afterwards.
				calendar.setMinimalDaysInFirstWeek(4);
				if ( day_of_year<=3 ) {
					// Among the first three days, a week number above 1 (for example 53) means the
					// day belongs to the last week of the year before, so YEAR-1 is printed.
					if ( calendar.get(Calendar.WEEK_OF_YEAR)>1 ) {
						appendInt(builder, calendar.get(Calendar.YEAR)-1, 4);
					} else {
						appendInt(builder, calendar.get(Calendar.YEAR), 4);
					}
				} else {
					// Among the last days, a small week number means the day already counts as
					// week 1 of the next year, so YEAR+1 is printed.
					if ( calendar.get(Calendar.WEEK_OF_YEAR)<10 ) {
						appendInt(builder, calendar.get(Calendar.YEAR)+1, 4);
					} else {
						appendInt(builder, calendar.get(Calendar.YEAR), 4);
					}
				}
			}
		}
	},
	
	/** Jahr, 2-stellig */
	YY {
		@Override
		public void appendTo( StringBuilder builder, Locale locale1, Calendar calendar, Timestamp timestamp ) {
			int year = calendar.get(Calendar.YEAR);
			// For example, 2005 becomes 5 and prints as "05", and 1999 becomes 99.
			if (year >= 2000) {
				year-=2000;
			} else {
				year-=1900;
			}
			if (year < 10) {
				builder.append('0');
			}
			builder.append(year);
		}
	},
	
	/** Quartal 1-4 */
	Q {
		@Override
		public int getLength( Locale locale1 ) {
			return 1;
		}
		
		@Override
		public void appendTo( StringBuilder builder, Locale locale1, Calendar calendar, Timestamp timestamp ) {
			// MONTH is 0-based, so March (2) gives 2/3+1 = 1 and December (11) gives 11/3+1 = 4.
			builder.append(calendar.get(Calendar.MONTH) / 3 + 1);
		}
	},

	/** MM: Monat als Zahl, 01-12 */
	MM {
		@Override
		public void appendTo( StringBuilder builder, Locale locale1, Calendar calendar, Timestamp timestamp ) {
			appendInt(builder, calendar.get(Calendar.MONTH) + 1, 2);
		}
	},
	
	/** Mon, mon, MON: Monatskürzel, e.g. Nov
	 * */
	Mon {
		// Caches, per locale, the length of the longest short month name, so the twelve names are
		// measured only once per locale; mon and MON read this cache too.
		Map<Locale, Integer> lens  = new LinkedHashMap<Locale, Integer>();
		
		@Override
		public int getLength( Locale locale1 ) {
			Integer lx = lens.get(locale1);
			if ( lx != null ) {
				return lx;
			}
			
			lx = 0;
			
			DateFormatSymbols dfs = this.getDfs(locale1);
			for (int i=0;i<12;i++) {
				lx = Math.max(dfs.getShortMonths()[i].length(), lx);
			}
			
			lens.put(locale1, lx);
			
			return lx;
		}
		
		@Override
		public void appendTo( StringBuilder builder, Locale locale1, Calendar calendar, Timestamp timestamp ) {
			int month = calendar.get(Calendar.MONTH); // 0-based
			
			// The 0-based Calendar.MONTH indexes the short-month array directly; the short name is
			// not padded, unlike the full name in Month.
			String monTxt = getDfs(locale1).getShortMonths()[month];
			builder.append(monTxt);
		}
	},
	
	/** Mon, mon, MON: Monatskürzel, e.g. nov
	 * */
	mon {
		@Override
		public int getLength( Locale locale1 ) {
			return Mon.getLength(locale1);
		}
		
		@Override
		public void appendTo( StringBuilder builder, Locale locale1, Calendar calendar, Timestamp timestamp ) {
			int month = calendar.get(Calendar.MONTH); // 0-based
			
			String monTxt = getDfs(locale1).getShortMonths()[month];
			builder.append(monTxt.toLowerCase(locale1));
		}
	},
	
	/** Mon, mon, MON: Monatskürzel, e.g. NOV
	 * */
	MON {
		@Override
		public int getLength( Locale locale1 ) {
			return Mon.getLength(locale1);
		}
		
		@Override
		public void appendTo( StringBuilder builder, Locale locale1, Calendar calendar, Timestamp timestamp ) {
			int month = calendar.get(Calendar.MONTH); // 0-based
			
			String monTxt = getDfs(locale1).getShortMonths()[month];
			builder.append(monTxt.toUpperCase(locale1));
		}
	},
	
	/** MONTH, Month, month, e.g. November */
	Month {
		// Caches, per locale, the longest full month name; month and MONTH delegate to it.
		Map<Locale, Integer> lens  = new LinkedHashMap<Locale, Integer>();
		
		@Override
		public int getLength( Locale locale1 ) {
			Integer lx = lens.get(locale1);
			if ( lx != null ) {
				return lx;
			}
			
			lx = 0;
			
			DateFormatSymbols dfs = this.getDfs(locale1);
			for (int i=0;i<12;i++) {
				lx = Math.max(dfs.getMonths()[i].length(), lx);
			}
			
			lens.put(locale1, lx);
			
			return lx;
		}
		
		@Override
		public void appendTo( StringBuilder builder, Locale locale1, Calendar calendar, Timestamp timestamp ) {
			int month = calendar.get(Calendar.MONTH); // 0-based
			
			String monTxt = this.getDfs(locale1).getMonths()[month];
			builder.append(monTxt);
			// Pads with spaces up to the longest month name, so every month takes the same width:
			// if the longest name has 9 characters, a 3-character name gets 6 spaces.
			for (int i=monTxt.length();i<this.getLength(locale1);i++) {
				builder.append(' ');
			}
		}
	},
	
	/** MONTH, Month, month, e.g. November */
	month {
		@Override
		public int getLength( Locale locale1 ) {
			return Month.getLength(locale1);
		}
		
		@Override
		public void appendTo( StringBuilder builder, Locale locale1, Calendar calendar, Timestamp timestamp ) {
			int month = calendar.get(Calendar.MONTH); // 0-based
			
			String monTxt = this.getDfs(locale1).getMonths()[month];
			// The padding count uses the length of the name before case conversion, so the width
			// matches Month.getLength.
			builder.append(monTxt.toLowerCase());
			for (int i=monTxt.length();i<this.getLength(locale1);i++) {
				builder.append(' ');
			}
		}
	},
	
	/** MONTH, Month, month, e.g. November */
	MONTH {
		@Override
		public int getLength( Locale locale1 ) {
			return Month.getLength(locale1);
		}
		
		@Override
		public void appendTo( StringBuilder builder, Locale locale1, Calendar calendar, Timestamp timestamp ) {
			int month = calendar.get(Calendar.MONTH); // 0-based
			
			String monTxt = this.getDfs(locale1).getMonths()[month];
			builder.append(monTxt.toUpperCase());
			for (int i=monTxt.length();i<this.getLength(locale1);i++) {
				builder.append(' ');
			}
		}
	},
	
	/** DDD: Tag als Zahl im Jahr, 001-366 */
	DDD(3) {
		@Override
		public void appendTo( StringBuilder builder, Locale locale1, Calendar calendar, Timestamp timestamp ) {
			appendInt(builder, calendar.get(Calendar.DAY_OF_YEAR), 3);
		}
	},

	/** DD: Tag im Monat, e.g. 01, 10 */
	DD {
		@Override
		public void appendTo( StringBuilder builder, Locale locale1, Calendar calendar, Timestamp timestamp ) {
			appendInt(builder, calendar.get(Calendar.DAY_OF_MONTH), 2);
		}
	},
	
	/** Dy, dy, DY: Wochentagkürzel
	 * */
	Dy {
		// Caches, per locale, the length of the longest short weekday name; dy and DY use the same
		// value.
		Map<Locale, Integer> lens  = new LinkedHashMap<Locale, Integer>();
		
		@Override
		public int getLength( Locale locale1 ) {
			Integer lx = lens.get(locale1);
			if ( lx != null ) {
				return lx;
			}
			
			lx = 0;
			
			DateFormatSymbols dfs = this.getDfs(locale1);
			// DateFormatSymbols weekday arrays are indexed by Calendar.DAY_OF_WEEK, 1 to 7, so
			// index 0 is skipped.
			for (int i=1;i<=7;i++) {
				lx = Math.max(dfs.getShortWeekdays()[i].length(), lx);
			}
			lens.put(locale1, lx);
			
			return lx;
		}
		
		@Override
		public void appendTo( StringBuilder builder, Locale locale1, Calendar calendar, Timestamp timestamp ) {
			int day = calendar.get(Calendar.DAY_OF_WEEK); // Mo=2, Tu=3, ... So=1
			
			// DAY_OF_WEEK indexes the short-weekday array without an offset, and the result is not
			// padded.
			String monTxt = this.getDfs(locale1).getShortWeekdays()[day];
			builder.append(monTxt);
		}
	},
	/** Dy, dy, DY: Wochentagkürzel
	 * */
	dy {
		@Override
		public int getLength( Locale locale1 ) {
			return Dy.getLength(locale1);
		}
		
		@Override
		public void appendTo( StringBuilder builder, Locale locale1, Calendar calendar, Timestamp timestamp ) {
			int day = calendar.get(Calendar.DAY_OF_WEEK); // Mo=2, Tu=3, ... So=1
			
			String monTxt = this.getDfs(locale1).getShortWeekdays()[day];
			builder.append(monTxt.toLowerCase());
		}
	},
	/** Dy, dy, DY: Wochentagkürzel
	 * */
	DY {
		@Override
		public int getLength( Locale locale1 ) {
			return Dy.getLength(locale1);
		}
		
		@Override
		public void appendTo( StringBuilder builder, Locale locale1, Calendar calendar, Timestamp timestamp ) {
			int day = calendar.get(Calendar.DAY_OF_WEEK); // Mo=2, Tu=3, ... So=1
			
			String monTxt = this.getDfs(locale1).getShortWeekdays()[day];
			builder.append(monTxt.toUpperCase());
		}
	},
	
	/** DAY, Day, day, e.g. Montag */
	Day {
		// Caches, per locale, the longest full weekday name; day and DAY delegate to it for
		// padding.
		Map<Locale, Integer> lens  = new LinkedHashMap<Locale, Integer>();
		
		@Override
		public int getLength( Locale locale1 ) {
			Integer lx = lens.get(locale1);
			if ( lx != null ) {
				return lx;
			}
			
			lx = 0;
			
			DateFormatSymbols dfs = this.getDfs(locale1);
			for (int i=1;i<=7;i++) {
				lx = Math.max(dfs.getWeekdays()[i].length(), lx);
			}
			
			lens.put(locale1, lx);
			
			return lx;
		}
		
		@Override
		public void appendTo( StringBuilder builder, Locale locale1, Calendar calendar, Timestamp timestamp ) {
			int day = calendar.get(Calendar.DAY_OF_WEEK); // Mo=2, Tu=3, ... So=1
			
			String monTxt = this.getDfs(locale1).getWeekdays()[day];
			builder.append(monTxt);
			// Pads with spaces so all weekday names line up to the cached maximum width.
			for (int i=monTxt.length();i<getLength(locale1);i++) {
				builder.append(' ');
			}
		}
	},
	
	/** DAY, Day, day, e.g. montag */
	day {
		@Override
		public int getLength( Locale locale1 ) {
			return Day.getLength(locale1);
		}
		
		@Override
		public void appendTo( StringBuilder builder, Locale locale1, Calendar calendar, Timestamp timestamp ) {
			int day = calendar.get(Calendar.DAY_OF_WEEK); // Mo=2, Tu=3, ... So=1
			
			String monTxt = this.getDfs(locale1).getWeekdays()[day];
			builder.append(monTxt.toLowerCase());
			for (int i=monTxt.length();i<this.getLength(locale1);i++) {
				builder.append(' ');
			}
		}
	},
	
	/** DAY, Day, day, e.g. MONTAG */
	DAY {
		@Override
		public int getLength( Locale locale1 ) {
			return Day.getLength(locale1);
		}
		
		@Override
		public void appendTo( StringBuilder builder, Locale locale1, Calendar calendar, Timestamp timestamp ) {
			int day = calendar.get(Calendar.DAY_OF_WEEK); // Mo=2, Tu=3, ... So=1
			
			String monTxt = this.getDfs(locale1).getWeekdays()[day];
			builder.append(monTxt.toUpperCase());
			for (int i=monTxt.length();i<this.getLength(locale1);i++) {
				builder.append(' ');
			}
		}
	},

	/** Tag der Woche (1=Sonntag, 7=Samstag) */
	D {
		@Override
		public void appendTo( StringBuilder builder, Locale locale1, Calendar calendar, Timestamp timestamp ) {
			int day = calendar.get(Calendar.DAY_OF_WEEK); // Mo=2, Tu=3, ... So=1
			// _D maps DAY_OF_WEEK to its own digit, for example Sunday (1) gives '1' and Saturday
			// (7) gives '7'.
			builder.append(_D[day]);
		}
		
		@Override
		public int getLength( Locale locale1 ) {
			return 1;
		}
	},
	
	/** ISO-Tag der Woche (1=Montag, 7=Sonntag) */
	ID {
		@Override
		public void appendTo( StringBuilder builder, Locale locale1, Calendar calendar, Timestamp timestamp ) {
			int day = calendar.get(Calendar.DAY_OF_WEEK); // Mo=2, Tu=3, ... So=1
			// _ID shifts to Monday-first numbering, for example Monday (2) gives '1' and Sunday
			// (1) gives '7'.
			builder.append(_ID[day]);
		}
		
		@Override
		public int getLength( Locale locale1 ) {
			return 1;
		}
	},
	
	
	/** IW: ISO Woche */
	IW {
		@Override
		public void appendTo( StringBuilder builder, Locale locale1, Calendar calendar, Timestamp timestamp ) {
			// With at least four days needed in the first week, WEEK_OF_YEAR follows the ISO rule
			// for which week counts as week 1.
			calendar.setMinimalDaysInFirstWeek(4);
			
			appendInt(builder, calendar.get(Calendar.WEEK_OF_YEAR), 2);
		}
	},
	
	/** WW: Woche im Jahr */
	WW {
		@Override
		public void appendTo( StringBuilder builder, Locale locale1, Calendar calendar, Timestamp timestamp ) {
			// Counts 7-day blocks from 1 January: days 1 to 7 give 01, day 8 gives 02, and day 366
			// gives 53.
			appendInt(builder, (calendar.get(Calendar.DAY_OF_YEAR)-1)/7+1, 2);
		}
	},
	
	/** Minuten 00-59 */
	MI(false) {
		@Override
		public void appendTo( StringBuilder builder, Locale locale1, Calendar calendar, Timestamp timestamp ) {
			appendInt(builder, calendar.get(Calendar.MINUTE), 2);
		}
	},
	
	/** Sekunden 00-59 */
	SS(false) {
		@Override
		public void appendTo( StringBuilder builder, Locale locale1, Calendar calendar, Timestamp timestamp ) {
			appendInt(builder, calendar.get(Calendar.SECOND), 2);
		}
	},
	
	/** HH: Stunde als Zahl */
	HH(false) {
		@Override
		public void appendTo( StringBuilder builder, Locale locale1, Calendar calendar, Timestamp timestamp ) {
			appendInt(builder, calendar.get(Calendar.HOUR_OF_DAY), 2);
		}
	},

	/** HH24: Stunde als Zahl im 24h-Format */
	HH24(false) {
		@Override
		public void appendTo( StringBuilder builder, Locale locale1, Calendar calendar, Timestamp timestamp ) {
			// Prints the same value as HH, HOUR_OF_DAY from 0 to 23.
			appendInt(builder, calendar.get(Calendar.HOUR_OF_DAY), 2);
		}
	},

	/** FFn: Sub-Sekunden, 'n' Stellen genau (0: keine, 9: maximal) */
	FF0(false, 0) {
		@Override
		public void appendTo( StringBuilder builder, Locale locale1, Calendar calendar, Timestamp timestamp ) {
		}
	},
	
	/** FFn: Sub-Sekunden, 'n' Stellen genau (1: zehntel Sekunden, ..., 9: nanosekunden) */
	FF1(false, 1) {
		@Override
		public void appendTo( StringBuilder builder, Locale locale1, Calendar calendar, Timestamp timestamp ) {
			// Keeps the first digit of the nanoseconds: 123456789 / 100000000 = 1.
			appendInt(builder, timestamp.getNanos() / 100000000, 1);
		}
	},
	/** FFn: Sub-Sekunden, 'n' Stellen genau (1: zehntel Sekunden, ..., 9: nanosekunden) */
	FF2(false, 2) {
		@Override
		public void appendTo( StringBuilder builder, Locale locale1, Calendar calendar, Timestamp timestamp ) {
			appendInt(builder, timestamp.getNanos() / 10000000, 2);
		}
	},
	/** FFn: Sub-Sekunden, 'n' Stellen genau (1: zehntel Sekunden, ..., 9: nanosekunden) */
	FF3(false, 3) {
		@Override
		public void appendTo( StringBuilder builder, Locale locale1, Calendar calendar, Timestamp timestamp ) {
			// Keeps milliseconds: 123456789 / 1000000 = 123, and 5000000 gives 5, which is padded
			// to "005".
			appendInt(builder, timestamp.getNanos() / 1000000, 3);
		}
	},
	/** FFn: Sub-Sekunden, 'n' Stellen genau (1: zehntel Sekunden, ..., 9: nanosekunden) */
	FF4(false, 4) {
		@Override
		public void appendTo( StringBuilder builder, Locale locale1, Calendar calendar, Timestamp timestamp ) {
			appendInt(builder, timestamp.getNanos() / 100000, 4);
		}
	},
	/** FFn: Sub-Sekunden, 'n' Stellen genau (1: zehntel Sekunden, ..., 9: nanosekunden) */
	FF5(false, 5) {
		@Override
		public void appendTo( StringBuilder builder, Locale locale1, Calendar calendar, Timestamp timestamp ) {
			appendInt(builder, timestamp.getNanos() / 10000, 5);
		}
	},
	/** FFn: Sub-Sekunden, 'n' Stellen genau (1: zehntel Sekunden, ..., 9: nanosekunden) */
	FF6(false, 6) {
		@Override
		public void appendTo( StringBuilder builder, Locale locale1, Calendar calendar, Timestamp timestamp ) {
			appendInt(builder, timestamp.getNanos() / 1000, 6);
		}
	},
	/** FFn: Sub-Sekunden, 'n' Stellen genau (1: zehntel Sekunden, ..., 9: nanosekunden) */
	FF7(false, 7) {
		@Override
		public void appendTo( StringBuilder builder, Locale locale1, Calendar calendar, Timestamp timestamp ) {
			appendInt(builder, timestamp.getNanos() / 100, 7);
		}
	},
	/** FFn: Sub-Sekunden, 'n' Stellen genau (1: zehntel Sekunden, ..., 9: nanosekunden) */
	FF8(false, 8) {
		@Override
		public void appendTo( StringBuilder builder, Locale locale1, Calendar calendar, Timestamp timestamp ) {
			appendInt(builder, timestamp.getNanos() / 10, 8);
		}
	},
	/** FFn: Sub-Sekunden, 'n' Stellen genau (1: zehntel Sekunden, ..., 9: nanosekunden) */
	FF9(false, 9) {
		@Override
		public void appendTo( StringBuilder builder, Locale locale1, Calendar calendar, Timestamp timestamp ) {
			// getNanos stays below one billion, so the result never has more than 9 digits and
			// appendInt does not throw here.
			appendInt(builder, timestamp.getNanos(), 9);
		}
	},

	;
	/**
	 * Both tables are indexed by DAY_OF_WEEK, 1 to 7; index 0 is never reached from a valid
	 * calendar.
	 */
	static final char[] _D = {'X', '1', '2', '3', '4', '5', '6', '7'};
	static final char[] _ID = {'X', '7', '1', '2', '3', '4', '5', '6'};

	/**
	 * False only for the time-of-day and fraction elements (MI, SS, HH, HH24, FF0 to FF9).
	 */
	private final boolean dateElement;
	/**
	 * Fixed output width that getLength returns unless a constant overrides it.
	 */
	private final int length;

	public abstract void appendTo(StringBuilder builder, Locale locale1, Calendar calendar, Timestamp timestamp);

	/**
	 * Builds a new symbol set for the locale on each call, with no caching here.
	 */
	protected DateFormatSymbols getDfs( Locale locale1 ) {
		return new DateFormatSymbols(locale1);
	}
	
	/**
	 * Name elements override this with their widest name for the locale, and Q, D and ID return 1.
	 */
	public int getLength(Locale locale1) {
		return length;
	}
	
	protected void appendInt(StringBuilder builder, int value, int place) {
		// Counts digits through log10, for example 7 gives 1 and 2024 gives 4; 0 is special-cased
		// because log10(0) is not finite, and a negative value adds one for the sign.
		int length = (value == 0) ? 1 : (int) Math.floor(Math.log10(Math.abs(value)))+1;
		if (value < 0) {
			length++;
		}
		// Throws instead of truncating: appendInt(12345, 4) fails, while appendInt(7, 2) gives
		// "07".
		if ( length>place ) {
			throw new NumberFormatException( I18nHandler.i18n.tr("Number is larger than the available space.") );
		}

		for (int i=length; i<place; i++) {
			builder.append('0');
		}
		builder.append(value);
	}


	public boolean isDateElement() {
		return dateElement;
	}

	/**
	 * The default is a date element of width 2, which most constants use.
	 */
	private FormatElement() {
		this(true, 2);
	}
	
	private FormatElement(int l) {
		this(true, l);
	}
	
	/**
	 * Used by MI, SS, HH and HH24 to mark them as time elements while keeping width 2.
	 */
	private FormatElement(boolean isDateElement) {
		this(isDateElement, 2);
	}
	
	/**
	 * Used directly by FF0 to FF9, whose width equals the number of fractional digits.
	 */
	private FormatElement(boolean isDateElement, int l) {
		this.dateElement = isDateElement;
		this.length = l;
	}

}

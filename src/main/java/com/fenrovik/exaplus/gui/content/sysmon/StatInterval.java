/*
 * Names the aggregation levels of the statistics tables. Each level maps to the JFreeChart time
 * period, time column and allowed durations used with it. value becomes the table-name suffix, and
 * getPossibleDurationsForType picks which StatDuration choices fit each level.
 */
package com.fenrovik.exaplus.gui.content.sysmon;

import java.util.Date;

import org.jfree.data.time.Day;
import org.jfree.data.time.Hour;
import org.jfree.data.time.Minute;
import org.jfree.data.time.Month;
import org.jfree.data.time.RegularTimePeriod;

public enum StatInterval implements IComboLabel{
		MONTHLY("MONTHLY","Monthly"),
		DAILY("DAILY", "Daily"),
		HOURLY("HOURLY","Hourly"),
		LASTDAY("LAST_DAY","Last Day");
		
		private final String value;
		private final String label;
		
		StatInterval(String value, String label){
			this.value = value;
			this.label = label;
		}
		
		public String getValue(){
			return value;
		}
		
		@Override
		public String toString(){
			return getValue();
		}
		
		@Override
		public String getLabel(){
			return label;
		}
		
		/**
		 * Gives the period that contains the current time at this level's granularity. LASTDAY
		 * uses minutes, matching the minute truncation StatCriterion applies to USAGE over
		 * LASTDAY.
		 */
		public RegularTimePeriod getTimePeriodForNow(){
			switch(this){
			case MONTHLY: return new Month();
			case LASTDAY: return new Minute();
			case DAILY: return new Day();
			case HOURLY: return new Hour();
			}
			
			return new Hour();
		}
		
		/**
		 * Same mapping as getTimePeriodForNow, but for a given date, e.g. HOURLY turns 14:37 into
		 * the 14:00 to 15:00 hour.
		 */
		public RegularTimePeriod getTimeSeriesTimePeriod(Date date){
			switch(this){
			case MONTHLY: return new Month(date);
			case LASTDAY: return new Minute(date);
			case DAILY: return new Day(date);
			case HOURLY: return new Hour(date);
			}
			
			return new Minute(date);
		}
		
		/**
		 * The column depends only on the interval: LASTDAY reads measure_time and every other
		 * level reads interval_start.
		 */
		public String getTimeColumnNameForType(StatType t){
			switch(this){
			case LASTDAY: return "measure_time";
			default: return "interval_start";
			}
		}
		
		/**
		 * For MONITOR and USAGE, LASTDAY offers windows from 30 minutes to 12 hours; for any other
		 * type it offers the 6 to 24 hour list. Every other level returns its own list whatever
		 * the type, e.g. DAILY gives one week up to six months.
		 */
		public StatDuration[] getPossibleDurationsForType(StatType t){
			if(this == LASTDAY){
				if(t == StatType.MONITOR){
					return MonitorLastDayDurations;
				}else if(t== StatType.USAGE){
					return UsageLastDayDurations;
				}
			}
			
			switch(this){
			case MONTHLY: return MonthlyDurations;
			case DAILY: return DailyDruations;
			case HOURLY: return HourlyDurations;
			}
			
			return LastDayDurations;
		}
		
		/**
		 * These arrays are returned as they are, not copied, so callers must not write into them.
		 */
		private static StatDuration[] MonthlyDurations = new StatDuration[]{
			
			StatDuration.LAST6MONTH,StatDuration.LASTYEAR,StatDuration.LAST2YEAR
		};
		
		private static StatDuration[] LastDayDurations = new StatDuration[] {
			StatDuration.LAST6HOUR, StatDuration.LAST12HOUR, StatDuration.LASTDAY
		};
		
		private static StatDuration[] UsageLastDayDurations = new StatDuration[]{
			StatDuration.LAST30MIN, StatDuration.LASTHOUR, StatDuration.LAST2HOUR,StatDuration.LAST6HOUR,StatDuration.LAST12HOUR
		};
		
		private static StatDuration[] MonitorLastDayDurations = new StatDuration[]{
			StatDuration.LAST30MIN, StatDuration.LASTHOUR, StatDuration.LAST2HOUR,StatDuration.LAST6HOUR,StatDuration.LAST12HOUR
		};
		
		private static StatDuration[] DailyDruations = new StatDuration[]{
			StatDuration.LASTWEEK,StatDuration.LAST2WEEK,StatDuration.LASTMONTH,StatDuration.LAST2MONTH,StatDuration.LAST3MONTH,StatDuration.LAST6MONTH
		};
		
		private static StatDuration[] HourlyDurations = new StatDuration[]{
			StatDuration.LASTDAY,StatDuration.LAST2DAY,StatDuration.LAST3DAY,StatDuration.LASTWEEK,StatDuration.LAST2WEEK,StatDuration.LASTMONTH
		};
	};

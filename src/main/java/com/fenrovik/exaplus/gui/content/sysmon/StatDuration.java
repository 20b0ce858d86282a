/*
 * Lists the time windows a statistics chart can cover, each with a display label and a
 * WHERE-clause fragment. String.format fills the fragment's %s with the time column name, e.g.
 * LASTHOUR with measure_time gives " hours_between(systimestamp, measure_time) < 1 ".
 */
package com.fenrovik.exaplus.gui.content.sysmon;

public enum StatDuration implements IComboLabel{
		LAST10MIN("Last 10 minutes", " minutes_between(systimestamp, %s) < 10 "),
		LAST15MIN("Last 15 minutes", " minutes_between(systimestamp, %s) < 15 "),
		LAST30MIN("Last 30 minutes", " minutes_between(systimestamp, %s) < 30 "),
		LASTHOUR("Last hour", " hours_between(systimestamp, %s) < 1 "),
		LAST2HOUR("Last 2 hours", " hours_between(systimestamp, %s) < 2 "),
		LAST6HOUR("Last 6 hours", " hours_between(systimestamp, %s) < 6 "),
		LAST12HOUR("Last 12 hours", " hours_between(systimestamp, %s) < 12 "),
		LAST24HOUR("Last 24 hours", " hours_between(systimestamp, %s) < 24 "),
		LASTDAY("Last day", " days_between(systimestamp, %s) < 1 "),
		LAST2DAY("Last 2 days", " days_between(systimestamp, %s) < 2 "),
		LAST3DAY("Last 3 days", " days_between(systimestamp, %s) < 3 "),
		LASTWEEK("Last week", " days_between(systimestamp, %s) < 7 "),
		LAST2WEEK("Last 2 weeks", " days_between(systimestamp, %s) < 14 "),
		/**
		 * Month-based entries count whole months from months_between, so LASTYEAR is written as
		 * fewer than 12 months.
		 */
		LASTMONTH("Last month", " months_between(systimestamp, %s) < 1 "),
		LAST2MONTH("Last 2 months", " months_between(systimestamp, %s) < 2 "),
		LAST3MONTH("Last 3 months", " months_between(systimestamp, %s) < 3 "),
		LAST6MONTH("Last 6 months", " months_between(systimestamp, %s) < 6 "),
		LASTYEAR("Last year"," months_between(systimestamp, %s) < 12 "),
		LAST2YEAR("Last 2 years", " months_between(systimestamp, %s) < 24 "),
		LAST3YEAR("Last 3 years", " months_between(systimestamp, %s) < 36 "),
		/**
		 * UNLIMITED has no %s, so String.format returns the blank unchanged and ignores the column
		 * argument.
		 */
		UNLIMITED("Unlimited", " ");
		
		
		
		private String label;
		
		private String queryCondition;
		
		
		StatDuration(String enumLabel,String queryCondition){
			this.label = enumLabel;
			this.queryCondition = queryCondition;
			
		}
		
		public String getLabel(){
			return label;
		}
		
		/**
		 * Returns the format pattern rather than finished SQL; callers pass it through
		 * String.format with one column name.
		 */
		public String getQueryConditionFormat(){
			return queryCondition;
		}
	};

/*
 * Lists the statistics table families, each with its table name, display label, schema name and
 * the intervals it can be split into.
 */
package com.fenrovik.exaplus.gui.content.sysmon;

public enum StatType implements IComboLabel{
		USAGE("USAGE", "Usage", new StatInterval[]{StatInterval.LASTDAY,StatInterval.HOURLY,StatInterval.DAILY,StatInterval.MONTHLY}, "EXA_STATISTICS"),
		MONITOR("MONITOR", "Monitor" ,new StatInterval[]{StatInterval.LASTDAY,StatInterval.HOURLY,StatInterval.DAILY,StatInterval.MONTHLY}, "EXA_STATISTICS"),
		DBSIZE("DB_SIZE", "DB Size" ,new StatInterval[]{StatInterval.LASTDAY,StatInterval.HOURLY,StatInterval.DAILY,StatInterval.MONTHLY}, "EXA_STATISTICS");
		
		private final String value;
		private final String label;
		private final String databaseName;
		
		private final StatInterval[] availableIntervals;
		
		private static final String STATISTICS = "EXA_STATISTICS";
		private static final String prefix = "EXA_";
		
		private static final StatType[] availableTypes = new StatType[]{
			
			StatType.USAGE,StatType.MONITOR, StatType.DBSIZE
		};
		
		public final boolean hasInterval;
		
		StatType(String value, String label,StatInterval[] availableIntervals,String databaseName){
			// The stored value gets the EXA_ prefix, so USAGE yields EXA_USAGE and DBSIZE yields
			// EXA_DB_SIZE; StatCriterion uses it as the base of table names.
			this.value = prefix + value;
			this.label = label;
			this.databaseName = databaseName;
			this.availableIntervals = availableIntervals;
			// hasInterval is true only for a non-empty array, so a null array is allowed and marks
			// a type whose criteria leave the interval out of their key.
			this.hasInterval = ((this.availableIntervals != null) && (this.availableIntervals.length >0));
		}
		
		@Override
		public String toString(){
			return getValue();
		}
		
		public String getDatabaseName(){
			return databaseName;
		}
		
		public String getValue(){
			return value;
		}
		
		@Override
		public String getLabel(){
			return label;
		}
		
		/**
		 * Returns the array itself, not a copy.
		 */
		public StatInterval[] getAvailableIntervals(){
			return availableIntervals;
		}
		
		public static StatType[] availableStatTypes(){
			return availableTypes;
		}
	};

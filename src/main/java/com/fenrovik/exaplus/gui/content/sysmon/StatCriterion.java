/*
 * Describes one statistics query by type, optional interval, duration and column group, and keeps
 * one shared instance for each distinct combination. createCriterion builds a representation
 * string from the parts and returns the first criterion stored under it. getEXASQLQuery generates
 * the SELECT for that string once and caches it under the same key.
 */
package com.fenrovik.exaplus.gui.content.sysmon;

import java.util.HashMap;

public class StatCriterion {
	
	private StatDataGroup cg;
	private StatInterval i;
	private StatType t;
	private StatDuration d;
	private final String representation;
	
	private static HashMap<String,StatCriterion> map = new HashMap<String, StatCriterion>();
	
	private static HashMap<String,String> queryMap = new HashMap<String, String>();
	
	/**
	 * A fresh object is always built so its key can be computed; if that key is already stored,
	 * the older instance is returned. Example: USAGE, HOURLY, LASTHOUR and columns b, a give
	 * "EXA_USAGE_HOURLY:a+b:LASTHOUR".
	 */
	public static StatCriterion createCriterion(StatType t,StatInterval i,StatDuration d,StatDataGroup cg){
		StatCriterion cc = new StatCriterion(t,i,d,cg);
		
		if(map.get(cc.representation) == null) {
			map.put(cc.representation, cc);	
		}

		
		return map.get(cc.representation);
		
	}
	
	private StatCriterion(StatType t,StatInterval i,StatDuration d,StatDataGroup cg){
		this.cg = cg;
		this.i = i;
		this.t = t;
		this.d = d;
		
		// Without an interval the key drops that part, e.g. "EXA_USAGE:a+b:LASTHOUR"; type, group
		// and duration must be non-null.
		if(!hasInterval()) {
			representation = this.t.getValue() + ":" + this.cg.getColumnNamesCombined() + ":" + this.d.toString();
		}else {
			representation = this.t.getValue() + "_" + this.i.getValue() + ":" + this.cg.getColumnNamesCombined() + ":" + this.d.toString();
		}
		
		
	}
	
	public boolean hasInterval() {
		return ((i != null) && t.hasInterval);
	}
	
	/**
	 * 
	 * @return the StatDataGroup it self
	 */
	public StatDataGroup getGroup(){
		return cg;
	}
	/**
	 * 
	 * @return the Interval it self
	 */
	public StatInterval getInterval(){
		return i;
	}
	/**
	 * 
	 * @return the StatType It self
	 */
	public StatType getType(){
		return t;
	}
	
	public StatDuration getDuration() {
		return d;
	}
	
	/**
	 *
	 *@return a String representation of the table in EXASQLL based on Interval/Type
	 */
	public String getTableName(){
		// This checks only the interval, not the type's hasInterval flag; USAGE with HOURLY gives
		// "EXA_USAGE_HOURLY".
		if(i == null){
			
			return t.getValue();
		}
		return t.getValue() + "_" + i.getValue();
	}
	
	public String toString(){
		return representation;
	}
	
	public String getRepresentation(){
		return representation;
	}
	
	public boolean equals(Object o){
		if(o == this){
			return true;
		}
		
		if(o instanceof StatCriterion){
			return ((StatCriterion) o).getRepresentation() == representation;
		}else{
			return false;
		}
	}
	
	public String getIdentifyStringForColumn(String columnName){
		return getTableName() + ":" + getDuration() + ":" + columnName;
		
	}
	
	public String getEXASQLQuery(){
		// Each key's SQL is built once, then reused from the static map.
		if(null == queryMap.get(representation)){
			queryMap.put(representation, generateSQL());
		}
		return queryMap.get(representation);
	}
	
	private String generateSQL(){
		StringBuilder statBuilder = new StringBuilder();
		// The table is the schema, a dot, the type value and an interval suffix, e.g.
		// EXA_STATISTICS.EXA_USAGE_LAST_DAY.
		String tblAsString = t.getDatabaseName()+ "." + t.getValue();
		
		if(i != null){
			tblAsString += "_" + i.getValue();
		}
		
		// Only USAGE over LASTDAY averages its columns per minute; every other pairing selects the
		// time column and the raw columns as stored. Both branches need a non-null interval to get
		// the time column, which also fills the duration's %s.
		if(i == StatInterval.LASTDAY && t==StatType.USAGE){
			
			
			statBuilder.append("SELECT ");
			statBuilder.append(" DATE_TRUNC('minute', ");
			statBuilder.append(i.getTimeColumnNameForType(t));
			statBuilder.append(") as ");
			statBuilder.append(i.getTimeColumnNameForType(t));
			for(String col : cg.getColumns()){
				statBuilder.append(", ");
				statBuilder.append("AVG(");
				statBuilder.append(col);
				statBuilder.append(") AS ");
				statBuilder.append(col);
			}
			statBuilder.append(" FROM ");
			statBuilder.append(tblAsString);
			statBuilder.append(" WHERE ");
			statBuilder.append(String.format(d.getQueryConditionFormat(), i.getTimeColumnNameForType(t)));
			
			statBuilder.append(" GROUP BY ");
			statBuilder.append(" DATE_TRUNC('minute', ");
			statBuilder.append(i.getTimeColumnNameForType(t));
			statBuilder.append(")");
		}else{
				statBuilder.append("SELECT ");
				statBuilder.append(i.getTimeColumnNameForType(t));
				for(String col : cg.getColumns()){
					statBuilder.append(", ");
					statBuilder.append(col);
				}
				statBuilder.append(" FROM ");
				statBuilder.append(tblAsString);
				statBuilder.append(" WHERE ");
				statBuilder.append(String.format(d.getQueryConditionFormat(), i.getTimeColumnNameForType(t)));
		}
		
		statBuilder.append("; ");
		
		return statBuilder.toString();
	}

}

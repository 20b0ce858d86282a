/*
 * Names a set of database columns with a display label for each, plus a tick-unit code and a lower
 * bound used when charting them.
 */
package com.fenrovik.exaplus.gui.content.sysmon;

import java.util.Arrays;

public class StatDataGroup implements IComboLabel{
	private String[] cols,colLabels;
	private String groupName;
	private double lowerBound = 0d;
	
	/**
	 * Codes for tickUnit; the three-argument constructor defaults to FLOAT.
	 */
	public static final int FLOAT = 0;
	public static final int INTEGER = 1;
	public static final int PERCENT = 2;
	
	private int tickUnit;
	
	public StatDataGroup(String name,String[] cols,String[] colLabels,int tickUnit){
		
		this.groupName = name;
		this.cols = cols;
		this.colLabels = colLabels;
		this.tickUnit = tickUnit;
	}
	
	public StatDataGroup(String name,String[] cols,String[] colLabels){
		this(name,cols,colLabels,FLOAT);
	}
	
	public int getTickUnit() {
		return tickUnit;
	}

	public void setTickUnit(int tickUnit) {
		this.tickUnit = tickUnit;
	}

	public void setLowerBound(double lowerBound){
		this.lowerBound = lowerBound;
	}
	
	
	
	/**
	 * Finds the name's position in cols and returns the label at the same index, so colLabels must
	 * be at least as long as cols. A name not in cols yields "(unknown)".
	 */
	public String getLabelForColumn(String colName){
		
		int index = Arrays.asList(cols).indexOf(colName);
		
		if(index < 0 ){
			return "(unknown)";
		}
		
		return colLabels[index];
	}
	
	public String[] getColumns(){
		return cols;
	}
	
	public int getColumnCount(){
		return cols.length;
	}
	
	@Override
	public String getLabel() {
		return groupName;
	}
	
	

	@Override
	public String toString() {
		return groupName;
	}
	
	/**
	 * Sorts a copy, so cols keeps its order while the result does not depend on it: columns
	 * {"b","a"} give "a+b", which StatCriterion uses in its keys.
	 */
	public String getColumnNamesCombined(){
		StringBuilder sbColNames = new StringBuilder();
		
		String[] sortedCol = new String[cols.length];
		
		System.arraycopy(cols, 0, sortedCol, 0, cols.length);
		
		Arrays.sort(sortedCol);
		
		for(int i=0; i< sortedCol.length; i++){
			sbColNames.append(sortedCol[i]);
			if(i != sortedCol.length -1){
				sbColNames.append("+");
			}
		}
		
		return sbColNames.toString();
	}

	public double getLowerBound() {
		return lowerBound;
	}
	
	
}

/*
 * Builds, once at class load, a fixed lookup table that tells each statistics chart which
 * result-set columns to plot and under which labels. Three static blocks each fill one inner
 * interval map, for DBSIZE, USAGE and MONITOR, and put it into the shared map; getColumnGroups
 * only reads it afterwards. Every group pairs a title with an array of column names and an array
 * of labels written in the same order. LASTDAY uses plain columns, while HOURLY, DAILY and MONTHLY
 * mostly use _AVG/_MAX pairs. Groups keep the order in which they are added.
 */
package com.fenrovik.exaplus.gui.content.sysmon;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Maps StatTypes and StatIntervals to the groups of columns fetched from FENROVIK information schemes.
 *
 */
public class ColumnMapping {
	/**
	 * Two-level table from type to interval to column groups. It is written only inside the static
	 * initializers, which the JVM runs once before any other use of the class, so readers always
	 * see it fully built. Each block uses a different StatType key, so no block replaces another's
	 * entry.
	 */
	private static HashMap<StatType, HashMap<StatInterval, StatDataGroup[]>> map = new HashMap<StatType, HashMap<StatInterval, StatDataGroup[]>>();

	// Database size mapping
	static {
		// Holds the DBSIZE groups for each of the four intervals.
		HashMap<StatInterval, StatDataGroup[]> dbSizeMap = new HashMap<StatInterval, StatDataGroup[]>();
		// defining mapping for last day
		ArrayList<StatDataGroup> lastDayColList = new ArrayList<StatDataGroup>();
		// For the last day, all six size columns share one group and so one chart; the six labels
		// follow the columns in the same order.
		lastDayColList.add(new StatDataGroup("Object sizes", new String[] { "RAW_OBJECT_SIZE", "MEM_OBJECT_SIZE",
				"AUXILIARY_SIZE", "STATISTICS_SIZE", "RECOMMENDED_DB_RAM_SIZE", "STORAGE_SIZE" }, new String[] {
				"Raw Object Size", "Mem Object Size", "Auxiliary Size", "Statistics Size", "Recommended DB RAM Size",
				"Storage Size" }));
		// Usage and object count each get a group of their own with a single column, because they
		// are not byte sizes like the group above.
		lastDayColList.add(new StatDataGroup("Usage", new String[] { "USE" }, new String[] { "Usage" }));
		lastDayColList.add(new StatDataGroup("Object Count", new String[] { "OBJECT_COUNT" },
				new String[] { "Object Count" }));
		// Passing a presized array makes toArray fill that array and return it, in insertion
		// order. Here that gives three groups.
		dbSizeMap.put(StatInterval.LASTDAY,
				lastDayColList.toArray(new StatDataGroup[lastDayColList.size()]));
		// defining mapping for hourly data
		ArrayList<StatDataGroup> hourlyColList = new ArrayList<StatDataGroup>();
		// Hourly data splits the metrics into eight groups, each with an average and a maximum
		// column, so every size gets its own chart instead of the single combined last-day chart.
		hourlyColList.add(new StatDataGroup("Raw Object Size", new String[] { "RAW_OBJECT_SIZE_AVG",
				"RAW_OBJECT_SIZE_MAX" }, new String[] { "Avg. Raw Object Size ", "Max. Raw Object Size" }));
		hourlyColList.add(new StatDataGroup("Memory Object Size", new String[] { "MEM_OBJECT_SIZE_AVG",
				"MEM_OBJECT_SIZE_MAX" }, new String[] { "Avg. Memory Object Size", "Max. Memory Object Size" }));
		hourlyColList.add(new StatDataGroup("Auxiliary Size", new String[] { "AUXILIARY_SIZE_AVG",
				"AUXILIARY_SIZE_MAX" }, new String[] { "Avg. Auxiliary Size", "Max. Auxiliary Size" }));
		hourlyColList.add(new StatDataGroup("Statistics Size", new String[] { "STATISTICS_SIZE_AVG",
				"STATISTICS_SIZE_MAX" }, new String[] { "Avg. Statistics Size", "Max. Statistics Size" }));
		hourlyColList.add(new StatDataGroup("Recommended Ram Size", new String[] {
				"RECOMMENDED_DB_RAM_SIZE_AVG", "RECOMMENDED_DB_RAM_SIZE_MAX" }, new String[] {
				"Avg. Recommended DB RAM Size", "Max. Recommended DB RAM Size" }));
		hourlyColList.add(new StatDataGroup("Storage Size", new String[] { "STORAGE_SIZE_AVG", "STORAGE_SIZE_MAX" },
				new String[] { "Avg. Storage Size", "Max. Storage Size" }));
		hourlyColList.add(new StatDataGroup("Usage", new String[] { "USE_AVG", "USE_MAX" }, new String[] { "Avg. Usage",
				"Max. Usage" }));
		hourlyColList.add(new StatDataGroup("Object Count", new String[] { "OBJECT_COUNT_AVG", "OBJECT_COUNT_MAX" },
				new String[] { "Avg. Object Count", "Max. Object Count" }));
		dbSizeMap.put(StatInterval.HOURLY,
				hourlyColList.toArray(new StatDataGroup[hourlyColList.size()]));
		// defining mapping for daily data
		ArrayList<StatDataGroup> dailyColList = new ArrayList<StatDataGroup>();
		// Daily uses the same eight groups, column names and labels as hourly, but as new objects,
		// so each interval owns its own StatDataGroup instances.
		dailyColList.add(new StatDataGroup("Raw Object Size", new String[] { "RAW_OBJECT_SIZE_AVG",
				"RAW_OBJECT_SIZE_MAX" }, new String[] { "Avg. Raw Object Size ", "Max. Raw Object Size" }));
		dailyColList.add(new StatDataGroup("Memory Object Size", new String[] { "MEM_OBJECT_SIZE_AVG",
				"MEM_OBJECT_SIZE_MAX" }, new String[] { "Avg. Memory Object Size", "Max. Memory Object Size" }));
		dailyColList.add(new StatDataGroup("Auxiliary Size", new String[] { "AUXILIARY_SIZE_AVG",
				"AUXILIARY_SIZE_MAX" }, new String[] { "Avg. Auxiliary Size", "Max. Auxiliary Size" }));
		dailyColList.add(new StatDataGroup("Statistics Size",
				new String[] { "STATISTICS_SIZE_AVG", "STATISTICS_SIZE_MAX" }, new String[] { "Avg. Statistics Size",
						"Max. Statistics Size" }));
		dailyColList.add(new StatDataGroup("Recommended Ram Size", new String[] {
				"RECOMMENDED_DB_RAM_SIZE_AVG", "RECOMMENDED_DB_RAM_SIZE_MAX" }, new String[] {
				"Avg. Recommended DB RAM Size", "Max. Recommended DB RAM Size" }));
		dailyColList.add(new StatDataGroup("Storage Size", new String[] { "STORAGE_SIZE_AVG", "STORAGE_SIZE_MAX" },
				new String[] { "Avg. Storage Size", "Max. Storage Size" }));
		dailyColList.add(new StatDataGroup("Usage", new String[] { "USE_AVG", "USE_MAX" }, new String[] {
				"Avg. Usage", "Max. Usage" }));
		dailyColList.add(new StatDataGroup("Object Count", new String[] { "OBJECT_COUNT_AVG", "OBJECT_COUNT_MAX" },
				new String[] { "Avg. Object Count", "Max. Object Count" }));
		dbSizeMap.put(StatInterval.DAILY,
				dailyColList.toArray(new StatDataGroup[dailyColList.size()]));
		// defining mapping for monthly data
		ArrayList<StatDataGroup> monthlyColList = new ArrayList<StatDataGroup>();
		// Monthly repeats the hourly and daily groups once more, again as separate instances.
		monthlyColList.add(new StatDataGroup("Raw Object Size", new String[] { "RAW_OBJECT_SIZE_AVG",
				"RAW_OBJECT_SIZE_MAX" }, new String[] { "Avg. Raw Object Size ", "Max. Raw Object Size" }));
		monthlyColList.add(new StatDataGroup("Memory Object Size", new String[] { "MEM_OBJECT_SIZE_AVG",
				"MEM_OBJECT_SIZE_MAX" }, new String[] { "Avg. Memory Object Size", "Max. Memory Object Size" }));
		monthlyColList.add(new StatDataGroup("Auxiliary Size", new String[] { "AUXILIARY_SIZE_AVG",
				"AUXILIARY_SIZE_MAX" }, new String[] { "Avg. Auxiliary Size", "Max. Auxiliary Size" }));
		monthlyColList.add(new StatDataGroup("Statistics Size", new String[] { "STATISTICS_SIZE_AVG",
				"STATISTICS_SIZE_MAX" }, new String[] { "Avg. Statistics Size", "Max. Statistics Size" }));
		monthlyColList.add(new StatDataGroup("Recommended Ram Size", new String[] {
				"RECOMMENDED_DB_RAM_SIZE_AVG", "RECOMMENDED_DB_RAM_SIZE_MAX" }, new String[] {
				"Avg. Recommended DB RAM Size", "Max. Recommended DB RAM Size" }));
		monthlyColList.add(new StatDataGroup("Storage Size", new String[] { "STORAGE_SIZE_AVG",
				"STORAGE_SIZE_MAX" }, new String[] { "Avg. Storage Size", "Max. Storage Size" }));
		monthlyColList.add(new StatDataGroup("Usage", new String[] { "USE_AVG", "USE_MAX" }, new String[] {
				"Avg. Usage", "Max. Usage" }));
		monthlyColList.add(new StatDataGroup("Object Count", new String[] { "OBJECT_COUNT_AVG",
				"OBJECT_COUNT_MAX" }, new String[] { "Avg. Object Count", "Max. Object Count" }));
		dbSizeMap.put(StatInterval.MONTHLY,
				monthlyColList.toArray(new StatDataGroup[monthlyColList.size()]));

		// Only after all four intervals are in the inner map is it published under DBSIZE.
		map.put(StatType.DBSIZE, dbSizeMap);
	}
	
	//User Statistics
	static {
		// The local name is reused from the block above, but this map holds the USAGE groups.
		HashMap<StatInterval, StatDataGroup[]> dbSizeMap = new HashMap<StatInterval, StatDataGroup[]>();
		// defining mapping for last day
		ArrayList<StatDataGroup> lastDayColList = new ArrayList<StatDataGroup>();
		// The group is kept in a variable so setTickUnit(1) can be called on it before it is
		// added.
		StatDataGroup userGroup = new StatDataGroup("Users", new String[] { "USERS"}, new String[] {
			"Users" });
		// The intervals below set the same value of 1 for Users through the constructor's fifth
		// argument instead.
		userGroup.setTickUnit(1);
		lastDayColList.add(userGroup);
		StatDataGroup queriesGroup = new StatDataGroup("Queries", new String[] { "QUERIES"}, new String[] {
				"Queries" });
		// Queries gets a tick unit of 1 only here; the Queries groups for the other intervals use
		// the four-argument constructor.
		queriesGroup.setTickUnit(1);
		lastDayColList.add(queriesGroup);
		
		// The last-day usage mapping has two groups, Users and Queries, and no Idle group.
		dbSizeMap.put(StatInterval.LASTDAY,
				lastDayColList.toArray(new StatDataGroup[lastDayColList.size()]));
		// defining mapping for hourly data
		ArrayList<StatDataGroup> hourlyColList = new ArrayList<StatDataGroup>();
		
		// Users passes 1 as the fifth constructor argument, matching setTickUnit(1) in the
		// last-day block.
		hourlyColList.add(new StatDataGroup("Users", new String[] { "USERS_AVG", "USERS_MAX"}, new String[] { "Avg. User Number", "Max. User Number" },1));
		hourlyColList.add(new StatDataGroup("Queries", new String[] { "QUERIES_AVG", "QUERIES_MAX"}, new String[] { "Avg. Queries", "Max. Queries" }));
		
		// Idle has one plain column with no _AVG/_MAX pair, even though this is aggregated hourly
		// data.
		hourlyColList.add(new StatDataGroup("Idle", new String[] { "IDLE"}, new String[] { "Idle" }));
		dbSizeMap.put(StatInterval.HOURLY,
				hourlyColList.toArray(new StatDataGroup[hourlyColList.size()]));
		// defining mapping for daily data
		ArrayList<StatDataGroup> dailyColList = new ArrayList<StatDataGroup>();
		// Daily usage uses the same three groups as hourly: Users, Queries and Idle.
		dailyColList.add(new StatDataGroup("Users", new String[] { "USERS_AVG", "USERS_MAX"}, new String[] { "Avg. User Number", "Max. User Number" },1));
		dailyColList.add(new StatDataGroup("Queries", new String[] { "QUERIES_AVG", "QUERIES_MAX"}, new String[] { "Avg. Queries", "Max. Queries" }));
		
		dailyColList.add(new StatDataGroup("Idle", new String[] { "IDLE"}, new String[] { "Idle" }));
		dbSizeMap.put(StatInterval.DAILY,
				dailyColList.toArray(new StatDataGroup[dailyColList.size()]));
		// defining mapping for monthly data
		ArrayList<StatDataGroup> monthlyColList = new ArrayList<StatDataGroup>();
		// Monthly usage repeats the same three groups.
		monthlyColList.add(new StatDataGroup("Users", new String[] { "USERS_AVG", "USERS_MAX"}, new String[] { "Avg. User Number", "Max. User Number" },1));
		monthlyColList.add(new StatDataGroup("Queries", new String[] { "QUERIES_AVG", "QUERIES_MAX"}, new String[] { "Avg. Queries", "Max. Queries" }));
		
		monthlyColList.add(new StatDataGroup("Idle", new String[] { "IDLE"}, new String[] { "Idle" }));
		dbSizeMap.put(StatInterval.MONTHLY,
				monthlyColList.toArray(new StatDataGroup[monthlyColList.size()]));

		// Publishes the usage mapping under StatType.USAGE.
		map.put(StatType.USAGE, dbSizeMap);
	}

	// System Resources
	static {
		// Holds the MONITOR groups, again keyed by the same four intervals.
		HashMap<StatInterval, StatDataGroup[]> defMap = new HashMap<StatInterval, StatDataGroup[]>();
		// defining mapping for last day
		ArrayList<StatDataGroup> lastDayColList = new ArrayList<StatDataGroup>();
		lastDayColList.add(new StatDataGroup("Load", new String[] { "LOAD" }, new String[] { "Load" }));
		lastDayColList.add(new StatDataGroup("CPU", new String[] { "CPU" }, new String[] { "CPU" }));
		lastDayColList.add(new StatDataGroup("Temp. DB RAM", new String[] { "TEMP_DB_RAM" }, new String[] { "Temp. DB RAM" }));
		// HDD read, HDD write and swap share one group, so they are plotted together; the other
		// resources have one column each.
		lastDayColList.add(new StatDataGroup("HDD", new String[] { "HDD_READ", "HDD_WRITE", "SWAP" }, new String[] { "HDD Read", "HDD Write", "Swap" }));
		lastDayColList.add(new StatDataGroup("Network", new String[] { "NET" }, new String[] { "Network" }));

		defMap.put(StatInterval.LASTDAY, lastDayColList.toArray(new StatDataGroup[lastDayColList.size()]));
		// defining mapping for hourly data
		ArrayList<StatDataGroup> hourlyColList = new ArrayList<StatDataGroup>();
		// From this interval on, each resource gets an average and a maximum column; the Load
		// labels put the word first, unlike the other labels.
		hourlyColList.add(new StatDataGroup("Load", new String[] { "LOAD_AVG", "LOAD_MAX" }, new String[] {
				"Load Avg.", "Load Max." }));
		hourlyColList.add(new StatDataGroup("CPU", new String[] { "CPU_AVG", "CPU_MAX" }, new String[] {
				"Avg. CPU Load", "Max. CPU Load" }));
		hourlyColList.add(new StatDataGroup("Temp. DB RAM", new String[] { "TEMP_DB_RAM_AVG", "TEMP_DB_RAM_MAX" },
				new String[] { "Avg. Temp. RAM Usage", "Max. Temp. RAM Usage" }));
		// HDD grows to six columns, an avg/max pair for each of its three last-day columns, with
		// labels in the same order.
		hourlyColList.add(new StatDataGroup("HDD", new String[] { "HDD_READ_AVG", "HDD_READ_MAX", "HDD_WRITE_AVG",
				"HDD_WRITE_MAX", "SWAP_AVG", "SWAP_MAX" }, new String[] { "Avg. HDD Read", "Max. HDD Read",
				"Avg. HDD Write", "Max. HDD Write", "Avg. Swap", "Max. Swap" }));
		hourlyColList.add(new StatDataGroup("Network", new String[] { "NET_AVG", "NET_MAX" }, new String[] {
				"Avg. Network Traffic", "Max. Network Traffic" }));

		defMap.put(StatInterval.HOURLY, hourlyColList.toArray(new StatDataGroup[hourlyColList.size()]));
		// defining mapping for daily data
		ArrayList<StatDataGroup> dailyColList = new ArrayList<StatDataGroup>();
		// Daily system resources mirror the hourly groups exactly.
		dailyColList.add(new StatDataGroup("Load", new String[] { "LOAD_AVG", "LOAD_MAX" }, new String[] {
				"Load Avg.", "Load Max." }));
		dailyColList.add(new StatDataGroup("CPU", new String[] { "CPU_AVG", "CPU_MAX" }, new String[] {
				"Avg. CPU Load", "Max. CPU Load" }));
		dailyColList.add(new StatDataGroup("Temp. DB RAM", new String[] { "TEMP_DB_RAM_AVG", "TEMP_DB_RAM_MAX" },
				new String[] { "Avg. Temp. RAM Usage", "Max. Temp. RAM Usage" }));
		dailyColList.add(new StatDataGroup("HDD", new String[] { "HDD_READ_AVG", "HDD_READ_MAX", "HDD_WRITE_AVG",
				"HDD_WRITE_MAX", "SWAP_AVG", "SWAP_MAX" }, new String[] { "Avg. HDD Read", "Max. HDD Read",
				"Avg. HDD Write", "Max. HDD Write", "Avg. Swap", "Max. Swap" }));
		dailyColList.add(new StatDataGroup("Network", new String[] { "NET_AVG", "NET_MAX" }, new String[] {
				"Avg. Network Traffic", "Max. Network Traffic" }));

		defMap.put(StatInterval.DAILY, dailyColList.toArray(new StatDataGroup[dailyColList.size()]));
		// defining mapping for monthly data
		ArrayList<StatDataGroup> monthlyColList = new ArrayList<StatDataGroup>();
		// Monthly system resources mirror the hourly groups as well.
		monthlyColList.add(new StatDataGroup("Load", new String[] { "LOAD_AVG", "LOAD_MAX" }, new String[] {
				"Load Avg.", "Load Max." }));
		monthlyColList.add(new StatDataGroup("CPU", new String[] { "CPU_AVG", "CPU_MAX" }, new String[] {
				"Avg. CPU Load", "Max. CPU Load" }));
		monthlyColList.add(new StatDataGroup("Temp. DB RAM", new String[] { "TEMP_DB_RAM_AVG", "TEMP_DB_RAM_MAX" },
				new String[] { "Avg. Temp. RAM Usage", "Max. Temp. RAM Usage" }));
		monthlyColList.add(new StatDataGroup("HDD", new String[] { "HDD_READ_AVG", "HDD_READ_MAX", "HDD_WRITE_AVG",
				"HDD_WRITE_MAX", "SWAP_AVG", "SWAP_MAX" }, new String[] { "Avg. HDD Read", "Max. HDD Read",
				"Avg. HDD Write", "Max. HDD Write", "Avg. Swap", "Max. Swap" }));
		monthlyColList.add(new StatDataGroup("Network", new String[] { "NET_AVG", "NET_MAX" }, new String[] {
				"Avg. Network Traffic", "Max. Network Traffic" }));

		defMap.put(StatInterval.MONTHLY, monthlyColList.toArray(new StatDataGroup[monthlyColList.size()]));

		// Registers the system-resource mapping under StatType.MONITOR, the last of the three
		// types.
		map.put(StatType.MONITOR, defMap);
	}

	/**
	 * Returns the stored array itself, so a caller that changes its elements changes the table for
	 * every later caller. It returns null when the type has no mapping or that type lacks the
	 * interval; each of the three registered types has all four intervals.
	 */
	public static StatDataGroup[] getColumnGroups(StatType type, StatInterval interval) {
		StatDataGroup[] dataGroups = null;
		// Checking both levels first avoids calling get(interval) on a null inner map when the
		// type is not registered.
		if (map.containsKey(type) && map.get(type).containsKey(interval)) {
			dataGroups = map.get(type).get(interval);
		}
		return dataGroups;
	}
}

/*
 * Holds the database types offered for profiles as one shared, fixed-order list read by index; the
 * shared instance lists only EXASolution, with a single default driver.
 */
package com.fenrovik.connectionpool;

import java.util.Arrays;
import java.util.List;

/**
 * The database types a profile can be made for.
 */
public final class DbTypes {

	public static final DbTypes DbTypes = new DbTypes(new DbType("EXASolution", new DriverDetails("EXASolution",
			"com.fenrovik.connectionpool.exasolution.EXASolutionJDBCWrapper")));

	private final List<DbType> types;

	/**
	 * Arrays.asList keeps the given order and makes a fixed-size list, so types cannot be added or
	 * removed afterwards.
	 */
	private DbTypes(DbType... types) {
		this.types = Arrays.asList(types);
	}

	public int getSize() {
		return types.size();
	}

	public DbType getElementAt(int index) {
		return types.get(index);
	}
}

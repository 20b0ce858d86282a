package com.fenrovik.connectionpool;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A kind of database with its drivers, each under a key; one of them is the default.
 */
public class DbType {

	private final String name;
	private final String defaultType;
	/**
	 * Driver key to details, kept in insertion order; the key is the driver's name.
	 */
	private final Map<String, DriverDetails> details = new LinkedHashMap<String, DriverDetails>();

	public DbType(String name, DriverDetails defaultDetails) {
		this.name = name;
		// defaultDetails must not be null, and its name becomes the default key.
		this.defaultType = defaultDetails.getName();
		details.put(defaultType, defaultDetails);
	}

	public String getDefaultType() {
		return defaultType;
	}

	/**
	 * The driver of that key, null if there is none.
	 */
	public DriverDetails getDetails(String type) {
		return details.get(type);
	}

	@Override
	public String toString() {
		return name;
	}
}

package com.fenrovik.connectionpool;

/**
 * One driver of a database type: its name and the class of its driver wrapper, loaded on demand.
 */
public class DriverDetails {

	private final String name;
	private final String driverWrapperClassName;

	public DriverDetails(String name, String driverWrapperClassName) {
		this.name = name;
		this.driverWrapperClassName = driverWrapperClassName;
	}

	public String getName() {
		return name;
	}

	/**
	 * The driver wrapper (from the static getter get&lt;Name&gt;DriverWrapper() of its class); fails
	 * when the driver cannot be loaded.
	 */
	public DriverWrapper getDriverWrapper() throws Exception {
		Class<?> c = Class.forName(driverWrapperClassName);
		// The getter name is built from the driver name, so "EXASolution" calls
		// getEXASolutionDriverWrapper(). The method is static, hence the null target. Reflection
		// failures propagate to the caller.
		return (DriverWrapper) c.getMethod("get" + name + "DriverWrapper").invoke(null);
	}

	@Override
	public String toString() {
		return name;
	}
}

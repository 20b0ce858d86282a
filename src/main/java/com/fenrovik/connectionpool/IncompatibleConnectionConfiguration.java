package com.fenrovik.connectionpool;

/**
 * Thrown when a connection configuration does not belong to the driver it is given to.
 */
public class IncompatibleConnectionConfiguration extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * A checked exception; ProfilePanel rethrows it as an IllegalArgumentException.
	 */
	public IncompatibleConnectionConfiguration(String message) {
		super(message);
	}
}

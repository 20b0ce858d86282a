package com.fenrovik.common.access;

/**
 * The least an executor needs of a database access: whether it is connected.
 */
public interface SimpleAccess {

	/**
	 * The one method every access offers; the sub-interfaces add the rest.
	 */
	boolean isConnected();
}

package com.fenrovik.common.access;

import java.sql.Connection;

/**
 * An access that runs SQL through a JDBC connection.
 */
public interface SQLAccess extends SimpleAccess {

	/**
	 * The JDBC connection of this access.
	 */
	Connection getConnection();
}

package com.fenrovik.connectionpool;

/**
 * Whether the connection to the database is encrypted.
 */
public enum ConnectionEncryptionMode {
	/**
	 * Only two states; unlike AutocommitMode it carries no number mapping.
	 */
	ON, OFF
}

package com.fenrovik.common.access;

/**
 * Marks the access to a database of another vendor.
 */
public interface DBAccess extends SQLAccess {
}

/*
 * A named setting that, for each proposed value, answers whether it blocks.
 */
package com.fenrovik.exaplus;

public interface BlockingSetting<T> {
	boolean isBlocking(T newValue);
	String getName();
}

package com.fenrovik.common.executor;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * The user variables of an executor (DEFINE, ACCEPT), used for &amp;name substitution. Names are
 * case-insensitive.
 */
public class Vars {

	/**
	 * "Foo" and "FOO" are the same key; a put on an existing key replaces the value and keeps the
	 * spelling first used.
	 */
	private final Map<String, String> userVariables = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

	public synchronized void setUserVariable(String name, String value) {
		userVariables.put(name, value);
	}

	/**
	 * @return the value, or null if the variable is not defined
	 */
	public synchronized String getUserVariable(String name) {
		return userVariables.get(name);
	}

	/**
	 * @return false if the variable was not defined
	 */
	public synchronized boolean removeUserVariable(String name) {
		// Checked under the same lock as remove, so the result stays correct even for a null
		// value.
		if (!userVariables.containsKey(name))
			return false;
		userVariables.remove(name);
		return true;
	}

	/**
	 * @return a copy of all variables, ordered by name
	 */
	public synchronized Map<String, String> getUserVariables() {
		// The copy keeps the tree's name order and does not follow later changes.
		return new LinkedHashMap<String, String>(userVariables);
	}
}

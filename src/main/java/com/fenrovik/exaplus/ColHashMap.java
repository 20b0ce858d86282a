/*
 * Holds column settings keyed by upper-cased column name, plus a second map from upper-cased alias
 * to the same ColParams. Lookups therefore ignore case and succeed by either name or alias, with
 * the name checked first. put stores a column under its name only; an alias becomes visible only
 * after putAlias. Removing by either name or alias drops both entries.
 */
package com.fenrovik.exaplus;

import java.util.HashMap;
import java.util.Iterator;

public class ColHashMap extends HashMap {
	/**
	 * Alias entries live outside the inherited map, so size() and values() count only the entries
	 * stored by name.
	 */
	protected HashMap alias = new HashMap();


	public String toString() {
		StringBuilder buffer = new StringBuilder();
		Iterator it = values().iterator();
		// An empty map prints a placeholder instead of an empty string.
		if (!it.hasNext())
			buffer.append("* no COLUMN defined");
		else {
			buffer.append(it.next());
			while (it.hasNext())
				buffer.append(System.getProperty("line.separator") + it.next());
		}
		return buffer.toString();
	}

	public boolean contains(String key) {
		String k = key.toUpperCase();
		return containsKey(k) || alias.containsKey(k);
	}

	public boolean containsKey(Object key) {
		String k = ((String) key).toUpperCase();
		return super.containsKey(k) || alias.containsKey(k);
	}

	public ColParams getColParams(String key) {
		String k = key.toUpperCase();
		ColParams column = (ColParams)super.get(k);
		return (column == null ? (ColParams)alias.get(k) : column);
	}

	/**
	 * A column found by name is used only if it is on; otherwise the alias entry is tried, also
	 * only if on. For example, a column "AGE" that is off and has no alias gives null.
	 */
	public ColParams getActiveColParams(String key) {
		String k = key.toUpperCase();
		ColParams column = (ColParams)super.get(k);
		if (column == null || !column.isOn())
			column = (ColParams)alias.get(k);
		return (column == null || !column.isOn() ? null : column);
	}

	public Object get(Object key) {
		String k = ((String) key).toUpperCase();
		Object column = super.get(k);
		return (column == null ? alias.get(k) : column);
	}

	public ColParams removeAlias(String name) {
		ColParams column = (ColParams)alias.remove(name.toUpperCase());
		if (column != null)
			column.setAlias(null);
		return column;
	}

	/**
	 * Returns null when the column has no alias, and leaves the map unchanged in that case.
	 */
	public ColParams removeAlias(ColParams column) {
		if (column.hasAlias()) {
			column = (ColParams)alias.remove(column.getAlias().toUpperCase());
			column.setAlias(null);
		} else
			column = null;
		return column;
	}

	/**
	 * A key that matches a name also removes that column's alias entry. A key that matches only an
	 * alias also removes the name entry, found through the column's own name.
	 */
	public Object remove(Object key) {
		String k = ((String) key).toUpperCase();
		ColParams column = (ColParams)super.remove(k);
		if (column != null) {
			if (column.hasAlias())
				alias.remove(column.getAlias().toUpperCase());
		} else {
			column = (ColParams)alias.remove(k);
			if (column != null)
				super.remove(column.getName().toUpperCase());
		}
		return column;
	}

	public void putAlias(ColParams column) {
		// A column without an alias is ignored. If another column already holds this alias, that
		// column's alias is cleared and the new column takes the alias over.
		if (column.getAlias() == null) return;

		ColParams existing = (ColParams)alias.get(column.getAlias().toUpperCase());
		if (existing != null) {
			existing.setAlias(null);
		}
		alias.put(column.getAlias().toUpperCase(), column);
	}

	public void put(ColParams column) {
		put(column.getName(), column);
	}

	/**
	 * For example, put("Name", col) first drops any alias entry "NAME", then stores col under
	 * "NAME", so the name wins over a clashing alias.
	 */
	public Object put(Object key, Object column1) {
		removeAlias(key.toString());
		return super.put(key.toString().toUpperCase(), column1);
	}

	/**
	 * Builds two sample columns and prints the map. putAlias is never called here, so "Nombre" and
	 * "Edad" are not lookup keys.
	 */
	public static void main (String[] arg) {
		ColHashMap columns = new ColHashMap();
		ColParams col = new ColParams("Name");
		col.setAlias("Nombre");
		col.setHeader("Nombre");
		try {
			col.setFormat("a12");
		} catch (Exception e) {};
		col.setOldValue("o");
		col.setNewValue("n");
		col.setFoldB(true);
		col.setFoldA(true);
		col.setJustification(2);
		col.setNoPrint(true);
		columns.put(col);
		col = new ColParams("Age");
		col.setAlias("Edad");
		col.setHeader("Jahre alt");
		try {
			col.setFormat("90");
		} catch (Exception e) {};
		col.setNewValue("n");
		col.setFoldA(true);
		columns.put(col);
		System.out.print (columns);
	}
}

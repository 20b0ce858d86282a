package com.fenrovik.exaplus.gui.content.databaseBrowser;

/**
 * How the database browser shows the children of one kind of a node: how they are placed in the
 * tree and in which order.
 */
public class FilterSettings {

	/**
	 * Order of the children of one kind.
	 */
	public enum SortType {
		/** by name */
		ALPHANUMERIC,
		/** by name, last first */
		INVERSE_ALPHANUMERIC,
		/** as the meta information delivers them (e.g. the columns of a table in their ordinal order) */
		UNSORTED
	}

	/**
	 * Where the children of one kind are placed.
	 */
	public enum FilterType {
		/** directly below the node */
		NORMAL,
		/** below one group node of their kind */
		GROUP,
		/** not themselves, but their own children are placed below the node */
		FLATTEN,
		/** not at all */
		HIDDEN
	}

	/**
	 * Final and set only in the constructor, so a settings object never changes after it is built.
	 */
	final FilterType type;

	final SortType sortType;

	/**
	 * Children placed directly below the node, by name.
	 */
	public FilterSettings() {
		// These defaults match the description Filter gives for kinds without a rule.
		this(FilterType.NORMAL, SortType.ALPHANUMERIC);
	}

	public FilterSettings(FilterType type, SortType sortType) {
		this.type = type;
		this.sortType = sortType;
	}

	public FilterType getType() {
		return type;
	}

}

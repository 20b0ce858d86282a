package com.fenrovik.exaplus.gui.content.databaseBrowser;

import com.fenrovik.meta.HierarchyEnum;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The rules by which the database browser shows the nodes of one hierarchy (one enum class of node
 * kinds): for each kind of node and each kind of its children, the {@link FilterSettings}. Kinds
 * without a rule are shown with the default settings (directly below the node, by name).
 */
public class Filter {

	/**
	 * Null only for the default filter; otherwise the enum class whose node kinds this filter is
	 * for.
	 */
	final Class<Enum<? extends HierarchyEnum>> type;

	/**
	 * node kind -> child kind -> settings
	 */
	final Map<Enum, Map<Enum, FilterSettings>> settings = new HashMap<Enum, Map<Enum, FilterSettings>>();

	/**
	 * One instance shared by every lookup without a rule; its fields are final, so callers cannot
	 * change it through the returned object.
	 */
	final FilterSettings defaultSettings = new FilterSettings();

	/**
	 * @param type the enum class of the node kinds this filter is for; null for the default filter
	 */
	public Filter(Class<Enum<? extends HierarchyEnum>> type) {
		this.type = type;
	}

	public Class<Enum<? extends HierarchyEnum>> getType() {
		return type;
	}

	/**
	 * Sets how the children of kind childKind of nodes of kind nodeType are shown.
	 */
	public void setFilter(Enum nodeType, Enum childKind, FilterSettings filterSettings) {
		// Setting the same pair again replaces the earlier settings; a null filterSettings is
		// stored but getFilter then falls back to the default.
		Map<Enum, FilterSettings> map = settings.get(nodeType);
		if (map == null) {
			map = new HashMap<Enum, FilterSettings>();
			settings.put(nodeType, map);
		}
		map.put(childKind, filterSettings);
	}

	/**
	 * @return how the children of kind childKind of nodes of kind nodeType are shown; never null
	 */
	public FilterSettings getFilter(Enum nodeType, Enum childKind) {
		// Lookup falls through to the default at either level: no map for the node kind, or no
		// entry for the child kind.
		Map<Enum, FilterSettings> map = settings.get(nodeType);
		if (map != null) {
			FilterSettings filterSettings = map.get(childKind);
			if (filterSettings != null) {
				return filterSettings;
			}
		}
		return defaultSettings;
	}

	/**
	 * The order of the kinds of children of a node of kind nodeType shown below a node of kind
	 * parentType (the same node unless flattened).
	 *
	 * @return null: this filter keeps the order of the sub hierarchy
	 */
	public List getOrder(Enum parentType, Enum nodeType) {
		return null;
	}

}

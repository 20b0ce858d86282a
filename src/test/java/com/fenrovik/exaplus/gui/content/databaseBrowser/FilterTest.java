package com.fenrovik.exaplus.gui.content.databaseBrowser;

import com.fenrovik.meta.exasolution.EXASolutionDatabase;
import com.fenrovik.meta.exasolution.EXASolutionHierarchyEnum;
import com.fenrovik.meta.exasolution.EXASolutionSchema;
import com.fenrovik.meta.exasolutionInc.EXASolutionIncSchema;
import com.fenrovik.meta.exasolutionInc.EXASolutionIncTable;
import com.fenrovik.meta.exasolutionInc.EXASolutionIncView;

import java.util.Arrays;

import junit.framework.TestCase;

/**
 * The rules by which the database browser places and orders the nodes of a kind.
 */
public class FilterTest extends TestCase {

	final EXASolutionDatabase database = new EXASolutionDatabase(null, "DB");

	EXASolutionSchema schema(String name) {
		return new EXASolutionIncSchema(null, database, name, null, null, false);
	}

	public void testRuleHoldsForItsNodeKindAndChildKindOnly() {
		Filter filter = new Filter(null);
		FilterSettings group = new FilterSettings(FilterSettings.FilterType.GROUP, FilterSettings.SortType.INVERSE_ALPHANUMERIC);
		filter.setFilter(EXASolutionHierarchyEnum.SCHEMA, EXASolutionHierarchyEnum.TABLE, group);

		assertSame(group, filter.getFilter(EXASolutionHierarchyEnum.SCHEMA, EXASolutionHierarchyEnum.TABLE));
		FilterSettings otherChildKind = filter.getFilter(EXASolutionHierarchyEnum.SCHEMA, EXASolutionHierarchyEnum.VIEW);
		FilterSettings otherNodeKind = filter.getFilter(EXASolutionHierarchyEnum.DATABASE, EXASolutionHierarchyEnum.TABLE);
		for (FilterSettings settings : Arrays.asList(otherChildKind, otherNodeKind)) {
			assertEquals(FilterSettings.FilterType.NORMAL, settings.getType());
			assertEquals(FilterSettings.SortType.ALPHANUMERIC, settings.sortType);
		}
	}

	public void testGroupsOfAKindAreEqualOnlyBelowTheSameNode() {
		EXASolutionSchema a = schema("A");
		EXASolutionSchema b = schema("B");
		GroupElement tablesOfA = new GroupElement(EXASolutionHierarchyEnum.TABLE, Arrays.asList(new EXASolutionIncTable(null, a, "T1", null, null, null)));
		// listed again after a table was created
		GroupElement tablesOfAAgain = new GroupElement(EXASolutionHierarchyEnum.TABLE, Arrays.asList(
				new EXASolutionIncTable(null, a, "T1", null, null, null), new EXASolutionIncTable(null, a, "T2", null, null, null)));
		GroupElement tablesOfB = new GroupElement(EXASolutionHierarchyEnum.TABLE, Arrays.asList(new EXASolutionIncTable(null, b, "T1", null, null, null)));
		GroupElement viewsOfA = new GroupElement(EXASolutionHierarchyEnum.VIEW, Arrays.asList(new EXASolutionIncView(null, a, "T1", null, null, null)));

		assertEquals(tablesOfA, tablesOfAAgain);
		assertEquals(tablesOfA.hashCode(), tablesOfAAgain.hashCode());
		assertFalse(tablesOfA.equals(tablesOfB));
		assertFalse(tablesOfA.equals(viewsOfA));
		assertEquals("TABLE", tablesOfA.toString());
	}
}

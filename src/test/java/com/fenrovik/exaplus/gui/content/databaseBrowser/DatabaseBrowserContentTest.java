package com.fenrovik.exaplus.gui.content.databaseBrowser;

import com.fenrovik.meta.HierarchyNode;
import com.fenrovik.meta.exasolution.EXASolutionColumn;
import com.fenrovik.meta.exasolution.EXASolutionDatabase;
import com.fenrovik.meta.exasolution.EXASolutionHierarchyEnum;
import com.fenrovik.meta.exasolutionInc.EXASolutionIncSchema;
import com.fenrovik.meta.exasolutionInc.EXASolutionIncTable;

import java.util.Arrays;
import java.util.List;

import junit.framework.TestCase;

/**
 * The rules of the database browser's tree.
 */
public class DatabaseBrowserContentTest extends TestCase {

	public void testObjectsAreGroupedByKindAndColumnsKeepTheirOrder() {
		Filter filter = DatabaseBrowserContent.createFilter();
		assertEquals(EXASolutionHierarchyEnum.class, filter.getType());
		for (EXASolutionHierarchyEnum node : Arrays.asList(EXASolutionHierarchyEnum.DATABASE, EXASolutionHierarchyEnum.SCHEMA)) {
			for (EXASolutionHierarchyEnum kind : node.subHierarchy()) {
				FilterSettings settings = filter.getFilter(node, kind);
				assertEquals(kind.toString(), FilterSettings.FilterType.GROUP, settings.getType());
				assertEquals(FilterSettings.SortType.ALPHANUMERIC, settings.sortType);
			}
		}

		EXASolutionIncTable table = new EXASolutionIncTable(null,
				new EXASolutionIncSchema(null, new EXASolutionDatabase(null, "DB"), "S", null, null, false), "T", null, null, null);
		List<EXASolutionColumn> columns = Arrays.asList(new EXASolutionColumn(table, "ZIP", null, true, false, null, false, null),
				new EXASolutionColumn(table, "CITY", null, true, false, null, false, null));
		FilterSettings settings = filter.getFilter(EXASolutionHierarchyEnum.TABLE, EXASolutionHierarchyEnum.COLUMN);
		assertEquals(FilterSettings.FilterType.NORMAL, settings.getType());
		List<? extends HierarchyNode> shown = HierarchyTreeModel.sort(columns, settings.sortType);
		assertEquals(columns, shown);
		assertEquals(settings.sortType, filter.getFilter(EXASolutionHierarchyEnum.VIEW, EXASolutionHierarchyEnum.COLUMN).sortType);
	}
}

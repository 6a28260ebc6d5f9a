/*
 * Builds load options whose sort fields come from grid column sorts. The sort fields are kept as
 * an insertion-ordered map, so the given order of columns is preserved.
 */
package utils;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import property.grid.ColumnSort;

import ru.cg.webbpm.modules.database.api.dao.option.LoadOptions;
import ru.cg.webbpm.modules.database.api.dao.option.SortOrder;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;

public final class SortUtils {

	private SortUtils() {
	}

	public static LoadOptions getLoadOptionsWithSetSortFields(ColumnSort[] columnSorts) {
		LoadOptions loadOptions = new LoadOptions();
		loadOptions.setSortFields(sortMapping(columnSorts));
		return loadOptions;
	}

	/**
	 * A null array gives an empty map, and sorts with no order are dropped. If a field appears
	 * twice, the first order wins. For example, [x ASC, y null, x DESC] yields {x=ASC}.
	 */
	public static Map<EntityColumn, SortOrder> sortMapping(ColumnSort[] columnSorts) {
		if (columnSorts == null) {
			return Collections.emptyMap();
		}
		return Arrays.stream(columnSorts)
			.filter(columnSort -> columnSort.sortOrder() != null)
			.collect(Collectors.toMap(ColumnSort::field, ColumnSort::sortOrder, (val1, val2) -> val1, LinkedHashMap::new));
	}

}

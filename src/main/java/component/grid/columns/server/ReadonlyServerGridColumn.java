/*
 * Server-side read-only column that hands loading, sorting and extra description fields to its
 * configured column type.
 */
package component.grid.columns.server;

import component.grid.columns.LoadableGridColumn;
import component.grid.columns.SortableGridColumn;
import component.grid.columns.server.types.ServerGridColumnType;
import component.grid.model.ColumnDescription;

import java.util.Map;
import java.util.Set;

import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;

/**
 * Компонент описывающий колонку в гриде, только для просмотра.
 * <p>
 * Содержит данные о колонке.
 */
public class ReadonlyServerGridColumn extends AbstractServerGridColumn implements LoadableGridColumn<Object>, SortableGridColumn {
	@NotNull
	public ServerGridColumnType columnType;

	@Override
	public Set<EntityColumn> getEntityColumnsForLoad() {
		return columnType.getEntityColumnsForLoad();
	}

	@Override
	public Object extractValueForLoad(Map<EntityColumn, Object> columnToDataMap) {
		return columnType.extractValueForLoad(columnToDataMap);
	}

	/**
	 * May return null when the column type does not support sorting.
	 */
	@Override
	public EntityColumn getEntityColumnForSort() {
		return columnType.getEntityColumnForSort();
	}

	@Override
	public ColumnDescription getDescription() {
		ColumnDescription description = super.getDescription();
		// The column type may return the same or another description object, so its result is what
		// gets returned.
		description = columnType.addParameters(description);

		return description;
	}
}

package component.grid.columns.server.types;

import component.grid.model.ColumnDescription;

import java.util.Map;
import java.util.Set;

import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;

/**
 * Strategy behind a server grid column: which columns to load, how to build the cell value, how to
 * sort, and extra description parameters.
 */
public interface ServerGridColumnType {
	Object extractValueForLoad(Map<EntityColumn, Object> columnToDataMap);

	Set<EntityColumn> getEntityColumnsForLoad();

	/**
	 * @return the entity column for sort, or null if sorting is unavailable.
	 */
	EntityColumn getEntityColumnForSort();

	/**
	 * May change the description passed in; callers use the returned object.
	 */
	ColumnDescription addParameters(ColumnDescription description);
}

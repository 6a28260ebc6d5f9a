/*
 * Grid column that names the entity columns it needs and builds its cell value from them.
 */
package component.grid.columns;

import java.util.Map;
import java.util.Set;

import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;

public interface LoadableGridColumn<T> {
	String getObjectId();

	Set<EntityColumn> getEntityColumnsForLoad();
	T extractValueForLoad(Map<EntityColumn, Object> columnToDataMap);
}

/*
 * Grid column that turns a cell value into per-entity-column values for saving.
 */
package component.grid.columns;

import java.util.Map;

import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;

public interface SavableGridColumn<T> {
	String getObjectId();

	Map<EntityColumn, Object> convertValueForSave(T columnValue);
}

package component.grid.columns;

import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;

/**
 * Column that can be sorted on the server through one entity column.
 */
public interface SortableGridColumn {
	String getObjectId();

	/**
	 * @return Колонка, по которой производится сортировка.
	 */
	EntityColumn getEntityColumnForSort();
}

/*
 * Form DAO contract adding one read: from a row's column values, load requested columns of related
 * entities into a TableRow.
 */
package dao.complex.editableonetomany;

import dao.container.FormDao;

import java.util.Map;
import java.util.Set;

import ru.cg.webbpm.modules.database.api.bean.TableRow;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;

public interface EditableOneToManyDao extends FormDao {

	TableRow loadRowData(Map<EntityColumn, Object> row, Set<EntityColumn> columnsToLoad);
}

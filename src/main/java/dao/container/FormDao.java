/*
 * Save, load and delete contract, plus a lookup of graph tables' key values from given key values.
 */
package dao.container;

import java.util.Map;

import ru.cg.webbpm.modules.database.api.dao.SaveLoadDeleteDao;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;

public interface FormDao extends SaveLoadDeleteDao {

	Map<EntityColumn, Object> loadGraphTablesPKValues(Object ... keyValues);

}

/* Stand-in for the platform's SaveDao: saves column values into an entity graph and answers the saved primary keys. */
package ru.cg.webbpm.modules.database.api.dao;

import java.util.List;
import java.util.Map;

import ru.cg.webbpm.modules.database.api.bean.TableFieldData;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;

public interface SaveDao {

    List<TableFieldData> save(Map<EntityColumn, Object> dataMap);
}

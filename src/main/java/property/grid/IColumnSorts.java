/*
 * Supplies the chosen sort order for each entity column, keyed by column.
 */
package property.grid;

import java.util.Map;

import ru.cg.webbpm.modules.database.api.dao.option.SortOrder;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;

public interface IColumnSorts {
    Map<EntityColumn, SortOrder> sortMapping();
}

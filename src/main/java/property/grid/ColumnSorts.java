/*
 * Holds the configured sorts and turns them into a column-to-order map through
 * SortUtils.sortMapping. columnSorts defaults to an empty array, and the grid and Gantt column
 * lists inherit this behavior.
 */
package property.grid;

import java.util.Map;

import ru.cg.webbpm.modules.database.api.dao.option.SortOrder;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.webkit.annotations.Model;

import utils.SortUtils;

@SuppressWarnings("unused")
@Model
public class ColumnSorts implements IColumnSorts {
    public ColumnSort[] columnSorts = new ColumnSort[0];

    @Override
    public Map<EntityColumn, SortOrder> sortMapping() {
        return SortUtils.sortMapping(columnSorts);
    }
}

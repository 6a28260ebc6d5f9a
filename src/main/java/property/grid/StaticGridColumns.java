/*
 * Column list for the static grid. sortMapping always returns an empty map, and columns starts as
 * an empty array.
 */
package property.grid;

import java.util.Collections;
import java.util.Map;

import ru.cg.webbpm.modules.database.api.dao.option.SortOrder;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.webkit.annotations.Model;

@Model
public class StaticGridColumns implements Columns<StaticGridColumn> {
    public StaticGridColumn[] columns = new StaticGridColumn[0];

    @Override
    public StaticGridColumn[] columns() {
        return columns;
    }

    @Override
    public Map<EntityColumn, SortOrder> sortMapping() {
        // Collections.emptyMap is immutable, so callers cannot add entries to the returned map.
        return Collections.emptyMap();
    }
}

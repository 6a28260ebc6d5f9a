/*
 * Pairs one entity column with a sort order, both required. The column is picked from
 * LoadGraphSource, scanning the element itself and its closest ancestor.
 */
package property.grid;

import rpc.LoadGraphSource;

import ru.cg.webbpm.modules.database.api.dao.option.SortOrder;
import ru.cg.webbpm.modules.database.bean.annotation.GraphSource;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;

public class ColumnSort {

    @GraphSource(value = LoadGraphSource.class, scanMode = GraphSource.ScanMode.SELF_AND_CLOSEST_ANCESTOR)
    @NotNull
    public EntityColumn field;

    @NotNull
    public SortOrder sortOrder;

    public EntityColumn field() {
        return field;
    }

    public SortOrder sortOrder() {
        return sortOrder;
    }
}

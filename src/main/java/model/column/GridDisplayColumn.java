/*
 * Display column whose required entity column comes from GridGraphSource and is returned by
 * getEntityColumn.
 */
package model.column;

import rpc.graphsource.GridGraphSource;

import ru.cg.webbpm.modules.database.bean.annotation.GraphSource;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;

/**
 * Информация об отображаемом на таблице столбце. Соответствует колонке таблицы или схемы.
 */
public class GridDisplayColumn extends DisplayColumn {
    /**
     * Unlike the combo-box, Gantt and search variants, the scan here also covers the closest
     * ancestor and not only the source itself.
     */
    @GraphSource(value = GridGraphSource.class,
            scanMode = GraphSource.ScanMode.SELF_AND_CLOSEST_ANCESTOR)
    @NotNull
    public EntityColumn entityColumn;

    @Override
    public EntityColumn getEntityColumn() {
        return entityColumn;
    }
}

/*
 * Display column whose required entity column is picked from the GridGraphSource graph, scanning
 * that source only, and handed back unchanged by getEntityColumn for the shared DisplayColumn
 * logic.
 */
package model.column;

import rpc.graphsource.GridGraphSource;

import ru.cg.webbpm.modules.database.bean.annotation.GraphSource;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;

public class GanttDisplayColumn extends DisplayColumn {
    @GraphSource(value = GridGraphSource.class, scanMode = GraphSource.ScanMode.SELF)
    @NotNull
    public EntityColumn entityColumn;

    @Override
    public EntityColumn getEntityColumn() {
        return entityColumn;
    }
}

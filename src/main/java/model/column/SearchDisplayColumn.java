/*
 * Display column whose required entity column is picked from the SearchRpcService graph, scanning
 * that source only, and returned unchanged by getEntityColumn.
 */
package model.column;

import ru.cg.webbpm.modules.database.bean.annotation.GraphSource;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;

import service.field.SearchRpcService;

public class SearchDisplayColumn extends DisplayColumn {
    @GraphSource(value = SearchRpcService.class, scanMode = GraphSource.ScanMode.SELF)
    @NotNull
    public EntityColumn entityColumn;

    @Override
    public EntityColumn getEntityColumn() {
        return entityColumn;
    }
}

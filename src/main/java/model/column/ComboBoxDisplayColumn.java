/*
 * Display column whose required entity column is picked from the ComboBoxRpcService graph,
 * scanning that source only, and handed back unchanged by getEntityColumn.
 */
package model.column;

import rpc.field.ComboBoxRpcService;

import ru.cg.webbpm.modules.database.bean.annotation.GraphSource;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;

public class ComboBoxDisplayColumn extends DisplayColumn {
    @GraphSource(value = ComboBoxRpcService.class, scanMode = GraphSource.ScanMode.SELF)
    @NotNull
    public EntityColumn entityColumn;

    @Override
    public EntityColumn getEntityColumn() {
        return entityColumn;
    }
}

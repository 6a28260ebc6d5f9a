/*
 * Plain holder of one required entity column from the SearchRpcService graph.
 */
package model.column;

import ru.cg.webbpm.modules.database.bean.annotation.GraphSource;
import ru.cg.webbpm.modules.database.bean.annotation.TypedColumn;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumnType;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;

import service.field.SearchRpcService;

public class SearchColumn {
    /**
     * Only string and enum columns may be chosen. The class does not extend DisplayColumn, so it
     * has no prefix, postfix, empty value or formatter.
     */
    @GraphSource(value = SearchRpcService.class, scanMode = GraphSource.ScanMode.SELF)
    @TypedColumn(colTypes = {EntityColumnType.STRING, EntityColumnType.ENUM})
    @NotNull
    public EntityColumn entityColumn;
}

/*
 * Loads a checkbox value from a boolean container column when an event fires. On load the value
 * passes through a BooleanValueConverter.
 */
package component.field.loading;

import component.field.dataconvert.BooleanValueConverter;
import component.field.dataconvert.DataConverter;

import rpc.loading.ContainerLoaderRpcService;

import ru.cg.webbpm.modules.database.bean.annotation.GraphSource;
import ru.cg.webbpm.modules.database.bean.annotation.TypedColumn;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumnType;
import ru.cg.webbpm.modules.standard_annotations.editor.Visible;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;

public class CheckBoxValueByContainer extends FieldValueByContainer<Boolean, Boolean> {

    /**
     * This is the column that getValueColumn returns. It is marked required and visible only for
     * BY_COLUMN and is limited to BOOLEAN columns.
     */
    @GraphSource(value = ContainerLoaderRpcService.class)
    @NotNull(predicate = "loadType == LoadType.BY_COLUMN")
    @Visible(predicate = "loadType == LoadType.BY_COLUMN")
    @TypedColumn(colTypes = EntityColumnType.BOOLEAN)
    public EntityColumn defaultValueColumn;

    @Override
    public EntityColumn getValueColumn() {
        return defaultValueColumn;
    }

    @Override
    protected DataConverter<Boolean, Boolean> getDataConverter() {
        // A fresh converter is created on each call.
        return new BooleanValueConverter();
    }

}

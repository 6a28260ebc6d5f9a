/*
 * Loads a number field value from a NUMERIC container column when an event fires. It converts with
 * the converter that DataConverterProvider assigns to the column's type.
 */
package component.field.loading;

import component.field.dataconvert.DataConverter;
import component.field.dataconvert.DataConverterProvider;

import rpc.loading.ContainerLoaderRpcService;

import ru.cg.webbpm.modules.database.bean.annotation.GraphSource;
import ru.cg.webbpm.modules.database.bean.annotation.TypedColumn;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumnType;
import ru.cg.webbpm.modules.standard_annotations.editor.Visible;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;

public class NumberFieldValueByContainer extends FieldValueByContainer<Number, Number> {

    /**
     * Marked required and visible only for BY_COLUMN and limited to NUMERIC columns.
     * getValueColumn returns it unchanged.
     */
    @GraphSource(value = ContainerLoaderRpcService.class)
    @NotNull(predicate = "loadType == LoadType.BY_COLUMN")
    @Visible(predicate = "loadType == LoadType.BY_COLUMN")
    @TypedColumn(colTypes = EntityColumnType.NUMERIC)
    public EntityColumn valueByEventColumn;

    @Override
    public EntityColumn getValueColumn() {
        return valueByEventColumn;
    }

    @Override
    protected DataConverter<Number, Number> getDataConverter() {
        // The converter is looked up on every call from the column's type. A null column, possible
        // when loadType is not BY_COLUMN, makes this throw a NullPointerException.
        return DataConverterProvider.getDataConverter(valueByEventColumn.getType());
    }

}

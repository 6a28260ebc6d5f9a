/*
 * Loads a time picker's value from a DATETIME column of a container, stored as java.sql.Time and
 * handed to the field as String. The parent reads the column that getValueColumn names and
 * converts between the two forms with the TimeValueConverter returned by getDataConverter.
 */
package component.field.loading;

import component.field.dataconvert.DataConverter;
import component.field.dataconvert.TimeValueConverter;

import java.sql.Time;

import rpc.loading.ContainerLoaderRpcService;

import ru.cg.webbpm.modules.database.bean.annotation.GraphSource;
import ru.cg.webbpm.modules.database.bean.annotation.TypedColumn;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumnType;
import ru.cg.webbpm.modules.standard_annotations.editor.Visible;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;

public class TimePickerValueByContainer extends FieldValueByContainer<Time, String> {
    /**
     * Required and visible only under BY_COLUMN; the columns come through
     * ContainerLoaderRpcService and must be DATETIME.
     */
    @GraphSource(ContainerLoaderRpcService.class)
    @NotNull(predicate = "loadType == LoadType.BY_COLUMN")
    @Visible(predicate = "loadType == LoadType.BY_COLUMN")
    @TypedColumn(colTypes = EntityColumnType.DATETIME)
    public EntityColumn valueByEventColumn;

    @Override
    public EntityColumn getValueColumn() {
        return valueByEventColumn;
    }

    /**
     * Each call returns a new TimeValueConverter, so no converter instance is shared.
     */
    @Override
    protected DataConverter<Time, String> getDataConverter()
    {
        return new TimeValueConverter();
    }
}

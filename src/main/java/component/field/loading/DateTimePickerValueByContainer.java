/*
 * Loads a date-time picker value from a DATETIME container column when an event fires. The loaded
 * Date is turned into a String by a DateValueConverter, matching this behavior's Date-to-String
 * type pair.
 */
package component.field.loading;

import component.field.dataconvert.DataConverter;
import component.field.dataconvert.DateValueConverter;

import java.util.Date;

import rpc.loading.ContainerLoaderRpcService;

import ru.cg.webbpm.modules.database.bean.annotation.GraphSource;
import ru.cg.webbpm.modules.database.bean.annotation.TypedColumn;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumnType;
import ru.cg.webbpm.modules.standard_annotations.editor.Visible;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;

public class DateTimePickerValueByContainer extends FieldValueByContainer<Date, String> {

    /**
     * Marked required and visible only when loadType is BY_COLUMN. getValueColumn returns it
     * unchanged.
     */
    @GraphSource(value = ContainerLoaderRpcService.class)
    @NotNull(predicate = "loadType == LoadType.BY_COLUMN")
    @Visible(predicate = "loadType == LoadType.BY_COLUMN")
    @TypedColumn(colTypes = EntityColumnType.DATETIME)
    public EntityColumn valueByEventColumn;

    @Override
    public EntityColumn getValueColumn() {
        return valueByEventColumn;
    }

    @Override
    protected DataConverter<Date, String> getDataConverter() {
        // The converter's load direction maps a Date to the String that the inherited
        // convertValueForLoad hands back. A new converter is built per call.
        return new DateValueConverter();
    }

}

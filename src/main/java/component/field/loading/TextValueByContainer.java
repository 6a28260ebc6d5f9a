/*
 * Reads a text component's value from a container column of any type and turns it into display
 * text. The anonymous converter returned by getDataConverter checks the Java type of the column
 * from getValueColumn: Date values in a date column are formatted as day.month.year, and
 * everything else falls back to toString. Converting a value back for saving is refused.
 */
package component.field.loading;

import component.field.dataconvert.DataConverter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import rpc.loading.ContainerLoaderRpcService;

import ru.cg.webbpm.modules.database.bean.annotation.GraphSource;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.standard_annotations.editor.Visible;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;

import utils.DateTimeUtil;

public class TextValueByContainer extends FieldValueByContainer<Object, String>
{
    /**
     * With no TypedColumn limit, the load converter below has to cope with any value type.
     */
    @GraphSource(ContainerLoaderRpcService.class)
    @NotNull(predicate = "loadType == LoadType.BY_COLUMN")
    @Visible(predicate = "loadType == LoadType.BY_COLUMN")
    public EntityColumn valueByEventColumn;

    @Override
    public EntityColumn getValueColumn()
    {
        return valueByEventColumn;
    }

    @Override
    protected DataConverter<Object, String> getDataConverter()
    {
        return new DataConverter<Object, String>()
        {
            // Every call throws UnsupportedOperationException, so this converter can only be used
            // for loading.
            @Override
            public Object convertValueForSave(String value) {
                throw new UnsupportedOperationException("Conversion for saving is not supported in event context");
            }

            @Override
            public String convertValueForLoad(Object value) {
                // The branch depends on the column's declared Java type as well as on the runtime
                // type of the value.
                Class<?> clazz = TextValueByContainer.this.getValueColumn().getType();
                // Subclasses of Date, such as java.sql.Timestamp, also pass both tests; a Date
                // value in a column of another type goes to the toString branch instead.
                if (Date.class.isAssignableFrom(clazz) && value instanceof Date) {
                    // A new formatter is made on each call, so no SimpleDateFormat is shared
                    // between calls. The pattern gives a two-digit day and month and a four-digit
                    // year separated by dots, and it drops the time of day.
                    DateFormat dateTimeFormatter = new SimpleDateFormat("dd.MM.yyyy");
                    return DateTimeUtil.transformToString((Date)value, dateTimeFormatter);
                } else {
                    // A null value stays null; for example, a Long 42 becomes "42".
                    return value != null? value.toString() : null;
                }
            }
        };
    }
}

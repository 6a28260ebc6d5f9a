/*
 * Default-value behavior for a date-time picker that yields a Date. In BY_COLUMN mode its source
 * must be a DATETIME entity column chosen against DefaultValueLoaderRpcServiceV2.
 */
package component.field.loading;

import java.util.Date;

import rpc.loading.DefaultValueLoaderRpcServiceV2;

import ru.cg.webbpm.modules.database.bean.annotation.GraphSource;
import ru.cg.webbpm.modules.database.bean.annotation.TypedColumn;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumnType;
import ru.cg.webbpm.modules.standard_annotations.editor.Visible;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;

public class DateTimePickerDefaultValue extends FieldDefaultValue<Date> {

    /**
     * Marked required and visible only for BY_COLUMN. TypedColumn restricts the choice to DATETIME
     * columns.
     */
    @GraphSource(value = DefaultValueLoaderRpcServiceV2.class)
    @NotNull(predicate = "loadType == LoadType.BY_COLUMN")
    @Visible(predicate = "loadType == LoadType.BY_COLUMN")
    @TypedColumn(colTypes = EntityColumnType.DATETIME)
    public EntityColumn defaultValueColumn;

    @Override
    public EntityColumn getDefaultValueColumn() {
        return defaultValueColumn;
    }

}

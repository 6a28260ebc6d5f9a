/*
 * Supplies a time picker's default value as java.sql.Time from a DATETIME entity column, which the
 * parent FieldDefaultValue reads through getDefaultValueColumn.
 */
package component.field.loading;

import java.sql.Time;

import rpc.loading.DefaultValueLoaderRpcServiceV2;

import ru.cg.webbpm.modules.database.bean.annotation.GraphSource;
import ru.cg.webbpm.modules.database.bean.annotation.TypedColumn;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumnType;
import ru.cg.webbpm.modules.standard_annotations.editor.Visible;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;

public class TimePickerDefaultValue extends FieldDefaultValue<Time>
{
    /**
     * Limited to DATETIME columns offered by DefaultValueLoaderRpcServiceV2; the column is
     * required and shown only while loadType is BY_COLUMN and may be null in other load modes.
     */
    @GraphSource(DefaultValueLoaderRpcServiceV2.class)
    @NotNull(predicate = "loadType == LoadType.BY_COLUMN")
    @Visible(predicate = "loadType == LoadType.BY_COLUMN")
    @TypedColumn(colTypes = EntityColumnType.DATETIME)
    public EntityColumn defaultValueColumn;

    @Override
    public EntityColumn getDefaultValueColumn() {
        return defaultValueColumn;
    }
}

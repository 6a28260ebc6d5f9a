/*
 * Loads an address field's value from a container when an event fires. The value column is a
 * string or enum entity column chosen against ContainerLoaderRpcService, and loaded values pass
 * through a StringValueConverter.
 */
package component.field.loading;

import component.field.dataconvert.DataConverter;
import component.field.dataconvert.StringValueConverter;

import rpc.loading.ContainerLoaderRpcService;

import ru.cg.webbpm.modules.database.bean.annotation.GraphSource;
import ru.cg.webbpm.modules.database.bean.annotation.TypedColumn;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumnType;
import ru.cg.webbpm.modules.standard_annotations.editor.Visible;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;

public class AddressValueByContainer extends FieldValueByContainer<String, String> {

    /**
     * Marked required and visible only for BY_COLUMN. getValueColumn returns it as is, so it may
     * be null under another load type.
     */
    @GraphSource(value = ContainerLoaderRpcService.class)
    @NotNull(predicate = "loadType == LoadType.BY_COLUMN")
    @Visible(predicate = "loadType == LoadType.BY_COLUMN")
    @TypedColumn(colTypes = { EntityColumnType.STRING, EntityColumnType.ENUM })
    public EntityColumn valueByEventColumn;

    @Override
    public EntityColumn getValueColumn() {
        return valueByEventColumn;
    }

    @Override
    protected DataConverter<String, String> getDataConverter() {
        // A new converter is built on each call rather than kept in a field.
        return new StringValueConverter();
    }

}

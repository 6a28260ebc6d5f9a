/*
 * Default-value behavior for a combo box. Its BY_COLUMN column has no type restriction and is
 * chosen against DefaultValueLoaderRpcServiceV2.
 */
package component.field.loading;

import rpc.loading.DefaultValueLoaderRpcServiceV2;

import ru.cg.webbpm.modules.database.bean.annotation.GraphSource;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.standard_annotations.editor.Visible;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;

public class ComboBoxDefaultValue extends FieldDefaultValue<Object> {

    /**
     * Marked required and visible only when loadType is BY_COLUMN.
     */
    @GraphSource(value = DefaultValueLoaderRpcServiceV2.class)
    @NotNull(predicate = "loadType == LoadType.BY_COLUMN")
    @Visible(predicate = "loadType == LoadType.BY_COLUMN")
    public EntityColumn defaultValueColumn;

    @Override
    public EntityColumn getDefaultValueColumn() {
        return defaultValueColumn;
    }

}

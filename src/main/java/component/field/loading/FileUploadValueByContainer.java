/*
 * Loads a file upload's FileModel array from a container column of any type when an event fires.
 * It uses the converter that DataConverterProvider gives for that column's type.
 */
package component.field.loading;

import component.field.dataconvert.DataConverter;
import component.field.dataconvert.DataConverterProvider;

import model.FileModel;

import rpc.loading.ContainerLoaderRpcService;

import ru.cg.webbpm.modules.database.bean.annotation.GraphSource;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.standard_annotations.editor.Visible;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;

public class FileUploadValueByContainer extends FieldValueByContainer<FileModel[], FileModel[]> {

    /**
     * Marked required and visible only for BY_COLUMN.
     */
    @GraphSource(value = ContainerLoaderRpcService.class)
    @NotNull(predicate = "loadType == LoadType.BY_COLUMN")
    @Visible(predicate = "loadType == LoadType.BY_COLUMN")
    public EntityColumn valueByEventColumn;

    @Override
    public EntityColumn getValueColumn() {
        return valueByEventColumn;
    }

    @Override
    protected DataConverter<FileModel[], FileModel[]> getDataConverter() {
        // The converter is chosen by the column's current type on each call. A null column,
        // possible outside BY_COLUMN, makes this throw a NullPointerException.
        return DataConverterProvider.getDataConverter(valueByEventColumn.getType());
    }

}

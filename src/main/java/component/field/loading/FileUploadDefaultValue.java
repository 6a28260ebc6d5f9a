/*
 * Default-value behavior for a file upload holding a FileModel array. Only BY_SERVICE loading is
 * usable, since the column getter throws.
 */
package component.field.loading;

import model.FileModel;

import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;

public class FileUploadDefaultValue extends FieldDefaultValue<FileModel[]> {

    @Override
    public EntityColumn getDefaultValueColumn() {
        throw new UnsupportedOperationException("Default value loading by column is not supported in file upload");
    }

}

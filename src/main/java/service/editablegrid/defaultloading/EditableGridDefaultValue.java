/*
 * Default value holder for editable grids, typed as an object array, that rejects loading a
 * default by column with UnsupportedOperationException.
 */
package service.editablegrid.defaultloading;

import component.field.loading.FieldDefaultValue;

import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;

public class EditableGridDefaultValue extends FieldDefaultValue<Object[]> {

    @Override
    public EntityColumn getDefaultValueColumn() {
        throw new UnsupportedOperationException("Default value loading by column is not supported in editable grid");
    }

}

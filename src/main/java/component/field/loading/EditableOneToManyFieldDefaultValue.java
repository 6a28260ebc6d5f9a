/*
 * Default-value behavior for an editable one-to-many field. Only BY_SERVICE loading works, because
 * asking for a default value column throws.
 */
package component.field.loading;

import model.complex.editableonetomany.EditableOneToManyFieldRows;

import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;

public class EditableOneToManyFieldDefaultValue extends FieldDefaultValue<EditableOneToManyFieldRows> {

    @Override
    public EntityColumn getDefaultValueColumn() {
        throw new UnsupportedOperationException("Default value loading by column is not supported in EOTM field");
    }

}

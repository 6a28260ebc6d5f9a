/*
 * Event-loading behavior for an editable one-to-many field that supports neither a value column
 * nor a converter. Both getters throw, so the inherited convertValueForLoad throws too, and
 * convertValueForSave already throws in the base class.
 */
package component.field.loading;

import component.field.dataconvert.DataConverter;

import model.complex.editableonetomany.EditableOneToManyFieldRows;

import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;

public class EditableOneToManyFieldValueByContainer
        extends FieldValueByContainer<EditableOneToManyFieldRows, EditableOneToManyFieldRows> {

    @Override
    public EntityColumn getValueColumn() {
        throw new UnsupportedOperationException("On event value loading by column is not supported in EOTM field");
    }

    @Override
    protected DataConverter<EditableOneToManyFieldRows, EditableOneToManyFieldRows> getDataConverter() {
        throw new UnsupportedOperationException("On event data conversion is not supported in EOTM field");
    }

}

/*
 * Base for form services. Loading maps each entity column to the form fields bound to it, and the
 * subclass fills in values through addResult. Saving helpers turn submitted field data into column
 * values and pass the saved primary key to the form's custom save components. Subclasses implement
 * load and the saveData method of RestFormService.
 */
package ru.cg.webbpm.user_management;

import component.CustomGraphSaveLoadComponent;
import component.field.persist.AbstractGraphPersistComponent;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import model.FieldData;

import ru.cg.webbpm.modules.database.api.bean.TableFieldData;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.webkit.beans.Behavior;

import utils.FormUtils;

public abstract class RestFormBaseService extends Behavior implements RestFormService {

    @Override
    public List<FieldData> loadData(Object id) {
        // A null id means there is nothing to load, so the result is an empty list and load is
        // never called. Any other id is cast to String, so an id of another type throws
        // ClassCastException.
        if (id == null) {
            return Collections.emptyList();
        }
        // Maps each entity column to the guids of the form fields bound to it
        var formFieldMap = FormUtils.getEntityColumnToFieldGuidsMap(this);
        return load((String) id, formFieldMap);
    }

    // Implementations load the column data and use addResult to turn it into a list of FieldData
    protected abstract List<FieldData> load(String id, Map<EntityColumn, List<String>> formFieldMap);

    /**
     * Adds one FieldData per field bound to the column. Each one holds the raw value, converted by
     * that field's persist component when the field has one.
     */
    protected void addResult(EntityColumn column, Object rawValue, List<FieldData> results, Map<EntityColumn, List<String>> formFieldMap) {
        var fields = formFieldMap.get(column);
        // Columns that no form field is bound to are skipped without adding anything.
        if (fields == null) {
            return;
        }
        for (String fieldGuid : fields) {
            var formField = new FieldData();
            formField.setComponentGuid(fieldGuid);
            var persistComponent = (AbstractGraphPersistComponent<Object, ?>) getScriptInObject(fieldGuid, AbstractGraphPersistComponent.class);
            // A field without a persist component receives the raw value unchanged.
            Object value = persistComponent != null ? persistComponent.convertValueForLoad(rawValue) : rawValue;
            formField.setValue(value);
            results.add(formField);
        }
    }

    protected Map<EntityColumn, Object> getValuesForSave(List<FieldData> fieldDataList) {
        return FormUtils.mapFormValuesToColumns(this, fieldDataList);
    }

    /**
     * Lets every CustomGraphSaveLoadComponent on the form save its own data. Each component
     * derives its reference id from the given primary key values, so callers pass the key only
     * after the main record has been created or updated, as GroupFormService does.
     */
    protected void saveCustomFields(List<TableFieldData> pkValues, List<FieldData> dataList) {
        FormUtils.getFormComponents(this, CustomGraphSaveLoadComponent.class).forEach(savable -> {
            var referenceId = savable.getReferenceId(pkValues);
            savable.save(referenceId, dataList);
        });
    }

    protected EntityColumn column(String entity, String column) {
        return new EntityColumn(entity, column);
    }

}

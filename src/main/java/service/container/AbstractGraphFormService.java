/*
 * Implements save, load, delete and id parsing for forms whose fields are bound to columns of an
 * entity graph behind formDao. A save maps field values to columns and fills in missing
 * primary-key values from the existing record. It writes the map, lets custom save/load components
 * store their own data against the returned keys, and returns the main entity's key. A load reads
 * one row by primary key over every column bound to a form field, then builds one FieldData per
 * component bound to each column. formDao must be set before any of these calls.
 */
package service.container;

import com.google.gson.Gson;

import component.CustomGraphSaveLoadComponent;
import component.field.persist.AbstractGraphPersistComponent;

import dao.container.FormDao;

import exception.FormValidationException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import model.FieldData;
import model.FormValidationResult;

import org.springframework.context.support.MessageSourceAccessor;

import ru.cg.webbpm.modules.core.error_handling.api.ErrorMetadata;
import ru.cg.webbpm.modules.core.error_handling.api.ErrorMetadataItem;
import ru.cg.webbpm.modules.core.runtime.api.LocalizedException;
import ru.cg.webbpm.modules.core.runtime.api.MessageBundleUtils;
import ru.cg.webbpm.modules.database.api.bean.TableFieldData;
import ru.cg.webbpm.modules.database.api.bean.TableRow;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.database.bean.filter.EntityFilter;
import ru.cg.webbpm.modules.database.bean.filter.FilterOperation;

import service.FormValidator;

import utils.FormUtils;

public abstract class AbstractGraphFormService extends AbstractFormService {

    /**
     * Every message key used in the exceptions below is resolved against this bundle.
     */
    private static final MessageSourceAccessor MESSAGE_SOURCE = MessageBundleUtils.createAccessor("messages/form_messages");

    /**
     * Public and assigned from outside; every data method in this class dereferences it.
     */
    public FormDao formDao;

    @Override
    protected Object saveDataById(Object selectedId, List<FieldData> fieldData) {
        // An empty map means no field mapped to a column and no stored key values were found for
        // the id. This is reported as a missing entity, with selectedId as the message argument.
        Map<EntityColumn, Object> valuesForSave = getValuesForSave(selectedId, fieldData);
        if (valuesForSave.isEmpty()) {
            throw new LocalizedException("form_field.entity_not_exists", MESSAGE_SOURCE, selectedId);
        }
        return save(fieldData, valuesForSave);
    }

    /**
     * Runs the form validators against the values prepared for saving as well as the raw field data.
     */
    @Override
    protected void executeValidators(Object selectedId, List<FieldData> fieldData) {
        // The column map is built before the validator check, so for a non-null id the stored key
        // lookup runs even when no validators are configured. saveDataById builds the map again.
        Map<EntityColumn, Object> valuesForSave = getValuesForSave(selectedId, fieldData);
        if (formValidators != null && formValidators.length > 0) {
            StringBuilder errorMessageBuilder = new StringBuilder();
            ErrorMetadata errorMetadata = new ErrorMetadata();
            List<String> errorMessages = new LinkedList<>();
            for (FormValidator formValidator : formValidators) {
                FormValidationResult result = formValidator.validate(valuesForSave, fieldData);
                if (!result.isValid()) {
                    String validationResultMessage = result.getMessage();
                    errorMessages.add(validationResultMessage);
                    errorMessageBuilder.append(errorMessageBuilder.length() > 0 ? "\n" : "").append(validationResultMessage);
                    ErrorMetadataItem errorMetadataItem = new ErrorMetadataItem(result.getCode(), validationResultMessage);
                    errorMetadata.getItems().add(errorMetadataItem);
                }
            }
            if (!errorMessages.isEmpty()) {
                throw new FormValidationException(errorMessageBuilder.toString(), errorMetadata, errorMessages);
            }
        }
    }

    @Override
    protected List<FieldData> loadData(Object selectedId, List<String> loadableComponentIds) {
        if (selectedId == null) return Collections.emptyList();
        // The map's keys are the columns to select; several component guids may share one column.
        Map<EntityColumn, List<String>> columnAndGuidsMap = getEntityColumnToFieldGuidsMap();
        // A collection of ids is rejected before any query is made.
        if (selectedId instanceof Collection)
            throw new LocalizedException("selected_id_collection", MESSAGE_SOURCE);
        TableRow loadedData = formDao.loadByPK(columnAndGuidsMap.keySet(), selectedId);
        Map<EntityColumn, Object> columnAndValueMap = loadedData.getColumnToDataMap();
        return createFieldData(columnAndGuidsMap, columnAndValueMap);
    }

    protected Map<EntityColumn, List<String>> getEntityColumnToFieldGuidsMap() {
        return FormUtils.getEntityColumnToFieldGuidsMap(this);
    }

    private List<FieldData> createFieldData(Map<EntityColumn, List<String>> columnAndGuidsMap, Map<EntityColumn, Object> columnAndValueMap) {
        // The capacity is only a starting size: a column bound to several guids adds several
        // entries.
        List<FieldData> fieldData = new ArrayList<>(columnAndValueMap.size());
        columnAndValueMap
                .forEach((column, value) -> columnAndGuidsMap.get(column)
                        .forEach(guid -> fieldData.add(createFieldData(guid, value))));
        return fieldData;
    }

    private FieldData createFieldData(String guid, Object componentValue) {
        // If the guid does not resolve to a graph persist component, the component is null and the
        // raw value is passed through.
        AbstractGraphPersistComponent<Object, ?> persistComponent = getScriptInObject(guid, AbstractGraphPersistComponent.class);
        return new FieldData(guid, convertValueForLoad(persistComponent, componentValue));
    }

    private Object convertValueForLoad(AbstractGraphPersistComponent<Object, ?> persistComponent, Object value) {
        // Null values are never handed to the component's conversion.
        if (value != null && persistComponent != null) {
            return persistComponent.convertValueForLoad(value);
        }
        return value;
    }

    @Override
    public Object deleteData(Object selectedId) {
        // Deletes by the first primary-key column only, with a filter of that column equal to
        // selectedId.
        EntityColumn pkField = formDao.getPkFields().iterator().next();
        formDao.delete(Collections.singletonList(new EntityFilter(selectedId, FilterOperation.EQUAL, pkField)));
        return selectedId;
    }

    protected Object save(List<FieldData> fieldData, Map<EntityColumn, Object> valuesForSave) {
        // The key values returned by the DAO serve two purposes: they give custom components their
        // reference ids, and they are searched for the main entity id.
        List<TableFieldData> pkValues = formDao.save(valuesForSave);
        saveCustomFields(pkValues, fieldData);
        return getMainEntityId(pkValues);
    }

    protected void saveCustomFields(List<TableFieldData> pkValues, List<FieldData> dataList) {
        // Each custom component picks its own reference id out of the saved keys and then saves
        // from the same field data list.
        FormUtils.getFormComponents(this, CustomGraphSaveLoadComponent.class)
                .forEach(savable -> {
                    Object referenceId = savable.getReferenceId(pkValues);
                    savable.save(referenceId, dataList);
                });
    }

    /**
     * Returns unpacked field data and default values of fields,
     * that are not included in {@code fieldData} list, but belong to
     * the same entities. For example, PK field values of tables
     */
    @Override
    protected Map<EntityColumn, Object> getValuesForSave(Object selectedId, List<FieldData> fieldData) {
        // Form values take precedence: loaded key values only fill columns the form did not set,
        // because computeIfAbsent leaves existing entries alone.
        Map<EntityColumn, Object> valuesForSave = FormUtils.mapFormValuesToColumns(this, fieldData);
        // A null id means a new record, so there are no stored key values to merge.
        if (selectedId != null) {
            formDao.loadGraphTablesPKValues(selectedId)
                    .forEach((k, v) -> valuesForSave.computeIfAbsent(k, column -> v));
        }
        return valuesForSave;
    }

    protected Object getMainEntityId(List<TableFieldData> pkValues) {
        // The main id is the value saved for the first primary-key column. A save result that
        // lacks that column is reported as a failure to obtain the id.
        EntityColumn pkField = formDao.getPkFields().iterator().next();
        Optional<TableFieldData> fieldData = pkValues.stream()
                .filter(tableFieldData -> tableFieldData.getField().equals(pkField))
                .findFirst();
        if (!fieldData.isPresent()) {
            throw new LocalizedException("could_not_get_id_from_saved_record", MESSAGE_SOURCE);
        }
        return fieldData.get().getData();
    }

    @Override
    public Object parseId(String idString) {
        // Only single-column keys are accepted. The id string is parsed as JSON into the column's
        // type, so for a Long key column "42" becomes 42L.
        if (formDao.getPkFields().size() != 1) {
            throw new IllegalStateException("Only single column pks are supported!");
        }
        EntityColumn pkColumn = formDao.getPkFields().iterator().next();
        return new Gson().fromJson(idString, pkColumn.getType());
    }

}

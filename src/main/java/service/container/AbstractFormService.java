/*
 * Defines the shared save and load pipeline for form services. A save validates the submitted
 * fields, narrows them to savable components, and lets the subclass persist them and return the
 * record id. Post-action handlers then receive the column values computed for that id, all inside
 * one transaction. A load returns an empty list for a null id; otherwise it asks the subclass for
 * the components marked loadable.
 */
package service.container;

import exception.FormValidationException;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import model.FieldData;
import model.FormValidationResult;

import org.springframework.transaction.annotation.Transactional;

import ru.cg.webbpm.modules.core.error_handling.api.ErrorMetadata;
import ru.cg.webbpm.modules.core.error_handling.api.ErrorMetadataItem;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.standard_annotations.editor.AdvancedProperty;
import ru.cg.webbpm.modules.webkit.beans.Behavior;

import service.FormPostActionHandler;
import service.FormValidator;

import utils.FormUtils;

public abstract class AbstractFormService extends Behavior implements FormService {

    /**
     * Optional list of validators; a null or empty array skips validation entirely.
     */
    @AdvancedProperty
    public FormValidator[] formValidators;

    /**
     * Optional list of handlers; when null, post actions are skipped. Each handler receives the
     * same column-value map.
     */
    @AdvancedProperty
    public FormPostActionHandler[] postActionHandlers;

    @Override
    @Transactional
    public Object saveData(Object selectedId, List<FieldData> fieldData) throws Exception {
        // Validation runs before filtering, so validators see every submitted field, including
        // ones that are not saved.
        executeValidators(selectedId, fieldData);
        List<FieldData> persistFieldData = FormUtils.filterSavableComponents(this, fieldData);
        // The id returned by the save replaces the incoming one, so after a new record is created
        // the post-action handlers work with its new id.
        selectedId = saveDataById(selectedId, persistFieldData);
        executePostActionHandlers(selectedId, persistFieldData);
        return selectedId;
    }

    protected abstract Object saveDataById(Object selectedId, List<FieldData> fieldData);

    protected abstract Map<EntityColumn, Object> getValuesForSave(Object selectedId, List<FieldData> fieldData);

    @Override
    public List<FieldData> loadData(Object selectedId) {
        if (selectedId == null) return Collections.emptyList();
        return loadData(selectedId, FormUtils.getLoadableComponentIds(this));
    }

    protected abstract List<FieldData> loadData(Object selectedId, List<String> loadableComponentIds);

    @Override
    public abstract Object deleteData(Object selectedId);

    /**
     * Every validator runs even after one has failed, so all failures are reported together. For
     * example, two failing validators with messages A and B produce the message "A\nB", two
     * metadata items and a two-entry list. The exception is thrown only if at least one validator
     * fails.
     */
    protected void executeValidators(Object selectedId, List<FieldData> fieldData) {
        if (formValidators != null && formValidators.length > 0) {
            StringBuilder errorMessageBuilder = new StringBuilder();
            ErrorMetadata errorMetadata = new ErrorMetadata();
            List<String> errorMessages = new LinkedList<>();
            for (FormValidator formValidator : formValidators) {
                FormValidationResult result = formValidator.validate(fieldData);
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

    protected void executePostActionHandlers(Object selectedId, List<FieldData> fieldData) throws Exception {
        if (postActionHandlers == null) return;
        // The values are built once, after the save and from the saved id, and then shared by all
        // handlers.
        Map<EntityColumn, Object> valuesForSave = getValuesForSave(selectedId, fieldData);
        for (FormPostActionHandler handler : postActionHandlers) {
            handler.postAction(valuesForSave);
        }
    }

    @Override
    public abstract Object parseId(String idString);

}

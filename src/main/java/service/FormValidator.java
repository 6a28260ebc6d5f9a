/*
 * Validates submitted form fields, optionally against an existing model's key values.
 */
package service;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import model.FieldData;
import model.FormValidationResult;

import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;

public interface FormValidator {

    /**
     * Passes an empty key map, for validating a form that has no existing model.
     */
    default FormValidationResult validate(List<FieldData> fieldData) {
        return validate(Collections.emptyMap(), fieldData);
    }

    FormValidationResult validate(Map<EntityColumn, Object> modelId, List<FieldData> fieldData);
}

/*
 * Base for form validators that carry a configurable code string; subclasses must supply the
 * two-argument validate method.
 */
package service;

import java.util.List;
import java.util.Map;

import model.FieldData;
import model.FormValidationResult;

import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;

public abstract class FormValidatorWithCode implements FormValidator {

    public String code;

    @Override
    public abstract FormValidationResult validate(Map<EntityColumn, Object> modelId, List<FieldData> fieldData);
}

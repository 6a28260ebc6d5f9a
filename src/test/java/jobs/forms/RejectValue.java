package jobs.forms;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import model.FieldData;
import model.FormValidationResult;
import model.SimpleFormValidationResult;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import service.FormValidatorWithCode;

/** A form validator of the test page: rejects a save whose column holds the given value. */
public class RejectValue extends FormValidatorWithCode {

    public EntityColumn column;
    public String value;
    public String message;

    @Override
    public FormValidationResult validate(Map<EntityColumn, Object> values, List<FieldData> fieldData) {
        // String.valueOf turns a missing value into "null", so a value of "null" also rejects a
        // column that holds nothing. Non-text values are compared by their text form.
        return Objects.equals(String.valueOf(values.get(column)), value)
                ? SimpleFormValidationResult.invalid(code, message)
                : SimpleFormValidationResult.valid(code);
    }
}

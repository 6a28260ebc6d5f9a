package model;

import ru.cg.webbpm.modules.database.bean.filter.FilterOperation;
import ru.cg.webbpm.modules.webkit.annotations.Model;

/**
 * One condition of a filter component: the operation and the raw value sent by the client (a single
 * value, or a list for multi-value filters).
 */
@Model
public class FilterModel {

    public FilterOperation operation;
    /**
     * Object, so either a single value or a list fits here.
     */
    public Object value;

    public FilterOperation getOperation() {
        return operation;
    }

    public void setOperation(FilterOperation operation) {
        this.operation = operation;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}

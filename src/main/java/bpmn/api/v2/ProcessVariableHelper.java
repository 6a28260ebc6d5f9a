package bpmn.api.v2;

import bpmn.api.v2.model.ProcessVariable;

/**
 * Turns a request variable into a value of its declared type.
 */
public final class ProcessVariableHelper {

    private ProcessVariableHelper() {
    }

    /**
     * A null value stays null; a variable without a type keeps its text.
     */
    public static Object getValue(ProcessVariable variable) {
        if (variable.value == null || variable.type == null) {
            return variable.value;
        }
        // Boolean.valueOf never throws and returns false for any text but "true" (case ignored).
        // Malformed numbers make valueOf throw NumberFormatException.
        switch (variable.type) {
            case BOOLEAN: return Boolean.valueOf(variable.value);
            case INT: return Integer.valueOf(variable.value);
            case LONG: return Long.valueOf(variable.value);
            case DOUBLE: return Double.valueOf(variable.value);
            default: return variable.value;
        }
    }
}

package bpmn.api.v2.model;

/**
 * A process variable in a start request: its name, declared type and value as text.
 */
public class ProcessVariable {

    public String name;

    /**
     * Null makes ProcessVariableHelper return the value as plain text.
     */
    public ProcessVariableType type;

    public String value;
}

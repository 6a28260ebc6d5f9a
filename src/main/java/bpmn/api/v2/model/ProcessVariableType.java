/*
 * Lists the five value types a process variable may be declared with.
 */
package bpmn.api.v2.model;

public enum ProcessVariableType {
    STRING,
    BOOLEAN,
    INT,
    LONG,
    DOUBLE
}

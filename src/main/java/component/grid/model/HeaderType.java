/*
 * Deprecated enum with two header kinds: a constant or a BPMN variable.
 */
package component.grid.model;

@Deprecated
public enum HeaderType {
    CONSTANT, BPMN_VARIABLE
}

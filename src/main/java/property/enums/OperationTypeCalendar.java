/*
 * Names three calendar operations: create, update and cancel.
 */
package property.enums;

@SuppressWarnings("unused")
public enum OperationTypeCalendar {
    CREATE,
    UPDATE,
    CANCEL
}

/*
 * Two layouts: a single column or several columns.
 */
package property.enums;

public enum DisplayType {
    ONE_COLUMN,
    MULTI_COLUMN
}

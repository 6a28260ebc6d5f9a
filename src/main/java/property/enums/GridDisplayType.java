/*
 * Chooses a column's source: one field, several display columns, or body text.
 */
package property.enums;

public enum GridDisplayType {
    ONE_COLUMN,
    MULTI_COLUMN,
    COMPLEX_COLUMN
}

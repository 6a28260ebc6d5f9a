/*
 * Value types a static grid column can declare.
 */
package property.grid;

public enum GridColumnType {
    NUMBER, STRING, BOOLEAN, DATE, DATE_TIME, TIME
}

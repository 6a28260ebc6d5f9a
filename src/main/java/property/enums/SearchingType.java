/*
 * Two search modes: from the beginning, or everywhere.
 */
package property.enums;

@SuppressWarnings("unused")
public enum SearchingType {
    FROM_BEGINNING,
    EVERYWHERE
}

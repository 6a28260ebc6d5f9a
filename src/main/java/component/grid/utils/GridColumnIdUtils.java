/*
 * Holds fixed string column ids as static constants; the private constructor blocks instances, so
 * callers use only the static fields.
 */
package component.grid.utils;

public final class GridColumnIdUtils {
    public static final String ROW_UID = "row_uid";
    public static final String STATUS_UID = "status_uid";

    public static final String INDEX_UID = "index_uid";

    public static final String CHECKBOX_UID = "checkbox_uid";
    public static final String PINNED_UID = "pinned_uid";

    private GridColumnIdUtils() {
    }
}

/*
 * Column list contract that also supplies the sort mapping.
 */
package property.grid;

public interface Columns<T extends Column> extends IColumnSorts {
    T[] columns();
}

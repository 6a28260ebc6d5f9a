/*
 * Contract for a row container whose rows are read and replaced as a whole typed array.
 */
package model.grid;

public interface BaseGridRows<R extends GridRow> {

    R[] getRows();

    void setRows(R[] rows);
}

/*
 * Holds one batch of grid rows for transfer, with an optional per-column aggregation result or an
 * optional total row count. Each constructor copies the given list into an array and sets at most
 * one of the two extras, so the other stays null.
 */
package model.grid;

import java.util.List;

import ru.cg.webbpm.modules.webkit.annotations.Model;

@Model
public class GridRows implements BaseGridRows<GridRow> {
    public GridRow[] rows;
    public GridColumnAggregationValues aggregationValues;
    public Long totalRowCount;

    public GridRows(List<GridRow> rows) {
        // The list is copied into a new array, so later changes to the list do not reach rows; a
        // null list throws NullPointerException.
        this.rows = rows.toArray(new GridRow[rows.size()]);
    }

    public GridRows(List<GridRow> rows, long totalRowCount) {
        this(rows);
        // The long is autoboxed to Long; the other two constructors leave totalRowCount null.
        this.totalRowCount = totalRowCount;
    }

    public GridRows(List<GridRow> rows, GridColumnAggregationValues aggregationValues) {
        this.rows = rows.toArray(new GridRow[rows.size()]);
        this.aggregationValues = aggregationValues;
    }

    @Override
    public GridRow[] getRows() {
        return rows;
    }

    @Override
    public void setRows(GridRow[] rows) {
        this.rows = rows;
    }

    public GridColumnAggregationValues getAggregationValues() {
        return aggregationValues;
    }

    public void setAggregationValues(GridColumnAggregationValues aggregationValues) {
        this.aggregationValues = aggregationValues;
    }

    public Long totalRowCount() {
        return totalRowCount;
    }

    public void setTotalRowCount(Long totalRowCount) {
        this.totalRowCount = totalRowCount;
    }
}

/*
 * Supports grids whose columns each map to a single field: it builds aggregation fields, formatted
 * cell and aggregation entries, and sort orders. A column's client id is the grid name of its
 * field. convertTableRowToAggregationValues turns one loaded aggregation row into values keyed by
 * those ids. putCellValue lets subclasses set a cell by column name, formatted the same way as
 * loaded cells.
 */
package service.grid;

import java.util.AbstractMap;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import model.grid.GridColumnAggregationValues;
import model.grid.GridRow;
import model.grid.SortInfo;

import property.grid.Formatter;
import property.grid.StaticGridColumn;

import ru.cg.webbpm.modules.database.api.bean.TableRow;
import ru.cg.webbpm.modules.database.api.dao.option.SortOrder;
import ru.cg.webbpm.modules.database.bean.entity_graph.AggregateFuncField;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;

import utils.GridUtils;

public abstract class BaseStaticGridLoadingService<R extends GridRow> extends AbstractGridLoadingService<R, StaticGridColumn> {

    /**
     * Every column with an aggregation function is taken, with no check of column kind.
     */
    protected Set<AggregateFuncField> getGridAggregateFuncFields() {
        return Arrays.stream(columns.columns())
                .filter(column -> column.getAggregationFunction() != null)
                .map(column -> new AggregateFuncField(column.getField(), column.getAggregationFunction()))
                .collect(Collectors.toSet());
    }

    @Override
    protected abstract R createGridRow();

    /**
     * One entry is put for every column, including columns with no aggregation function; for those
     * the map lookup gives null, so formatting gets a null value and a null type.
     */
    protected GridColumnAggregationValues convertTableRowToAggregationValues(TableRow rawData) {
        GridColumnAggregationValues aggregationValues = new GridColumnAggregationValues();
        Map<EntityColumn, Object> columnToDataMap = rawData.getColumnToDataMap();

        for (StaticGridColumn gridColumn : columns.columns()) {
            Map.Entry<String, Object> entry = getAggregationEntry(gridColumn, columnToDataMap);
            aggregationValues.put(entry.getKey(), entry.getValue());
        }

        return aggregationValues;
    }

    @Override
    protected Map.Entry<String, Object> getValueEntry(StaticGridColumn column, Map<EntityColumn, Object> columnToDataMap) {
        String staticColumnName = getClientColumnId(column);
        Object staticColumnValue = evaluateStaticColumnValue(column, columnToDataMap);

        return new AbstractMap.SimpleEntry<>(staticColumnName, staticColumnValue);
    }

    @Override
    protected String getClientColumnId(StaticGridColumn column) {
        return GridUtils.toGridColumnName(column.getField());
    }

    /**
     * Columns are matched by their name, not by their field. A name shared by two or more columns
     * throws, and a name with no match leaves the row unchanged.
     */
    protected void putCellValue(GridRow row, String columnName, Object value) {
        List<StaticGridColumn> sameNameColumns = Arrays.stream(columns.columns())
                .filter(staticGridColumn -> columnName.equals(staticGridColumn.name))
                .collect(Collectors.toList());

        if (sameNameColumns.size() > 1) {
            throw new IllegalStateException("Columns with same name are not supported in static grids!");
        }

        if (sameNameColumns.size() != 1) {
            return;
        }

        StaticGridColumn column = sameNameColumns.get(0);

        Formatter<?, ?> formatter = column.getFormatter();
        // Like loaded cells, the value is formatted by its runtime class with the column's cell
        // formatter.
        Class<?> type = value != null ? value.getClass() : null;

        row.put(columnName, GridUtils.getFormattedValue(value, type, formatter));
    }

    private Object evaluateStaticColumnValue(StaticGridColumn column, Map<EntityColumn, Object> columnToDataMap) {
        Object value = columnToDataMap.get(column.getField());
        Formatter<?, ?> formatter = column.getFormatter();
        Class<?> type = value != null ? value.getClass() : null;

        return GridUtils.getFormattedValue(value, type, formatter);
    }

    @Override
    protected Map.Entry<String, Object> getAggregationEntry(StaticGridColumn column, Map<EntityColumn, Object> columnToDataMap) {
        // Unlike the multi-kind grid, every column returns an entry here, never null.
        String staticColumnName = GridUtils.toGridColumnName(column.getField());
        Object staticColumnValue = evaluateStaticColumnAggregation(column, columnToDataMap);

        return new AbstractMap.SimpleEntry<>(staticColumnName, staticColumnValue);
    }

    private Object evaluateStaticColumnAggregation(StaticGridColumn column, Map<EntityColumn, Object> columnToDataMap) {
        Object value = columnToDataMap.get(column.getField());
        // Uses the aggregation formatter, so totals may be formatted differently from cells.
        Formatter<?, ?> formatter = column.getAggregationFormatter();
        Class<?> type = value != null ? value.getClass() : null;

        return GridUtils.getFormattedValue(value, type, formatter);
    }

    @Override
    protected Map<EntityColumn, SortOrder> getSortOrders(SortInfo[] sortInfos) {
        if (sortInfos == null || sortInfos.length == 0) {
            return getSortDefaultOrders();
        }

        // On duplicate sort columns the first one wins; the LinkedHashMap keeps the request order
        // as the sort priority, as in BaseGridLoadingService.
        return Arrays.stream(sortInfos)
                .collect(Collectors.toMap(sortInfo -> GridUtils.toEntityColumn(sortInfo.getColumn()),
                        SortInfo::getSortOrder, (val1, val2) -> val1, LinkedHashMap::new));
    }

    @Override
    protected Map<EntityColumn, SortOrder> getSortDefaultOrders() {
        // Default sort uses the column name as its key, not its field. Duplicates keep the first
        // order, and columns keep their configured order.
        return Arrays.stream(columns.columns())
                .filter(column -> column.sortOrder != null)
                .collect(Collectors.toMap(column -> GridUtils.toEntityColumn(column.name), column -> column.sortOrder,
                        (val1, val2) -> val1, LinkedHashMap::new));
    }

}

/*
 * Turns grid column settings of three kinds (multi, complex and simple) into client column ids,
 * formatted cell values, aggregation field sets and sort orders for loading. getValueEntry and
 * getClientColumnId branch on the column kind and share the same name builders, so a cell key
 * always equals the id of its column. Multi columns join the formatted, HTML-escaped values of
 * their display columns. Complex columns evaluate their displayBody, and simple columns format one
 * field. Sort requests are mapped back to entity columns, and a multi column expands into one
 * entry per part.
 */
package service.grid;

import java.lang.invoke.MethodHandles;
import java.util.AbstractMap;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import model.column.GridDisplayColumn;
import model.grid.GridRow;
import model.grid.SortInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.util.HtmlUtils;

import property.enums.GridDisplayType;
import property.grid.Formatter;
import property.grid.GridColumn;

import ru.cg.webbpm.modules.database.api.dao.option.SortOrder;
import ru.cg.webbpm.modules.database.bean.entity_graph.AggregateFuncField;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;

import utils.ComplexColumnUtils;
import utils.GridUtils;

public abstract class BaseGridLoadingService<R extends GridRow> extends AbstractGridLoadingService<R, GridColumn> {

    private static final Logger LOGGER = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    /**
     * Only simple columns that have an aggregation function are taken, each as one field with its
     * function; the result is a set, so the order of the columns is not kept.
     */
    protected Set<AggregateFuncField> getGridAggregateFuncFields() {
        return Arrays.stream(columns.columns())
                .filter(column -> column.getAggregationFunction() != null)
                .filter(GridColumn::isSimpleColumn)
                .map(column -> new AggregateFuncField(column.getField(), column.getAggregationFunction()))
                .collect(Collectors.toSet());
    }

    /**
     * Each multi column with an aggregation function gives one field that carries the entity
     * columns of all its display columns, in display order, together with that function.
     */
    protected Set<AggregateFuncField> getGridAggregateFuncMultiFields() {
        return Arrays.stream(columns.columns())
                .filter(column -> column.getAggregationFunction() != null)
                .filter(GridColumn::isMultiColumn)
                .map(column -> {
                    List<EntityColumn> entityColumns = Stream.of(column.displayColumns)
                            .map(GridDisplayColumn::getEntityColumn)
                            .collect(Collectors.toList());
                    return new AggregateFuncField(entityColumns, column.getAggregationFunction());
                })
                .collect(Collectors.toSet());
    }

    @Override
    protected Map<EntityColumn, SortOrder> getSortOrders(SortInfo[] sortInfos) {
        // A null or empty request falls back to the default orders.
        if (sortInfos == null || sortInfos.length == 0) {
            return getSortDefaultOrders();
        }
        return convertSortInfoToSortOrder(sortInfos);
    }

    /**
     * The LinkedHashMap keeps the request order as the sort priority; a later request for the same
     * entity column replaces the order but keeps the first position. The entity part of the
     * converted id picks the branch.
     */
    private Map<EntityColumn, SortOrder> convertSortInfoToSortOrder(SortInfo[] sortInfos) {
        Map<EntityColumn, SortOrder> sortOrderMap = new LinkedHashMap<>();

        for (SortInfo sortInfo : sortInfos) {
            EntityColumn entityColumn = GridUtils.toEntityColumn(sortInfo.getColumn());

            if (Objects.equals(entityColumn.getEntity(), GridUtils.MULTI_COLUMN_PREFIX)) {
                saveSortInfoFromMultiColumn(entityColumn, sortOrderMap, sortInfo.getSortOrder());
            } else if (Objects.equals(entityColumn.getEntity(), GridUtils.COMPLEX_COLUMN_PREFIX)) {
                // Complex columns cannot be sorted, so this entry is logged and skipped while the
                // rest still apply.
                LOGGER.error("Couldn't sort via complex column");
            } else {
                sortOrderMap.put(entityColumn, sortInfo.getSortOrder());
            }
        }

        return sortOrderMap;
    }

    /**
     * For example, the name "a#x%b#y" puts (a, x) and (b, y) into the map, both with the same sort
     * order.
     */
    private void saveSortInfoFromMultiColumn(EntityColumn entityColumn, Map<EntityColumn, SortOrder> sortOrderMap, SortOrder sortOrder) {
        // Multi column name holds "entity#column" parts separated by "%"
        String[] split = entityColumn.getName().split("%");

        // String.split drops trailing empty strings, so the array is empty only when the name is
        // made of '%' characters alone.
        if (split.length == 0) {
            throw new RuntimeException("Couldn't extract sort info from multi column");
        }

        Arrays.stream(split)
                .map(tableColumn -> {
                    String[] tableColumnSplit = tableColumn.split("#");

                    // Each part must hold exactly one '#'; "a" or "a#b#c" throws, and parts read
                    // before that are already in the map.
                    if (tableColumnSplit.length != 2) {
                        throw new RuntimeException("Couldn't extract sort info from multi column");
                    }

                    return new EntityColumn(tableColumnSplit[0], tableColumnSplit[1]);
                })
                .forEach(newEntityColumn -> sortOrderMap.put(newEntityColumn, sortOrder));
    }

    @Override
    protected Map.Entry<String, Object> getValueEntry(GridColumn column, Map<EntityColumn, Object> columnToDataMap) {
        // The kinds are tested in this order, so a column that matches more than one kind is
        // handled as the first match.
        if (column.isMultiColumn()) {
            return getEntryFromMultiColumn(column, columnToDataMap);
        } else if (column.isComplexColumn()) {
            return getEntryFromComplexColumn(column, columnToDataMap);
        } else if (column.isSimpleColumn()) {
            return getEntryFromSimpleColumn(column, columnToDataMap);
        } else {
            // A column of none of the three kinds fails the whole row.
            throw new RuntimeException("Incorrect grid column type " + column.getDisplayType());
        }
    }

    @Override
    protected String getClientColumnId(GridColumn column) {
        if (column.isMultiColumn()) {
            return evaluateMultiColumnName(column);
        } else if (column.isComplexColumn()) {
            return evaluateComplexColumnName(column);
        } else if (column.isSimpleColumn()) {
            return GridUtils.toGridColumnName(column.getField());
        } else {
            throw new RuntimeException("Incorrect grid column type " + column.getDisplayType());
        }
    }

    private Map.Entry<String, Object> getEntryFromMultiColumn(GridColumn column, Map<EntityColumn, Object> columnToDataMap) {
        String multiColumnName = evaluateMultiColumnName(column);
        String multiColumnValue = evaluateMultiColumnValue(column, columnToDataMap);

        return new AbstractMap.SimpleEntry<>(multiColumnName, multiColumnValue);
    }

    private String evaluateMultiColumnName(GridColumn column) {
        List<EntityColumn> entityColumns = Arrays.stream(column.displayColumns)
                .map(GridDisplayColumn::getEntityColumn)
                .collect(Collectors.toList());

        return GridUtils.toGridColumnName(entityColumns, GridDisplayType.MULTI_COLUMN);
    }

    /**
     * Empty parts are dropped before joining, so no glue is doubled; a null glue joins with
     * nothing. For example, parts "A", "" and "B" with glue ", " give "A, B".
     */
    private String evaluateMultiColumnValue(GridColumn column, Map<EntityColumn, Object> columnToDataMap) {
        GridDisplayColumn[] displayColumns = column.displayColumns;

        return Arrays.stream(displayColumns)
                .map(displayColumn -> getMultiColFormattedValue(displayColumn, columnToDataMap))
                .filter(value -> !value.equals(""))
                .collect(Collectors.joining(column.glue != null ? column.glue : ""));
    }

    /**
     * The raw value is formatted with the entity column's declared type. A null or empty result
     * gives the empty value; otherwise the prefix and postfix wrap it. The whole string is then
     * escaped, so markup in the prefix is escaped too: "<b>" becomes "&lt;b&gt;".
     */
    private String getMultiColFormattedValue(GridDisplayColumn column, Map<EntityColumn, Object> columnToDataMap) {
        EntityColumn entityColumn = column.getEntityColumn();

        Object formattedValue = GridUtils.getFormattedValue(columnToDataMap.get(entityColumn), entityColumn.getType(), column.getFormatter());

        String formattedResult = formattedValue == null || formattedValue.equals("") ?
                column.getEmptyValue() :
                column.getPrefix() + formattedValue + column.getPostfix();

        return HtmlUtils.htmlEscape(formattedResult);
    }

    private Map.Entry<String, Object> getEntryFromComplexColumn(GridColumn column, Map<EntityColumn, Object> columnToDataMap) {
        String complexColumnName = evaluateComplexColumnName(column);
        String complexColumnValue = evaluateComplexColumnValue(column, columnToDataMap);

        return new AbstractMap.SimpleEntry<>(complexColumnName, complexColumnValue);
    }

    /**
     * The id is built from the entity columns that displayBody refers to.
     */
    private String evaluateComplexColumnName(GridColumn column) {
        List<EntityColumn> entityColumns = ComplexColumnUtils.getEntityColumns(column.displayBody);

        return GridUtils.toGridColumnName(entityColumns, GridDisplayType.COMPLEX_COLUMN);
    }

    private String evaluateComplexColumnValue(GridColumn column, Map<EntityColumn, Object> columnToDataMap) {
        return ComplexColumnUtils.getEvaluatedColumnValue(column.displayBody, columnToDataMap);
    }

    private Map.Entry<String, Object> getEntryFromSimpleColumn(GridColumn column, Map<EntityColumn, Object> columnToDataMap) {
        String simpleColumnName = GridUtils.toGridColumnName(column.getField());
        Object simpleColumnValue = evaluateSimpleColumnValue(column, columnToDataMap);

        return new AbstractMap.SimpleEntry<>(simpleColumnName, simpleColumnValue);
    }

    /**
     * The type passed to the formatter is the runtime class of the value, not a declared column
     * type; a missing value passes null for both.
     */
    private Object evaluateSimpleColumnValue(GridColumn column, Map<EntityColumn, Object> columnToDataMap) {
        Object value = columnToDataMap.get(column.getField());
        Formatter<?, ?> formatter = column.getFormatter();
        Class<?> type = value != null ? value.getClass() : null;

        return GridUtils.getFormattedValue(value, type, formatter);
    }

    @Override
    protected Map.Entry<String, Object> getAggregationEntry(GridColumn column, Map<EntityColumn, Object> columnToDataMap) {
        // Only simple columns yield an aggregation entry; every other kind returns null, which
        // callers must handle.
        if (column.isSimpleColumn()) {
            String simpleColumnName = GridUtils.toGridColumnName(column.getField());
            Object simpleColumnValue = evaluateSimpleColumnAggregation(column, columnToDataMap);

            return new AbstractMap.SimpleEntry<>(simpleColumnName, simpleColumnValue);
        }

        return null;
    }

    private Object evaluateSimpleColumnAggregation(GridColumn column, Map<EntityColumn, Object> columnToDataMap) {
        Object value = columnToDataMap.get(column.getField());
        // Uses the aggregation formatter instead of the cell formatter, so totals can be shown
        // differently from cells.
        Formatter<?, ?> formatter = column.getAggregationFormatter();
        Class<?> type = value != null ? value.getClass() : null;

        return GridUtils.getFormattedValue(value, type, formatter);
    }

}

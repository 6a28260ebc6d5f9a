/*
 * Shared base for Gantt loading that reads the GanttColumns configuration when the component
 * starts and uses it twice: to list the entity columns a load must fetch, and to turn one loaded
 * row into a map from client column name to cell value. Each configured column is handled by kind:
 * a multi column joins several formatted values with its glue, a complex column is evaluated from
 * its display body, and a simple column formats one field's value. start() must run before either
 * helper, since both read the configuration field.
 */
package service.gantt;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import model.column.GanttDisplayColumn;

import property.enums.GridDisplayType;
import property.gantt.GanttColumn;
import property.gantt.GanttColumns;
import property.grid.Formatter;

import ru.cg.webbpm.modules.database.api.bean.TableRow;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;

import service.BehaviorWithGraphFilter;

import utils.ComplexColumnUtils;
import utils.GridUtils;

public abstract class GanttLoadingService extends BehaviorWithGraphFilter {
    /**
     * Set in start(); both helpers dereference it, so they throw NullPointerException if called
     * earlier.
     */
    private GanttColumns ganttColumns;

    @Override
    public void start() {
        super.start();
        ganttColumns = getScript(GanttColumns.class);
    }

    /**
     * Flattens the entity columns of every configured column in configuration order; duplicates
     * are kept here and collapse only if the caller puts them in a set.
     */
    protected List<EntityColumn> getGanttEntityColumns() {
        List<EntityColumn> columns = new ArrayList<>();
        for (GanttColumn column : ganttColumns.columns())
            columns.addAll(column.getEntityColumns());
        return columns;
    }

    /**
     * One entry per configured column; if two columns map to the same client name, the later
     * column's value replaces the earlier one.
     */
    protected Map<String, Object> collectData(TableRow row) {
        Map<String, Object> data = new HashMap<>();
        Map<EntityColumn, Object> columnToDataMap = row.getColumnToDataMap();
        for (GanttColumn column : ganttColumns.columns()) {
            Map.Entry<String /*наименование колонки на клиенте*/, Object /*значение ячейки*/> entry = getEntryFromGanttColumn(column, columnToDataMap);
            data.put(entry.getKey(), entry.getValue());
        }
        return data;
    }

    /**
     * Checks run in the order multi, complex, simple, so a column reporting more than one kind is
     * handled by the first match. A column of none of these kinds aborts the whole row conversion
     * with a RuntimeException.
     */
    private Map.Entry<String, Object> getEntryFromGanttColumn(GanttColumn column, Map<EntityColumn, Object> columnToDataMap) {
        if (column.isMultiColumn())
            return getEntryFromMultiColumn(column, columnToDataMap);
        if (column.isComplexColumn())
            return getEntryFromComplexColumn(column, columnToDataMap);
        if (column.isSimpleColumn())
            return getEntryFromSimpleColumn(column, columnToDataMap);
        throw new RuntimeException("Incorrect gantt column type " + column.displayType);
    }

    private Map.Entry<String, Object> getEntryFromMultiColumn(GanttColumn column, Map<EntityColumn, Object> columnToDataMap) {
        //получим колонки
        List<EntityColumn> entityColumns = Arrays.stream(column.displayColumns)
                .map(GanttDisplayColumn::getEntityColumn)
                .collect(Collectors.toList());
        //Конвертируем список колонок в название колонки
        String multiColumnName = GridUtils.toGridColumnName(entityColumns, GridDisplayType.MULTI_COLUMN);
        //получаем значение как объединение значений в строке
        String multiColumnValue = evaluateMultiColumnValue(column, columnToDataMap);
        return new AbstractMap.SimpleEntry<>(multiColumnName, multiColumnValue);
    }

    /**
     * Empty strings are dropped before joining so the glue is not doubled, and a null glue joins
     * with nothing. Example: formatted parts "A", "" and "C" with glue ", " give "A, C".
     */
    private String evaluateMultiColumnValue(GanttColumn column, Map<EntityColumn, Object> columnToDataMap) {
        GanttDisplayColumn[] displayColumns = column.displayColumns;
        return Arrays.stream(displayColumns)
                .map(displayColumn -> getFormattedValue(displayColumn, columnToDataMap))
                .filter(value -> !value.equals(""))
                .collect(Collectors.joining(column.glue != null ? column.glue : ""));
    }

    /**
     * Formats the raw cell with the column's declared entity type. A null or empty result is
     * replaced by the column's empty value; otherwise it is wrapped in prefix and postfix, so a
     * formatted "5" with prefix "(" and postfix ")" gives "(5)".
     */
    private String getFormattedValue(GanttDisplayColumn column, Map<EntityColumn, Object> columnToDataMap) {
        EntityColumn entityColumn = column.getEntityColumn();
        Object formattedValue = GridUtils.getFormattedValue(columnToDataMap.get(entityColumn), entityColumn.getType(), column.getFormatter());
        return formattedValue == null || formattedValue.equals("") ? column.getEmptyValue() : column.getPrefix() + formattedValue + column.getPostfix();
    }

    /**
     * Name and value both come from the display body: the name from the entity columns it
     * references, the value from evaluating it against this row.
     */
    private Map.Entry<String, Object> getEntryFromComplexColumn(GanttColumn column, Map<EntityColumn, Object> columnToDataMap) {
        //получим список колонок, по которым и сформировали тело колонки
        List<EntityColumn> entityColumns = ComplexColumnUtils.getEntityColumns(column.displayBody);
        //конвертируем список колонок в строку
        String complexColumnName = GridUtils.toGridColumnName(entityColumns, GridDisplayType.COMPLEX_COLUMN);
        //получаем значение как объединение значений в строке
        String complexColumnValue = evaluateComplexColumnValue(column, columnToDataMap);
        return new AbstractMap.SimpleEntry<>(complexColumnName, complexColumnValue);
    }

    private String evaluateComplexColumnValue(GanttColumn column, Map<EntityColumn, Object> columnToDataMap) {
        return ComplexColumnUtils.getEvaluatedColumnValue(column.displayBody, columnToDataMap);
    }

    private Map.Entry<String, Object> getEntryFromSimpleColumn(GanttColumn column, Map<EntityColumn, Object> columnToDataMap) {
        //конвертируем EntityColumn сущность в строку
        String simpleColumnName = GridUtils.toGridColumnName(column.getField());
        Object simpleColumnValue = evaluateSimpleColumnValue(column, columnToDataMap);
        return new AbstractMap.SimpleEntry<>(simpleColumnName, simpleColumnValue);
    }

    /**
     * Unlike the multi column path, the type passed to the formatter is the value's runtime class,
     * not the column's declared type; a null value is passed with a null type.
     */
    private Object evaluateSimpleColumnValue(GanttColumn column, Map<EntityColumn, Object> columnToDataMap) {
        Object value = columnToDataMap.get(column.getField());
        Formatter<?, ?> formatter = column.getFormatter();
        Class<?> type = value != null ? value.getClass() : null;
        return GridUtils.getFormattedValue(value, type, formatter);
    }
}

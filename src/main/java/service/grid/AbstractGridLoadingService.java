/*
 * Generic base for grid loaders. start() reads the Columns configuration, which then drives both
 * the set of entity columns to fetch and the conversion of each loaded TableRow into a grid row R:
 * a ROW_UID entry first, then one entry per configured column produced by the subclass. Subclasses
 * supply the row type, the cell and aggregation entries, client column ids and the sort mapping.
 * This class assembles LoadOptions for paged, filtered, sorted loads and for aggregation loads.
 */
package service.grid;

import component.grid.utils.GridColumnIdUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import model.Filter;
import model.grid.GridRow;
import model.grid.SortInfo;

import property.grid.Column;
import property.grid.Columns;

import ru.cg.webbpm.modules.database.api.bean.TableRow;
import ru.cg.webbpm.modules.database.api.dao.option.LoadOptions;
import ru.cg.webbpm.modules.database.api.dao.option.SortOrder;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;

import service.BehaviorWithGraphFilter;

public abstract class AbstractGridLoadingService<R extends GridRow, T extends Column> extends BehaviorWithGraphFilter {
    /**
     * Null until start(); getEntityColumnsForLoad and the row conversions need it set, while
     * getSortDefaultOrders tolerates null.
     */
    protected Columns<T> columns;

    @Override
    public void start() {
        super.start();
        columns = getScript(Columns.class);
    }

    protected Set<EntityColumn> getEntityColumnsForLoad() {
        Set<EntityColumn> entityColumns = new HashSet<>();
        for (T column : columns.columns())
            entityColumns.addAll(column.getEntityColumns());
        return entityColumns;
    }

    protected List<R> convertRawLoadedData(List<TableRow> rawData, EntityColumn idColumn) {
        return rawData.stream()
                .map(rawRow -> convertTableRowToGridRow(rawRow, idColumn))
                .collect(Collectors.toList());
    }

    /**
     * ROW_UID is set only when the row actually contains the id column; otherwise the grid row has
     * no uid. Column entries are written after it, so a column whose client name equals ROW_UID
     * would overwrite it.
     */
    private R convertTableRowToGridRow(TableRow rawRow, EntityColumn idColumn) {
        R gridRow = createGridRow();
        //добавляем столбец с уникальным идентификатором
        Map<EntityColumn, Object> columnToDataMap = rawRow.getColumnToDataMap();
        if (columnToDataMap.containsKey(idColumn))
            gridRow.put(GridColumnIdUtils.ROW_UID, columnToDataMap.get(idColumn));
        //добавляем остальные столбцы
        for (T column : columns.columns()) {
            Map.Entry<String /*наименование колонки на клиенте*/, Object /*значение ячейки*/> entry = getValueEntry(column, columnToDataMap);
            gridRow.put(entry.getKey(), entry.getValue());
        }
        return gridRow;
    }

    /**
     * Used when no id column exists. Ids are 1-based positions in this list, so the third row gets
     * 3; they are unique only within one call and restart at 1 for every loaded page.
     */
    protected List<R> convertRawLoadedDataWithFictitiousIdColumn(List<TableRow> rawData) {
        return IntStream.range(0, rawData.size())
                .mapToObj(i -> convertTableRowToGridRow(rawData.get(i), i + 1))
                .collect(Collectors.toList());
    }

    /**
     * Same conversion as the id-column overload, but the uid is always set from the given
     * position.
     */
    private R convertTableRowToGridRow(TableRow rawRow, Integer id) {
        R gridRow = createGridRow();
        Map<EntityColumn, Object> columnToDataMap = rawRow.getColumnToDataMap();
        //добавляем столбец с уникальным идентификатором
        gridRow.put(GridColumnIdUtils.ROW_UID, id);
        //добавляем остальные столбцы
        for (T column : columns.columns()) {
            Map.Entry<String /*наименование колонки на клиенте*/, Object /*значение ячейки*/> entry = getValueEntry(column, columnToDataMap);
            gridRow.put(entry.getKey(), entry.getValue());
        }
        return gridRow;
    }

    protected abstract R createGridRow();

    protected abstract Map.Entry<String /*наименование колонки на клиенте*/, Object /*значение ячейки*/> getValueEntry(T column, Map<EntityColumn, Object> columnToDataMap);

    protected abstract String getClientColumnId(T column);

    protected abstract Map.Entry<String /*названия колонки грида*/, Object /*значение*/> getAggregationEntry(T column, Map<EntityColumn, Object> columnToDataMap);

    /**
     * Combines the filter group, the sort mapping from the subclass, and offset and limit for one
     * page of grid data.
     */
    protected LoadOptions getOptions(Integer offset, Integer limit, Filter[] filters, SortInfo[] sortInfos) {
        LoadOptions options = new LoadOptions();
        options.setEntityFilterGroup(getEntityFilterGroup(filters));
        options.setSortFields(getSortOrders(sortInfos));
        options.setOffset(offset);
        options.setLimit(limit);
        return options;
    }

    /**
     * Carries only the filters, with no sort, offset or limit, so the aggregation load is not
     * restricted by the page's paging.
     */
    protected LoadOptions getAggregationOptions(Filter[] filters) {
        LoadOptions options = new LoadOptions();
        options.setEntityFilterGroup(getEntityFilterGroup(filters));
        return options;
    }

    protected abstract Map<EntityColumn, SortOrder> getSortOrders(SortInfo[] sortInfos);

    /**
     * Returns an empty map when called before start() has set columns, instead of failing.
     */
    protected Map<EntityColumn, SortOrder> getSortDefaultOrders() {
        if (columns == null)
            return Collections.emptyMap();
        return columns.sortMapping();
    }
}

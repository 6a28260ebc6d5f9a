/*
 * Loads grid rows with per-column aggregation, and for paged requests also counts the total number
 * of rows. A column that has an aggregation function adds no entity columns to the load. The id
 * column is always added, and it also keys the total count. The rows come from a plain load when
 * no aggregate fields are configured, and from a grouped aggregation load when there are some.
 */
package service;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import model.Filter;
import model.grid.GridRows;
import model.grid.SortInfo;

import property.grid.Column;

import ru.cg.webbpm.modules.database.api.bean.TableRow;
import ru.cg.webbpm.modules.database.api.dao.option.LoadOptions;
import ru.cg.webbpm.modules.database.bean.entity_graph.AggregateFuncField;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;

/**
 * Grid с аггрегацией в колонках
 * Возвращает {@link GridRows} с информацией о кол-во строк при {@link AggregatingColumnsGridV2Service#loadDataWithRowCount(Integer, Integer, model.Filter[], SortInfo[])}
 */
public abstract class AggregatingColumnsGridV2Service extends GridV2ServiceImpl {

    @Override
    public GridRows loadDataWithRowCount(Integer offset, Integer limit, Filter[] filters, SortInfo[] sortInfos) {
        // The same options, with paging, filters and sorting, feed both the page load and the
        // count, so the total matches the filtered rows rather than the whole table.
        LoadOptions options = getOptions(offset, limit, filters, sortInfos);
        GridRows gridRows = getGridRows(filters, options);
        // Counts by the id column returned from getIdEntityColumn, which subclasses may replace
        // with a different key column.
        long totalRowCount = loadDao.getTotalRowCount(options, getIdEntityColumn());
        gridRows.setTotalRowCount(totalRowCount);
        return gridRows;
    }

    @Override
    protected List<TableRow> getRawData(LoadOptions loadOptions) {
        Set<EntityColumn> columns = getEntityColumnsForLoad();
        // Adds the id column to the set returned by getEntityColumnsForLoad, which this class
        // builds fresh on each call, so the added column always appears in the load.
        columns.add(getIdEntityColumn());
        // Only single-column aggregate fields go to the grouped load; multi-column ones are
        // totalled through loadMultiFieldAggregations.
        Set<AggregateFuncField> aggregateFuncFieldsForLoad = new HashSet<>(getGridAggregateFuncFields());
        // With no aggregate fields the rows load ungrouped; otherwise the aggregate fields go to
        // loadAggregations together with the grouping columns.
        return aggregateFuncFieldsForLoad.isEmpty()
                ? loadDao.load(columns, loadOptions) : loadDao.loadAggregations(columns, aggregateFuncFieldsForLoad, loadOptions);
    }

    @Override
    protected Set<EntityColumn> getEntityColumnsForLoad() {
        Set<EntityColumn> entityColumns = new HashSet<>();
        // Only columns with no aggregation function contribute; the set merges entity columns
        // shared by several grid columns.
        for (Column column : Arrays.stream(columns.columns()).filter(gridColumn -> gridColumn.aggregationFunction == null).collect(Collectors.toList())) {
            entityColumns.addAll(column.getEntityColumns());
        }
        return entityColumns;
    }

}

/*
 * Loads a page of grid rows in which aggregated columns are computed in the same query as the
 * plain columns, not as a separate totals row. Plain columns come from getEntityColumnsForLoad,
 * which drops every column with an aggregation function, and the aggregate fields are passed
 * alongside them to loadAggregations. How rows are identified depends on whether any aggregate
 * reads a column of the table that owns the id field.
 */
package service;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import model.Filter;
import model.grid.GridRow;
import model.grid.GridRows;
import model.grid.SortInfo;

import property.grid.Column;
import property.grid.GridColumn;

import ru.cg.webbpm.modules.database.api.bean.TableRow;
import ru.cg.webbpm.modules.database.api.dao.LoadDao;
import ru.cg.webbpm.modules.database.api.dao.option.LoadOptions;
import ru.cg.webbpm.modules.database.bean.entity_graph.AggregateFuncField;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;

import service.grid.BaseGridLoadingService;

import utils.QueryUtils;

public class GridServiceWithAggregationColumnsImpl extends BaseGridLoadingService<GridRow> implements GridService {

    public LoadDao loadDao;

    @Override
    public GridRows loadData(Integer offset, Integer limit, Filter[] filters, SortInfo[] sortInfos) {
        LoadOptions loadOptions = getOptions(offset, limit, filters, sortInfos);
        Set<EntityColumn> columns = getEntityColumnsForLoad();
        String mainNodeTableName = QueryUtils.getIdField(loadDao).table;
        Set<AggregateFuncField> aggregateFuncFields = getGridAggregateFuncFields();
        List<GridRow> processedRows;

        // True when at least one aggregate reads the main table; for example a sum over a
        // main-table column takes this branch, while aggregates only over joined tables take the
        // else branch.
        if (!aggregateFuncFields.isEmpty() && !aggregateFuncFields.stream().noneMatch(
                aggregateFuncField -> {
                    if (aggregateFuncField.getEntityColumn() != null) {
                        return aggregateFuncField.getEntityColumn().table.equals(mainNodeTableName);
                    } else if (aggregateFuncField.getMultiColumnEntities() != null) {
                        return aggregateFuncField.getMultiColumnEntities().stream().anyMatch(
                                aggregateFuncFieldFromMulti -> aggregateFuncFieldFromMulti.table.equals(
                                        mainNodeTableName));
                    }
                    return false;
                })) {
            // The id column is not added in this branch, so rows are converted with a fictitious
            // id column instead.
            List<TableRow> rawData = loadDao.loadAggregations(columns, aggregateFuncFields, loadOptions);
            processedRows = convertRawLoadedDataWithFictitiousIdColumn(rawData);
        } else {
            EntityColumn idField = QueryUtils.getIdField(loadDao);
            columns.add(idField);
            // Without aggregates this is a plain load; otherwise the id column is loaded next to
            // the aggregates.
            List<TableRow> rawData = aggregateFuncFields.isEmpty()
                    ? loadDao.load(columns, loadOptions)
                    : loadDao.loadAggregations(columns, aggregateFuncFields, loadOptions);
            processedRows = convertRawLoadedData(rawData, idField);
        }
        // Unlike GridServiceImpl, the result carries neither a total row count nor separate
        // aggregation values.
        return new GridRows(processedRows);
    }

    @Override
    protected Set<EntityColumn> getEntityColumnsForLoad() {
        Set<EntityColumn> entityColumns = new HashSet<>();
        // Не рассматриваем колонки с аггрегацией
        for (Column column : Arrays.stream(columns.columns()).filter(
                gridColumn -> gridColumn.aggregationFunction == null).collect(Collectors.toList())) {
            entityColumns.addAll(column.getEntityColumns());
        }
        return entityColumns;
    }

    @Override
    protected GridRow createGridRow() {
        return new GridRow();
    }

}

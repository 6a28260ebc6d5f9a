/*
 * Loads one page of static grid rows and, when any column defines an aggregation function, one
 * aggregation row over the filtered data. Subclasses supply the id column and the actual loading
 * of rows and aggregations. This class builds the load options, converts the raw rows and wraps
 * both results in GridRows.
 */
package service.grid;

import java.util.List;
import java.util.Set;

import model.Filter;
import model.grid.GridColumnAggregationValues;
import model.grid.GridRow;
import model.grid.GridRows;
import model.grid.SortInfo;

import ru.cg.webbpm.modules.database.api.bean.TableRow;
import ru.cg.webbpm.modules.database.api.dao.option.LoadOptions;
import ru.cg.webbpm.modules.database.bean.entity_graph.AggregateFuncField;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;

import service.GridService;

public abstract class StaticGridService extends BaseStaticGridLoadingService<GridRow> implements GridService {

    @Override
    public GridRows loadData(Integer offset, Integer limit, Filter[] filters, SortInfo[] sortInfos) {
        EntityColumn idField = getIdField();

        Set<EntityColumn> columns = getEntityColumnsForLoad();
        // The id column is always loaded so each converted row can be identified; this adds to the
        // set returned by getEntityColumnsForLoad, which must therefore be mutable.
        columns.add(idField);

        LoadOptions options = getOptions(offset, limit, filters, sortInfos);
        List<TableRow> rows = loadRows(columns, options);
        List<GridRow> processedRows = convertRawLoadedData(rows, idField);

        Set<AggregateFuncField> aggregateFuncFields = getGridAggregateFuncFields();

        // With no aggregation fields, the second load is skipped and the result carries rows only.
        if (aggregateFuncFields.isEmpty()) {
            return new GridRows(processedRows);
        }

        // Aggregation options are built from the filters alone, without the offset, limit or sort
        // of the page.
        LoadOptions aggregationOptions = getAggregationOptions(filters);
        TableRow aggregations = loadAggregations(aggregateFuncFields, aggregationOptions);

        GridColumnAggregationValues processedAggregations = convertTableRowToAggregationValues(aggregations);

        return new GridRows(processedRows, processedAggregations);
    }

    @Override
    protected GridRow createGridRow() {
        return new GridRow();
    }

    protected abstract EntityColumn getIdField();

    protected abstract List<TableRow> loadRows(Set<EntityColumn> columns, LoadOptions options);

    protected abstract TableRow loadAggregations(Set<AggregateFuncField> aggregateFuncFields, LoadOptions options);

}

/*
 * Loads bar and line chart datasets from the database in one of two modes, chosen by datasetType.
 * loadDataSets first builds LoadOptions with offset, limit and the entity filters derived from the
 * incoming filters. The selected mode then adds its sort fields to those options before querying.
 * Static mode reads the configured columns in one query and maps every configured series onto the
 * same rows. Aggregation mode groups by the configured columns and runs one aggregate query per
 * column-and-function pair. Each series becomes a ChartDataSetDto carrying style settings copied
 * from its configuration.
 */
package component.chart.service.impl;

import component.chart.dto.ChartDataSetDto;
import component.chart.dto.ChartPointDto;
import component.chart.enums.ChartDatasetType;
import component.chart.model.AggregationDataSet;
import component.chart.model.ChartColumnSort;
import component.chart.model.StaticDataSet;
import component.chart.service.MultiChartDataSetService;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import model.Filter;

import ru.cg.webbpm.modules.database.api.bean.TableRow;
import ru.cg.webbpm.modules.database.api.dao.LoadDao;
import ru.cg.webbpm.modules.database.api.dao.option.LoadOptions;
import ru.cg.webbpm.modules.database.bean.entity_graph.AggregateFuncField;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.database.bean.filter.EntityFilter;
import ru.cg.webbpm.modules.standard_annotations.editor.Visible;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;

public class DefaultChartDataSetService extends AbstractChartDatasetService implements MultiChartDataSetService {

    @NotNull
    public LoadDao loadDao;

    @NotNull
    public ChartDatasetType datasetType;

    /**
     * Only the aggregation path reads this. In static mode it can stay null.
     */
    @NotNull(predicate = "datasetType==ChartDatasetType.AGGREGATION")
    @Visible(predicate = "datasetType==ChartDatasetType.AGGREGATION")
    public AggregationDataSet aggregationDataSet;

    /**
     * Only the static path reads this. In aggregation mode it can stay null.
     */
    @NotNull(predicate = "datasetType==ChartDatasetType.STATIC")
    @Visible(predicate = "datasetType==ChartDatasetType.STATIC")
    public StaticDataSet staticDataSet;

    @Override
    public List<ChartDataSetDto> loadDataSets(Integer offset, Integer limit, Filter[] filters) {
        // Filters are converted before the switch runs. A null datasetType therefore still builds
        // the filter group first and then throws NullPointerException at the switch.
        LoadOptions loadOptions = loadOptions(offset, limit, filters);
        switch (datasetType) {
            case STATIC -> {
                return loadStaticDataSets(loadOptions);
            }
            case AGGREGATION -> {
                return loadAggregationDataSets(loadOptions);
            }
            default -> throw new IllegalArgumentException("DatasetType must be STATIC or AGGREGATION but " +
                    datasetType + " was provided");
        }
    }

    /**
     * Issues one aggregation query per aggregation column and function pair and builds one dataset
     * from each, all grouped and sorted alike.
     */
    protected List<ChartDataSetDto> loadAggregationDataSets(LoadOptions loadOptions) {
        // Sort fields are added in the order of columnSorts onto the one options object that every
        // aggregation query below shares.
        for (ChartColumnSort columnSort : aggregationDataSet.columnSorts) {
            loadOptions.addSortField(columnSort.field, columnSort.sortOrder);
        }

        EntityColumn[] groupByColumnsArray = aggregationDataSet.groupByColumns;
        Set<EntityColumn> groupByColumns = Arrays.stream(groupByColumnsArray).collect(Collectors.toSet());
        // With no explicit label column, the last group-by column labels the x axis. For example,
        // groupByColumns [region, month] gives month. An empty groupByColumns array throws
        // ArrayIndexOutOfBoundsException here.
        EntityColumn labelColumn = aggregationDataSet.labelColumn != null
                ? aggregationDataSet.labelColumn
                : groupByColumnsArray[groupByColumnsArray.length - 1];

        // Any label outside the grouping is rejected before a query runs, whether it was given
        // explicitly or defaulted.
        if (!groupByColumns.contains(labelColumn)) {
            throw new IllegalStateException("Label column " + labelColumn + " must be in groupColumns array");
        }

        // Flattens every aggregation column with each of its functions into a set. For example,
        // amount with SUM and AVG plus count with SUM gives three pairs. A pair configured twice
        // is kept once, which also keeps the toMap below from meeting a duplicate key, since that
        // would throw IllegalStateException.
        Set<AggregateFuncField> aggregateFuncFields = Arrays.stream(aggregationDataSet.aggregationData).map(
                aggregationData ->
                        Arrays.stream(aggregationData.aggregationFunctionData).map(aggregationFunctionData ->
                                        new AggregateFuncField(aggregationData.aggregationColumn, aggregationFunctionData.aggregationFunction))
                                .collect(Collectors.toList())
        ).flatMap(Collection::stream).collect(Collectors.toSet());

        // The DAO keys each aggregate by its column alone, so each pair gets its own rows.
        Map<AggregateFuncField, List<TableRow>> rowsByField = aggregateFuncFields.stream().collect(Collectors.toMap(
                field -> field, field -> loadDao.loadAggregations(groupByColumns, Collections.singleton(field), loadOptions)));
        // Walks the configuration again rather than the map, so datasets follow the configured
        // column and function order. A pair listed twice yields two datasets built from the same
        // query's rows.
        return Arrays.stream(aggregationDataSet.aggregationData)
                .map(dataItem -> Arrays.stream(dataItem.aggregationFunctionData)
                        .map(aggFuncData -> {
                            // The lookup key is a freshly built AggregateFuncField. It finds the
                            // rows only through equals and hashCode matching the key stored in
                            // rowsByField.
                            List<ChartPointDto> points = rowsByField.get(new AggregateFuncField(dataItem.aggregationColumn,
                                    aggFuncData.aggregationFunction)).stream().map(tableRow -> {
                                // Both axes come from the same row: x from the label column and y
                                // from the aggregated column, each passed through its own
                                // formatter.
                                Object xAxesValue = getAxesValue(tableRow, labelColumn, aggregationDataSet.labelColumFormatter);
                                Object yAxesValue = getAxesValue(tableRow, dataItem.aggregationColumn, dataItem.aggregationColumnFormatter);
                                return new ChartPointDto(xAxesValue, yAxesValue);
                            }).collect(Collectors.toList());
                            // Each function entry supplies its own chart type name and styling, so
                            // series in one chart can differ in type and appearance.
                            ChartDataSetDto chartDataSetDto = new ChartDataSetDto(aggFuncData.dataLabel, aggFuncData.chartType.toString(), points);
                            chartDataSetDto.setBorderColor(aggFuncData.borderColor);
                            chartDataSetDto.setBackgroundColor(aggFuncData.backgroundColor);
                            chartDataSetDto.setxAxisID(aggFuncData.xAxesId);
                            chartDataSetDto.setyAxisID(aggFuncData.yAxesId);
                            chartDataSetDto.setTension(aggFuncData.tension);
                            chartDataSetDto.setOrder(aggFuncData.drawOrder);
                            chartDataSetDto.setStack(aggFuncData.stack);
                            chartDataSetDto.setBorderRadius(aggFuncData.borderRadius);
                            chartDataSetDto.setBorderWidth(aggFuncData.borderWidth);
                            chartDataSetDto.setBarPercentage(aggFuncData.barPercentage);
                            chartDataSetDto.setBarThickness(aggFuncData.barThickness);
                            chartDataSetDto.setCategoryPercentage(aggFuncData.categoryPercentage);
                            chartDataSetDto.setBorderDash(aggFuncData.borderDash);
                            chartDataSetDto.setBorderDashOffset(aggFuncData.borderDashOffset);
                            chartDataSetDto.setPointBorderWidth(aggFuncData.pointBorderWidth);
                            chartDataSetDto.setPointRadius(aggFuncData.pointRadius);
                            return chartDataSetDto;
                        }).collect(Collectors.toList())
                ).flatMap(Collection::stream).collect(Collectors.toList());
    }

    /**
     * Offset and limit are stored exactly as passed, nulls included. The filter group comes from
     * the inherited getEntityFilterGroup.
     */
    protected LoadOptions loadOptions(Integer offset, Integer limit, Filter[] filters) {
        LoadOptions loadOptions = new LoadOptions();
        loadOptions.setOffset(offset);
        loadOptions.setLimit(limit);
        loadOptions.setEntityFilterGroup(getEntityFilterGroup(filters));
        return loadOptions;
    }

    @Override
    protected List<EntityFilter> convertFilterModels(Filter filter) {
        return Arrays.stream(filter.filterModels)
                .map(filterModel -> getComponentFilter(filter.componentGuid, filterModel))
                .collect(Collectors.toList());
    }

    protected List<ChartDataSetDto> loadStaticDataSets(LoadOptions loadOptions) {
        // Static mode runs a single query, so its sort fields are added to the options once before
        // that query.
        for (ChartColumnSort columnSort : staticDataSet.columnSorts) {
            loadOptions.addSortField(columnSort.field, columnSort.sortOrder);
        }
        // Takes the union of every series' columns, so one query fetches them all and a column
        // shared by several series is requested once.
        Set<EntityColumn> columns = new HashSet<>();
        Arrays.stream(staticDataSet.staticData).forEach(staticChartData -> columns.addAll(staticChartData.columns()));
        List<TableRow> rows = loadDao.load(columns, loadOptions);
        // Every series is mapped over the same row list, so all datasets have the same number of
        // points in the same row order.
        return Arrays.stream(staticDataSet.staticData).map(staticChartData -> {
            List<ChartPointDto> points = rows.stream().map(tableRow -> {
                Object xAxesValue = getAxesValue(tableRow, staticChartData.labelColumn, staticChartData.labelColumnFormatter);
                Object yAxesValue = getAxesValue(tableRow, staticChartData.dataColumn, staticChartData.dataColumnFormatter);
                return new ChartPointDto(xAxesValue, yAxesValue);
            }).collect(Collectors.toList());
            ChartDataSetDto chartDataSetDto = new ChartDataSetDto(staticChartData.dataLabel, staticChartData.chartType.toString(), points);
            chartDataSetDto.setData(points);
            chartDataSetDto.setLabel(staticChartData.dataLabel);
            chartDataSetDto.setBorderColor(staticChartData.borderColor);
            chartDataSetDto.setBackgroundColor(staticChartData.backgroundColor);
            chartDataSetDto.setxAxisID(staticChartData.xAxesId);
            chartDataSetDto.setyAxisID(staticChartData.yAxesId);
            chartDataSetDto.setTension(staticChartData.tension);
            chartDataSetDto.setOrder(staticChartData.drawOrder);
            chartDataSetDto.setStack(staticChartData.stack);
            chartDataSetDto.setBorderRadius(staticChartData.borderRadius);
            chartDataSetDto.setBorderWidth(staticChartData.borderWidth);
            chartDataSetDto.setBarPercentage(staticChartData.barPercentage);
            chartDataSetDto.setBarThickness(staticChartData.barThickness);
            chartDataSetDto.setCategoryPercentage(staticChartData.categoryPercentage);
            chartDataSetDto.setBorderDash(staticChartData.borderDash);
            chartDataSetDto.setBorderDashOffset(staticChartData.borderDashOffset);
            chartDataSetDto.setPointBorderWidth(staticChartData.pointBorderWidth);
            chartDataSetDto.setPointRadius(staticChartData.pointRadius);
            return chartDataSetDto;
        }).collect(Collectors.toList());
    }
}

/*
 * Builds chart data from the entity graph for a chart configured by the ChartOptions script, which
 * start() must resolve before loadData runs. loadData sets paging and filters, then derives two
 * sets from the options: plain columns (the label column and data sets without an aggregation
 * function) and aggregate fields. It then picks a plain or an aggregating load on the DAO. The
 * returned rows are read twice, once for the label of each row and once per configured data set
 * for its values, so labels and data values line up by row index.
 */
package service.chart;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import model.Filter;
import model.chart.ChartData;
import model.chart.ChartDataSet;
import model.chart.ChartOptions;
import model.chart.ChartOptionsDataSet;
import model.grid.SortInfo;

import ru.cg.webbpm.modules.database.api.bean.TableRow;
import ru.cg.webbpm.modules.database.api.dao.LoadDao;
import ru.cg.webbpm.modules.database.api.dao.option.LoadOptions;
import ru.cg.webbpm.modules.database.bean.entity_graph.AggregateFuncField;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;

import service.BehaviorWithGraphFilter;

public class ChartServiceImpl extends BehaviorWithGraphFilter implements ChartService {
    public LoadDao loadDao;
    private ChartOptions chartOptions;

    @Override
    public void start() {
        super.start();
        // Caches the chart configuration; every later helper reads chartOptions, so loadData
        // before start() fails.
        chartOptions = getScript(ChartOptions.class);
    }

    @Override
    public ChartData loadData(Integer offset, Integer limit, Filter[] filters, SortInfo[] sortInfos) {
        LoadOptions loadOptions = new LoadOptions();
        loadOptions.setOffset(offset);
        loadOptions.setLimit(limit);
        loadOptions.setEntityFilterGroup(getEntityFilterGroup(filters));
        // Sorting is always empty here, so the incoming sortInfos have no effect on row order.
        loadOptions.setSortFields(Collections.emptyMap());
        Set<EntityColumn> columns = entityColumns();
        Set<AggregateFuncField> aggregateFuncFields = aggregateFuncFields();
        // Any aggregate field, whether the chart-level one on the label column or one on a data
        // set, switches to loadAggregations, which receives the plain columns alongside it.
        List<TableRow> rawData = aggregateFuncFields.isEmpty() ? loadDao.load(columns, loadOptions) : loadDao.loadAggregations(columns, aggregateFuncFields, loadOptions);
        ChartData chartData = new ChartData();
        String[] labels = extractLabels(chartOptions.labelColumn(), rawData);
        chartData.withLabels(labels);
        // Each map entry becomes one data set, with one background colour per value. With 3 rows
        // and data sets "Sales" and "Cost", labels has length 3 and each data set holds 3 values
        // and gets 3 colours.
        ChartDataSet[] chartDataSets = extractDataSetValues(rawData).entrySet().stream()
                .map(stringListEntry -> new ChartDataSet()
                        .withLabel(stringListEntry.getKey())
                        .withData(stringListEntry.getValue().toArray())
                        .generateBackgroundColors(stringListEntry.getValue().size()))
                .toArray(ChartDataSet[]::new);
        chartData.withDataSets(chartDataSets);
        return chartData;
    }

    /**
     * Collects only data columns whose data set has no aggregation function, plus the label
     * column; as a Set, a column repeated across data sets is requested once.
     */
    private Set<EntityColumn> entityColumns() {
        Set<EntityColumn> columns = Arrays.stream(chartOptions.dataSets())
                .filter(chartOptionsDataSet -> Objects.isNull(chartOptionsDataSet.aggregationFunction()))
                .map(ChartOptionsDataSet::dataColumn)
                .collect(Collectors.toSet());
        columns.add(chartOptions.labelColumn());
        return columns;
    }

    private Set<AggregateFuncField> aggregateFuncFields() {
        Set<AggregateFuncField> aggregateFuncFields = new HashSet<>();
        // A chart-level aggregation function applies to the label column itself, alongside any
        // per-data-set functions added below.
        if (chartOptions.aggregationFunction != null)
            aggregateFuncFields.add(new AggregateFuncField(chartOptions.labelColumn, chartOptions.aggregationFunction));
        Arrays.stream(chartOptions.dataSets)
                .filter(chartOptionsDataSet -> Objects.nonNull(chartOptionsDataSet.aggregationFunction))
                .map(chartOptionsDataSet -> new AggregateFuncField(chartOptionsDataSet.dataColumn(), chartOptionsDataSet.aggregationFunction()))
                .forEach(aggregateFuncFields::add);
        return aggregateFuncFields;
    }

    /**
     * Produces one label per row, in row order, by calling toString on the label column's value.
     */
    private String[] extractLabels(EntityColumn labelColumn, List<TableRow> rawData) {
        return rawData.stream()
                .map(TableRow::getColumnToDataMap)
                .map(columnToDataMap -> columnToDataMap.get(labelColumn))
                .peek(labelValue -> {
                    // A missing label aborts the whole load instead of yielding a blank category.
                    if (labelValue == null)
                        throw new IllegalStateException("Label must not be null");
                })
                .map(Object::toString)
                .toArray(String[]::new);
    }

    /**
     * Maps each data set's label to that column's values across all rows, in row order; values may
     * be null. Two data sets with the same label make toMap throw IllegalStateException, and map
     * iteration order, and so data set order, is not guaranteed.
     */
    private Map<String, List<Object>> extractDataSetValues(List<TableRow> rawData) {
        return Arrays.stream(chartOptions.dataSets())
                .collect(Collectors.toMap(ChartOptionsDataSet::dataLabel,
                        chartOptionsDataSet -> rawData.stream()
                                .map(TableRow::getColumnToDataMap)
                                .map(entityColumnObjectMap -> entityColumnObjectMap.get(chartOptionsDataSet.dataColumn()))
                                .collect(Collectors.toList())));
    }
}

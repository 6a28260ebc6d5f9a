/*
 * Loads the single dataset of a pie or doughnut chart, as chosen by datasetType. Static mode reads
 * plain rows; aggregation mode runs one grouped aggregate query. Each row yields one label and one
 * value, collected into parallel lists so that slice i pairs labels[i] with data[i]. A background
 * color array is then sized to the value count, using configured colors first and filling the rest
 * with random distinct ones. The result is wrapped as a SingleChartDataDto holding one dataset.
 */
package component.chart.service.impl;

import component.chart.dto.SingleChartDataDto;
import component.chart.dto.SingleChartDataSetDto;
import component.chart.enums.ChartDatasetType;
import component.chart.model.ChartColumnSort;
import component.chart.model.single.SingleAggregationData;
import component.chart.model.single.SingleAggregationDataSet;
import component.chart.model.single.SingleStaticData;
import component.chart.model.single.SingleStaticDataSet;
import component.chart.service.SingleChartDataSetService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import model.Filter;

import ru.cg.webbpm.modules.database.api.bean.TableRow;
import ru.cg.webbpm.modules.database.api.dao.LoadDao;
import ru.cg.webbpm.modules.database.api.dao.option.LoadOptions;
import ru.cg.webbpm.modules.database.bean.entity_graph.AggregateFuncField;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.database.bean.filter.EntityFilter;
import ru.cg.webbpm.modules.standard_annotations.editor.ColorEditor;
import ru.cg.webbpm.modules.standard_annotations.editor.Visible;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;

public class DefaultSingleChartDataSetService extends AbstractChartDatasetService implements SingleChartDataSetService {

    @NotNull
    public LoadDao loadDao;

    @NotNull
    public ChartDatasetType datasetType;

    @NotNull(predicate = "datasetType==ChartDatasetType.AGGREGATION")
    @Visible(predicate = "datasetType==ChartDatasetType.AGGREGATION")
    public SingleAggregationDataSet aggregationDataSet;

    @NotNull(predicate = "datasetType==ChartDatasetType.STATIC")
    @Visible(predicate = "datasetType==ChartDatasetType.STATIC")
    public SingleStaticDataSet staticDataSet;

    /**
     * Configured slice colors, used in order. When there are fewer of them than values, random
     * colors are appended.
     */
    @ColorEditor
    public String[] backGroundColors = new String[0];

    @Override
    public SingleChartDataDto loadData(Integer offset, Integer limit, Filter[] filters) {
        LoadOptions loadOptions = loadOptions(offset, limit, filters);
        // A null datasetType throws NullPointerException at the switch, after the filter group has
        // already been built.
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

    protected SingleChartDataDto loadAggregationDataSets(LoadOptions loadOptions) {
        // The query's sort decides slice order, because rows map one for one onto labels and
        // values.
        addSorting(aggregationDataSet.columnSorts, loadOptions);

        EntityColumn[] groupByColumnsArray = aggregationDataSet.groupByColumns;
        Set<EntityColumn> groupByColumns = Arrays.stream(groupByColumnsArray).collect(Collectors.toSet());
        // Defaults to the last group-by column. An empty groupByColumns array fails here with
        // ArrayIndexOutOfBoundsException.
        EntityColumn labelColumn = aggregationDataSet.labelColumn != null
                ? aggregationDataSet.labelColumn
                : groupByColumnsArray[groupByColumnsArray.length - 1];

        // A label outside the grouping is rejected before any query runs.
        if (!groupByColumns.contains(labelColumn)) {
            throw new IllegalStateException("Label column " + labelColumn + " must be in groupColumns array");
        }
        SingleAggregationData aggregationData = aggregationDataSet.aggregationData;
        // Only one column-and-function pair is aggregated, so a single query covers the whole
        // chart.
        AggregateFuncField funcField = new AggregateFuncField(
                aggregationData.aggregationColumn,
                aggregationData.aggregationFunction);
        Set<AggregateFuncField> aggregateFuncFields = Collections.singleton(funcField);
        List<Object> labels = new ArrayList<>();
        List<Object> data = new ArrayList<>();
        List<TableRow> rows = loadDao.loadAggregations(groupByColumns, aggregateFuncFields, loadOptions);
        // Both lists get exactly one entry per row, which keeps each label index-aligned with its
        // value.
        rows.forEach(tableRow -> {
            labels.add(getAxesValue(tableRow, labelColumn, aggregationDataSet.labelColumFormatter));
            data.add(getAxesValue(tableRow, aggregationData.aggregationColumn, aggregationData.aggregationColumnFormatter));
        });

        // Colors are sized from the value count, giving every slice one color.
        String[] backgroundColors = generateBackGroundColors(data);

        SingleChartDataSetDto chartDataSetDto = new SingleChartDataSetDto(aggregationData.dataLabel, data, backgroundColors);
        return new SingleChartDataDto(Collections.singletonList(chartDataSetDto), labels);
    }

    /**
     * Adds sorts onto the given options in array order.
     */
    protected void addSorting(ChartColumnSort[] columnSorts, LoadOptions loadOptions) {
        for (ChartColumnSort columnSort : columnSorts) {
            loadOptions.addSortField(columnSort.field, columnSort.sortOrder);
        }
    }

    @Override
    protected List<EntityFilter> convertFilterModels(Filter filter) {
        // Each filter model becomes one entity filter tagged with its filter's componentGuid, in
        // model order.
        return Arrays.stream(filter.filterModels)
                .map(filterModel -> getComponentFilter(filter.componentGuid, filterModel))
                .collect(Collectors.toList());
    }

    protected LoadOptions loadOptions(Integer offset, Integer limit, Filter[] filters) {
        LoadOptions loadOptions = new LoadOptions();
        loadOptions.setOffset(offset);
        loadOptions.setLimit(limit);
        loadOptions.setEntityFilterGroup(getEntityFilterGroup(filters));
        return loadOptions;
    }

    protected SingleChartDataDto loadStaticDataSets(LoadOptions loadOptions) {
        addSorting(staticDataSet.columnSorts, loadOptions);
        SingleStaticData staticData = staticDataSet.staticData;
        // Copying into a set means a column that appears twice in columns() is requested only
        // once.
        Set<EntityColumn> columns = new HashSet<>(staticData.columns());
        List<Object> labels = new ArrayList<>();
        List<Object> data = new ArrayList<>();
        loadDao.load(columns, loadOptions).forEach(tableRow -> {
            labels.add(getAxesValue(tableRow, staticData.labelColumn, staticData.labelColumnFormatter));
            data.add(getAxesValue(tableRow, staticData.dataColumn, staticData.dataColumnFormatter));
        });
        String[] backgroundColors = generateBackGroundColors(data);

        SingleChartDataSetDto chartDataSetDto = new SingleChartDataSetDto(staticData.dataLabel, data, backgroundColors);
        return new SingleChartDataDto(Collections.singletonList(chartDataSetDto), labels);
    }

    /**
     * If no colors are configured, all colors are random. If the configured colors are at least as
     * many as the values, the configured array itself is returned, extra entries included. If
     * there are fewer, the configured colors come first and random ones follow. For example, two
     * configured colors and five values yield those two followed by three new distinct colors.
     */
    protected String[] generateBackGroundColors(List<Object> data) {
        String[] backgroundColors;
        if (backGroundColors.length > 0) {
            if (backGroundColors.length >= data.size()) {
                backgroundColors = backGroundColors;
            } else {
                Set<String> definedColors = Arrays.stream(backGroundColors).collect(Collectors.toSet());
                // keep only the newly generated colors, the defined ones are copied first
                Set<String> allColors = new HashSet<>(definedColors);
                // Because the set is seeded with the configured colors, every generated color
                // differs from them. The return value is ignored, since allColors is filled in
                // place.
                generateBackgroundColors(allColors, data.size() - backGroundColors.length);
                allColors.removeAll(definedColors);
                String[] additionalColors = allColors.toArray(new String[0]);
                // copyOf pads the new slots with nulls, which the arraycopy then fills. For
                // example, two configured colors plus three new ones give a five-slot array whose
                // slots 2 to 4 are filled from additionalColors.
                backgroundColors = Arrays.copyOf(backGroundColors, backGroundColors.length + additionalColors.length);
                System.arraycopy(additionalColors, 0, backgroundColors, backGroundColors.length, additionalColors.length);
            }
        } else {
            backgroundColors = generateBackgroundColors(data.size());
        }
        return backgroundColors;
    }
}

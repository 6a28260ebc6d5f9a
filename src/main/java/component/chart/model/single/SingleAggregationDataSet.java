/*
 * The single-series counterpart of AggregationDataSet, holding one SingleAggregationData instead
 * of an array, plus group-by columns, an optional label column with formatter, and sorts.
 */
package component.chart.model.single;

import component.chart.model.ChartColumnSort;
import component.chart.service.ChartDataSetService;

import property.grid.Formatter;

import ru.cg.webbpm.modules.database.bean.annotation.GraphSource;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;

public class SingleAggregationDataSet {
    @NotNull
    public SingleAggregationData aggregationData;
    @NotNull
    @GraphSource(value = ChartDataSetService.class, scanMode = GraphSource.ScanMode.CLOSEST_PROPERTY_CONTEXT)
    public EntityColumn[] groupByColumns = new EntityColumn[0];
    @GraphSource(value = ChartDataSetService.class, scanMode = GraphSource.ScanMode.CLOSEST_PROPERTY_CONTEXT)
    public EntityColumn labelColumn;
    public Formatter<Object, Object> labelColumFormatter;
    public ChartColumnSort[] columnSorts = new ChartColumnSort[0];
}

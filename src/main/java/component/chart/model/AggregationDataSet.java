/*
 * Configures an aggregation chart: the aggregated columns, the columns to group by, an optional
 * label column with formatter, and sort orders.
 */
package component.chart.model;

import component.chart.service.ChartDataSetService;

import property.grid.Formatter;

import ru.cg.webbpm.modules.database.bean.annotation.GraphSource;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;

public class AggregationDataSet {
    @NotNull
    public AggregationData[] aggregationData;
    @NotNull
    @GraphSource(value = ChartDataSetService.class, scanMode = GraphSource.ScanMode.CLOSEST_PROPERTY_CONTEXT)
    public EntityColumn[] groupByColumns = new EntityColumn[0];
    @GraphSource(value = ChartDataSetService.class, scanMode = GraphSource.ScanMode.CLOSEST_PROPERTY_CONTEXT)
    public EntityColumn labelColumn;
    public Formatter<Object, Object> labelColumFormatter;
    /**
     * Also empty by default, meaning no sorts are applied unless some are configured.
     */
    public ChartColumnSort[] columnSorts = new ChartColumnSort[0];
}

/*
 * Describes one aggregated column, taken via @GraphSource from ChartDataSetService, with an
 * optional value formatter and the functions applied to it.
 */
package component.chart.model;

import component.chart.service.ChartDataSetService;

import property.grid.Formatter;

import ru.cg.webbpm.modules.database.bean.annotation.GraphSource;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;

public class AggregationData {
    @NotNull
    @GraphSource(value = ChartDataSetService.class, scanMode = GraphSource.ScanMode.CLOSEST_PROPERTY_CONTEXT)
    public EntityColumn aggregationColumn;
    public Formatter<Object, Object> aggregationColumnFormatter;
    /**
     * Each entry applies its own function to the same column and becomes a series with its own
     * chart type and label.
     */
    @NotNull
    public AggregationFunctionData[] aggregationFunctionData;
}

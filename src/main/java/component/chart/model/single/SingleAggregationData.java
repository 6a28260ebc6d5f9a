/*
 * One aggregate over one column: a series label, the column via @GraphSource, an optional
 * formatter and a required function. Unlike AggregationFunctionData it has no chart type or
 * styling fields.
 */
package component.chart.model.single;

import component.chart.service.ChartDataSetService;

import property.grid.Formatter;

import ru.cg.webbpm.modules.database.bean.AggregationFunction;
import ru.cg.webbpm.modules.database.bean.annotation.GraphSource;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;

public class SingleAggregationData {
    @NotNull
    public String dataLabel;
    @NotNull
    @GraphSource(value = ChartDataSetService.class, scanMode = GraphSource.ScanMode.CLOSEST_PROPERTY_CONTEXT)
    public EntityColumn aggregationColumn;
    public Formatter<Object, Object> aggregationColumnFormatter;
    @NotNull
    public AggregationFunction aggregationFunction;
}

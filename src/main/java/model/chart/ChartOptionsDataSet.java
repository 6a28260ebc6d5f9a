/*
 * Settings for one chart series: a display label, a data column chosen from the GridGraphSource
 * graph, and an aggregation function.
 */
package model.chart;

import rpc.graphsource.GridGraphSource;

import ru.cg.webbpm.modules.database.bean.AggregationFunction;
import ru.cg.webbpm.modules.database.bean.annotation.GraphSource;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;

public class ChartOptionsDataSet {
    public String dataLabel;
    @GraphSource(value = GridGraphSource.class, scanMode = GraphSource.ScanMode.SELF)
    public EntityColumn dataColumn;
    public AggregationFunction aggregationFunction;

    /**
     * These accessors use the field names without a get prefix, matching ChartOptions.
     */
    public String dataLabel() {
        return dataLabel;
    }

    public EntityColumn dataColumn() {
        return dataColumn;
    }

    public AggregationFunction aggregationFunction() {
        return aggregationFunction;
    }
}

/*
 * Chart configuration: a label column and aggregation function plus per-series settings. The
 * column is annotated to be chosen from the GridGraphSource graph in SELF scan mode, and the
 * accessors drop the get prefix.
 */
package model.chart;

import rpc.graphsource.GridGraphSource;

import ru.cg.webbpm.modules.database.bean.AggregationFunction;
import ru.cg.webbpm.modules.database.bean.annotation.GraphSource;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;

public class ChartOptions {

    @GraphSource(value = GridGraphSource.class, scanMode = GraphSource.ScanMode.SELF)
    public EntityColumn labelColumn;
    public AggregationFunction aggregationFunction;
    public ChartOptionsDataSet[] dataSets;

    public EntityColumn labelColumn() {
        return labelColumn;
    }

    public ChartOptionsDataSet[] dataSets() {
        return dataSets;
    }

}

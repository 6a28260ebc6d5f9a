/*
 * One series read directly from rows, holding a label, a required value column and label column
 * taken via @GraphSource, and an optional formatter for each. It has no chart type or styling
 * fields.
 */
package component.chart.model.single;

import component.chart.service.ChartDataSetService;

import java.util.Arrays;
import java.util.List;

import property.grid.Formatter;

import ru.cg.webbpm.modules.database.bean.annotation.GraphSource;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;

public class SingleStaticData {
    @NotNull
    public String dataLabel;
    @NotNull
    @GraphSource(value = ChartDataSetService.class, scanMode = GraphSource.ScanMode.CLOSEST_PROPERTY_CONTEXT)
    public EntityColumn dataColumn;
    public Formatter<Object, Object> dataColumnFormatter;
    @NotNull
    @GraphSource(value = ChartDataSetService.class, scanMode = GraphSource.ScanMode.CLOSEST_PROPERTY_CONTEXT)
    public EntityColumn labelColumn;
    public Formatter<Object, Object> labelColumnFormatter;

    /**
     * Gives a new fixed-size two-entry list with dataColumn first and labelColumn second; add or
     * remove throw UnsupportedOperationException.
     */
    public List<EntityColumn> columns() {
        return Arrays.asList(dataColumn, labelColumn);
    }
}

/*
 * One sort rule: a column taken via @GraphSource from ChartDataSetService and a SortOrder, both
 * required.
 */
package component.chart.model;

import component.chart.service.ChartDataSetService;

import ru.cg.webbpm.modules.database.api.dao.option.SortOrder;
import ru.cg.webbpm.modules.database.bean.annotation.GraphSource;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;

public class ChartColumnSort {

    @GraphSource(value = ChartDataSetService.class, scanMode = GraphSource.ScanMode.CLOSEST_PROPERTY_CONTEXT)
    @NotNull
    public EntityColumn field;
    @NotNull
    public SortOrder sortOrder;

    /**
     * These accessors use record-style names and return the public fields unchanged.
     */
    public EntityColumn field() {
        return this.field;
    }

    public SortOrder sortOrder() {
        return this.sortOrder;
    }
}

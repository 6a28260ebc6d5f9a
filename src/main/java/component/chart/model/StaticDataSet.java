/*
 * Groups the static series with optional sorts, which default to an empty array.
 */
package component.chart.model;

import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;

public class StaticDataSet {
    @NotNull
    public StaticData[] staticData;
    public ChartColumnSort[] columnSorts = new ChartColumnSort[0];
}

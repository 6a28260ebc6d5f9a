/*
 * Pairs one static series with sort rules, which default to an empty array.
 */
package component.chart.model.single;

import component.chart.model.ChartColumnSort;

import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;

public class SingleStaticDataSet {
    @NotNull
    public SingleStaticData staticData;
    public ChartColumnSort[] columnSorts = new ChartColumnSort[0];
}

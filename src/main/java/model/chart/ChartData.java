/*
 * Fluent builder for chart input: each with method stores the ArrayUtils append or concatenate
 * result back in its field and returns this, so calls chain.
 */
package model.chart;

import ru.cg.webbpm.modules.webkit.annotations.Model;

import utils.ArrayUtils;

@Model
public class ChartData {

    /**
     * Both fields start empty rather than null, so the first append has an array to extend.
     */
    public String[] labels = new String[0];
    public ChartDataSet[] dataSets = new ChartDataSet[0];

    public ChartData withLabel(String label) {
        this.labels = ArrayUtils.append(this.labels, label);
        return this;
    }

    public ChartData withLabels(String... labels) {
        this.labels = ArrayUtils.concatenate(this.labels, labels);
        return this;
    }

    public ChartData withDataSet(ChartDataSet dataset) {
        this.dataSets = ArrayUtils.append(this.dataSets, dataset);
        return this;
    }

    public ChartData withDataSets(ChartDataSet... datasets) {
        this.dataSets = ArrayUtils.concatenate(this.dataSets, datasets);
        return this;
    }

}

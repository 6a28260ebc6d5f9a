/*
 * Data payload with a list of ChartDataSetDto series and an optional set of labels; NON_NULL drops
 * any field that is unset.
 */
package component.chart.dto;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;
import java.util.Set;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class ChartDataDto implements IChartDataDto {
    /**
     * The constructor does not set this, so it stays null and is left out of the JSON until
     * setLabels is called; a Set cannot hold duplicate labels.
     */
    public Set<Object> labels;
    public List<ChartDataSetDto> datasets;

    public ChartDataDto(List<ChartDataSetDto> datasets) {
        this.datasets = datasets;
    }

    public Set<Object> getLabels() {
        return labels;
    }

    public void setLabels(Set<Object> labels) {
        this.labels = labels;
    }

    public List<ChartDataSetDto> getDatasets() {
        return datasets;
    }

    public void setDatasets(List<ChartDataSetDto> datasets) {
        this.datasets = datasets;
    }
}

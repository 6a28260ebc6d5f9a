/*
 * Data payload for SingleChartDataSetDto series, with labels given in the constructor; NON_NULL
 * omits either field if it is null.
 */
package component.chart.dto;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class SingleChartDataDto implements IChartDataDto {
    /**
     * Unlike ChartDataDto's Set, this List keeps the order it was given and allows repeated
     * labels.
     */
    public List<Object> labels;
    public List<SingleChartDataSetDto> datasets;

    public SingleChartDataDto(List<SingleChartDataSetDto> datasets, List<Object> labels) {
        this.datasets = datasets;
        this.labels = labels;
    }

    public List<Object> getLabels() {
        return labels;
    }

    public void setLabels(List<Object> labels) {
        this.labels = labels;
    }

    public List<SingleChartDataSetDto> getDatasets() {
        return datasets;
    }

    public void setDatasets(List<SingleChartDataSetDto> datasets) {
        this.datasets = datasets;
    }
}

package component.chart.dto;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

/**
 * The one dataset of a pie or doughnut chart; data and backgroundColor are index-aligned with the
 * labels of SingleChartDataDto.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SingleChartDataSetDto {
    public String label;
    /**
     * Object elements, so any value Jackson can write may appear.
     */
    public List<Object> data;
    /**
     * Chart.js names the per-slice colors backgroundColor.
     */
    public String[] backgroundColor;

    /**
     * The list and array are stored as given. Their lengths are not checked against each other or
     * against the labels.
     */
    public SingleChartDataSetDto(String label, List<Object> data, String[] backgroundColors) {
        this.label = label;
        this.data = data;
        this.backgroundColor = backgroundColors;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public List<Object> getData() {
        return data;
    }

    public void setData(List<Object> data) {
        this.data = data;
    }

    public String[] getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String[] backgroundColor) {
        this.backgroundColor = backgroundColor;
    }
}

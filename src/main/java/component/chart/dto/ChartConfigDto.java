/*
 * Holds a chart's type string and its data payload for JSON output; with NON_NULL, any field left
 * null is omitted.
 */
package component.chart.dto;

import com.fasterxml.jackson.annotation.JsonInclude;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class ChartConfigDto {
    public String type;
    /**
     * Typed by the marker interface so it can carry either ChartDataDto or SingleChartDataDto.
     */
    public IChartDataDto data;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public IChartDataDto getData() {
        return data;
    }

    public void setData(IChartDataDto data) {
        this.data = data;
    }
}

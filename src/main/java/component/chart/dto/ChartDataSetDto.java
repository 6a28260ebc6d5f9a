/*
 * Carries one dataset's options into the chart JSON. Label, type and data come from the
 * constructor, and the other options come from setters or the public fields. Because of the
 * class-level NON_NULL rule, any option never set is left out, so only chosen options reach the
 * client.
 */
package component.chart.dto;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

/**
 * One Chart.js dataset of a bar or line chart; options left null are omitted from the JSON.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ChartDataSetDto {
    public String label;
    public String type;
    public List<ChartPointDto> data;
    public String borderColor;
    public String backgroundColor;
    /**
     * setxAxisID and setyAxisID keep a lower-case letter after set, so the bean property names
     * derived from them stay xAxisID and yAxisID, the same as the fields.
     */
    public String xAxisID;
    public String yAxisID;
    public String tension;
    public Integer order;
    public String stack;
    public Integer borderRadius;
    public Integer borderWidth;
    /**
     * Held as text, as are tension and categoryPercentage, so they are written as JSON strings,
     * not numbers.
     */
    public String barPercentage;
    public Integer barThickness;
    public String categoryPercentage;
    /**
     * Alternating dash and gap lengths. A null array is omitted, but an empty array is still
     * written as [], since NON_NULL drops only null.
     */
    public Integer[] borderDash;
    public Integer borderDashOffset;
    public Integer pointBorderWidth;
    public Integer pointRadius;

    /**
     * The only constructor, so label, type and data are always given up front. Type has no setter
     * and changes only through the public field.
     */
    public ChartDataSetDto(String label, String type, List<ChartPointDto> data) {
        this.label = label;
        this.type = type;
        this.data = data;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setData(List<ChartPointDto> data) {
        this.data = data;
    }

    public void setBorderColor(String borderColor) {
        this.borderColor = borderColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setxAxisID(String xAxisID) {
        this.xAxisID = xAxisID;
    }

    public void setyAxisID(String yAxisID) {
        this.yAxisID = yAxisID;
    }

    public void setTension(String tension) {
        this.tension = tension;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public void setStack(String stack) {
        this.stack = stack;
    }

    public void setBorderRadius(Integer borderRadius) {
        this.borderRadius = borderRadius;
    }

    public void setBorderWidth(Integer borderWidth) {
        this.borderWidth = borderWidth;
    }

    public void setBarPercentage(String barPercentage) {
        this.barPercentage = barPercentage;
    }

    public void setBarThickness(Integer barThickness) {
        this.barThickness = barThickness;
    }

    public void setCategoryPercentage(String categoryPercentage) {
        this.categoryPercentage = categoryPercentage;
    }

    public void setBorderDash(Integer[] borderDash) {
        this.borderDash = borderDash;
    }

    public void setBorderDashOffset(Integer borderDashOffset) {
        this.borderDashOffset = borderDashOffset;
    }

    public void setPointBorderWidth(Integer pointBorderWidth) {
        this.pointBorderWidth = pointBorderWidth;
    }

    public void setPointRadius(Integer pointRadius) {
        this.pointRadius = pointRadius;
    }
}

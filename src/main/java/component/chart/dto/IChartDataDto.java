/*
 * Empty marker interface shared by both chart data payload classes.
 */
package component.chart.dto;

public interface IChartDataDto {
}

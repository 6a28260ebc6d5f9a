/*
 * Lists the two dataset kinds, STATIC and AGGREGATION.
 */
package component.chart.enums;

public enum ChartDatasetType {
    STATIC,
    AGGREGATION
}

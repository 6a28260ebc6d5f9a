package component.chart.service;

import rpc.LoadGraphSource;

/**
 * Service for loading data for chart
 */
public interface ChartDataSetService extends LoadGraphSource {
}

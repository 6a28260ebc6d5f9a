package component.chart.service;

import component.chart.dto.SingleChartDataDto;

import model.Filter;

/**
 * Service managing only Pie and Doughnut charts
 */
public interface SingleChartDataSetService extends ChartDataSetService {

    /**
     * Returns labels plus a single dataset, with one background color per value.
     */
    SingleChartDataDto loadData(Integer offset, Integer limit, Filter[] filters);

}

/*
 * Contract for building a whole chart configuration from a row window and a set of filters.
 */
package component.chart.service;

import component.chart.dto.ChartConfigDto;

import model.Filter;

public interface ChartV2Service {

    ChartConfigDto loadData(Integer offset, Integer limit, Filter[] filters);

}

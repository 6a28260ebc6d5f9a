package component.chart.service;

import component.chart.dto.ChartDataSetDto;

import java.util.List;

import model.Filter;

/**
 * Service managing only Bar and Line charts
 */
public interface MultiChartDataSetService extends ChartDataSetService {

    /**
     * One service may return several datasets; a null result is skipped by ChartV2ServiceImpl.
     */
    List<ChartDataSetDto> loadDataSets(Integer offset, Integer limit, Filter[] filters);

}

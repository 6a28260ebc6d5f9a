/*
 * Contract for loading one page of chart labels and data sets under filters.
 */
package service.chart;

import model.Filter;
import model.chart.ChartData;
import model.grid.SortInfo;

public interface ChartService {

    ChartData loadData(Integer offset,
                       Integer limit,
                       Filter[] filters,
                       SortInfo[] sortInfos);
}

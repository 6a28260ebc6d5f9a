/*
 * Grid service contract for loading one page of rows with filters and sorting.
 */
package service;

import model.Filter;
import model.grid.GridRows;
import model.grid.SortInfo;

public interface PagingGridService extends GridService{

    GridRows loadData(Integer offset, Integer limit, Filter[] filters, SortInfo[] sortInfos);
}

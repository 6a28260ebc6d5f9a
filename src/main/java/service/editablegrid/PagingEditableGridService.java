/*
 * Contract for a read-only grid that loads pages of rows and reports its column and sort
 * descriptions.
 */
package service.editablegrid;

import component.grid.model.GridDescription;

import model.Filter;
import model.grid.GridRows;
import model.grid.SortInfo;

public interface PagingEditableGridService {

    GridRows loadData(Integer offset, Integer limit, Filter[] filters, SortInfo[] sorts);

    GridDescription gridDescription();
}

/*
 * Contract for a grid that reports its column and sort descriptions, loads rows either by a key
 * value or by page, and saves changed rows under a parent id.
 */
package service.editablegrid;

import component.grid.model.GridDescription;

import java.util.List;

import model.FieldData;
import model.Filter;
import model.grid.GridRows;
import model.grid.SortInfo;

public interface EditableGridService {

    GridDescription gridDescription();

    void saveData(Object parentId, List<FieldData> changedFieldDataList);

    GridRows loadDataByKeyValue(Object keyValue, Filter[] filters, SortInfo[] sorts);

    GridRows loadData(Integer offset, Integer limit, Filter[] filters, SortInfo[] sorts);
}

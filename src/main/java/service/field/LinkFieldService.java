/*
 * Contract for loading and saving rows linked to a main record.
 */
package service.field;

import java.util.List;

import model.grid.GridRows;

public interface LinkFieldService<T> {
  GridRows loadDataByKeyValue(T keyValue);

  GridRows loadRows(List<T> ids);

  void saveRows(T mainTableId, List<T> linkedTableIds);
}

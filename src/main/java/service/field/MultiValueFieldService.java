/*
 * Contract for resolving ids to display labels.
 */
package service.field;

import java.util.List;

import model.MultiValueFieldModel;

public interface MultiValueFieldService {
  List<MultiValueFieldModel> loadData(List<Object> ids);

  MultiValueFieldModel loadModel(Object id);
}

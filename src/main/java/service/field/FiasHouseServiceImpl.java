/*
 * Lists houses for a parent address as combo box entries through an optional FiasClient. Only
 * loadDataByParentValueWithFilter returns data: the parent value, cast to String, is passed to
 * getHouses and each house becomes a model of its id and name. Plain loading returns an empty
 * list, and any text filtering throws UnsupportedOperationException.
 */
package service.field;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import model.ComboBoxModel;

import org.springframework.beans.factory.annotation.Autowired;

import ru.micord.fias.client.api.FiasClient;
import ru.micord.fias.client.api.HouseModel;

public class FiasHouseServiceImpl implements ComboBoxService {

  @Autowired(required = false)
  private FiasClient fiasClient;

  @Override
  public List<ComboBoxModel> loadData() {
    return Collections.emptyList();
  }

  @Override
  public List<ComboBoxModel> loadDataWithFilter(Object filterValue) {
    throw new UnsupportedOperationException();
  }

  @Override
  public List<ComboBoxModel> loadDataByParentValueWithFilter(Object parentValue, Object filterValue) {
    if (filterValue != null) {
      throw new UnsupportedOperationException("Method with non-null argument not supported");
    }
    Collection<HouseModel> houses = fiasClient.getHouses((String) parentValue);
    return houses.stream().map(
            house -> new ComboBoxModel(house.getHouseId(), house.getHouseName()))
        .collect(Collectors.toList());
  }
}

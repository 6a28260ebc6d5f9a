package service.field;

import java.util.List;

import model.RadioButtonModel;

public interface RadioButtonService {
  List<RadioButtonModel> loadDataSource();
}

/*
 * Resolves ids to id and label pairs by loading the display column of each row by primary key.
 */
package service.field;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import model.MultiValueFieldModel;

import ru.cg.webbpm.modules.database.api.bean.TableRow;
import ru.cg.webbpm.modules.database.api.dao.LoadDao;
import ru.cg.webbpm.modules.database.bean.annotation.LocalGraphSource;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;

public class MultiValueFieldServiceImpl implements MultiValueFieldService {
  @NotNull
  @LocalGraphSource(sourceFieldName = "loadDao")
  public EntityColumn displayColumn;

  public LoadDao loadDao;

  @Override
  public List<MultiValueFieldModel> loadData(List<Object> ids) {
    // Each id triggers its own load, and the result keeps the order of the ids.
    return ids.stream().map(this::loadModel).collect(Collectors.toList());
  }

  @Override
  public MultiValueFieldModel loadModel(Object id) {
    TableRow rawRow = loadDao.loadByPK(Collections.singleton(displayColumn), id);
    // A null value gives an empty label.
    String label = Objects.toString(rawRow.get(displayColumn), "");
    return new MultiValueFieldModel(id, label);
  }
}

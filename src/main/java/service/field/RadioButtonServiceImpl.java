/*
 * Loads the options of a radio button group: id, optional business id and display label for each
 * row, sorted by the configured sorts or by label.
 */
package service.field;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import model.RadioButtonModel;

import property.grid.ColumnSort;

import ru.cg.webbpm.modules.database.api.bean.TableRow;
import ru.cg.webbpm.modules.database.api.dao.LoadDao;
import ru.cg.webbpm.modules.database.api.dao.option.LoadOptions;
import ru.cg.webbpm.modules.database.api.dao.option.SortOrder;
import ru.cg.webbpm.modules.database.bean.annotation.LocalGraphSource;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.standard_annotations.editor.Visible;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;

import utils.QueryUtils;

public class RadioButtonServiceImpl implements RadioButtonService {
  /**
   * Hidden and not read by loadDataSource; ordering comes from columnSorts.
   */
  @Visible(predicate = "false")
  @LocalGraphSource(sourceFieldName = "loadDao")
  @Deprecated
  public EntityColumn columnForSort;

  @NotNull
  @LocalGraphSource(sourceFieldName = "loadDao")
  public EntityColumn displayColumn;

  @LocalGraphSource(sourceFieldName = "loadDao")
  public EntityColumn businessIdColumn;

  @Visible(predicate = "false")
  @Deprecated
  public SortOrder sortOrder;

  public LoadDao loadDao;

  /**
   * Defaults to empty so loadDataSource can read its length without a null check.
   */
  public ColumnSort[] columnSorts = new ColumnSort[0];

  @Override
  public List<RadioButtonModel> loadDataSource() {
    LoadOptions loadOptions = new LoadOptions();
    // Configured sorts are applied in array order; with none, options are sorted ascending by the
    // display column.
    if (columnSorts.length > 0) {
      for (ColumnSort columnSort : columnSorts) {
        loadOptions.addSortField(columnSort.field, columnSort.sortOrder);
      }
    } else {
      loadOptions.addSortField(displayColumn, SortOrder.ASC);
    }

    EntityColumn idField = QueryUtils.getIdField(loadDao);

    Set<EntityColumn> columnsToLoad = new HashSet<>(3);
    columnsToLoad.add(idField);
    columnsToLoad.add(displayColumn);
    // The business id column is optional and only loaded when configured.
    if (null != businessIdColumn) {
      columnsToLoad.add(businessIdColumn);
    }

    List<TableRow> loadedData = loadDao.load(columnsToLoad, loadOptions);
    return loadedData.stream()
        .map(row -> new RadioButtonModel(row.get(idField), row.get(businessIdColumn),
            Objects.toString(row.get(displayColumn), ""))
        ).collect(Collectors.toList());
  }
}

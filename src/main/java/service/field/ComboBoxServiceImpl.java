/*
 * Loads rows through loadDao and turns each into a ComboBoxModel, with optional filter and
 * parent-value conditions. The three public load methods build LoadOptions with entity filters and
 * hand them to load, which adds sort fields, asks getColumnsToLoad for the column set and maps
 * each TableRow through convertToComboBoxModel. displayType decides both which columns are fetched
 * and how the visible label is built, so getColumnsToLoad and convertToComboBoxModel must agree on
 * it. loadModelWithoutGraphConditions fetches a single row by primary key instead.
 */
package service.field;

import database.dao.ComboBoxLoadDao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import model.ComboBoxModel;
import model.column.ComboBoxDisplayColumn;

import property.enums.DisplayType;
import property.grid.ColumnSort;
import property.grid.Formatter;

import ru.cg.webbpm.modules.database.api.bean.TableRow;
import ru.cg.webbpm.modules.database.api.dao.option.LoadOptions;
import ru.cg.webbpm.modules.database.api.dao.option.SortOrder;
import ru.cg.webbpm.modules.database.bean.annotation.LocalGraphSource;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.database.bean.filter.EntityFilter;
import ru.cg.webbpm.modules.database.bean.filter.FilterOperation;
import ru.cg.webbpm.modules.standard_annotations.editor.AdvancedProperty;
import ru.cg.webbpm.modules.standard_annotations.editor.Visible;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;

import utils.QueryUtils;

public class ComboBoxServiceImpl implements ComboBoxService {
  @LocalGraphSource(sourceFieldName = "loadDao")
  @Visible(predicate = "false")
  @Deprecated
  public EntityColumn columnForSort;

  @Visible(predicate = "false")
  @Deprecated
  public SortOrder sortOrder;

  /**
   * Chooses between the single displayColumn and the joined displayColumns; any other value,
   * including null, makes column selection and label building throw.
   */
  @NotNull
  public DisplayType displayType;

  @LocalGraphSource(sourceFieldName = "loadDao")
  @NotNull(predicate = "displayType == DisplayType.ONE_COLUMN")
  @Visible(predicate = "displayType == DisplayType.ONE_COLUMN")
  public EntityColumn displayColumn;

  @NotNull(predicate = "displayType == DisplayType.MULTI_COLUMN")
  @Visible(predicate = "displayType == DisplayType.MULTI_COLUMN")
  public ComboBoxDisplayColumn[] displayColumns;

  /**
   * Optional second label for the drop-down list; when null or empty, the model gets a null
   * drop-down label, and its columns are fetched whenever the array is non-null.
   */
  @AdvancedProperty
  public ComboBoxDisplayColumn[] dropDownColumns;

  /**
   * Separator placed between non-empty formatted parts, for both display and drop-down labels;
   * null joins them with no separator.
   */
  @Visible(predicate = "displayType == DisplayType.MULTI_COLUMN")
  public String glue;

  @LocalGraphSource(sourceFieldName = "loadDao")
  public EntityColumn businessIdColumn;

  @LocalGraphSource(sourceFieldName = "loadDao")
  public EntityColumn parentControlReference;

  @LocalGraphSource(sourceFieldName = "loadDao")
  public EntityColumn filterColumn;

  public ComboBoxLoadDao loadDao;

  /**
   * Explicit sort order; when empty, load sorts ascending by the display column or columns
   * instead.
   */
  public ColumnSort[] columnSorts = new ColumnSort[0];

  @Override
  public List<ComboBoxModel> loadData() {
    return load(new LoadOptions());
  }

  @Override
  public List<ComboBoxModel> loadDataWithFilter(Object filterValue) {
    LoadOptions loadOptions = new LoadOptions();
    // The filter column must match filterValue, ignoring case.
    EntityFilter entityFilter = getFilterColumnEntityFilter(filterValue);
    loadOptions.setEntityFilters(Collections.singletonList(entityFilter));

    return load(loadOptions);
  }

  @Override
  public List<ComboBoxModel> loadDataByParentValueWithFilter(Object parentValue,
      Object filterValue) {
    LoadOptions loadOptions = new LoadOptions();

    List<EntityFilter> entityFilters = new ArrayList<>();
    // The parent condition is always added, even for a null parentValue; only the filter condition
    // is optional here.
    entityFilters.add(getParentColumnEntityFilter(parentValue));
    if (filterValue != null) {
      entityFilters.add(getFilterColumnEntityFilter(filterValue));
    }
    loadOptions.setEntityFilters(entityFilters);

    return load(loadOptions);
  }

  /**
   * Combines the id field, business id, display label, the DAO's validity column and the optional
   * drop-down label; the validity value is cast to boolean, so it must be a non-null Boolean.
   */
  protected ComboBoxModel convertToComboBoxModel(TableRow row) {
    String displayLabel;
    String dropDownLabel = null;
    if (displayType == DisplayType.MULTI_COLUMN) {
      displayLabel = createLabelByColumnAndRow(row, displayColumns);
    }
    else if (displayType == DisplayType.ONE_COLUMN) {
      // A null value gives an empty label.
      displayLabel = Objects.toString(row.get(displayColumn), "");
    }
    else
      throw new RuntimeException("Incorrect combobox column type " + displayType);

    if (dropDownColumns != null && dropDownColumns.length > 0) {
      dropDownLabel = createLabelByColumnAndRow(row, dropDownColumns);
    }

    return new ComboBoxModel(row.get(QueryUtils.getIdField(loadDao)), row.get(businessIdColumn),
        displayLabel, (boolean) row.get(loadDao.getValidEntityColumn()), dropDownLabel);
  }

  /**
   * Formats each column, drops parts that came out as empty strings and joins the rest with glue;
   * e.g. parts "A", "", "B" with glue ", " give "A, B".
   */
  protected String createLabelByColumnAndRow(TableRow row, ComboBoxDisplayColumn[] columns) {
    return Arrays.stream(columns).map(column -> formatValue(column, row))
        .filter(value -> !value.equals("")).collect(Collectors.joining(glue != null ? glue : ""));
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private String formatValue(ComboBoxDisplayColumn column, TableRow row) {
    Object value = row.get(column.getEntityColumn());
    Formatter<?, Object> formatter = column.getFormatter();
    Object formattedValue = formatter != null ? formatter.format(value) : value;
    return (formattedValue == null || Objects.equals(formattedValue, "")) ?
        column.getEmptyValue() : column.getPrefix() + formattedValue + column.getPostfix();
  }

  private List<ComboBoxModel> load(LoadOptions loadOptions) {
    // Configured columnSorts take priority; the display-type fallbacks run only when none are set.
    if (columnSorts.length > 0) {
      for (ColumnSort columnSort : columnSorts) {
        loadOptions.addSortField(columnSort.field, columnSort.sortOrder);
      }
    }
    else if (displayType == DisplayType.MULTI_COLUMN) {
      Arrays.stream(displayColumns).forEach(searchDisplayColumn -> loadOptions
          .addSortField(searchDisplayColumn.getEntityColumn(), SortOrder.ASC));
    }
    else if (displayType == DisplayType.ONE_COLUMN) {
      loadOptions.addSortField(displayColumn, SortOrder.ASC);
    }

    List<TableRow> loadedData = loadDao.load(getColumnsToLoad(), loadOptions);

    // Models keep the DAO's row order, which follows the sort fields added above.
    return loadedData.stream().map(this::convertToComboBoxModel).collect(Collectors.toList());
  }

  @Override
  public ComboBoxModel loadModelWithoutGraphConditions(Object id, Object parentValue) {
    LoadOptions loadOptions = new LoadOptions();
    // Unlike loadDataByParentValueWithFilter, a null parentValue adds no parent condition here.
    List<EntityFilter> filters = getFilters(parentValue);
    loadOptions.setEntityFilters(filters);
    TableRow row = loadDao.loadWithoutGraphConditionsByPk(getColumnsToLoad(), loadOptions, id);

    // A row whose column map holds one entry or fewer is treated as not found, so the method
    // returns null rather than a model.
    return row.getColumnToDataMap().size() > 1 ? convertToComboBoxModel(row) : null;
  }

  /**
   * Always includes the id field, then the display columns for the current displayType, the
   * business id when set and every drop-down column; the set removes duplicates, so a column used
   * for both display and drop-down is fetched once.
   */
  protected Set<EntityColumn> getColumnsToLoad() {
    Set<EntityColumn> columnsToLoad = new HashSet<>();
    columnsToLoad.add(QueryUtils.getIdField(loadDao));
    if (displayType == DisplayType.MULTI_COLUMN) {
      List<EntityColumn> entityColumns = Arrays.stream(displayColumns)
          .map(ComboBoxDisplayColumn::getEntityColumn).collect(Collectors.toList());
      columnsToLoad.addAll(entityColumns);
    }
    else if (displayType == DisplayType.ONE_COLUMN) {
      columnsToLoad.add(displayColumn);
    }
    else
      throw new RuntimeException("Incorrect combobox column type " + displayType);

    if (businessIdColumn != null) {
      columnsToLoad.add(businessIdColumn);
    }
    if (dropDownColumns != null) {
      Arrays.stream(dropDownColumns).map(ComboBoxDisplayColumn::getEntityColumn).forEach(columnsToLoad::add);
    }

    return columnsToLoad;
  }

  private EntityFilter getFilterColumnEntityFilter(Object filterValue) {
    return new EntityFilter(filterValue, FilterOperation.EQUAL_IGNORE_CASE, filterColumn);
  }

  private EntityFilter getParentColumnEntityFilter(Object parentValue) {
    // A Collection parent value, e.g. several selected parents, matches with IN; any other value,
    // including null, uses EQUAL.
    if (parentValue instanceof Collection) {
      return new EntityFilter(parentValue, FilterOperation.IN, parentControlReference);
    }
    else {
      return new EntityFilter(parentValue, FilterOperation.EQUAL, parentControlReference);
    }
  }

  private List<EntityFilter> getFilters(Object parentValue) {
    List<EntityFilter> filters = new ArrayList<>();
    if (parentValue != null) {
      filters.add(getParentColumnEntityFilter(parentValue));
    }

    return filters;
  }
}

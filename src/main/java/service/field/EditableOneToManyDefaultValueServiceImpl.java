/*
 * Supplies the initial rows of an editable one-to-many field by loading records through loadDao
 * and turning each into a list of cell entries. loadDefaultValue gathers the id field, the grid's
 * columns and the columns bound to fields of the form found under the parent context, loads them
 * with the configured sort and passes every row through convertRow. start must run before any row
 * is converted, since it fills formattersMapping, which convertRow reads. Each entry carries a
 * grid column name, a form component guid or both, plus raw and formatted values.
 */
package service.field;

import component.field.persist.AbstractGraphPersistComponent;
import component.grid.utils.GridColumnIdUtils;

import database.dao.DefaultLoadDao;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import model.complex.editableonetomany.EditableOneToManyFieldData;
import model.complex.editableonetomany.EditableOneToManyFieldRow;
import model.complex.editableonetomany.EditableOneToManyFieldRows;

import property.grid.ColumnSort;
import property.grid.Formatter;
import property.grid.GridColumn;
import property.grid.GridColumns;

import rpc.container.FormRpcService;

import ru.cg.webbpm.modules.database.api.bean.TableRow;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.webkit.beans.Behavior;

import utils.FormUtils;
import utils.GridUtils;
import utils.QueryUtils;
import utils.SortUtils;

public class EditableOneToManyDefaultValueServiceImpl extends Behavior
    implements FieldDefaultValueService<EditableOneToManyFieldRows> {

  public DefaultLoadDao loadDao;

  public ColumnSort[] columnSorts;

  private Map<String, Formatter> formattersMapping;

  @Override
  public EditableOneToManyFieldRows loadDefaultValue() {
    // Without a DAO the field starts with an empty row list.
    if (loadDao == null) {
      return new EditableOneToManyFieldRows();
    }

    List<EntityColumn> gridColumns = getGridColumns();
    // Takes the first script whose class is exactly FormRpcService, so subclasses are skipped; the
    // result is null when there is none.
    FormRpcService formScript = getParentContext()
        .getScriptsInChildren(FormRpcService.class).stream()
        .filter(formRpcService -> formRpcService.getClass().equals(FormRpcService.class))
        .findFirst().orElse(null);
    Map<EntityColumn, List<String>> formColumns =
        FormUtils.getEntityColumnToFieldGuidsMap(formScript);
    // A set, so a column used by both the grid and the form is loaded once.
    Set<EntityColumn> columnsSet = new HashSet<>();
    columnsSet.add(QueryUtils.getIdField(loadDao));
    columnsSet.addAll(gridColumns);
    columnsSet.addAll(formColumns.keySet());

    List<TableRow> rawData =
        loadDao.load(columnsSet, SortUtils.getLoadOptionsWithSetSortFields(columnSorts));

    return convertRows(rawData, columnsSet, gridColumns, formColumns);
  }

  @Override
  public void start() {
    super.start();
    formattersMapping = getFormattersMapping();
  }

  private List<EntityColumn> getGridColumns() {
    GridColumns gridColumns = getScript(GridColumns.class);
    return Arrays.stream(gridColumns.columns()).map(GridColumn::getField)
        .collect(Collectors.toList());
  }

  private Map<String, Formatter> getFormattersMapping() {
    GridColumns gridColumns = getScript(GridColumns.class);
    if (gridColumns == null)
      return Collections.emptyMap();

    // Keys are the column's toString, the same key convertRow looks up; Collectors.toMap throws if
    // two formatted columns give the same key.
    return Arrays.stream(gridColumns.columns())
        .filter(column -> column.getFormatter() != null).collect(Collectors
            .toMap(column -> column.getField().toString(), GridColumn::getFormatter));
  }

  private EditableOneToManyFieldRows convertRows(List<TableRow> rawRows,
      Set<EntityColumn> allColumns, List<EntityColumn> gridColumns,
      Map<EntityColumn, List<String>> formColumns) {
    List<EditableOneToManyFieldRow> rows = rawRows.stream()
        .map(rawRow -> convertRow(rawRow, allColumns, gridColumns, formColumns))
        .collect(Collectors.toList());
    return new EditableOneToManyFieldRows(rows);
  }

  @SuppressWarnings({"rawtypes"})
  private EditableOneToManyFieldRow convertRow(TableRow rawRow, Set<EntityColumn> allColumns,
      List<EntityColumn> gridColumns, Map<EntityColumn, List<String>> formColumns) {
    List<EditableOneToManyFieldData> data = new LinkedList<>();
    // Iteration follows the HashSet, so the order of entries within a row is not fixed.
    allColumns.forEach(column -> {
      Formatter formatter = formattersMapping.get(column.toString());
      Object value = rawRow.get(column);
      EditableOneToManyFieldData fieldData = new EditableOneToManyFieldData();
      // Only grid columns get a column name; form-only columns carry just component guids.
      if (gridColumns.contains(column)) {
        fieldData.setColumnName(GridUtils.toGridColumnName(column));
      }

      List<String> formFieldGuids = formColumns.get(column);
      if (formFieldGuids != null) {
        boolean first = true;
        // One entry per bound form field: the first reuses the entry that may already hold the
        // grid column name, later ones are fresh entries without it. E.g. a grid column bound to
        // two fields yields one entry with name and first guid, and one with only the second guid.
        for (String fieldGuid : formFieldGuids) {
          if (first) {
            first = false;
          }
          else {
            fieldData = new EditableOneToManyFieldData();
          }
          fieldData.setComponentGuid(fieldGuid);
          AbstractGraphPersistComponent persistComponent =
              getScriptInObject(fieldGuid,
                  AbstractGraphPersistComponent.class);
          // Each field's persist component may convert the raw value for loading, while the
          // formatted value is always built from the raw one.
          Object convertedValue = persistComponent != null ?
              persistComponent.convertValueForLoad(value) :
              value;

          fieldData.setValue(convertedValue);
          fieldData.setFormattedValue(formatter != null ? formatter.format(value) : null);
          data.add(fieldData);
        }
      }
      else {
        fieldData.setValue(value);
        fieldData.setFormattedValue(formatter != null ? formatter.format(value) : null);
        data.add(fieldData);
      }

      // extra entry with a negative random identifier for the row
      if (column.equals(QueryUtils.getIdField(loadDao))) {
        fieldData = new EditableOneToManyFieldData();
        fieldData.setComponentGuid(GridColumnIdUtils.ROW_UID);
        fieldData.setColumnName(GridColumnIdUtils.ROW_UID);
        // Math.random() - 1 lies in [-1, 0), e.g. 0.25 gives -0.75, so the row uid never clashes
        // with a non-negative id; this entry is added after the id's own entry.
        value = Math.random() - 1;
        fieldData.setValue(value);
        fieldData.setFormattedValue(formatter != null ? formatter.format(value) : null);
        data.add(fieldData);
      }
    });

    return new EditableOneToManyFieldRow(data);
  }
}

/*
 * Loads, formats and saves the child rows of a one-to-many link table shown in an editable grid.
 * Loading filters rows by the parent key and turns each database row into a flat list of field
 * entries, tagged with grid column names and form field guids. Saving deletes the rows marked for
 * deletion, then passes updated and inserted rows to the form's service. `start()` sets
 * `editableOneToManyField` and `formattersMapping`, so it must run before `convertRow`,
 * `formatRowData` or `save`.
 */
package service.complex.editableonetomany;

import component.complex.editableonetomany.EditableOneToManyField;
import component.field.dataconvert.complex.editableonetomany.EditableOneToManyFieldDataConverter;
import component.field.persist.AbstractGraphPersistComponent;
import component.grid.utils.GridColumnIdUtils;

import dao.complex.editableonetomany.EditableOneToManyDao;
import dao.container.FormDao;

import java.lang.invoke.MethodHandles;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import model.FieldData;
import model.complex.editableonetomany.EditableOneToManyFieldData;
import model.complex.editableonetomany.EditableOneToManyFieldRow;
import model.complex.editableonetomany.EditableOneToManyFieldRows;
import model.complex.editableonetomany.EditableOneToManyMapping;
import model.complex.editableonetomany.EditableOneToManySaveModel;
import model.complex.editableonetomany.EditableOneToManySaveModelRow;
import model.grid.RowStatus;
import model.grid.SortInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import property.grid.Formatter;
import property.grid.GridColumn;
import property.grid.GridColumns;

import rpc.container.FormRpcService;

import ru.cg.webbpm.modules.database.api.bean.TableRow;
import ru.cg.webbpm.modules.database.api.dao.option.LoadOptions;
import ru.cg.webbpm.modules.database.api.dao.option.SortOrder;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.database.bean.filter.EntityFilter;
import ru.cg.webbpm.modules.database.bean.filter.FilterOperation;
import ru.cg.webbpm.modules.webkit.beans.Behavior;

import utils.FormUtils;
import utils.GridUtils;
import utils.QueryUtils;

public class EditableOneToManyFieldServiceImpl extends Behavior implements EditableOneToManyFieldService {
	private static final Logger LOGGER = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	public EditableOneToManyDao dao;

	@Override
	public FormDao getDao() {
		return dao;
	}

	protected EditableOneToManyField editableOneToManyField;

	private Map<String, Formatter> formattersMapping;

	protected EditableOneToManyFieldDataConverter dataConverter = new EditableOneToManyFieldDataConverter();

	@Override
	public EditableOneToManyMapping loadMapping(String formId) {
		// `Collectors.toMap` throws `IllegalStateException` if two grid columns have the same
		// `toString()`.
		Map<String, String> columnToGridMapping = getGridColumns().stream()
				.collect(Collectors.toMap(EntityColumn::toString, GridUtils::toGridColumnName));

		Map<String, String> formToColumnMapping = new HashMap<>();
		// A column bound to several form fields adds one entry per guid, all pointing to the same
		// column string.
		getFormColumns(formId).forEach((column, guids) ->
				guids.forEach(guid -> formToColumnMapping.put(guid, column.toString()))
		);
		return new EditableOneToManyMapping(formToColumnMapping, columnToGridMapping);
	}

	@Override
	public EditableOneToManyFieldRows loadData(Object keyValue, String formId, SortInfo[] sortInfos) {
		LoadOptions loadOptions = new LoadOptions();
		// Only child rows whose reference to the main table's primary key equals `keyValue` are
		// loaded.
		EntityFilter keyValueFilter = getKeyValueFilter(keyValue);
		loadOptions.setEntityFilters(Collections.singletonList(keyValueFilter));

		loadOptions.setSortFields(getSortOrders(sortInfos));

		Set<EntityColumn> gridColumns = getGridColumns();
		Map<EntityColumn, List<String>> formColumns = getFormColumns(formId);

		// The set merges id, grid and form columns, so a column both shown in the grid and bound
		// to a form field is loaded once.
		Set<EntityColumn> columnsSet = new HashSet<>();
		columnsSet.add(QueryUtils.getIdField(dao));
		columnsSet.addAll(gridColumns);
		columnsSet.addAll(formColumns.keySet());

		List<TableRow> rawData = dao.load(columnsSet, loadOptions);

		return convertRows(rawData, columnsSet, gridColumns, formColumns);
	}

	@Override
	public EditableOneToManyFieldRow loadGridAdditionalData(String formId, List<FieldData> dataList) {
		FormRpcService formRpcService = getScriptInObject(formId, FormRpcService.class);
		Map<EntityColumn, Object> mappedValues = FormUtils.mapFormValuesToColumns(formRpcService, dataList);

		Set<EntityColumn> gridColumns = getGridColumns();

		Set<EntityColumn> columnsSet = new HashSet<>();
		columnsSet.add(QueryUtils.getIdField(dao));
		columnsSet.addAll(gridColumns);
		// Drops the columns whose values the form already has as non-null, so the DAO loads only
		// the missing ones; this mutates `columnsSet` in place.
		columnsSet = getNonReadyValues(mappedValues, columnsSet);

		TableRow loadedRow = dao.loadRowData(mappedValues, columnsSet);
		// The columns actually returned replace the grid set and also serve as all columns, and no
		// form columns are passed, so every entry carries only a grid column name.
		gridColumns = loadedRow.getColumnToDataMap().keySet();

		return convertRow(loadedRow, gridColumns, gridColumns, Collections.emptyMap());
	}

	@Override
	public EditableOneToManyFieldRow formatRowData(EditableOneToManyFieldRow rowData) {
		List<String> gridColumnNames = getGridColumns().stream().map(GridUtils::toGridColumnName).collect(Collectors.toList());

		List<EditableOneToManyFieldData> formattedRowData = rowData.getData().stream()
				.map(fieldData -> formatFieldData(fieldData, gridColumnNames))
				.collect(Collectors.toList());

		return new EditableOneToManyFieldRow(formattedRowData);
	}

	@Override
	public void start() {
		super.start();
		this.editableOneToManyField = getScript(EditableOneToManyField.class);
		this.formattersMapping = getFormattersMapping();
	}

	private EditableOneToManyFieldData formatFieldData(EditableOneToManyFieldData fieldData, List<String> gridColumnNames) {
		EditableOneToManyFieldData formattedFieldData = new EditableOneToManyFieldData(fieldData.getComponentGuid(),
				fieldData.getColumnName(), fieldData.getValue(), fieldData.getObjectName(), fieldData.getBusinessValue());

		// Only entries whose column name is one of the grid's columns get a formatted value,
		// looked up by the entity column name; others are returned as plain copies.
		if (fieldData.getColumnName() != null && gridColumnNames.contains(fieldData.getColumnName())) {
			String columnName = GridUtils.toEntityColumnName(fieldData.getColumnName());
			Formatter formatter = formattersMapping.get(columnName);
			formattedFieldData.setFormattedValue(formatter != null ? formatter.format(fieldData.getValue()) : null);
			return formattedFieldData;
		}
		return formattedFieldData;
	}

	/**
	 * Each column yields one entry per bound form field, or a single entry when it has no form
	 * field; the id column gets one more `ROW_UID` entry. Example: a grid column bound to guids A
	 * and B gives {grid name, A} and {B}, because only the first entry reuses the object holding
	 * the grid column name.
	 */
	protected EditableOneToManyFieldRow convertRow(TableRow rawRow, Set<EntityColumn> allColumns, Set<EntityColumn> gridColumns, Map<EntityColumn, List<String>> formColumns) {
		List<EditableOneToManyFieldData> data = new LinkedList<>();
		allColumns.forEach(column -> {
			Formatter formatter = formattersMapping.get(column.toString());
			Object value = rawRow.get(column);
			EditableOneToManyFieldData fieldData = new EditableOneToManyFieldData();
			if (gridColumns.contains(column)) {
				fieldData.setColumnName(GridUtils.toGridColumnName(column));
			}

			List<String> formFieldGuids = formColumns.get(column);
			if (formFieldGuids != null) {
				boolean first = true;
				for (String fieldGuid : formFieldGuids) {
					if (!first) {
						fieldData = new EditableOneToManyFieldData();
					} else {
						first = false;
					}
					fieldData.setComponentGuid(fieldGuid);

					// The persist component converts the raw value into the form field's value;
					// without one the raw value is used as is, and the formatted value always
					// comes from the raw value.
					AbstractGraphPersistComponent<Object, ?> persistComponent = getScriptInObject(fieldGuid, AbstractGraphPersistComponent.class);

					Object convertedValue = persistComponent != null ? persistComponent.convertValueForLoad(value) : value;
					fieldData.setValue(convertedValue);
					fieldData.setFormattedValue(formatter != null ? formatter.format(value) : null);
					data.add(fieldData);
				}
			} else {
				fieldData.setValue(value);
				fieldData.setFormattedValue(formatter != null ? formatter.format(value) : null);
				data.add(fieldData);
			}

			// need to add id separately
			if (column.equals(QueryUtils.getIdField(dao))) {
				fieldData = new EditableOneToManyFieldData();
				fieldData.setComponentGuid(GridColumnIdUtils.ROW_UID);
				fieldData.setColumnName(GridColumnIdUtils.ROW_UID);
				fieldData.setValue(value);
				fieldData.setFormattedValue(formatter != null ? formatter.format(value) : null);
				data.add(fieldData);
			}
		});
		return new EditableOneToManyFieldRow(data);
	}

	protected EditableOneToManyFieldRows convertRows(List<TableRow> rawRows, Set<EntityColumn> allColumns, Set<EntityColumn> gridColumns, Map<EntityColumn, List<String>> formColumns) {
		List<EditableOneToManyFieldRow> rows = rawRows.stream()
				.map(rawRow -> convertRow(rawRow, allColumns, gridColumns, formColumns))
				.collect(Collectors.toList());

		return new EditableOneToManyFieldRows(rows);
	}

	protected EntityFilter getKeyValueFilter(Object keyValue) {
		EntityColumn parentFKColumn = getScript(EditableOneToManyField.class).getRefToMainTablePKFromLinkTable();
		return new EntityFilter(keyValue, FilterOperation.EQUAL, parentFKColumn);
	}

	protected Set<EntityColumn> getGridColumns() {
		return Arrays.stream(getScript(GridColumns.class).columns())
				.map(GridColumn::getField)
				.collect(Collectors.toSet());
	}

	protected Map<EntityColumn, List<String>> getFormColumns(String formId) {
		FormRpcService formScript = getScriptInObject(formId, FormRpcService.class);
		if (formScript == null) {
			throw new IllegalStateException("Can't find form in EditableOneToMany");
		}
		return FormUtils.getEntityColumnToFieldGuidsMap(formScript);
	}

	protected Set<EntityColumn> getNonReadyValues(Map<EntityColumn, Object> row, Set<EntityColumn> columnsToLoad) {
		// Mutates and returns the same set passed in, so the caller's set loses every column whose
		// value in `row` is non-null.
		List<EntityColumn> removeFromColumnsToLoad = columnsToLoad.stream().filter(column -> row.get(column) != null).collect(Collectors.toList());
		columnsToLoad.removeAll(removeFromColumnsToLoad);
		return columnsToLoad;
	}

	protected Map<String, Formatter> getFormattersMapping() {
		GridColumns gridColumns = getScript(GridColumns.class);
		// Without a `GridColumns` script no values are formatted; columns without a formatter are
		// left out of the map, so lookups for them return null.
		if (gridColumns == null) return Collections.emptyMap();
		return Arrays.stream(gridColumns.columns())
				.filter(column -> column.getFormatter() != null)
				.collect(Collectors.toMap(
						column -> column.getField().toString(),
						GridColumn::getFormatter)
				);
	}

	@Override
	public void save(Object id, List<FieldData> dataList) {
		// Only the entry whose component guid equals this component's own id holds the grid's
		// changes; if it is absent or its value is null, nothing is saved.
		String currentComponentId = getObjectId();
		Optional<FieldData> fieldDataOptional = dataList.stream()
				.filter(fieldData -> fieldData.getComponentGuid().equals(currentComponentId))
				.findFirst();
		if (fieldDataOptional.isPresent() && fieldDataOptional.get().getValue() != null) {
			EditableOneToManySaveModel convertedData = dataConverter.convertValueForSave((Map<String, Object>) fieldDataOptional.get().getValue());
			// An empty row list returns before any delete, so nothing is removed either.
			if (convertedData.getRows().isEmpty()) {
				return;
			}
			// Deletions run first, then updates, then inserts; updates pass the row id and inserts
			// pass null, and every save gets the parent id so the row stays linked to it.
			removeDeletedRows(id, convertedData.getRows(), editableOneToManyField.getRefToMainTablePKFromLinkTable());

			FormRpcService formRpcService = getScriptInObject(convertedData.getFormId(), FormRpcService.class);

			// The cast throws `ClassCastException` unless the form's service is an
			// `EditableOneToManyFormService`; setting the DAO makes the form write through this
			// component's DAO.
			EditableOneToManyFormService formService = (EditableOneToManyFormService) formRpcService.formService;
			formService.setFormDao(this.getDao());
			convertedData.getRows().stream()
					.filter(row -> row.getRowStatus() == RowStatus.UPDATE)
					.forEach(row -> formService.saveData(row.getId(), row.getFieldDataList(), editableOneToManyField.getRefToMainTablePKFromLinkTable(), id));
			convertedData.getRows().stream()
					.filter(row -> row.getRowStatus() == RowStatus.INSERT)
					.forEach(row -> formService.saveData(null, row.getFieldDataList(), editableOneToManyField.getRefToMainTablePKFromLinkTable(), id));
		}
	}

	protected void removeDeletedRows(Object parentId, List<EditableOneToManySaveModelRow> rows, EntityColumn refToMainTablePKFromLinkTable) {
		// Only rows marked DELETE and having a non-null id are collected, so rows that were never
		// saved are skipped.
		List<Object> deletingIds = rows.stream()
				.filter(row -> row.getRowStatus() == RowStatus.DELETE)
				.map(EditableOneToManySaveModelRow::getId)
				.filter(Objects::nonNull)
				.collect(Collectors.toList());
		getDao().delete(createDeletedRowsFilter(deletingIds, parentId, refToMainTablePKFromLinkTable));
	}

	private List<EntityFilter> createDeletedRowsFilter(List<Object> deletingIds, Object parentId, EntityColumn refToMainTablePKFromLinkTable) {
		EntityColumn idColumn = QueryUtils.getIdField(getDao());
		// Both filters are passed together to the delete, matching rows by the parent reference
		// and by an id in the list.
		EntityFilter filterByParent = new EntityFilter(parentId, FilterOperation.EQUAL, refToMainTablePKFromLinkTable);
		EntityFilter filterById = new EntityFilter(deletingIds, FilterOperation.IN, idColumn);
		return Arrays.asList(filterByParent, filterById);
	}

	protected Map<EntityColumn, SortOrder> getSortOrders(SortInfo[] sortInfos) {
		// A null or empty array falls back to the grid's default sort mapping.
		if (sortInfos == null || sortInfos.length == 0) {
			return getSortDefaultOrders();
		} else {
			return convertSortInfoToSortOrder(sortInfos);
		}
	}

	private Map<EntityColumn, SortOrder> getSortDefaultOrders() {
		GridColumns gridColumns = getScript(GridColumns.class);
		if (gridColumns == null) {
			return Collections.emptyMap();
		}

		return gridColumns.sortMapping();
	}

	private Map<EntityColumn, SortOrder> convertSortInfoToSortOrder(SortInfo[] sortInfos) {
		// A `LinkedHashMap` keeps the sort fields in the order the client sent them.
		Map<EntityColumn, SortOrder> sortOrderMap = new LinkedHashMap<>();

		for (SortInfo sortInfo: sortInfos) {
			EntityColumn entityColumn = GridUtils.toEntityColumn(sortInfo.getColumn());

			// Multi and complex columns are logged and skipped, so the other sort fields still
			// apply.
			if (Objects.equals(entityColumn.getEntity(), GridUtils.MULTI_COLUMN_PREFIX)) {
				LOGGER.error("Couldn't sort via multi column");
			} else if (Objects.equals(entityColumn.getEntity(), GridUtils.COMPLEX_COLUMN_PREFIX)) {
				LOGGER.error("Couldn't sort via complex column");
			} else {
				sortOrderMap.put(entityColumn, sortInfo.getSortOrder());
			}
		}

		return sortOrderMap;
	}
}

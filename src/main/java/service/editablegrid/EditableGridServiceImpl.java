/*
 * Loads, saves and deletes the rows of an editable grid through an EditableGridDao. start()
 * collects the child GridColumn scripts and indexes them by object id into loadable, savable and
 * sortable maps that every later call reads, so it must run first. Loading turns client filters,
 * sorts and paging into LoadOptions, requests all loadable entity columns plus the id column, and
 * converts each TableRow into a GridRow keyed by column guid. Saving reads the grid's own
 * FieldData as a list of row maps, deletes rows marked DELETE, then inserts or updates every other
 * row except those marked LOAD.
 */
package service.editablegrid;

import component.editablegrid.EditableGrid;
import component.editablegrid.columns.ComplexEditableGridColumn;
import component.field.dataconvert.DataConverter;
import component.field.dataconvert.LongValueConverter;
import component.grid.columns.GridColumn;
import component.grid.columns.LoadableGridColumn;
import component.grid.columns.SavableGridColumn;
import component.grid.columns.SortableGridColumn;
import component.grid.model.ColumnDescription;
import component.grid.model.GridDescription;
import component.grid.model.SortDescription;
import component.grid.utils.GridColumnIdUtils;

import dao.editablegrid.EditableGridDao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import model.FieldData;
import model.Filter;
import model.grid.GridRow;
import model.grid.GridRows;
import model.grid.RowStatus;
import model.grid.SortInfo;

import property.grid.ColumnSort;

import ru.cg.webbpm.modules.database.api.bean.TableRow;
import ru.cg.webbpm.modules.database.api.dao.option.LoadOptions;
import ru.cg.webbpm.modules.database.api.dao.option.SortOrder;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.database.bean.filter.EntityFilter;
import ru.cg.webbpm.modules.database.bean.filter.EntityFilterGroup;
import ru.cg.webbpm.modules.database.bean.filter.FilterOperation;

import service.BehaviorWithGraphFilter;

import utils.QueryUtils;
import utils.SortUtils;

public class EditableGridServiceImpl extends BehaviorWithGraphFilter implements EditableGridService {
    /**
     * The owning grid supplies the link-table column that refers to the main table's key. That
     * column is the filter in loadDataByKeyValue and also receives parentId on save.
     */
    private EditableGrid editableGrid;
    private List<GridColumn> columns;
    /**
     * The three maps are keyed by column object id, the same key used in GridRow and in the
     * client's row maps. A column implementing several interfaces sits in several maps.
     */
    private Map<String, LoadableGridColumn<?>> guidToLoadableMapping;
    private Map<String, SavableGridColumn<?>> guidToSavableMapping;
    private Map<String, SortableGridColumn> guidToSortableMapping;
    /**
     * Turns the numeric ROW_UID sent by the client into a Long for updates and deletes.
     */
    private DataConverter<Long, Number> idConverter;

    public EditableGridDao loadDao;
    /**
     * Configured default sorts, used when the client sends none and reported by gridDescription;
     * null yields no sort descriptions.
     */
    public ColumnSort[] columnSorts;

    @Override
    public void start() {
        // Order matters here: columns must be filled before the three mapping methods, which all
        // stream over it.
        editableGrid = getScript(EditableGrid.class);
        idConverter = new LongValueConverter();
        columns = new ArrayList<>(getChildScripts(GridColumn.class));
        guidToLoadableMapping = getGuidToLoadableMapping();
        guidToSavableMapping = getGuidToSavableMapping();
        guidToSortableMapping = getGuidToSortableMapping();
    }

    /**
     * Gathers the entity of the id column of each ComplexEditableGridColumn and hands the list to
     * the DAO. saveRow calls this before every save, so it repeats once per saved row.
     */
    private void modifySaveDicGraphNodes() {
        List<String> dicGridColumns = columns.stream()
                .filter(it -> it instanceof ComplexEditableGridColumn)
                .map(ComplexEditableGridColumn.class::cast)
                .map(it -> it.getIdColumn().getEntity())
                .collect(Collectors.toList());
        loadDao.modifyDicGraphNodes(dicGridColumns);
    }

    /**
     * If two columns share an object id, the one later in columns replaces the earlier one; the
     * same holds for the savable and sortable maps.
     */
    private Map<String, LoadableGridColumn<?>> getGuidToLoadableMapping() {
        Map<String, LoadableGridColumn<?>> mapping = new HashMap<>();
        columns.stream()
                .filter(it -> it instanceof LoadableGridColumn)
                .map(LoadableGridColumn.class::cast)
                .forEach(it -> mapping.put(it.getObjectId(), it));
        return mapping;
    }

    private Map<String, SavableGridColumn<?>> getGuidToSavableMapping() {
        Map<String, SavableGridColumn<?>> mapping = new HashMap<>();
        columns.stream()
                .filter(it -> it instanceof SavableGridColumn)
                .map(SavableGridColumn.class::cast)
                .forEach(it -> mapping.put(it.getObjectId(), it));
        return mapping;
    }

    private Map<String, SortableGridColumn> getGuidToSortableMapping() {
        Map<String, SortableGridColumn> mapping = new HashMap<>();
        columns.stream()
                .filter(it -> it instanceof SortableGridColumn)
                .map(SortableGridColumn.class::cast)
                .forEach(it -> mapping.put(it.getObjectId(), it));
        return mapping;
    }

    @Override
    public GridDescription gridDescription() {
        GridDescription gridDescription = new GridDescription();
        gridDescription.columnDescriptions = columnDescriptions();
        gridDescription.sortDescriptions = sortDescriptions();
        return gridDescription;
    }

    private List<ColumnDescription> columnDescriptions() {
        return columns.stream()
                .map(GridColumn::getDescription)
                .collect(Collectors.toList());
    }

    /**
     * Each ColumnSort becomes one SortDescription listing the guids of every sortable column whose
     * sort entity column equals the sort's field. For a sort on field F that two columns sort by,
     * both guids are listed, and with no match the list is empty. Guid order follows HashMap
     * iteration.
     */
    private List<SortDescription> sortDescriptions() {
        if (columnSorts == null) {
            return Collections.emptyList();
        }
        return Arrays.stream(columnSorts)
                .map(it -> {
                    SortDescription sortDescription = new SortDescription();
                    sortDescription.guids = guidToSortableMapping.entrySet().stream()
                            .filter(e -> Objects.equals(e.getValue().getEntityColumnForSort(), it.field()))
                            .map(Map.Entry::getKey)
                            .collect(Collectors.toList());
                    sortDescription.sortOrder = it.sortOrder();
                    return sortDescription;
                })
                .collect(Collectors.toList());
    }

    @Override
    public GridRows loadDataByKeyValue(Object keyValue, Filter[] filters, SortInfo[] sorts) {
        List<GridRow> gridRows = loadGridRowsByKeyValue(keyValue, filters, sorts);
        return new GridRows(gridRows);
    }

    @Override
    public GridRows loadData(Integer offset, Integer limit, Filter[] filters, SortInfo[] sorts) {
        LoadOptions loadOptions = new LoadOptions();
        loadOptions.setEntityFilterGroup(getEntityFilterGroup(filters));
        loadOptions.setSortFields(getSortOrders(sorts));
        loadOptions.setLimit(limit);
        loadOptions.setOffset(offset);
        // The id column is added so each converted row can carry ROW_UID. getEntityColumnsForLoad
        // builds a new set on each call, so adding to it leaves the column maps untouched.
        EntityColumn idColumn = QueryUtils.getIdField(loadDao);
        Set<EntityColumn> entityColumns = getEntityColumnsForLoad();
        entityColumns.add(idColumn);
        List<TableRow> rawData = loadDao.load(entityColumns, loadOptions);
        List<GridRow> gridRows = convertLoadedTableRows(rawData);
        return new GridRows(gridRows);
    }

    private List<GridRow> loadGridRowsByKeyValue(Object keyValue, Filter[] filters, SortInfo[] sorts) {
        LoadOptions loadOptions = new LoadOptions();
        // The key filter is appended to the group built from the client filters. Only rows whose
        // link column equals keyValue and that pass those filters are returned, with no limit or
        // offset.
        EntityFilter keyColumnFilter = new EntityFilter(keyValue, FilterOperation.EQUAL, editableGrid.getRefToMainTablePKFromLinkTable());
        EntityFilterGroup entityFilterGroup = getEntityFilterGroup(filters);
        entityFilterGroup.addEntityFilter(keyColumnFilter);
        loadOptions.setEntityFilterGroup(entityFilterGroup);
        loadOptions.setSortFields(getSortOrders(sorts));
        EntityColumn idColumn = QueryUtils.getIdField(loadDao);
        Set<EntityColumn> entityColumns = getEntityColumnsForLoad();
        entityColumns.add(idColumn);
        List<TableRow> rawData = loadDao.load(entityColumns, loadOptions);
        return convertLoadedTableRows(rawData);
    }

    private List<GridRow> convertLoadedTableRows(List<TableRow> tableRows) {
        return tableRows.stream()
                .map(this::convertLoadedTableRow)
                .collect(Collectors.toList());
    }

    /**
     * ROW_UID is set only when the loaded data holds the id column; every loadable column then
     * adds its own extracted value under its guid.
     */
    private GridRow convertLoadedTableRow(TableRow tableRow) {
        EntityColumn idColumn = QueryUtils.getIdField(loadDao);
        GridRow gridRow = new GridRow();
        Map<EntityColumn, Object> columnToDataMap = tableRow.getColumnToDataMap();
        if (columnToDataMap.containsKey(idColumn)) {
            gridRow.put(GridColumnIdUtils.ROW_UID, columnToDataMap.get(idColumn));
        }
        columns.stream()
                .filter(it -> it instanceof LoadableGridColumn)
                .map(LoadableGridColumn.class::cast)
                .forEach(it -> {
                    String columnGuid = it.getObjectId();
                    Object valueForLoad = it.extractValueForLoad(columnToDataMap);
                    gridRow.put(columnGuid, valueForLoad);
                });
        return gridRow;
    }

    private Set<EntityColumn> getEntityColumnsForLoad() {
        Set<EntityColumn> entityColumns = new HashSet<>();
        guidToLoadableMapping.values().forEach(it -> entityColumns.addAll(it.getEntityColumnsForLoad()));
        return entityColumns;
    }

    /**
     * With no client sort, the configured columnSorts apply. Otherwise, client sorts on guids with
     * no sortable column are skipped, and the rest keep their order in the LinkedHashMap. For
     * example, sorts [A asc, X desc] with X unknown give {A's column: asc}.
     */
    private Map<EntityColumn, SortOrder> getSortOrders(SortInfo[] sorts) {
        if (sorts == null || sorts.length == 0) {
            return SortUtils.sortMapping(columnSorts);
        }
        Map<EntityColumn, SortOrder> sortOrderMap = new LinkedHashMap<>();
        for (SortInfo sortInfo : sorts) {
            String colGuid = sortInfo.getColumn();
            SortableGridColumn sortable = guidToSortableMapping.get(colGuid);
            if (sortable != null) {
                sortOrderMap.put(sortable.getEntityColumnForSort(), sortInfo.getSortOrder());
            }
        }
        return sortOrderMap;
    }

    @Override
    public void saveData(Object parentId, List<FieldData> changedFieldDataList) {
        String currentComponentId = getObjectId();
        // Only the first FieldData whose component guid equals this behavior's object id is used;
        // without one, or with a null value, nothing is saved.
        Optional<FieldData> fieldDataOptional = changedFieldDataList.stream()
                .filter(it -> it.getComponentGuid().equals(currentComponentId))
                .findFirst();
        if (!fieldDataOptional.isPresent() || fieldDataOptional.get().getValue() == null) {
            return;
        }
        // The value is cast unchecked to a list of row maps keyed by column guid, plus STATUS_UID
        // and ROW_UID.
        List<Map<String, Object>> rows = (List<Map<String, Object>>) fieldDataOptional.get().getValue();
        if (rows == null) {
            return;
        }
        // All deletions run before any insert or update. Every row must carry a STATUS_UID, or
        // rowStatusEquals fails.
        rows.stream()
                .filter(it -> rowStatusEquals(it, RowStatus.DELETE))
                .forEach(this::deleteRow);
        // Rows marked LOAD are left alone. UPDATE rows are saved with their id, and rows with any
        // other status are saved without one.
        rows.stream().filter(it -> !rowStatusEquals(it, RowStatus.DELETE))
                .filter(it -> !rowStatusEquals(it, RowStatus.LOAD))
                .forEach(it -> saveRow(parentId, it, rowStatusEquals(it, RowStatus.UPDATE)));
    }

    /**
     * Builds one map from entity column to value: parentId goes under the link column, and for
     * updates the Long id goes under the id field. Each savable column adds its converted value,
     * which may cover several entity columns. STATUS_UID, ROW_UID and guids with no savable column
     * are skipped.
     */
    private void saveRow(Object parentId, Map<String, Object> row, boolean isUpdate) {
        Map<EntityColumn, Object> valuesForSave = new HashMap<>();
        valuesForSave.put(editableGrid.getRefToMainTablePKFromLinkTable(), parentId);
        if (isUpdate) {
            Long id = idConverter.convertValueForSave((Number) row.get(GridColumnIdUtils.ROW_UID));
            valuesForSave.put(QueryUtils.getIdField(loadDao), id);
        }
        row.forEach((columnGuid, value) -> {
            if (columnGuid.equals(GridColumnIdUtils.STATUS_UID) || columnGuid.equals(GridColumnIdUtils.ROW_UID)) {
                return;
            }
            SavableGridColumn savable = guidToSavableMapping.get(columnGuid);
            if (savable != null) {
                valuesForSave.putAll(savable.convertValueForSave(value));
            }
        });
        modifySaveDicGraphNodes();
        loadDao.save(valuesForSave);
    }

    /**
     * Deletes by the first primary key field only, matching it EQUAL to the row's ROW_UID; if the
     * DAO reports no key fields, nothing is deleted.
     */
    private void deleteRow(Map<String, Object> row) {
        Long rowId = idConverter.convertValueForSave((Number) row.get(GridColumnIdUtils.ROW_UID));
        loadDao.getPkFields().stream().limit(1).forEach(pkEntityColumn ->
                loadDao.delete(Collections.singletonList(new EntityFilter(rowId, FilterOperation.EQUAL, pkEntityColumn))));
    }

    /**
     * The status passes through String.valueOf and RowStatus.valueOf, so it must be an exact enum
     * name. A missing status throws NoSuchElementException, and an unknown name throws
     * IllegalArgumentException.
     */
    private boolean rowStatusEquals(Map<String, Object> row, RowStatus rowStatus) {
        return Optional.ofNullable(row.get(GridColumnIdUtils.STATUS_UID))
                .map(String::valueOf)
                .map(RowStatus::valueOf)
                .get()
                .equals(rowStatus);
    }
}

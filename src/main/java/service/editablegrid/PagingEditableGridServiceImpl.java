/*
 * Loads pages of grid rows through an EditableGridDao and describes the grid's columns and default
 * sorts; it has no save or delete path. start() gathers the child GridColumn scripts and indexes
 * the loadable and sortable ones by object id. Every later call reads those maps, so start() must
 * run first. loadData builds one LoadOptions from filters, sorts, limit and offset, and asks the
 * DAO for a total row count with it. It then loads the page and converts each TableRow into a
 * GridRow keyed by column guid.
 */
package service.editablegrid;

import component.grid.columns.GridColumn;
import component.grid.columns.LoadableGridColumn;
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
import java.util.Set;
import java.util.stream.Collectors;

import model.Filter;
import model.grid.GridRow;
import model.grid.GridRows;
import model.grid.SortInfo;

import property.grid.ColumnSort;

import ru.cg.webbpm.modules.database.api.bean.TableRow;
import ru.cg.webbpm.modules.database.api.dao.option.LoadOptions;
import ru.cg.webbpm.modules.database.api.dao.option.SortOrder;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;

import service.BehaviorWithGraphFilter;

import utils.QueryUtils;
import utils.SortUtils;

public class PagingEditableGridServiceImpl extends BehaviorWithGraphFilter implements PagingEditableGridService {
    private List<GridColumn> columns;
    private Map<String, LoadableGridColumn<?>> guidToLoadableMapping;
    /**
     * Both maps are keyed by column object id, which is also the key of each GridRow entry; a
     * later column with the same id replaces an earlier one.
     */
    private Map<String, SortableGridColumn> guidToSortableMapping;

    public EditableGridDao loadDao;
    /**
     * Configured default sorts, used when the client sends none and listed by gridDescription;
     * null yields no sort descriptions.
     */
    public ColumnSort[] columnSorts;

    @Override
    public void start() {
        // columns must be set before the mapping methods run, since they stream over it.
        columns = new ArrayList<>(getChildScripts(GridColumn.class));
        guidToLoadableMapping = getGuidToLoadableMapping();
        guidToSortableMapping = getGuidToSortableMapping();
    }

    private Map<String, LoadableGridColumn<?>> getGuidToLoadableMapping() {
        Map<String, LoadableGridColumn<?>> mapping = new HashMap<>();
        columns.stream()
                .filter(it -> it instanceof LoadableGridColumn)
                .map(LoadableGridColumn.class::cast)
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
     * Each ColumnSort yields one SortDescription with the guids of all sortable columns whose sort
     * entity column equals its field, in HashMap order. For a sort on field F that two columns
     * use, both guids are listed, and with no match the list is empty.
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
    public GridRows loadData(Integer offset, Integer limit, Filter[] filters, SortInfo[] sorts) {
        LoadOptions loadOptions = new LoadOptions();
        loadOptions.setEntityFilterGroup(getEntityFilterGroup(filters));
        loadOptions.setSortFields(getSortOrders(sorts));
        loadOptions.setLimit(limit);
        loadOptions.setOffset(offset);
        // The count uses the same options object, limit and offset included, and is taken before
        // the page is loaded; it is returned with the rows in GridRows.
        long totalRowCount = loadDao.getTotalRowCount(loadOptions);
        EntityColumn idColumn = QueryUtils.getIdField(loadDao);
        Set<EntityColumn> entityColumns = getEntityColumnsForLoad();
        // The id column is added to a set built fresh on each call, so each row can carry ROW_UID
        // without touching the column maps.
        entityColumns.add(idColumn);
        List<TableRow> rawData = loadDao.load(entityColumns, loadOptions);
        List<GridRow> gridRows = convertLoadedTableRows(rawData);
        return new GridRows(gridRows, totalRowCount);
    }

    private List<GridRow> convertLoadedTableRows(List<TableRow> tableRows) {
        return tableRows.stream()
                .map(this::convertLoadedTableRow)
                .collect(Collectors.toList());
    }

    private GridRow convertLoadedTableRow(TableRow tableRow) {
        EntityColumn idColumn = QueryUtils.getIdField(loadDao);
        GridRow gridRow = new GridRow();
        Map<EntityColumn, Object> columnToDataMap = tableRow.getColumnToDataMap();
        // ROW_UID is filled only when the loaded data holds the id column; each loadable column
        // then adds its extracted value under its guid.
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
        // Union of the entity columns the loadable columns need, with shared ones listed once.
        guidToLoadableMapping.values().forEach(it -> entityColumns.addAll(it.getEntityColumnsForLoad()));
        return entityColumns;
    }

    /**
     * With no client sort, configured columnSorts apply; client sorts on unknown guids are
     * dropped, and the rest keep their order.
     */
    private Map<EntityColumn, SortOrder> getSortOrders(SortInfo[] sorts) {
        if (sorts == null || sorts.length == 0) {
            return SortUtils.sortMapping(columnSorts);
        }
        // If two client sorts resolve to the same entity column, the later order wins but the
        // entry keeps the first one's position.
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
}
